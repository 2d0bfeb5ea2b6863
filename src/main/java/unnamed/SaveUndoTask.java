/*
 * Writes one bitmap to storage under the given name and trims the activity's undo and redo history
 * on a worker thread. It then refreshes the undo and redo buttons on the main thread. Writing a
 * new entry empties the redo list and deletes the files behind it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ixdator.android.eraser.EraserActivity;

public class SaveUndoTask extends AsyncTask<Void, Void, Void> {

    final EraserActivity activity;
    final Bitmap bitmap;
    final String path;

    public SaveUndoTask(EraserActivity activity, Bitmap bitmap, String path) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.path = path;
    }

    @Override
    protected final Void doInBackground(Void[] params) {

        FileStore.saveBytes(this.activity, this.path, FileStore.bitmapToBytes(this.bitmap));

        while( 0 < this.activity.eraserRedoList.size() ){

            // Index 0 is taken each time, and its file is deleted before its name leaves the list,
            // until the list is empty.
            FileStore.deleteFile(activity, (String) this.activity.eraserRedoList.get(0) );
            this.activity.eraserRedoList.remove(0);

        }

        // While the list is above maxUndoRedoCount and holds more than 3 entries, the entry just
        // after the oldest is dropped. The oldest and the newest always stay.
        while( this.activity.maxUndoRedoCount < this.activity.eraserUndoList.size()  && 3 < this.activity.eraserUndoList.size() ){

            // Example: with maxUndoRedoCount 5 and 7 entries, index 5 is removed, then index 4 at
            // 6 entries, which stops at 5 entries.
            final int index = this.activity.eraserUndoList.size()-2;
            FileStore.deleteFile(activity, (String) this.activity.eraserUndoList.get(index) );
            this.activity.eraserUndoList.remove(index);

        }

        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        this.activity.updateEraserUndoRedoButtons(true);
        super.onPostExecute(result);
    }

}
