package unnamed;

import android.os.AsyncTask;

import com.ixdator.android.eraser.EraserActivity;

/**
 * Despite its name, only removes the given entry from the cache in the background and returns
 * null.
 */
public class SaveImageTask extends AsyncTask {
    final EraserActivity eraserActivity;
    final String imagePath;
    
    public SaveImageTask(EraserActivity eraserActivity, String imagePath) {
        this.eraserActivity = eraserActivity;
        this.imagePath = imagePath;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
	DataValidator.deleteFile(this.eraserActivity, this.imagePath);
	return null;
    }
    
}
