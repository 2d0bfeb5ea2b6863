package unnamed;

import android.view.View;

import com.ixdator.android.eraser.EraserActivity;

/**
 * Flips the activity's toggle state and refreshes it.
 */
public class ToggleClickListener implements View.OnClickListener {
    final EraserActivity activity;

    public ToggleClickListener(final EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View button) {
        // Flip first so updateBackgroundColor() sees the new value.
        activity.isBright = !activity.isBright;
        activity.updateBackgroundColor();
    }
}
