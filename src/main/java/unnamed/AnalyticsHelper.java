/*
 * Sends analytics events tagged with the app's version and platform level, and opens the store
 * page of another package. getTracker builds one shared Tracker on first use, and getAppInfo
 * builds one shared prefix string on first use. Both are synchronized, so calls that race on first
 * use still create only one of each. sendEvent joins the two by putting the prefix before the
 * category, action and label of each event. Any failure while sending an event or opening the
 * store is caught and dropped, so callers get no signal.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public final class AnalyticsHelper {

    private static Tracker tracker = null;
    private static String appInfo = null;


   /**
    * The tracker is built once from the application context, so the Context passed on later calls
    * is not used. It turns on exception reporting, advertising-ID collection and automatic
    * activity tracking.
    */
   public static synchronized Tracker getTracker(Context ctx) {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(ctx.getApplicationContext());
            tracker = analytics.newTracker("UA-00000000-0");
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
        }

        return tracker;
    }

    static void openPlayStore(Context ctx, String package_name) {

        try {

            // The referrer names this app's package as the source. FLAG_ACTIVITY_NEW_TASK is
            // needed because ctx may not be an Activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_name + "&referrer=utm_source%3D" + ctx.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);

        } catch (Exception e) {
        }

    }

    static void sendEvent(Context ctx, String path, String producer) {

        try {

            Tracker tracker = getTracker( ctx );
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                    .setCategory(getAppInfo( ctx ) + path)
                    .setAction(getAppInfo( ctx ) + producer)
                    .setLabel("" + getAppInfo( ctx ))
                    .setValue(0L);

            tracker.send(eventBuilder.build());

        } catch (Exception e) {
        }

    }

    /**
     * Example: versionCode 12 on API level 28 gives "r12/28,". If the package lookup throws after
     * "r" is added, the result is "r,:". That result is cached too, so later calls do not try the
     * lookup again.
     */
    private static synchronized String getAppInfo(Context ctx) {

       if (appInfo == null) {

            appInfo = "";
            try {

                appInfo += "r";
                appInfo += ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).versionCode + "/";
                appInfo += Build.VERSION.SDK_INT + ",";

            } catch (Exception e) {
                appInfo = appInfo + ",:";
            }
        }

        return appInfo;
    }

}
