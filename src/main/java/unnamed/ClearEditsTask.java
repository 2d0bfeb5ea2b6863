package unnamed;

import android.graphics.PorterDuff;
import android.os.AsyncTask;

import com.ixdator.android.eraser.EraserActivity;

/**
 * Resets the edit history to one undo entry and no redo entries, then wipes the canvas.
 */
public class ClearEditsTask extends AsyncTask<Void, Void, Void>{	
	
	final EraserActivity parent;
	
	public ClearEditsTask(final EraserActivity parent){
		this.parent = parent;
	}
	
	@Override
	protected final Void doInBackground(final Void... unused) {
		
		// Deletes from the front while more than one entry remains, so the last entry is kept. An
		// empty list is left as is.
		while(parent.undoFiles.size()>1){
		    DataValidator.deleteFile(parent, parent.undoFiles.get(0));
		    parent.undoFiles.remove(0);}
		
		while(parent.redoFiles.size()>0){
		    DataValidator.deleteFile(parent, parent.redoFiles.get(0));
    		parent.redoFiles.remove(0);}

		if (parent.tempBitmap != null){
    		parent.tempBitmap.recycle();
    		parent.tempBitmap = null;
		}
		
		parent.canvas.drawColor(0xFF000000, PorterDuff.Mode.CLEAR);
		
		return null;
	}
	
	@Override
	protected final void onPostExecute(final Void result) {		    
		parent.setInteractive(true);
		parent.clearButton.setEnabled(true);
		super.onPostExecute(result);
	}

	@Override
	protected final void onPreExecute() {
		// Disabled while the background work runs; onPostExecute enables it again.
		parent.clearButton.setEnabled(false);
		super.onPreExecute();
	}
}
