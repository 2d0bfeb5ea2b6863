/*
 * Resets the extractor edit history on a background thread. It deletes the stored undo files down
 * to a single entry, deletes every redo file, recycles the eraser snapshot and clears the
 * extractor canvas to transparent. The extractor button is disabled before the work starts. When
 * the work ends, that button is enabled again and both sets of undo/redo buttons are refreshed.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import com.ixdator.android.eraser.EraserActivity;

public class ClearEditsTask extends AsyncTask<Void, Void, Void>{	
	
	final EraserActivity parent;
	
	public ClearEditsTask(final EraserActivity parent){
		this.parent = parent;
	}
	
	@Override
	protected final Void doInBackground(final Void... unused) {
		
		// Deletes from the front until one entry is left, so the last entry survives; [c, b, a]
		// ends as [a]. An empty list is left as it is.
		while(parent.extractorUndoList.size()>1){
		    FileStore.deleteFile(parent, parent.extractorUndoList.get(0));
		    parent.extractorUndoList.remove(0);}
		
		while(parent.extractorRedoList.size()>0){
		    FileStore.deleteFile(parent, parent.extractorRedoList.get(0));
    		parent.extractorRedoList.remove(0);}

		if (parent.eraserSnapshot != null){
    		parent.eraserSnapshot.recycle();
    		parent.eraserSnapshot = null;
		}
		
		parent.extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
		
		return null;
	}
	
	@Override
	protected final void onPostExecute(final Void result) {		    
		parent.updateExtractorUndoRedoButtons(true);
		parent.updateEraserUndoRedoButtons(true);
		parent.extractorButton.setEnabled(true);
		super.onPostExecute(result);
	}

	@Override
	protected final void onPreExecute() {
		parent.extractorButton.setEnabled(false);
		super.onPreExecute();
	}
}
