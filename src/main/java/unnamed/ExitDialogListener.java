/*
 * Closes the activity with finish() when the dialog button it is attached to is pressed, whatever
 * button index arrives.
 */
package unnamed;

import android.content.DialogInterface;

import com.ixdator.android.eraser.EraserActivity;

public class ExitDialogListener implements DialogInterface.OnClickListener {

    final EraserActivity activity;

    public ExitDialogListener(final EraserActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.finish();
    }

}
