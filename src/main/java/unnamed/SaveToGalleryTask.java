/*
 * Saves the FeatherActivity's bitmap as a PNG in a folder named after the app, under the public
 * Pictures directory, and registers the file with the media store. onPreExecute shows a spinner in
 * activity.progressDialog, and saveImage runs on the worker thread. saveImage returns the file
 * path, or null on failure. On success, onPostExecute opens SaveActivity with that path, finishes
 * the current activity and dismisses the spinner. Each successful save also adds one to a stored
 * count.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.lanbetix.formalmansuitframe.R;
import com.lanbetix.formalmansuitframe.SaveActivity;
import com.ixdator.android.eraser.FeatherActivity;

import java.io.File;

public class SaveToGalleryTask extends AsyncTask<Void, Integer, String> {

    final FeatherActivity activity;

    SaveToGalleryTask( FeatherActivity activity ) {
        this.activity = activity;
    }

    /**
     * Returns the saved file's absolute path, or null if any step threw. On null, nothing is
     * opened, the dialog is closed and a toast tells of the failure.
     */
    private String saveImage() {

        String savedPath = null;

        try
        {
            File dir = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ), (String) activity.getResources().getText(R.string.app_name));

            // The result of mkdirs is not checked; it also returns false when the folder already
            // exists.
            dir.mkdirs();

            // The file is named after the current time in milliseconds.
            File file = new File (dir, System.currentTimeMillis() + ".png");
            ProgressOutputStream progressOutputStream = new ProgressOutputStream(file);
            try {
                // The total passed is half the bitmap's byte count. For example, a bitmap of
                // 4,000,000 bytes gives 2,000,000.
                progressOutputStream.listener = new ProgressListener(SaveToGalleryTask.this, activity.bitmap.getByteCount() / 2);
                activity.bitmap.compress( Bitmap.CompressFormat.PNG, 100, progressOutputStream);
                progressOutputStream.flush();
            } finally {
                // close runs in finally, so the stream is closed even if compress throws. That
                // exception then reaches the outer catch, and the method returns null.
                progressOutputStream.close();
            }
            ContentResolver contentResolver = activity.getContentResolver();
            ContentValues contentValues = new ContentValues();

            contentValues.put( "title", file.getName());
            // The static name is set before the insert, so it stays set even if the insert then
            // throws.
            lastSavedName = file.getName();
            contentValues.put("_display_name", file.getName());
            // datetaken uses the file's last-modified time in milliseconds.
            contentValues.put( "datetaken", Long.valueOf(file.lastModified()));
            contentValues.put( "mime_type", "image/png");
            // The "_data" column gives the media store the file's absolute path.
            contentValues.put( "_data", file.getAbsolutePath());
            contentResolver.insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            // savedPath is set only after the insert returns. If the insert throws, the method
            // returns null even though the PNG is already on disk.
            savedPath = file.getAbsolutePath();
        }
        catch (Exception e) {}

        if (savedPath != null) {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

            // The count starts from 0 when the key is absent, so the first successful save stores
            // 1. apply writes the change in the background.
            int ratingEventCount = 1 + sharedPreferences.getInt("KEY_OF_RATING_EVENT_COUNT", 0);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt("KEY_OF_RATING_EVENT_COUNT", ratingEventCount);
            edit.apply();

        }

        return savedPath;

    }

    @Override
    protected final String doInBackground(Void[] params) {
        return saveImage();
    }

    @Override
    protected final void onPostExecute(String savedPath) {

        if (savedPath != null) {

            Intent intent = new Intent( activity, SaveActivity.class );
            // The Intent data is the plain file path parsed as a Uri, with no scheme.
            intent.setData( Uri.parse( savedPath ) );
            activity.startActivity( intent );

            activity.finish();

            // Called right after finish, so the slide animations replace the default transition.
            activity.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);

        } else {
            Toast.makeText(activity, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }

        if( activity.progressDialog != null && activity.progressDialog.isShowing() ){
            activity.progressDialog.dismiss();
        }

        super.onPostExecute( savedPath );

    }

    @Override
    protected final void onPreExecute() {
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setMessage("Loading...");
        activity.progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        activity.progressDialog.show();
        super.onPreExecute();
    }

    /**
     * Reads params[0] as the progress and params[1] as the maximum. If the maximum is below 2, the
     * dialog is left unchanged.
     */
    @Override
    protected final void onProgressUpdate( Integer[] params ) {
        Log.w("msg", "Progressbar Progresing...");

        super.onProgressUpdate( params );

        int progress = params[0];
        int max = params[1];

        if ( max >= 2 ) {
            activity.progressDialog.setMax( max );
            activity.progressDialog.setProgress( progress );
        }
    }

    /**
     * Static, so it is shared by every task and holds the name from the latest save that got as
     * far as the media-store step.
     */
    public static String lastSavedName;

}
