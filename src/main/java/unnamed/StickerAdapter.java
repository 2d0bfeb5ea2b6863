/*
 * Shows an array of drawable resource ids in a grid. Each position gets a freshly inflated
 * sticker_adapter view with that id set on its imageView3, and positions also serve as items and
 * ids.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanbetix.formalmansuitframe.R;

// Binds sticker image resources to grid items.
public class StickerAdapter extends BaseAdapter {
    Context context;
    int[] imageIds;
    /**
     * Static, so every instance uses the inflater of the most recently constructed adapter.
     */
    private static LayoutInflater inflater = null;

    public StickerAdapter(Context context, int[] images) {
        this.context = context;
        imageIds = images;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return imageIds.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StickerHolder holder = new StickerHolder();

        View rowView;
        // convertView is ignored, so each call inflates a new view and the holder is never stored
        // for reuse.
        rowView = inflater.inflate(R.layout.sticker_adapter, null);
        holder.imageView = (ImageView) rowView.findViewById(R.id.imageView3);

        holder.imageView.setImageResource(imageIds[position]);

        return rowView;
    }


    public class StickerHolder {
        ImageView imageView;
    }
}
