package unnamed;

/**
 * The line from (x0, y0) to (x1, y1) that confetti particles start from.
 */
public class ConfettiSource {

    private final int x0;
    private final int y0;
    private final int x1;
    private final int y1;

    public ConfettiSource(int x0, int y0, int x1, int y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }

    /**
     * The x of the point at fraction (0..1) along the line.
     */
    public float getX(float fraction) {
        // Fractions outside 0..1 extrapolate past the ends. On (0,0) to (100,0), fraction 0.5
        // gives x 50.
        return x0 + (x1 - x0) * fraction;
    }

    /**
     * The y of the point at fraction (0..1) along the line.
     */
    public float getY(float fraction) {
        return y0 + (y1 - y0) * fraction;
    }
}
