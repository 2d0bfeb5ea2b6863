/*
 * Checks on a worker thread whether free storage can hold a picked image. It then either opens a
 * chooser for any image type or shows a low-storage dialog. onPreExecute shows a spinner stored in
 * activity.progressDialog, and doInBackground runs the check. onPostExecute dismisses the spinner
 * and then acts on the result.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.lanbetix.formalmansuitframe.CropActivity;
import com.lanbetix.formalmansuitframe.MainActivity;

public class ImageSizeCheckTask extends AsyncTask {

    final MainActivity activity;

    ImageSizeCheckTask(MainActivity activity) {
        Log.w("my", "ImageSizeCheckTask");
        this.activity = activity;
    }

    /**
     * True when free storage is at least 16 times the image size, at 4 bytes per pixel. A check
     * that throws counts as success. Example: 12,000,000 pixels is 46,875 KB, so 750,000 KB must
     * be free.
     */
    private Boolean hasEnoughFreeStorage() {

        boolean success = true;

        try {
            long availableKB = FileStore.getAvailableKiloBytes(this.activity);
            // Pixels times 4 bytes, truncated to whole KB. An image under 256 pixels counts as 0
            // KB, so it needs no free space at all.
            long imageSizeKB = ((CropActivity.getImagePixelCount(this.activity) * 4L / 1024L));

            if( (availableKB < (imageSizeKB * 16L)) ) {
                success = false;
            }
        }
        catch (Exception e) {
        }

        return success;

    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return hasEnoughFreeStorage();
    }

    @Override
    protected final void onPostExecute(Object result) {

        Boolean success = (Boolean)result;

        // The dialog is dismissed before the branch, so it is gone whichever screen follows.
        if (activity.progressDialog != null  &&
                activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        if (success) {
            // The chooser's result comes back to the activity's onActivityResult with request code
            // 2. The chooser is given no title.
            this.activity.startActivityForResult(Intent.createChooser( new Intent().setType("image/*").setAction(Intent.ACTION_GET_CONTENT), null), 2);
        } else {
            MainActivity.showStorageLowDialog(activity);
        }
        super.onPostExecute(success);

    }

    @Override
    protected final void onPreExecute() {

        Log.w("my", "ImageSizeCheckTask onPreExecute");

        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setMessage("Loading...");
        activity.progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        activity.progressDialog.show();
        super.onPreExecute();
    }

}
