package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.lanbetix.formalmansuitframe.EraserImageView;

/**
 * Hands the touches on the compose screen's image to its EraserImageView, which pans and zooms.
 */
public class EraserTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The cast requires this listener to be set only on an EraserImageView. The returned value
        // decides whether the rest of the gesture arrives.
        return ((EraserImageView) view).handleTouch(event);
    }
}
