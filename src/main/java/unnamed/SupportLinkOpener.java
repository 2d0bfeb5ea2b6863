package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class SupportLinkOpener {

    /**
     * Opens the help page of a topic ("main", "trouble", "crop", "eraser", "feather") in the browser.
     */
    public static void openSupportPage(Activity activity, String topic) {
        // The topic goes into the path as given, so it must already be URL-safe.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/help/" + topic)));
    }

}
