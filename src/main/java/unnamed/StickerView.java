package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A sticker on SaveActivity's sticker layer: the drawable its StickerInfo names, at the info's
 * place and size, tinted by the info's colour, faded by its alpha, with a border while selected.
 */
public class StickerView extends ImageView {
    private StickerInfo info;
    private boolean borderVisible;
    private final Paint borderPaint;

    public StickerView(Context context) {
        super(context);
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // 2 dp converted to pixels. At density 3 the stroke is 6 px.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Must run before setColor or setAlphaPercent, because both write into info.
     */
    public void setComponentInfo(StickerInfo info) {
        this.info = info;
        // RelativeLayout params, so the sticker is meant to sit in a RelativeLayout.
        setLayoutParams(new RelativeLayout.LayoutParams(info.getWidth(), info.getHeight()));
        setX(info.getX());
        setY(info.getY());
        setRotation(info.getRotation());
        // The drawable is looked up by name. A name with no match gives id 0.
        setImageResource(getResources().getIdentifier(info.getDrawableName(), "drawable",
                getContext().getPackageName()));
        setColor(info.getColor());
        setAlphaPercent(info.getAlpha());
    }

    /**
     * The sticker's info, with the place it was dragged to.
     */
    public StickerInfo getComponentInfo() {
        info.setX(getX());
        info.setY(getY());
        return info;
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    public boolean isBorderVisible() {
        return borderVisible;
    }

    /**
     * Tints the sticker with the colour; 0 takes the tint off.
     */
    public void setColor(int color) {
        info.setColor(color);
        if (color == 0) {
            clearColorFilter();
        } else {
            setColorFilter(color);
        }
    }

    /**
     * The seek bar's value (0..100) is the sticker's alpha in percent.
     */
    public void setAlphaPercent(int progress) {
        info.setAlpha(progress);
        // Integer maths. 50 gives 127 and 100 gives 255.
        setImageAlpha(progress * 255 / 100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderVisible) {
            // Inset by half the stroke so the whole line stays inside the view. A 6 px stroke is
            // inset 3 px.
            float inset = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
        }
    }
}
