// Stand-in for the crop library: of(source, destination).start(activity) opens ImageCropperActivity
// for request 69; its result carries the output Uri (getOutput) or, with result 96, the error
// (getError).
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class ImageCropper {

    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "unnamed.ImageCropper.InputUri";
    static final String EXTRA_OUTPUT_URI = "unnamed.ImageCropper.OutputUri";
    static final String EXTRA_ERROR = "unnamed.ImageCropper.Error";

    private final Uri source;
    private final Uri destination;

    private ImageCropper(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static ImageCropper of(Uri source, Uri destination) {
        return new ImageCropper(source, destination);
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, ImageCropperActivity.class);
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
