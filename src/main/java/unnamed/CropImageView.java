/*
 * All drawing and touch work happens in view pixels, but the only lasting state is cropRect in
 * bitmap fractions. Before every draw and every touch, updateRects turns the view size and
 * cropRect into imageRect and frameRect. A drag edits frameRect and then writes it back into
 * cropRect. updateRects needs a bitmap, so both onDraw and onTouchEvent return early while none is
 * set.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop frame over it. Dragging inside the frame moves
 * it; dragging near an edge or corner moves that edge or corner. The frame is kept as fractions
 * (0..1) of the bitmap, so it doesn't depend on the view's size.
 */
public class CropImageView extends View {

    private Bitmap bitmap;
    /**
     * Left, top, right and bottom as fractions of the bitmap; (0, 0, 1, 1) means the whole image.
     */
    private final RectF cropRect = new RectF(0f, 0f, 1f, 1f);
    /**
     * Where the fitted bitmap lies in view coordinates.
     */
    private final RectF imageRect = new RectF();
    /**
     * cropRect mapped into view coordinates; it is rebuilt from cropRect by each updateRects call.
     */
    private final RectF frameRect = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * How close, in pixels, a touch must come to an edge to grab it.
     */
    private final float touchSlop;
    /**
     * Smallest frame width and height, in view pixels, that an edge drag allows.
     */
    private final float minSize;

    private boolean dragLeft, dragTop, dragRight, dragBottom, dragMove;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        minSize = 32 * density;
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
    }

    /**
     * Shows the bitmap with the frame around all of it.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        reset();
    }

    /**
     * Puts the frame back around the whole bitmap.
     */
    public void reset() {
        cropRect.set(0f, 0f, 1f, 1f);
        invalidate();
    }

    /**
     * The frame as fractions of the bitmap's width and height.
     */
    public RectF getRelativeRectToCrop() {
        // A copy is returned, so callers can't change the frame through it.
        return new RectF(cropRect);
    }

    private void updateRects() {
        // The bitmap is scaled to fit and centred. Example: a 1000x800 view and a 2000x1000 bitmap
        // give scale min(0.5, 0.8) = 0.5, so w = 1000, h = 500 and imageRect = (0, 150, 1000,
        // 650).
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        // With that imageRect, cropRect (0.25, 0, 0.75, 1) becomes frameRect (250, 150, 750, 650).
        frameRect.set(imageRect.left + cropRect.left * w, imageRect.top + cropRect.top * h,
                imageRect.left + cropRect.right * w, imageRect.top + cropRect.bottom * h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        updateRects();
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        // The four shade strips cover the image outside the frame. The left and right strips span
        // only the frame's height, so they never overlap the top and bottom strips.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frameRect.top, shadePaint);
        canvas.drawRect(imageRect.left, frameRect.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, frameRect.top, frameRect.left, frameRect.bottom, shadePaint);
        canvas.drawRect(frameRect.right, frameRect.top, imageRect.right, frameRect.bottom, shadePaint);
        canvas.drawRect(frameRect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to other views while the controls are disabled.
        if (bitmap == null || !isEnabled()) {
            return false;
        }
        updateRects();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Edges are grabbed only within touchSlop of the frame. Left wins over right, and
                // top over bottom, when a narrow frame puts a touch near both. A corner sets one x
                // flag and one y flag. Example: at density 1 with the left edge at 250, x = 260
                // grabs the left edge.
                boolean inY = y > frameRect.top - touchSlop && y < frameRect.bottom + touchSlop;
                boolean inX = x > frameRect.left - touchSlop && x < frameRect.right + touchSlop;
                dragLeft = inY && Math.abs(x - frameRect.left) < touchSlop;
                dragRight = inY && !dragLeft && Math.abs(x - frameRect.right) < touchSlop;
                dragTop = inX && Math.abs(y - frameRect.top) < touchSlop;
                dragBottom = inX && !dragTop && Math.abs(y - frameRect.bottom) < touchSlop;
                // A touch inside the frame but away from every edge moves the whole frame. A touch
                // outside everything returns false and does not take the gesture.
                dragMove = !(dragLeft || dragRight || dragTop || dragBottom) && frameRect.contains(x, y);
                lastX = x;
                lastY = y;
                return dragMove || dragLeft || dragRight || dragTop || dragBottom;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                lastX = x;
                lastY = y;
                if (dragMove) {
                    // The step is clamped so the frame stays inside imageRect. With frame.left at
                    // 250 and image.left at 0, dx can't go below -250.
                    dx = Math.max(imageRect.left - frameRect.left, Math.min(imageRect.right - frameRect.right, dx));
                    dy = Math.max(imageRect.top - frameRect.top, Math.min(imageRect.bottom - frameRect.bottom, dy));
                    frameRect.offset(dx, dy);
                } else {
                    if (dragLeft) {
                        // The left edge stays between the image's left side and minSize short of
                        // the right edge; the other three edges follow the same rule.
                        frameRect.left = Math.max(imageRect.left, Math.min(frameRect.right - minSize, frameRect.left + dx));
                    }
                    if (dragRight) {
                        frameRect.right = Math.min(imageRect.right, Math.max(frameRect.left + minSize, frameRect.right + dx));
                    }
                    if (dragTop) {
                        frameRect.top = Math.max(imageRect.top, Math.min(frameRect.bottom - minSize, frameRect.top + dy));
                    }
                    if (dragBottom) {
                        frameRect.bottom = Math.min(imageRect.bottom, Math.max(frameRect.top + minSize, frameRect.bottom + dy));
                    }
                }
                // The moved frame is turned back into fractions of imageRect. The intersect then
                // clips any rounding overshoot to the 0..1 range.
                cropRect.set((frameRect.left - imageRect.left) / imageRect.width(), (frameRect.top - imageRect.top) / imageRect.height(),
                        (frameRect.right - imageRect.left) / imageRect.width(), (frameRect.bottom - imageRect.top) / imageRect.height());
                cropRect.intersect(0f, 0f, 1f, 1f);
                invalidate();
                return true;
        }
        // Up and cancel are consumed without changing the frame; the drag flags stay set until the
        // next down.
        return true;
    }

}
