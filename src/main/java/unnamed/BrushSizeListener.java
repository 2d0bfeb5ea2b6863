/*
 * Routes one seek bar to two settings of EraserActivity. While autoButton is selected it sets
 * autoThreshold; otherwise it sets eraserWidthDip and a cursor radius of half that width.
 */
package unnamed;

import android.widget.SeekBar;

import com.ixdator.android.eraser.EraserActivity;

/**
 * Updates the brush size, or the level of the selected mode.
 */
public class BrushSizeListener implements SeekBar.OnSeekBarChangeListener {
    final EraserActivity activity;

    public BrushSizeListener(final EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
        // floodFillAtCursor reruns only when the bar is released in auto mode, after undoEraser
        // when changed is set. Dragging the bar therefore does not fill on every step.
        if (activity.autoButton.isSelected()) {
            if (activity.changed) {
                EraserActivity.undoEraser(activity);
            }

            activity.floodFillAtCursor();
        }
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        activity.updateSeekBarValueText();

        if (activity.autoButton.isSelected()) {
            activity.autoThreshold = progress;
        } else {
            activity.eraserWidthDip = progress;
            // For example, a width of 30 gives a cursor radius of 15.0 dip.
            activity.imageView.setCursorRadiusDip(activity.eraserWidthDip / 2.0);
        }

        activity.imageView.invalidate();
    }
}
