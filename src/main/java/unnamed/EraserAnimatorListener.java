/*
 * On each animation frame, copies the animator's "scale", "offsetX" and "offsetY" values onto an
 * EraserImageView and redraws it. The animator must supply all three as Float properties. If one
 * is missing, the frame throws, the exception is dropped, and only the setters that ran before it
 * take effect.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.lanbetix.formalmansuitframe.EraserImageView;

public class EraserAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    final EraserImageView view;

    public EraserAnimatorListener (EraserImageView v) {
        this.view = v;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator va) {

        try {
            this.view.setScale(((Float)va.getAnimatedValue("scale")).floatValue());
            this.view.setOffsetX(((Float)va.getAnimatedValue("offsetX")).floatValue());
            this.view.setOffsetY(((Float)va.getAnimatedValue("offsetY")).floatValue());
            this.view.invalidate();
        }
        catch (Exception e) {
        }

    }

}
