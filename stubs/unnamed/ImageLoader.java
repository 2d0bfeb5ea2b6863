// Stand-in for the image-loading library (with(context).load(x).apply(options).into(view)): hands
// each request on to Picasso 2.5.2. A plain file path is loaded as that file.
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public final class ImageLoader {

    private final Picasso picasso;

    private ImageLoader(Picasso picasso) {
        this.picasso = picasso;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Picasso.with(context));
    }

    /** A url with a scheme (http:, file:, content:...) or an absolute file path. */
    public Request load(String source) {
        if (source.startsWith("/")) {
            return new Request(picasso.load(new File(source)));
        }
        return new Request(picasso.load(source));
    }

    public static final class Request {

        private final RequestCreator creator;

        Request(RequestCreator creator) {
            this.creator = creator;
        }

        public Request apply(ImageOptions options) {
            creator.transform(options.transformation);
            return this;
        }

        public void into(ImageView view) {
            creator.into(view);
        }
    }
}
