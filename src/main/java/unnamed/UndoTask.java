/*
 * Undoes one extractor step on a background thread while a spinner is shown. The bitmap stored at
 * path is loaded, cached and drawn onto the cleared extractor canvas. The front entry of the undo
 * list moves to the front of the redo list, and the watershed runs again. The UI thread then
 * redraws, dismisses the spinner and refreshes the buttons.
 */
package unnamed;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import com.ixdator.android.eraser.EraserActivity;

public class UndoTask extends AsyncTask<Void, Void, Void>{
	
	final EraserActivity parent;
	final String path;
	
	public UndoTask(final EraserActivity parent, final String path){
		this.parent = parent;
		this.path = path;
	}
	
	@Override
	protected final Void doInBackground(final Void... unused) {
		final Bitmap bitmap = FileStore.bytesToBitmap(FileStore.loadBytes(parent, path));
		parent.bitmapCache.put(path, bitmap);
		
		parent.extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);		
		parent.extractorCanvas.drawBitmap(bitmap, 0, 0, null);
		
		// The undo list must not be empty, since get(0) throws otherwise. Example: undo [c, b, a]
		// with redo [] become undo [b, a] with redo [c].
		final String topUndoPath = parent.extractorUndoList.get(0);
		parent.extractorRedoList.add(0, topUndoPath);
		parent.extractorUndoList.remove(topUndoPath);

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
