package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch logic shared by stickers and texts: the touched item comes to the front and shows its
 * border, one finger drags it, two fingers scale it. The gesture detector sees every event first;
 * a move it takes (a double tap) does not drag.
 */
public class TouchHandler implements View.OnTouchListener {

    /**
     * Hears when a touch on an item starts and ends.
     */
    public interface TouchCallback {
        void onTouchCallback(View v);

        void onTouchUpCallback(View v);
    }

    private boolean movable;
    private TouchCallback callback;
    private GestureDetector gestureDetector;
    private float lastX;
    private float lastY;
    private double lastDistance;
    /**
     * Set when a finger of a pinch lifts: the next one-finger move only takes the new start.
     */
    private boolean restart;

    public TouchHandler setMovable(boolean movable) {
        this.movable = movable;
        return this;
    }

    public TouchHandler setCallback(TouchCallback callback) {
        this.callback = callback;
        return this;
    }

    public TouchHandler setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Runs before the switch so the detector sees every event, DOWN included, and can report
        // whether it took this one.
        boolean consumed = gestureDetector != null && gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reorders the parent's children so this item draws above the others.
                view.bringToFront();
                if (view instanceof StickerView) {
                    ((StickerView) view).setBorderVisibility(true);
                } else if (view instanceof TextStickerView) {
                    ((TextStickerView) view).setBorderVisibility(true);
                }
                // The drag starts from here; raw positions are needed, as noted at the move below.
                lastX = event.getRawX();
                lastY = event.getRawY();
                // A new gesture always starts a normal drag.
                restart = false;
                if (callback != null) {
                    callback.onTouchCallback(view);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Start distance of the pinch; the first move scales relative to it.
                lastDistance = distance(view, event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // lastX/lastY were not updated during the pinch, so the next one-finger move would
                // jump the item.
                restart = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Without movable, a touch still selects the item and calls back, but nothing
                // moves.
                if (!movable || consumed) {
                    break;
                }
                if (event.getPointerCount() > 1) {
                    double distance = distance(view, event);
                    // Ratio of successive distances, e.g. 200 px after 100 px gives 2 and doubles
                    // the scale.
                    float factor = (float) (distance / lastDistance);
                    view.setScaleX(view.getScaleX() * factor);
                    view.setScaleY(view.getScaleY() * factor);
                    lastDistance = distance;
                } else {
                    // Raw (screen) positions, since the view moves under the finger.
                    if (!restart) {
                        // Adds the finger's raw movement, e.g. raw x 100 -> 130 moves the view 30
                        // px right.
                        view.setX(view.getX() + event.getRawX() - lastX);
                        view.setY(view.getY() + event.getRawY() - lastY);
                    }
                    restart = false;
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL ends the touch too, so the up callback also fires when the gesture is taken
            // away.
            case MotionEvent.ACTION_CANCEL:
                if (callback != null) {
                    callback.onTouchUpCallback(view);
                }
                break;
        }
        // Always true, so the view keeps getting the rest of the gesture.
        return true;
    }

    /**
     * The distance of the first two fingers on the screen: the view's own coordinates shrink as
     * it grows, so they are scaled back.
     */
    private static double distance(View view, MotionEvent event) {
        return Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) * view.getScaleX();
    }
}
