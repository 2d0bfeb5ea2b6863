package unnamed;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.util.Log;

import com.ixdator.android.eraser.EraserActivity;

/**
 * Loads a cached bitmap, redraws the eraser canvas with it and moves the head of the undo list
 * to the front of the redo list.
 */
public class LoadAndShowImageTask extends AsyncTask {
    final EraserActivity eraserActivity;
    final String imageKey;

    public LoadAndShowImageTask(EraserActivity eraserActivity, String imageKey) {
        this.eraserActivity = eraserActivity;
        this.imageKey = imageKey;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
	// Disk read and decode stay off the UI thread; a missing entry yields null.
	return FileStore.bytesToBitmap(FileStore.loadBytes(this.eraserActivity, this.imageKey));
    }

    @Override
    protected final void onPostExecute(Object o) {
	Bitmap bitmap = (Bitmap) o;
	
	if (bitmap != null) {
	    this.eraserActivity.bitmapCache.put(this.imageKey, bitmap);
	    // CLEAR wipes the canvas to transparent, so the new bitmap does not blend with old
	    // strokes.
	    this.eraserActivity.eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
	    this.eraserActivity.eraserCanvas.drawBitmap(bitmap, 0, 0, null);
	    this.eraserActivity.imageView.invalidate();
		 {
			 // Throws if eraserUndoList is empty; remove by value drops the first equal entry,
			 // which is the head here.
			 String removedPath = (String) this.eraserActivity.eraserUndoList.get(0);
			 this.eraserActivity.eraserRedoList.add(0, removedPath);
			 this.eraserActivity.eraserUndoList.remove(removedPath);
		 }	    
	}
	
	if (this.eraserActivity.progressDialog != null && this.eraserActivity.progressDialog.isShowing()) {
	    this.eraserActivity.progressDialog.dismiss();
	}
	// The buttons follow the lists again even when the bitmap was null, after the dialog is dismissed.
	this.eraserActivity.updateEraserUndoRedoButtons(true);
	super.onPostExecute(bitmap);
    }

    @Override
    protected final void onPreExecute() {
	Log.w("my","LoadAndShowImageTask onPreExecute");
    this.eraserActivity.progressDialog = new ProgressDialog(this.eraserActivity);
	this.eraserActivity.progressDialog.setMessage("Loading...");
	this.eraserActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	this.eraserActivity.progressDialog.show();
	super.onPreExecute();
    }
    
}
