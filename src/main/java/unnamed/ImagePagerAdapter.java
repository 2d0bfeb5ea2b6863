/*
 * Gives a ViewPager one page per entry in urls. instantiateItem inflates layout_fullscreen_image,
 * loads the entry into its imgDisplay view through ImageLoader, adds the page to the pager and
 * returns the page itself as the key. destroyItem removes that same view.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanbetix.formalmansuitframe.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    private ArrayList<String> urls;
    private LayoutInflater inflater;
    private Activity activity;

    public ImagePagerAdapter(Activity activity, ArrayList<String> urls) {
        this.activity = activity;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the page view itself, so an identity comparison is enough. The cast requires
        // the layout root to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added explicitly below. Attaching here as well
        // would make addView throw, since the view would already have a parent.
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image,
                container, false);

        ImageView imgView = (ImageView) viewLayout.findViewById(R.id.imgDisplay);

        ImageLoader
                .with(activity)
                .load(urls.get(position))
                .into(imgView);

        ((ViewPager) container).addView(viewLayout);

        return viewLayout;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
