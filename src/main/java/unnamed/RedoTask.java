/*
 * Redoes one extractor step on a background thread while a spinner is shown. The bitmap stored at
 * path is loaded, cached and drawn onto the cleared extractor canvas. path moves from the redo
 * list to the front of the undo list, and the watershed runs again. The UI thread then redraws,
 * dismisses the spinner and refreshes the undo/redo buttons.
 */
package unnamed;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import com.ixdator.android.eraser.EraserActivity;

public class RedoTask extends AsyncTask<Void, Void, Void>{
	
	final EraserActivity parent;
	final String path;
	
	public RedoTask(final EraserActivity parent, final String path){
		this.parent = parent;
		this.path = path;
	}
	
	@Override
	protected final Void doInBackground(final Void... unused) {
		final Bitmap bitmap = FileStore.bytesToBitmap(FileStore.loadBytes(parent, path));
		parent.bitmapCache.put(path, bitmap);
		
		parent.extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
		parent.extractorCanvas.drawBitmap(bitmap, 0, 0, null);
		
		parent.extractorUndoList.add(0, path);
		// Removes by value, the first occurrence of path, not an entry at a fixed index.
		parent.extractorRedoList.remove(path);
		
		parent.runWaterShed();
		return null;
	}
	
	@Override
	protected final void onPostExecute(final Void result) {
		if (parent.imageView != null){
			parent.imageView.invalidate();
		}		
		
		if (parent.progressDialog != null && parent.progressDialog.isShowing()){
			parent.progressDialog.dismiss();
		}
		
		parent.updateExtractorUndoRedoButtons(true);
				
		super.onPostExecute(result);
	}

	@Override
	protected final void onPreExecute() {
		parent.progressDialog = new ProgressDialog(parent);
		parent.progressDialog.setMessage("Loading...");
		parent.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		parent.progressDialog.show();
		super.onPreExecute();
	}
}
