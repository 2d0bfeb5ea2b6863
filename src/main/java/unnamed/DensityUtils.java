package unnamed;

import android.content.Context;

public class DensityUtils {

    /**
     * Converts density-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, int dp) {
        // 10 dp at density 2.625 is 26.25, rounded to 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

}
