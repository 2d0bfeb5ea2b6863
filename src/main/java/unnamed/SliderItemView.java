package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetix.formalmansuitframe.R;

/**
 * A home slider slide for one promo app: its banner (the slide's image url) and its name.
 */
public class SliderItemView extends GridItemBase {

    private final AdItem app;

    public SliderItemView(Context context, AdItem app) {
        super(context);
        this.app = app;
    }

    @Override
    public View createView() {
        // Inflated with no parent, so the layout params set on the XML root are not applied.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.slider_item, null);
        ImageView banner = (ImageView) view.findViewById(R.id.slider_banner);
        TextView appName = (TextView) view.findViewById(R.id.slider_app_name);
        appName.setText(app.getAppName());
        // addListener is given both the slide and its banner view.
        addListener(view, banner);
        return view;
    }
}
