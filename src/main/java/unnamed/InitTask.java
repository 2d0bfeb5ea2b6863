/*
 * Spinner, decode and hand-off run in AsyncTask order: onPreExecute shows a spinner on the main
 * thread, doInBackground decodes the file on a worker thread, and onPostExecute, back on the main
 * thread, gives the result to the view. The dialog is kept in the activity's progressDialog field,
 * so the start and end steps share it through the activity.
 */
package unnamed;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.lanbetix.formalmansuitframe.SaveActivity;

/**
 * Loads the image at the activity's dataString into its eraserView, then makes the back and done
 * buttons clickable.
 */
public class InitTask extends AsyncTask<Void, Void, Bitmap> {

    final SaveActivity activity;
    final View backButton;
    final View doneButton;

    public InitTask(SaveActivity activity, View backButton, View doneButton) {
        this.activity = activity;
        this.backButton = backButton;
        this.doneButton = doneButton;
    }

    @Override
    protected void onPreExecute() {
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setMessage("Loading...");
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.progressDialog.show();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // Runs off the main thread, so decoding a large picture does not block the UI while the
        // spinner shows.
        return BitmapFactory.decodeFile(activity.dataString);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        activity.eraserView.setBitmap(bitmap);
        // Redraws the view with the new bitmap.
        activity.eraserView.invalidate();
        backButton.setClickable(true);
        doneButton.setClickable(true);
        // Dismisses only while the dialog still shows.
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
