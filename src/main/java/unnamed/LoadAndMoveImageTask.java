package unnamed;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import com.ixdator.android.eraser.EraserActivity;

/**
 * Loads a cached bitmap, redraws the eraser canvas and moves its key from the redo list to the
 * front of the undo list.
 */
public class LoadAndMoveImageTask extends AsyncTask {
    final EraserActivity eraserActivity;
    final String imageKey;

    public LoadAndMoveImageTask(EraserActivity eraserActivity, String imageKey) {
        this.eraserActivity = eraserActivity;
        this.imageKey = imageKey;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
	return FileStore.bytesToBitmap(FileStore.loadBytes(this.eraserActivity, this.imageKey));
    }

    @Override
    protected final void onPostExecute(Object o) {
	Bitmap bitmap = (Bitmap) o;
	if (bitmap != null) {
	    this.eraserActivity.bitmapCache.put(this.imageKey, bitmap);
	    this.eraserActivity.eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
	    this.eraserActivity.eraserCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
	    this.eraserActivity.imageView.invalidate();
	    // Inverse of the move in LoadAndShowImageTask: the key goes back to the head of the undo
	    // list.
	    this.eraserActivity.eraserUndoList.add(0, this.imageKey);
	    this.eraserActivity.eraserRedoList.remove(this.imageKey);
	}
	if (this.eraserActivity.progressDialog != null && this.eraserActivity.progressDialog.isShowing()) {
	    this.eraserActivity.progressDialog.dismiss();
	}
	{
	    // As in LoadAndShowImageTask, the buttons follow the lists again, also when the bitmap was
	    // null.
	    this.eraserActivity.updateEraserUndoRedoButtons(true);
	}
	
	super.onPostExecute(bitmap);
    }

    @Override
    protected final void onPreExecute() {
	this.eraserActivity.progressDialog = new ProgressDialog(this.eraserActivity);
	this.eraserActivity.progressDialog.setMessage("Loading...");
	this.eraserActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	this.eraserActivity.progressDialog.show();
    
	super.onPreExecute();
    }
    
}
