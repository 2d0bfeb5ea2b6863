// Stand-in for the colour-picker dialog library: a small dialog of colour swatches; a tap on one
// tells the callback that colour and closes the dialog; cancelling tells onCancel.
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerDialog {

    public interface ColorPickerCallback {
        void onColorSelected(ColorPickerDialog dialog, int color);

        void onCancel(ColorPickerDialog dialog);
    }

    private static final int[] SWATCHES = {
            Color.WHITE, Color.LTGRAY, Color.GRAY, Color.BLACK,
            Color.RED, 0xFFFF9800, Color.YELLOW, 0xFF8BC34A,
            Color.GREEN, Color.CYAN, Color.BLUE, 0xFF3F51B5,
            Color.MAGENTA, 0xFF9C27B0, 0xFF795548, 0xFFE91E63
    };
    private static final int COLUMNS = 4;

    private final AlertDialog dialog;

    /** The swatches are a fixed palette; initialColor is not marked among them. */
    public ColorPickerDialog(Context context, int initialColor, final ColorPickerCallback callback) {
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(size / 4, size / 4, size / 4, size / 4);
        LinearLayout row = null;
        for (int i = 0; i < SWATCHES.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                grid.addView(row);
            }
            final int color = SWATCHES[i];
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            row.addView(swatch, params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.onColorSelected(ColorPickerDialog.this, color);
                }
            });
        }
        dialog = new AlertDialog.Builder(context)
                .setView(grid)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        callback.onCancel(ColorPickerDialog.this);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
