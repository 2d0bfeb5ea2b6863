// Stand-in for the line colour picker library's LineColorPicker: a row of colour stripes; a touch
// selects the stripe under it, and lifting the finger tells the listener the selected colour.
package uz.shift.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.OnColorChangedListener;

public class LineColorPicker extends View {

    private final Paint paint = new Paint();
    private int[] colors = new int[0];
    private int selectedColor;
    private OnColorChangedListener onColorChangedListener;

    public LineColorPicker(Context context) {
        super(context);
    }

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    /** Selects the colour if it is one of the stripes. */
    public void setSelectedColor(int color) {
        for (int c : colors) {
            if (c == color) {
                selectedColor = color;
                invalidate();
                return;
            }
        }
    }

    public int getColor() {
        return selectedColor;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        onColorChangedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (colors.length == 0 || getWidth() == 0) {
            return false;
        }
        int index = (int) (event.getX() * colors.length / getWidth());
        selectedColor = colors[Math.max(0, Math.min(colors.length - 1, index))];
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP && onColorChangedListener != null) {
            onColorChangedListener.onColorChanged(selectedColor);
        }
        return true;
    }

    /** Stripes of equal width; the selected one full height, the others inset by a quarter. */
    @Override
    protected void onDraw(Canvas canvas) {
        float stripe = (float) getWidth() / Math.max(1, colors.length);
        int inset = getHeight() / 4;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            int top = colors[i] == selectedColor ? 0 : inset;
            canvas.drawRect(i * stripe, top, (i + 1) * stripe, getHeight() - top, paint);
        }
    }
}
