/*
 * Mutable holder with a getter and setter per field and no checks. TextStickerView reads every
 * field except bgDrawable when it shows a text, writes back the dragged position when asked, and
 * writes the text colour and text alpha when they change.
 */
package unnamed;

/**
 * What SaveActivity keeps for one text, as the text editor hands it back: place and size in
 * pixels, text, font, colours, text alpha in percent, shadow and background.
 */
public class TextInfo {
    /**
     * The view's x and y as set with setX/setY, so they include any drag.
     */
    private float x;
    private float y;
    /**
     * Used as the width and height of the view's RelativeLayout.LayoutParams.
     */
    private int width;
    private int height;
    private String text;
    /**
     * An asset path handed to Typeface.createFromAsset.
     */
    private String fontName;
    /**
     * Only the low 24 bits are drawn; the alpha byte comes from textAlpha instead.
     */
    private int textColor;
    /**
     * Percent 0..100, scaled into the colour's alpha byte: 80 gives 80 * 255 / 100 = 204.
     */
    private int textAlpha;
    private int shadowColor;
    /**
     * Used as the shadow's blur radius, with the shadow drawn at zero offset.
     */
    private int shadowProgress;
    /**
     * Set as the view's background colour before bgAlpha is applied to it.
     */
    private int bgColor;
    private String bgDrawable;
    /**
     * Passed straight to the background drawable's setAlpha, so it is 0..255, not percent like
     * textAlpha.
     */
    private int bgAlpha;
    /**
     * Degrees, as View.setRotation takes them.
     */
    private float rotation;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowProgress() {
        return shadowProgress;
    }

    public void setShadowProgress(int shadowProgress) {
        this.shadowProgress = shadowProgress;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getBgDrawable() {
        return bgDrawable;
    }

    public void setBgDrawable(String bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
