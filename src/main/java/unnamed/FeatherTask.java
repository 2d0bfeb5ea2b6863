/*
 * Runs the activity's prepareFeather on a worker thread while a spinner dialog is shown.
 * onPreExecute stores a new dialog in activity.progressDialog and shows it. onPostExecute runs on
 * the main thread; it redraws featherView and then dismisses the dialog.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ixdator.android.eraser.FeatherActivity;

public class FeatherTask extends AsyncTask<Void, Void, Void> {

    final FeatherActivity activity;

    FeatherTask( FeatherActivity activity ) {
        this.activity = activity;
    }

    // feather 작업을 수행.
    @Override
    protected final Void doInBackground(Void[] params) {

        // This runs on a worker thread, so the view redraw is left to onPostExecute.
        activity.prepareFeather();

        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {

        if ( activity.featherView != null ) {
            activity.featherView.invalidate();
        }

        if ( activity.progressDialog != null  &&
                activity.progressDialog.isShowing() ) {
            activity.progressDialog.dismiss();
        }

        super.onPostExecute(result);

    }

    @Override
    protected final void onPreExecute() {
        activity.progressDialog = new ProgressDialog( activity );
        activity.progressDialog.setMessage("Loading...");
        activity.progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        activity.progressDialog.show();
        super.onPreExecute();
    }

}
