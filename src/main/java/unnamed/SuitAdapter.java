package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * Grid of the suit images in the assets (suit_data/).
 */
public class SuitAdapter extends BackgroundAdapter {

    /**
     * Adds nothing to BackgroundAdapter; the names passed in pick the suit images.
     */
    public SuitAdapter(Context context, ArrayList<String> names) {
        super(context, names);
    }
}
