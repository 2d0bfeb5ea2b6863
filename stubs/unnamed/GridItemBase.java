// Stand-in for the image slider library's base slide: keeps the slide's image url and description,
// makes its view (createView, written by each kind of slide) and binds the click and the image.
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public abstract class GridItemBase {

    public interface OnItemClickListener {
        void onItemClick(GridItemBase slider);
    }

    private final Context context;
    private String imageUrl;
    private String description;
    private OnItemClickListener onItemClickListener;

    protected GridItemBase(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public GridItemBase setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public String getImage() {
        return imageUrl;
    }

    public GridItemBase setDescription(String description) {
        this.description = description;
        return this;
    }

    /** The description, which the app sets to the slide's index. */
    public String getIndex() {
        return description;
    }

    public GridItemBase setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    /** The slide's view; the slider calls it once when the slide is added. */
    public abstract View createView();

    /** A click on view calls the listener with this slide; the image url is loaded into imageView. */
    protected void addListener(View view, ImageView imageView) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(GridItemBase.this);
                }
            }
        });
        if (imageUrl != null) {
            ImageLoader.with(context).load(imageUrl).into(imageView);
        }
    }
}
