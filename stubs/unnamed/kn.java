// Stand-in for the support library's NotificationCompat (its Builder, kn.b, under the shrunk names
// the code calls): hands each call on to android.app.Notification.Builder.
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class kn {

    public static class b {

        private final Notification.Builder builder;

        public b(Context context) {
            builder = new Notification.Builder(context);
        }

        /** setContentTitle */
        public b a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setContentText */
        public b b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setSmallIcon */
        public b a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setSound */
        public b a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** setAutoCancel */
        public b c(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setContentIntent */
        public b a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** setStyle */
        public b a(cj.b style) {
            builder.setStyle(style.style);
            return this;
        }

        /** setShowWhen */
        public b a(boolean show) {
            builder.setShowWhen(show);
            return this;
        }

        /** setPriority */
        public b d(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** setLargeIcon */
        public b a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** build */
        public Notification a() {
            return builder.build();
        }
    }
}
