/*
 * Click listener tied to one eraser activity, held in a final field, so each tap acts on that same
 * instance without looking at the tapped view.
 */
package unnamed;

import android.view.View;

import com.ixdator.android.eraser.EraserActivity;

/**
 * Forwards a tap to the eraser activity's showStopEditingDialog.
 */
public class EraserButtonClickListener implements View.OnClickListener {
    
    final EraserActivity eraserActivity;

    public  EraserButtonClickListener(EraserActivity eraserActivity) {
        this.eraserActivity = eraserActivity;
    }

    @Override
    public final void onClick(View view) {
        this.eraserActivity.showStopEditingDialog();
    }
    
}
