/*
 * Mutable holder with a getter and setter per field and no checks, so any value is stored as
 * given. StickerView reads it to place and draw a sticker, writes back the dragged position when
 * it is asked for the info, and writes colour and alpha when they change.
 */
package unnamed;

/**
 * What SaveActivity keeps for one sticker: its place and size in pixels, rotation, drawable name,
 * colour (0 = none) and alpha in percent.
 */
public class StickerInfo {
    /**
     * The view's x and y as set with setX/setY, so they include any drag.
     */
    private float x;
    private float y;
    private int width;
    private int height;
    /**
     * Degrees, as View.setRotation takes them.
     */
    private float rotation;
    /**
     * Looked up by name among the package's drawable resources.
     */
    private String drawableName;
    /**
     * Passed to the view as a colour filter; 0 clears the filter.
     */
    private int color;
    /**
     * 0..100; StickerView scales it to 0..255, so 50 becomes 50 * 255 / 100 = 127.
     */
    private int alpha;
    private String label;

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

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getDrawableName() {
        return drawableName;
    }

    public void setDrawableName(String drawableName) {
        this.drawableName = drawableName;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
