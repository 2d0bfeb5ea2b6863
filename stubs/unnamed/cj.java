// Stand-in for the support library's NotificationCompat style classes (BigPictureStyle, cj.b,
// under the shrunk names the code calls): hands each call on to Notification.BigPictureStyle.
package unnamed;

import android.app.Notification;
import android.graphics.Bitmap;

public class cj {

    public static class b {

        final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        /** setBigContentTitle */
        public b a(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }

        /** setSummaryText */
        public b b(CharSequence text) {
            style.setSummaryText(text);
            return this;
        }

        /** bigPicture */
        public b a(Bitmap picture) {
            style.bigPicture(picture);
            return this;
        }
    }
}
