/*
 * Passes the seek bar progress straight to the image view as the cursor offset in dip and redraws
 * the view. Starting or stopping a touch does nothing.
 */
package unnamed;

import android.widget.SeekBar;

import com.ixdator.android.eraser.EraserActivity;

/**
 * Updates the cursor offset.
 */
public class CursorOffsetListener implements SeekBar.OnSeekBarChangeListener {
    final EraserActivity activity;

    public CursorOffsetListener(final EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        activity.imageView.setCursorOffsetDip(progress);
        // Redraws at once so the cursor follows the bar while it is dragged.
        activity.imageView.invalidate();
    }
}
