package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ixdator.android.eraser.EraserActivity;

/**
 * Writes the bitmap to fileName. Any save starts a new history branch, so every redo file is
 * deleted and the undo list is trimmed.
 */
public class SaveBitmapTask extends AsyncTask<Void, Void, Void>{
	
	final EraserActivity parent;
	final Bitmap bitmap;
	final String fileName;
	
	public SaveBitmapTask(final EraserActivity parent, final Bitmap bitmap, final String fileName){
		this.parent = parent;
		this.bitmap = bitmap;
		this.fileName = fileName;
	}
	
	@Override
	protected final Void doInBackground(final Void... unused) {
	    
		FileStore.saveBytes(parent, fileName, FileStore.bitmapToBytes(bitmap));
		
		// Redo entries are stale after a new save. Each file is deleted before its name leaves the
		// list, taking from the front until the list is empty.
		while (parent.extractorRedoList.size() > 0){
			FileStore.deleteFile(parent, parent.extractorRedoList.get(0));
			parent.extractorRedoList.remove(0);
		}

		// trim the undo history, always keeping its last entry
		while(parent.extractorUndoList.size() > parent.maxUndoRedoCount && parent.extractorUndoList.size() > 3){
			final int fileCount = parent.extractorUndoList.size();
			// Deletes the second-to-last entry so the last one survives. Trimming stops at 3
			// entries even if maxUndoRedoCount is lower. Example: 7 entries and maxUndoRedoCount 5 remove index
			// 5, then index 4.
			FileStore.deleteFile(parent, parent.extractorUndoList.get(fileCount - 2));
			parent.extractorUndoList.remove(fileCount - 2);
		}
		return null;
	}
	
	@Override
	protected final void onPostExecute(final Void result) {
		parent.updateExtractorUndoRedoButtons(true);
		super.onPostExecute(result);
	}
}
