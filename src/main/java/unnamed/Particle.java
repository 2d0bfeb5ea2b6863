/*
 * Animates one drawable object under constant acceleration, optionally capped at a terminal
 * velocity per axis and for rotation, and lets the user grab and fling it. Callers set release
 * parameters, then call setBounds, which derives when each cap is reached and when the object
 * leaves bounds. update computes position, rotation and alpha for each frame time, and draw clips
 * to bounds and passes them to a subclass's drawContent. Release velocity is measured per
 * millisecond, so frame times are expected in milliseconds.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.Interpolator;

/**
 * Animation of one object flying across the screen with given initial position,
 * velocity and acceleration.
 */
public abstract class Particle {
    /**
     * Reused every frame. drawFrame resets the matrix and sets the paint's alpha before each
     * drawContent call.
     */
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Serves as the clip rectangle and, widened by the object's size, as the edges for leaving. It
     * must be set before draw or a release.
     */
    private Rect bounds;

    /**
     * While this is true, the animation cannot finish and draw follows the finger instead of the
     * computed position.
     */
    private boolean touched;
    private VelocityTracker velocityTracker;
    private float touchX, touchY;
    /**
     * The object's origin minus the touch point at grab time, so the grabbed spot stays under the
     * finger while dragging.
     */
    private float offsetX, offsetY;

    // Release parameters
    private long startTime;
    private float startX, startY;
    private float velocityX, velocityY;
    private float accelerationX, accelerationY;
    /**
     * Terminal velocities per axis. Null means that axis keeps accelerating.
     */
    private Float boundaryX, boundaryY;

    // Rotation parameters
    private float initialRotation;
    private float rotationalVelocity;
    private float rotationalAcceleration;
    private Float targetRotationalVelocity;

    // See #setBounds()
    private Long boundaryTimeX, boundaryTimeY;
    private Long rotationalBoundaryTime;

    // Duration parameters
    private long duration;
    /**
     * A float because it starts from Long.MAX_VALUE when duration is negative and is then lowered
     * to the earliest edge exit.
     */
    private float maxDuration;
    private Interpolator interpolator;

    // Current parameters
    private float progress;
    private float currentX, currentY;
    private float rotation;
    private int alpha;

    private boolean finished;
    /**
     * started is false while the frame time is before startTime. finished latches once t reaches
     * maxDuration while untouched, and only reset clears it.
     */
    private boolean started;

    /** @return width of this object's bounds in pixels */
    public abstract int getWidth();

    /** @return height of this object's bounds in pixels */
    public abstract int getHeight();

    public void setBounds(final Rect bounds) {
        this.bounds = bounds;

        // Each boundary time is when that velocity reaches its cap; see timeToBoundary.
        boundaryTimeX = timeToBoundary(boundaryX, velocityX, accelerationX);
        boundaryTimeY = timeToBoundary(boundaryY, velocityY, accelerationY);
        rotationalBoundaryTime = timeToBoundary(targetRotationalVelocity, rotationalVelocity, rotationalAcceleration);

        maxDuration = duration >= 0 ? duration : Long.MAX_VALUE;
        // The edges are bounds.left minus the width and bounds.right, so the animation ends only
        // once the object has fully left: its left side past the right edge, or its right side
        // past the left edge. The same holds for y.
        maxDuration = Math.min(maxDuration, timeToEdge(startX, velocityX, accelerationX,
                boundaryTimeX, boundaryX, bounds.left - getWidth(), bounds.right));
        maxDuration = Math.min(maxDuration, timeToEdge(startY, velocityY, accelerationY,
                boundaryTimeY, boundaryY, bounds.top - getHeight(), bounds.bottom));

        // Subclasses may override applyAlpha to change how alpha reaches the paint.
        applyAlpha(paint);
    }

    private boolean containsPoint(final float x, final float y) {
        // Hit test against the last computed position, inclusive on all edges.
        return currentX <= x && x <= currentX + getWidth()
                && currentY <= y && y <= currentY + getHeight();
    }

    /** @return {@code true} if event was consumed, {@code false} otherwise */
    public boolean onTouchDown(final MotionEvent motionEvent) {
        final float x = motionEvent.getX();
        final float y = motionEvent.getY();

        if (this.containsPoint(x, y)) {
            touched = true;
            touchX = x;
            touchY = y;
            offsetX = currentX - x;
            offsetY = currentY - y;

            // The tracker lives until onTouchUp recycles it, so onTouchMove and onTouchUp must
            // only follow an onTouchDown that returned true.
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(motionEvent);

            return true;
        } else {
            return false;
        }
    }

    public void onTouchMove(final MotionEvent motionEvent) {
        touchX = motionEvent.getX();
        touchY = motionEvent.getY();

        velocityTracker.addMovement(motionEvent);
    }

    public void onTouchUp(final MotionEvent motionEvent) {
        velocityTracker.addMovement(motionEvent);
        // A unit of 1 gives velocity in pixels per millisecond, matching the per-millisecond
        // motion in update.
        velocityTracker.computeCurrentVelocity(1);

        // -1 makes the next update take its frame time as the release start.
        startTime = -1;
        startX = motionEvent.getX() + offsetX;
        startY = motionEvent.getY() + offsetY;

        // Only the start point and velocity come from the fling. Accelerations, caps and
        // rotational velocity are kept.
        velocityX = velocityTracker.getXVelocity();
        velocityY = velocityTracker.getYVelocity();

        // Rotation continues from its value at release.
        initialRotation = rotation;

        velocityTracker.recycle();

        // Recomputes boundary times and maxDuration for the new start point and velocity.
        setBounds(bounds);

        touched = false;
    }

    /**
     * Solves velocity + acceleration·t = boundary for t, truncated and floored at 0. For example,
     * velocity 0.5, acceleration 0.01 and boundary 2 give 150. With no acceleration, the cap
     * applies from time 0 only when it is below the velocity. Null means the cap is never reached.
     */
    protected static Long timeToBoundary(final Float boundary, final float velocity, final float acceleration) {
        if (boundary != null) {
            if (acceleration != 0) {
                final long t = (long) ((boundary - velocity) / acceleration);
                return t <= 0 ? 0 : t;
            } else if (boundary < velocity) {
                return 0L;
            }
        }

        return null;
    }

    protected static long timeToEdge(final float start, final float velocity, final float acceleration,
                                     final Long t1, final Float boundary, final int minEdge, final int maxEdge) {
        // Returns when start + v·t + a·t²/2 first crosses the edge in the direction of
        // acceleration, or in the direction of travel when there is no acceleration. Returns
        // Long.MAX_VALUE when that never happens.
        if (acceleration != 0) {
            final int to = acceleration > 0 ? maxEdge : minEdge;

            if (t1 == null || t1 < 0) {
                // These are the roots of a·t²/2 + v·t + start − to = 0. A negative discriminant
                // gives NaN, both tests fail and the result is Long.MAX_VALUE. For example, start
                // 0, v 0, a 0.002 and to 100 give d ≈ 0.632, a first root of −316 and a second of
                // 316.
                final double d = Math.sqrt(2 * acceleration * to - 2 * acceleration * start + velocity * velocity);

                if ((-d - velocity) / acceleration > 0) {
                    return (long) ((-d - velocity) / acceleration);
                } else if ((d - velocity) / acceleration > 0) {
                    return (long) ((d - velocity) / acceleration);
                } else {
                    return Long.MAX_VALUE;
                }
            } else {
                // After t1 the motion is linear at the capped velocity, so this solves start +
                // v·t1 + a·t1²/2 + boundary·(t − t1) = to for t.
                final double t = (to - start - t1 * velocity - 0.5 * acceleration * t1 * t1 + boundary * t1) / boundary;

                if (t > 0) {
                    return (long) t;
                } else {
                    return Long.MAX_VALUE;
                }
            }
        } else {
            // With no acceleration, a non-null t1 means the cap is below the velocity and applies
            // from time 0. For example, start 50, velocity −0.5 and minEdge −20 give (−20 − 50) /
            // −0.5 = 140.
            final float correctedVelocity = (t1 != null) ? boundary : velocity;
            final int to = correctedVelocity > 0 ? maxEdge : minEdge;

            if (correctedVelocity != 0.0f) {
                final double t = (to - start) / correctedVelocity;

                if (t > 0) {
                    return (long) t;
                } else {
                    return Long.MAX_VALUE;
                }
            } else {
                return Long.MAX_VALUE;
            }
        }
    }

    /**
     * Resets all animation parameters to their defaults.
     */
    public void reset() {
        // Leaves bounds and touch state alone. Because maxDuration becomes 0, the first update
        // would finish the animation unless setBounds runs again after new parameters are set.
        startTime = 0;
        startY = 0;
        startX = 0;
        velocityY = 0;
        velocityX = 0;
        accelerationY = 0;
        accelerationX = 0;
        boundaryY = null;
        boundaryX = null;
        boundaryTimeY = null;
        boundaryTimeX = null;
        initialRotation = 0;
        rotationalVelocity = 0;
        rotationalAcceleration = 0;
        targetRotationalVelocity = null;
        rotationalBoundaryTime = null;
        duration = 0;
        maxDuration = 0;
        progress = 0;
        interpolator = null;
        currentY = 0;
        currentX = 0;
        rotation = 0;
        alpha = 255;
        started = false;
        finished = false;
    }

    protected void applyAlpha(final Paint paint) {
        paint.setAlpha(alpha);
    }

    /**
     * @return {@code true} if the animation has NOT ended, {@code false} if it has
     */
    public boolean update(final long currentTime) {
        if (startTime == -1) {
            startTime = currentTime;
        }

        final long t = currentTime - startTime;

        // A startTime later than currentTime gives a negative t, which delays the start; nothing
        // moves or draws until then.
        started = t >= 0;
        if (!started || finished) {
            return !finished;
        }

        currentX = positionAt(t, startX, velocityX, accelerationX, boundaryTimeX, boundaryX);
        currentY = positionAt(t, startY, velocityY, accelerationY, boundaryTimeY, boundaryY);
        rotation = positionAt(t, initialRotation, rotationalVelocity, rotationalAcceleration, rotationalBoundaryTime, targetRotationalVelocity);
        if (interpolator != null) {
            // The interpolator's input is the fraction of maxDuration elapsed. With an unlimited
            // duration and no edge exit, it stays near 0.
            alpha = (int) (255 * interpolator.getInterpolation((float) t / maxDuration));
        } else {
            alpha = 255;
        }
        // A held object never finishes, even past maxDuration. After release it finishes once t
        // passes the recomputed maxDuration.
        finished = !touched && t >= maxDuration;
        // For example, t 300 with maxDuration 600 gives progress 0.5, and progress stays at 1 from
        // t 600 on.
        progress = Math.min(1.0f, (float) t / maxDuration);

        return !finished;
    }

    private float positionAt(final long t, final float start, final float velocity, final float acceleration,
                             final Long t1, final Float boundary) {
        if (t1 != null && t >= t1) {
            // Past t1 the velocity is frozen at boundary. For example, start 0, velocity 0,
            // acceleration 0.01, t1 100 and boundary 1 give 50 + 50 = 100 at t 150.
            return t1 * velocity + start + 0.5f * acceleration * t1 * t1 + (t - t1) * boundary;
        } else {
            return t * velocity + start + 0.5f * acceleration * t * t;
        }
    }

    public void draw(final Canvas canvas) {
        // Nothing is drawn before the start time or after finishing, unless the object is being
        // held.
        if (touched) {
            drawFrame(canvas, touchX + offsetX, touchY + offsetY, rotation, progress);
        } else if (started && !finished) {
            drawFrame(canvas, currentX, currentY, rotation, progress);
        }
    }

    private void drawFrame(final Canvas canvas, final float translationX, final float translationY,
                           final float rotation, final float progress) {
        canvas.save();
        // Saving and restoring keep the clip, and any transform drawContent applies, from leaking
        // into later drawing.
        canvas.clipRect(bounds);

        matrix.reset();
        paint.setAlpha(alpha);

        drawContent(canvas, matrix, paint, translationX, translationY, rotation, progress);

        canvas.restore();
    }

    protected abstract void drawContent(Canvas canvas, Matrix matrix, Paint paint, float translationX,
                                        float translationY, float rotation,
                                        float progress);

    /** @param startTime release start time, {@code -1} to use the time of the first update */
    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    /** @param startX release initial x value */
    public void setStartX(final float startX) {
        this.startX = startX;
    }

    /** @param startY release initial y value */
    public void setStartY(final float startY) {
        this.startY = startY;
    }

    /** @param velocityX release initial velocity along x axis */
    public void setVelocityX(final float velocityX) {
        this.velocityX = velocityX;
    }

    /** @param velocityY release initial velocity along y axis */
    public void setVelocityY(final float velocityY) {
        this.velocityY = velocityY;
    }

    /** @param accelerationX release acceleration along x axis */
    public void setAccelerationX(final float accelerationX) {
        this.accelerationX = accelerationX;
    }

    /** @param accelerationY release acceleration along y axis */
    public void setAccelerationY(final float accelerationY) {
        this.accelerationY = accelerationY;
    }

    /** @param boundaryX velocity along x axis at which acceleration stops, {@code null} for none */
    public void setBoundaryX(final Float boundaryX) {
        this.boundaryX = boundaryX;
    }

    /** @param boundaryY velocity along y axis at which acceleration stops, {@code null} for none */
    public void setBoundaryY(final Float boundaryY) {
        this.boundaryY = boundaryY;
    }

    /** @param initialRotation initial rotation value */
    public void setInitialRotation(final float initialRotation) {
        this.initialRotation = initialRotation;
    }

    /** @param rotationalVelocity initial rotational velocity */
    public void setRotationalVelocity(final float rotationalVelocity) {
        this.rotationalVelocity = rotationalVelocity;
    }

    /** @param rotationalAcceleration rotational acceleration */
    public void setRotationalAcceleration(final float rotationalAcceleration) {
        this.rotationalAcceleration = rotationalAcceleration;
    }

    /** @param targetRotationalVelocity rotational velocity at which acceleration stops, {@code null} for none */
    public void setTargetRotationalVelocity(final Float targetRotationalVelocity) {
        this.targetRotationalVelocity = targetRotationalVelocity;
    }

    /** @param duration set duration, {@code -1} to set unlimited */
    public void setDuration(final long duration) {
        // Read only by setBounds, so set it before that call. Any negative value means unlimited,
        // not just -1.
        this.duration = duration;
    }

    /** @param interpolator alpha interpolator */
    public void setInterpolator(final Interpolator interpolator) {
        // A null interpolator keeps alpha at 255.
        this.interpolator = interpolator;
    }
}
