package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A text on SaveActivity's text layer, shown as its TextInfo says (place, size, text, font,
 * colour with the text alpha, shadow, background), with a border while selected.
 */
public class TextStickerView extends TextView {
    private TextInfo info;
    /**
     * The colour the text editor gave; a colour of 0 goes back to it.
     */
    private int editorColor;
    private boolean borderVisible;
    private final Paint borderPaint;

    public TextStickerView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // Two dp, converted to pixels for the screen density.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setTextInfo(TextInfo info) {
        this.info = info;
        editorColor = info.getTextColor();
        setLayoutParams(new RelativeLayout.LayoutParams(info.getWidth(), info.getHeight()));
        setX(info.getX());
        setY(info.getY());
        setRotation(info.getRotation());
        setText(info.getText());
        // The font name is a path in the assets, as fonts/GOTHAMBOOK REGULAR.OTF.
        if (!info.getFontName().equals("")) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), info.getFontName()));
        }
        setShadowLayer(info.getShadowProgress(), 0, 0, info.getShadowColor());
        setBackgroundColor(info.getBgColor());
        // getBackground is the colour drawable set on the line above, so it is not null here.
        getBackground().setAlpha(info.getBgAlpha());
        // Runs last, so the stored alpha percent is laid over the stored colour.
        applyTextColor();
    }

    /**
     * The text's info, with the place it was dragged to.
     */
    public TextInfo getTextInfo() {
        // Only x and y are copied back; every other field keeps what was set.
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
     * Colours the text; 0 goes back to the editor's colour.
     */
    @Override
    public void setTextColor(int color) {
        // Needs setTextInfo first, since info is read here.
        info.setTextColor(color != 0 ? color : editorColor);
        applyTextColor();
    }

    /**
     * The seek bar's value (0..100) is the text's alpha in percent.
     */
    public void setAlphaPercent(int progress) {
        // Expects 0..100; nothing here clamps it.
        info.setTextAlpha(progress);
        applyTextColor();
    }

    private void applyTextColor() {
        // Percent to alpha byte, e.g. 50 -> 50 * 255 / 100 = 127 (0x7F) in the top byte, over the
        // stored RGB.
        super.setTextColor((info.getTextAlpha() * 255 / 100) << 24 | (info.getTextColor() & 0xFFFFFF));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderVisible) {
            // The stroke is centred on the rect's edge; insetting by half its width keeps it
            // inside the view.
            float inset = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
        }
    }
}
