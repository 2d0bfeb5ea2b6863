/*
 * Positive button of the load-error dialog: opens a store page for a fixed package through
 * AnalyticsHelper, then finishes the crop activity.
 */
package unnamed;

import android.content.DialogInterface;

public class OpenStoreDialogListener implements DialogInterface.OnClickListener {
    final LoadCropImageTask loadTask;

    OpenStoreDialogListener(LoadCropImageTask loadTask) {
	this.loadTask = loadTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
		AnalyticsHelper.openPlayStore(this.loadTask.cropActivity.context, "com.ixdator.android.eraseralbum");
		this.loadTask.cropActivity.finish();
    }
}
