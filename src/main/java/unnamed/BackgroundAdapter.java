/*
 * Serves a grid of images read from the app's assets. The list of asset paths is the adapter's
 * data: getItem returns a path, and getView opens that asset and decodes it into the row's
 * ImageView.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanbetix.formalmansuitframe.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Grid of asset images, one item per asset path (as "background_image/x.jpg").
 */
public class BackgroundAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> names;

    public BackgroundAdapter(Context context, ArrayList<String> names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call rather than from convertView, so each bind opens and
        // decodes its asset again.
        View rowView = LayoutInflater.from(context).inflate(R.layout.sticker_adapter, parent, false);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView3);
        try {
            InputStream in = context.getAssets().open(names.get(position));
            Drawable drawable = Drawable.createFromStream(in, null);
            in.close();
            imageView.setImageDrawable(drawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rowView;
    }
}
