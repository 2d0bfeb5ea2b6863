package unnamed;

import android.os.AsyncTask;

import com.ixdator.android.eraser.EraserActivity;

/**
 * Deletes the named file from the app's file store in the background and returns null.
 */
public class DeleteFileTask extends AsyncTask {
    final EraserActivity eraserActivity;
    final String fileName;
    
    public DeleteFileTask(EraserActivity eraserActivity, String fileName) {
        this.eraserActivity = eraserActivity;
        this.fileName = fileName;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
	// Runs off the main thread. The delete result is dropped, so a file that is already gone is
	// not an error.
	FileStore.deleteFile(this.eraserActivity, this.fileName);
	return null;
    }
    
}
