/*
 * Dialog button handler that closes the crop activity reached through the load task, with a slide
 * transition.
 */
package unnamed;

import android.content.DialogInterface;

import com.lanbetix.formalmansuitframe.R;

public class ExitDialogCancelListener implements DialogInterface.OnClickListener {
    final LoadCropImageTask loadTask;

    ExitDialogCancelListener(LoadCropImageTask loadTask) {
    	this.loadTask = loadTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
		this.loadTask.cropActivity.finish();
		// Called right after finish, so the slide-in-left, slide-out-right pair applies to this
		// exit.
		this.loadTask.cropActivity.overridePendingTransition(R.animator.slide_in_left, R.animator.slide_out_right);
    }
}
