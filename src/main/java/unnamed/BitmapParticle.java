/*
 * Draws a particle as one bitmap, turned about the bitmap's own centre and placed at the
 * particle's position; its reported size is the bitmap's size.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapParticle extends Particle {

    private final Bitmap bitmap;

    /**
     * Half the bitmap's width and height, worked out once in the constructor; a 40x20 bitmap gives
     * 20 and 10.
     */
    private final float centerX;
    private final float centerY;

    public BitmapParticle(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.centerX = bitmap.getWidth() / 2f;
        this.centerY = bitmap.getHeight() / 2f;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas, Matrix matrix, Paint paint, float x, float y, float rotation, float progress) {
        // Both calls pre-concatenate onto whatever matrix holds, so the bitmap is first turned
        // about its centre in its own coordinates and only then moved, putting its unturned
        // top-left corner at (x, y).
        matrix.preTranslate(x, y);

        matrix.preRotate(rotation, centerX, centerY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

}
