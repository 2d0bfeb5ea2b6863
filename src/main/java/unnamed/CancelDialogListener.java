/*
 * A dialog button handler whose click runs no code of its own, so pressing that button leaves the
 * activity untouched.
 */
package unnamed;

import android.content.DialogInterface;

import com.ixdator.android.eraser.EraserActivity;

public class CancelDialogListener implements DialogInterface.OnClickListener {

    final EraserActivity activity;

    public CancelDialogListener(final EraserActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

    }
}
