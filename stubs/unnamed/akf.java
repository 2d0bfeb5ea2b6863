// Stand-in for the image downloader (Picasso, under the shrunk names the code calls): hands each
// call on to Picasso 2.5.2.
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;

public class akf {

    private final Picasso picasso;

    private akf(Picasso picasso) {
        this.picasso = picasso;
    }

    /** Picasso.with */
    public static akf a(Context context) {
        return new akf(Picasso.with(context));
    }

    /** load */
    public Request a(String url) {
        return new Request(picasso.load(url));
    }

    public static class Request {

        private final RequestCreator creator;

        Request(RequestCreator creator) {
            this.creator = creator;
        }

        /** resize */
        public Request a(int width, int height) {
            creator.resize(width, height);
            return this;
        }

        /** placeholder */
        public Request a(int placeholderId) {
            creator.placeholder(placeholderId);
            return this;
        }

        /** error */
        public Request b(int errorId) {
            creator.error(errorId);
            return this;
        }

        /** get: downloads on the calling thread (not the main one). */
        public Bitmap e() throws IOException {
            return creator.get();
        }
    }
}
