/*
 * Runs while a spinner is shown. The background step writes the eraser bitmap's bytes, and the UI
 * step then starts the feather screen and dismisses the spinner.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.ixdator.android.eraser.EraserActivity;
import com.ixdator.android.eraser.FeatherActivity;

/**
 * Saves eraserBitmap to "erased.bitmapbytes" and opens FeatherActivity only if the save reports
 * success.
 */
public class SaveAndOpenFeatherTask extends AsyncTask<Void, Void, Boolean>{

    final EraserActivity activity;

    public SaveAndOpenFeatherTask(final EraserActivity activity){
        this.activity = activity;
    }

    @Override
    protected final Boolean doInBackground(final Void... unused) {

        FileStore.deleteFile(activity, "erased.bitmapbytes");
        // The Boolean from saveBytes decides in onPostExecute whether the feather screen opens.
        return FileStore.saveBytes(activity, "erased.bitmapbytes", FileStore.bitmapToBytes(activity.eraserBitmap));
    }

    @Override
    protected final void onPostExecute(final Boolean result) {
        // When the save fails, no screen opens, but the spinner is still dismissed.
        if (result){
            activity.startActivity(new Intent(activity, FeatherActivity.class));
        }

        if (activity.progressDialog != null && activity.progressDialog.isShowing()){
            activity.progressDialog.dismiss();
        }

        super.onPostExecute(result);
    }

    @Override
    protected final void onPreExecute() {
        // The dialog is stored on the activity so that onPostExecute can find it and dismiss it.
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setMessage("Loading...");
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.progressDialog.show();
        super.onPreExecute();
    }
}
