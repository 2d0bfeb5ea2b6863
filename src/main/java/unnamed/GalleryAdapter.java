/*
 * Feeds a list of image locations to an AdapterView such as a grid, mapping each position to
 * urls.get(position). getView reuses a recycled row when one is given, finding its ImageView
 * through a GalleryViewHolder kept in the row's tag, and then hands that row's location to
 * ImageLoader for the view. The list is held by reference, not copied, so later changes to it show
 * once the adapter is notified.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanbetix.formalmansuitframe.R;

import java.util.ArrayList;

// GalleryAdapter bind the data of arraylist to Grid View objects.
public class GalleryAdapter extends BaseAdapter {
    ArrayList<String> urls = new ArrayList<>();
    private Activity activity;
    private LayoutInflater inflater = null;
    SparseBooleanArray selectedItems;

    public GalleryAdapter(Activity act, ArrayList<String> urls) {
        Log.w("my", "Gallary_Adapter" );
        activity = act;
        Log.w("my", "Gallary_Adapter dAct " + activity );
        this.urls = urls;
        Log.w("my", "Gallary_Adapter dUrl " + this.urls );

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // urls must be non-null here because size() is called on it. The size only sets the
        // array's initial capacity.
        selectedItems = new SparseBooleanArray( this.urls .size());
    }

    @Override
    public int getCount() {
Log.w("my","getCount");
        return  urls.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the URL, so callers look up urls on their own.
        return position;
    }

    @Override
    public long getItemId(int position) {
        Log.w("my","getCount"+ position);
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        Log.w("my" , "GalleryAdapter");

        GalleryViewHolder holder;

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        Log.w("my" , "GalleryAdapter metrics " + metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // A null row means there is nothing to recycle, so list_gallary is inflated and its holder
        // stored in the tag. Otherwise the tag set earlier is reused, which skips findViewById.
        if (row == null)
        {
            Log.w("my" , "GalleryAdapter row " + row );
            row = LayoutInflater.from(activity).inflate(R.layout.list_gallary, parent, false);
            holder = new GalleryViewHolder();
            holder.imageView = (ImageView) row.findViewById(R.id.imgSaved);
            row.setTag(holder);
        }
        else
            holder = (GalleryViewHolder) row.getTag();

        // Runs for new and recycled rows alike, so a reused ImageView is always pointed at the
        // current position's image.
        ImageLoader
                .with(activity)
                .load(urls.get(position))
                .into(holder.imageView);



        Log.w("my","GLide " + urls);

		// System.gc only requests a collection, and the request is made on every bind.
		System.gc();

        return row;
    }



    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class GalleryViewHolder {
        ImageView imageView;
    }
}
