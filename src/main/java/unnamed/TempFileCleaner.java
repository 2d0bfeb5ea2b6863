package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Deletes the files an editing session leaves in the app's private store (FileStore's
 * folder): the undo/redo snapshots and the "cropped"/"erased" hand-offs (*.bitmapbytes) and the
 * copy of the picked image (*.imagecopy).
 */
public class TempFileCleaner implements Runnable {

    final Context context;

    public TempFileCleaner(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        File[] files = context.getFilesDir().listFiles();
        // listFiles gives null when the folder can't be listed; there is nothing to delete then.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            // Only these two suffixes go; any other file in the folder stays.
            if (name.endsWith(".bitmapbytes") || name.endsWith(".imagecopy")) {
                // A failed delete is ignored, and the file stays until the next run.
                file.delete();
            }
        }
    }

}
