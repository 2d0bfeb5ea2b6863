// Stand-in for the crop library's crop screen: no crop frame, the whole picture is the crop. It
// copies the source picture to the destination (a file Uri, as with the library) and returns
// RESULT_OK with the output Uri, or result 96 with the error when the copy fails.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageCropperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(ImageCropper.EXTRA_INPUT_URI);
        Uri destination = getIntent().getParcelableExtra(ImageCropper.EXTRA_OUTPUT_URI);
        try {
            copy(source, destination);
            setResult(RESULT_OK, new Intent().putExtra(ImageCropper.EXTRA_OUTPUT_URI, destination));
        } catch (Exception e) {
            setResult(ImageCropper.RESULT_ERROR, new Intent().putExtra(ImageCropper.EXTRA_ERROR, e));
        }
        finish();
    }

    private void copy(Uri source, Uri destination) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot read " + source);
        }
        try {
            OutputStream out = new FileOutputStream(destination.getPath());
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
