/*
 * Shows one bitmap fitted inside a margin, lets the user pan it with one finger and pinch-zoom it
 * with two, and draws an eraser cursor ring over it. `onSizeChanged` supplies the view size and
 * `setBitmap` supplies the image, and `updateImageLayout` needs both before the fitted size is
 * known. `handleTouch` then changes `scale` and the offsets, and `onDraw` and the screen-to-image
 * methods read the same fields. That lets a caller turn the cursor position and radius into bitmap
 * pixels. `setMode` chooses whether the cursor and the marker overlay are shown and which ring
 * colour is used, and `onDraw` draws a crosshair ring only for mode 1.
 */
package com.lanbetix.formalmansuitframe;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.EraserAnimatorListener;

public class EraserImageView extends View
{
    /**
     * Static but not final, so it only sets the starting `marginDip`; `setDefaultMarginDip`
     * changes the margin of one instance only.
     */
    private static double defaultMarginDip = 20.0;

    private boolean filterBitmap;
    private Bitmap bitmap;
    private Bitmap originalBitmap;
    private Boolean showOriginal;
    private Paint originalPaint;
    private Bitmap markerBitmap;
    private Boolean showMarker;
    private Paint markerPaint;

    /**
     * Used as the dip-to-pixel factor everywhere; scaledDensity also follows the user's font-size
     * setting, so cursor and margin sizes grow with it.
     */
    private double scaledDensity;
    private double viewWidth;
    private double viewHeight;
    private double availWidth;
    private double availHeight;
    private double bitmapWidth;
    private double bitmapHeight;
    /**
     * Image size in screen pixels at scale 1, letterboxed into the available area; it stays 0
     * until `updateImageLayout` has seen both a bitmap and a nonzero view size.
     */
    private double fittedWidth;
    private double fittedHeight;
    private double scale;
    private double marginDip;
    /**
     * Shift of the image centre from the view centre in screen pixels, applied after scaling.
     */
    private double offsetX;
    private double offsetY;
    /**
     * Touch state carried between `handleTouch` calls; a `lastPinchDistance` of 0 means the
     * previous event was not a usable two-finger sample.
     */
    double lastTouchX;
    double lastTouchY;
    double lastPinchDistance;
    float lastMidX;
    float lastMidY;
    int lastPointerCount;

    private Paint guidePaint;
    private Paint ringPaint;
    private Paint bitmapPaint;
    /**
     * Vertical distance the drawn ring sits above the finger, so the finger does not hide the area
     * being erased.
     */
    private double cursorOffsetDip;
    private double cursorRadiusDip;
    private int mode;
    private boolean showCursor;
    private double cursorX;
    private double cursorY;

    private Rect imageRect;

    /**
     * Ring radius in dip used only by the mode 1 crosshair cursor, instead of `cursorRadiusDip`.
     */
    final double fixedCursorRadius = 35;
    final double dotRadiusDip = 5;

    public EraserImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        originalBitmap = null;
        showOriginal = false;
        originalPaint = null;
        markerBitmap = null;
        showMarker = false;
        markerPaint = null;
        cursorOffsetDip = 0;
        cursorRadiusDip = 30;
        mode = 0;
        showCursor = false;

        filterBitmap = true;
        marginDip = defaultMarginDip;
        scaledDensity = 0;
        viewWidth = 0;
        viewHeight = 0;
        scale = 1.0;
        offsetX = 0;
        offsetY = 0;
        setBackgroundColor(Color.TRANSPARENT);
        setFocusable(true);
        // A hardware layer lets the stacked bitmaps and cursor be redrawn from a GPU texture on
        // every `invalidate` during panning.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        scaledDensity = this.getResources().getDisplayMetrics().scaledDensity;

        imageRect = new Rect();

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(filterBitmap);

        guidePaint = new Paint();
        guidePaint.setAntiAlias(true);
        guidePaint.setColor(Color.argb(150, 255, 255, 255));

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
    }

    private double screenToImageX(final double x)
    {
        // The image's left edge on screen is `viewWidth/2 + offsetX - fittedWidth*scale/2`, and
        // bitmap pixels per screen pixel is `bitmapWidth/(fittedWidth*scale)`. For example, with
        // viewWidth 1000, offsetX 0, fittedWidth 800, scale 1 and bitmapWidth 1600, the left edge
        // is 100, so x 500 maps to (500-100)*2 = 800. The divisor is zero until the layout is
        // computed.
        return bitmap != null ? (x - (viewWidth / 2 + offsetX - fittedWidth * scale / 2)) * bitmapWidth / (fittedWidth * scale) : 0;
    }

    /**
     * ビットマップを画面サイズの変化に応じて適切にリサイズする
     */
    private void updateImageLayout()
    {
        if (bitmap != null && viewWidth > 0 && viewHeight > 0) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            availWidth = viewWidth - marginDip * scaledDensity * 2;
            availHeight = viewHeight - marginDip * scaledDensity * 2;
            // Fits by comparing aspect ratios. For example, with a 1080x1920 view, density 3 and a
            // 20 dip margin, the available area is 960x1800; a 2000x1000 bitmap (ratio 2 > 0.53)
            // gets fittedWidth 960 and fittedHeight 480.
            if (bitmapWidth / bitmapHeight > availWidth / availHeight) {
                fittedWidth = availWidth;
                fittedHeight = fittedWidth * bitmapHeight / bitmapWidth;
            }
            else {
                fittedHeight = availHeight;
                fittedWidth = fittedHeight * bitmapWidth / bitmapHeight;
            }
        }
    }

    private double screenToImageY(final double y)
    {
        // Vertical counterpart of `screenToImageX`, using the image's top edge and the height
        // ratio.
        return bitmap != null ? (y - (viewHeight / 2 + offsetY - fittedHeight * scale / 2)) * bitmapHeight / (fittedHeight * scale) : 0;
    }

    public final void setCursorPosition(final double cursorX, final double cursorY)
    {
        this.cursorX = cursorX;
        this.cursorY = cursorY;
    }

    public final void setShowOriginal(final Boolean show)
    {
        // Ignores a request to show the original while no original bitmap has been accepted, so
        // `onDraw` never needs one.
        if (originalBitmap != null) {
            showOriginal = show;
        } else {
            showOriginal = false;
        }
    }

    /**
     * Returns true for the down and move events it consumes and false for all others.
     * `getAction()` is compared without masking, so secondary pointer down or up events match none
     * of the branches. The switch from one finger to two is therefore first seen in a move event.
     */
    public final boolean handleTouch(final MotionEvent event)
    {
        float midX = 0;
        float midY = 0;
        double newPinchDistance = 0;

        if(event.getAction() == MotionEvent.ACTION_DOWN) { // より詳細な判定だと MotionEvent.ACTION_POINTER_UP など
            // タッチやマルチタッチに応じた処理
            int pointerCount = event.getPointerCount();
            // A first down event normally has one pointer; resetting the pinch distance to 0 keeps
            // the next two-finger move from scaling with a stale distance.
            if(pointerCount == 1){
                lastPinchDistance = 0;
                lastTouchX = event.getX(0);
                lastTouchY = event.getY(0);
            } else {
                lastMidX = (event.getX(0) + event.getX(1)) / 2;
                lastMidY = (event.getY(0) + event.getY(1)) / 2;
                lastPinchDistance = Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1),2));
            }

            lastPointerCount = pointerCount;

        } else if(event.getAction() == MotionEvent.ACTION_MOVE) { // より詳細な判定だと MotionEvent.ACTION_POINTER_UP など
            midX = 0;
            midY = 0;
            newPinchDistance = 0;

            int pointerCount = event.getPointerCount();
            if(pointerCount == 1){
                newPinchDistance = 0;

                double newX = event.getX(0);
                double newY = event.getY(0);

                // Pans only when the previous sample also had one finger; after lifting one of two
                // fingers, the first single-finger move just records a position, so the image does
                // not jump.
                if(lastPointerCount == 1) { // 直前は 1 本指（ほかの指は離しているでも可） == 捲る動作だけ実行
                    setOffsetX(getOffsetX() + newX - lastTouchX);
                    setOffsetY(getOffsetY() + newY - lastTouchY);
                    invalidate();
                }

                lastTouchX = newX;
                lastTouchY = newY;
            } else {
                midX = (event.getX(0) + event.getX(1)) / 2;
                midY = (event.getY(0) + event.getY(1)) / 2;
                newPinchDistance = Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1),2));

                // The first two-finger move after a single-finger move only records the midpoint
                // and distance, because `lastPinchDistance` is 0 then.
                if(lastPinchDistance > 0 && newPinchDistance > 0) { // 直前も 2本指だけ行う拡縮処理
                    double scaleFactor = newPinchDistance / lastPinchDistance;
                    // Caps the zoom at 10x. For example, at scale 8 with factor 1.5 the product is
                    // 12, so the factor becomes 10/8 = 1.25.
                    if(getScale() * scaleFactor > 10){ // 10倍を上限とする
                        scaleFactor = 10 / getScale();
                    }

                    // スケール時の原点補正
                    setOffsetX(getOffsetX() + (midX - lastMidX)
                            - (lastMidX - getWidth() / 2.0 - getOffsetX()) * (scaleFactor - 1)
                    );
                    setOffsetY(getOffsetY() + (midY - lastMidY)
                            - (lastMidY - getHeight() / 2.0 - getOffsetY()) * (scaleFactor - 1)
                    );
                    setScale((float) (getScale() * scaleFactor));
                    invalidate();
                }

                lastMidX = midX;
                lastMidY = midY;
            }

            // Written after both branches, so a single-finger move resets the pinch distance to 0
            // and blocks scaling until a fresh two-finger sample arrives.
            lastPinchDistance = newPinchDistance;
            lastPointerCount = pointerCount;

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            lastPinchDistance = 0;
            lastPointerCount = 0;

            if (bitmap != null) {
                // 最低 80%
                final double arrangedScale = (scale < 0.8) ? 0.8 : scale;

                // 抜け防止
                double arrangedOffsetX = offsetX;
                // The left edge lying right of the view centre means offsetX exceeds half the
                // scaled width, so it is set to exactly that limit; the next branch handles the
                // right edge.
                if (viewWidth / 2 + offsetX - fittedWidth * arrangedScale / 2 > viewWidth / 2) {
                    arrangedOffsetX = fittedWidth * arrangedScale / 2;
                } else if (viewWidth / 2 + offsetX + fittedWidth * arrangedScale / 2 < viewWidth / 2) {
                    arrangedOffsetX = -fittedWidth * arrangedScale / 2;
                }
                double arrangedOffsetY = offsetY;
                if (viewHeight / 2 + offsetY - fittedHeight * arrangedScale / 2 > viewHeight / 2) {
                    arrangedOffsetY = fittedHeight * arrangedScale / 2;
                } else if (viewHeight / 2 + offsetY + fittedHeight * arrangedScale / 2 < viewHeight / 2) {
                    arrangedOffsetY = -fittedHeight * arrangedScale / 2;
                }

                if (arrangedScale != scale || arrangedOffsetX != offsetX || arrangedOffsetY != offsetY) {
                    // アニメーション
                    final ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                            PropertyValuesHolder.ofFloat("scale", (float) scale, (float) arrangedScale),
                            PropertyValuesHolder.ofFloat("offsetX", (float) offsetX, (float) arrangedOffsetX),
                            PropertyValuesHolder.ofFloat("offsetY", (float) offsetY, (float) arrangedOffsetY)
                    );
                    animator.setDuration(50);
                    animator.addUpdateListener(new EraserAnimatorListener(this));
                    animator.start();
                }
            }
            return false;
        } else {
            return false;
        }
        return true;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public double getCursorOffsetDip()
    {
        return cursorOffsetDip;
    }

    public double getCursorPointXOnImage()
    {
        return screenToImageX(cursorX);
    }

    public double getCursorRadiusDip()
    {
        return cursorRadiusDip;
    }

    public double getCursorRadiusOnImage()
    {
        // Converts the ring radius to bitmap pixels. For example, 30 dip at density 3 is 90 screen
        // pixels, and at 2 bitmap pixels per screen pixel it is 180.
        return cursorRadiusDip * scaledDensity * (bitmapWidth / (fittedWidth * scale));
    }

    public double getCursorPointYOnImage()
    {
        // Subtracts the same offset `onDraw` uses, so this is the centre of the drawn ring rather
        // than the finger position.
        return screenToImageY(cursorY - cursorOffsetDip * scaledDensity);
    }

    public double getOffsetX()
    {
        return offsetX;
    }

    public double getOffsetY()
    {
        return offsetY;
    }

    public double getScale()
    {
        return scale;
    }

    public Rect getVisibleRectOnImage()
    {
        if (bitmap == null) return null;
        // Returns null when no part of the bitmap lies inside the view; otherwise it returns the
        // view's area in bitmap pixels, with edges floored or ceiled outward and clamped to the
        // bitmap bounds.
        if (screenToImageX(0) >= bitmap.getWidth() || screenToImageX(getWidth()) <= 0 ||
            screenToImageY(0) >= bitmap.getHeight() || screenToImageY(getHeight()) <= 0) {
            return null;
        } else {
            return new Rect(
                (int)Math.max(0, Math.floor(screenToImageX(0))),
                (int)Math.max(0, Math.floor(screenToImageY(0))),
                (int)Math.min(bitmap.getWidth(), Math.ceil(screenToImageX(getWidth()))),
                (int)Math.min(bitmap.getHeight(), Math.ceil(screenToImageY(getHeight())))
            );
        }
    }

    /**
     * ビットマップや消しゴムカーソルを描く
     */
    @Override
    protected void onDraw(final Canvas canvas)
    {
        if (bitmap != null) {
            // このあと画像が imageRect の長方形内に描かれるようにする
            imageRect.set(
                (int)(viewWidth / 2 + offsetX - fittedWidth * scale / 2),
                (int)(viewHeight / 2 + offsetY - fittedHeight * scale / 2),
                (int)(viewWidth / 2 + offsetX + fittedWidth * scale / 2),
                (int)(viewHeight / 2 + offsetY + fittedHeight * scale / 2)
            );

            // Layering, from bottom to top: the original at alpha 100, the working bitmap, then
            // the marker overlay at alpha 127. All three are stretched to the same rectangle,
            // which is why the setters require equal sizes.
            if (showOriginal && originalBitmap != null) {
                canvas.drawBitmap(originalBitmap, null, imageRect, originalPaint);
            }
            canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
            if (showMarker && markerBitmap != null) {
                canvas.drawBitmap(markerBitmap, null, imageRect, markerPaint);
            }
            // 枠を描く
            if (showCursor) {
                switch (mode) {
                    case 1:
                        // Mode 1 cursor: a 6 dip thick ring of fixed radius with a cross made of
                        // two 1 dip bars, each inset 3 dip from the ring on both ends.
                        ringPaint.setStyle(Paint.Style.STROKE);
                        ringPaint.setStrokeWidth((float) (6 * scaledDensity));
                        canvas.drawCircle(
                                (float) cursorX, (float) (cursorY - cursorOffsetDip * scaledDensity),
                                (float) (fixedCursorRadius * scaledDensity), ringPaint
                        );
                        ringPaint.setStyle(Paint.Style.FILL);
                        canvas.drawRect(
                                (float) (cursorX - fixedCursorRadius * scaledDensity + 3 * scaledDensity),
                                (float) (cursorY - cursorOffsetDip * scaledDensity - scaledDensity / 2),
                                (float) (cursorX + fixedCursorRadius * scaledDensity - 3 * scaledDensity),
                                (float) (cursorY - cursorOffsetDip * scaledDensity + scaledDensity / 2), ringPaint
                        );
                        canvas.drawRect(
                                (float) (cursorX - scaledDensity / 2),
                                (float) (cursorY - cursorOffsetDip * scaledDensity - fixedCursorRadius * scaledDensity + 3 * scaledDensity),
                                (float) (cursorX + scaledDensity / 2),
                                (float) (cursorY - cursorOffsetDip * scaledDensity + fixedCursorRadius * scaledDensity - 3 * scaledDensity),
                                ringPaint
                        );
                        break;
                    default:
                        // Other modes draw the translucent white ring 1 dip outside the coloured
                        // ring, so the cursor stays visible on both dark and light pixels.
                        guidePaint.setStyle(Paint.Style.STROKE);
                        guidePaint.setStrokeWidth((float) (1 * scaledDensity));
                        canvas.drawCircle(
                                (float) cursorX, (float) (cursorY - cursorOffsetDip * scaledDensity),
                                (float) ((cursorRadiusDip + 1) * scaledDensity), guidePaint
                        );
                        ringPaint.setStyle(Paint.Style.STROKE);
                        ringPaint.setStrokeWidth((float) (1 * scaledDensity));
                        canvas.drawCircle(
                                (float) cursorX, (float) (cursorY - cursorOffsetDip * scaledDensity),
                                (float) (cursorRadiusDip * scaledDensity), ringPaint
                        );
                        break;
                }
                // When the ring is offset from the finger, a small dot marks the actual touch
                // point.
                if (cursorOffsetDip > 0) {
                    guidePaint.setStyle(Paint.Style.STROKE);
                    guidePaint.setStrokeWidth((float) (1 * scaledDensity));
                    canvas.drawCircle((float) cursorX, (float) cursorY, (float) (6 * scaledDensity), guidePaint);
                    ringPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    ringPaint.setStrokeWidth((float) (1 * scaledDensity));
                    canvas.drawCircle((float) cursorX, (float) cursorY, (float) (dotRadiusDip * scaledDensity), ringPaint);
                }
            }
        }
    }

    /**
     * このViewにパラメータを保存できるようにするための処理
     * 画面が回転された時に実行される
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The framework calls save and restore only for views with an id. Scale and offsets are
        // restored first, then the super state is unwrapped from the bundle before being passed
        // up.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            setScale(bundle.getDouble(KEY_OF_SAVED_SCALE));
            setOffsetX(bundle.getDouble(KEY_OF_SAVED_OFFSET_X));
            setOffsetY(bundle.getDouble(KEY_OF_SAVED_OFFSET_Y));
            state = bundle.getParcelable(KEY_OF_SAVED_INSTANCE_STATE);
        }
        super.onRestoreInstanceState(state);
    }

    private static final String KEY_OF_SAVED_SCALE          = "KEY_OF_SAVED_SCALE";
    private static final String KEY_OF_SAVED_OFFSET_X       = "KEY_OF_SAVED_OFFSET_X";
    private static final String KEY_OF_SAVED_OFFSET_Y       = "KEY_OF_SAVED_OFFSET_Y";
    private static final String KEY_OF_SAVED_INSTANCE_STATE = "KEY_OF_SAVED_INSTANCE_STATE";

    /**
     * このViewからパラメータを取り出すための処理
     * 画面が回転された時に実行される
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putDouble(KEY_OF_SAVED_SCALE, getScale());
        bundle.putDouble(KEY_OF_SAVED_OFFSET_X, getOffsetX());
        bundle.putDouble(KEY_OF_SAVED_OFFSET_Y, getOffsetY());
        bundle.putParcelable(KEY_OF_SAVED_INSTANCE_STATE, super.onSaveInstanceState());

        return bundle;
    }

    /**
     * 画面サイズの変化に応じて、ビットマップを適切にリサイズする
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        // The cursor is reset to the view centre, with Y pushed down by the offset so the drawn
        // ring, not the finger point, lands at the centre.
        viewWidth = width;
        viewHeight = height;
        cursorX = viewWidth / 2;
        cursorY = viewHeight / 2 + cursorOffsetDip * scaledDensity;
        updateImageLayout();
        invalidate();
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    public void setBitmap(Bitmap bitmap)
    {
        // Layout is recomputed only for the first bitmap or a size change, so swapping in an
        // edited bitmap of the same size keeps the current zoom and pan.
        if (this.bitmap == null) {
            this.bitmap = bitmap;
            updateImageLayout();
        } else {
            if (this.bitmap.getWidth() == bitmap.getWidth() && this.bitmap.getHeight() == bitmap.getHeight()) {
                this.bitmap = bitmap;
            } else  {
                this.bitmap = bitmap;
                updateImageLayout();
            }
        }
    }

    public void setCursorOffsetDip(double cursorOffsetDip)
    {
        // Moves the finger point by the change in offset so the drawn ring stays put. For example,
        // going from 0 to 50 dip at density 3 adds 150 px to cursorY.
        cursorY += (cursorOffsetDip - this.cursorOffsetDip) * scaledDensity;
        this.cursorOffsetDip = cursorOffsetDip;
    }

    public void setCursorRadiusDip(double cursorRadiusDip)
    {
        this.cursorRadiusDip = cursorRadiusDip;
    }

    public void setDefaultMarginDip(double marginDip)
    {
        this.marginDip = marginDip;
        updateImageLayout();
    }

    public void setMarkerBitmap(final Bitmap markerBitmap)
    {
        boolean enable = true;
        // Accepts a marker only when it matches the current bitmap's dimensions, so it has to be
        // set after `setBitmap`; otherwise any existing marker is cleared.
        if (bitmap == null || markerBitmap == null) {
            enable = false;
        } else {
            if (bitmap.getWidth() != markerBitmap.getWidth() || bitmap.getHeight() != markerBitmap.getHeight()) {
                enable = false;
            }
        }
        if (enable) {
            this.markerBitmap = markerBitmap;
            markerPaint = new Paint();
            markerPaint.setAntiAlias(true);
            markerPaint.setFilterBitmap(filterBitmap);
            markerPaint.setAlpha(127);
        } else {
            this.markerBitmap = null;
            markerPaint = null;
        }
    }

    public void setMode(final int mode)
    {
        this.mode = mode;
        // Modes 0, 4 and 8 hide the cursor, and the default case below also hides it for any mode
        // other than 1, 2, 3, 5, 6 or 7. Modes 5 to 8 show the marker, so mode 8 shows the marker
        // without a cursor.
        if (this.mode == 0 || this.mode == 4 || this.mode == 8) {
            showCursor = false;
        } else {
            showCursor = true;
        }
        if (this.mode == 5 || this.mode == 6 || this.mode == 7 || this.mode == 8) {
            showMarker = true;
        } else {
            showMarker = false;
        }
        switch (mode) {
            case 1:
                ringPaint.setColor(Color.argb(150, 255, 0, 0));
                break;
            case 2:
                ringPaint.setColor(Color.argb(150, 255, 0, 255));
                break;
            case 3:
                ringPaint.setColor(Color.argb(150, 0, 255, 255));
                break;
            case 5:
                ringPaint.setColor(Color.argb(150, 0, 0, 255));
                break;
            case 6:
                ringPaint.setColor(Color.argb(150, 255, 0, 0));
                break;
            case 7:
                ringPaint.setColor(Color.argb(150, 0, 0, 0));
                break;
            default:
                showCursor = false;
                break;
        }
    }

    public void setOffsetX(final double offsetX)
    {
        this.offsetX = offsetX;
    }

    public void setOffsetY(final double offsetY)
    {
        this.offsetY = offsetY;
    }

    public void setOriginalBitmap(final Bitmap originalBitmap)
    {
        // Same size rule as the marker. A rejected or null original also turns `showOriginal` off,
        // so `onDraw` never keeps showing a stale layer.
        boolean enable = true;
        if (bitmap == null || originalBitmap == null) {
            enable = false;
        } else {
            if (bitmap.getWidth() != originalBitmap.getWidth() || bitmap.getHeight() != originalBitmap.getHeight()) {
                enable = false;
            }
        }
        if (enable) {
            this.originalBitmap = originalBitmap;
            originalPaint = new Paint();
            originalPaint.setAntiAlias(true);
            originalPaint.setFilterBitmap(filterBitmap);
            originalPaint.setAlpha(100);
        } else {
            this.originalBitmap = null;
            showOriginal = false;
            originalPaint = null;
        }
    }

    public void setScale(final double scale)
    {
        this.scale = scale;
    }
}
