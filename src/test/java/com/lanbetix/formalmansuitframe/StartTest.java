/*
 * These tests run the splash screen under Robolectric against the local promo server and check
 * what the splash stores and that it then starts MainActivity. The first test follows the working
 * path: the promo apps and the default configuration are stored, an alarm is scheduled, and the
 * home slider gets one page per promo package. The second makes the promo request fail, so nothing
 * is stored and the slider is empty. The third removes the network and checks that home opens only
 * after about three seconds.
 */
package com.lanbetix.formalmansuitframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.daimajia.slider.library.SliderLayout;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import unnamed.AdsDatabaseHelper;
import unnamed.AppSettings;
import unnamed.DefaultConfigDatabaseHelper;

/** The start job, as README's start command runs it: splash → promo data and config → home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void splashStoresPromoDataAndConfigThenOpensHome() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().visible().get();
        Screens.save(splash, "1-splash");
        Intent next = Screens.waitForStartedActivity(splash, 20000);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The first stored row is the JSON the server built from ads.json. get(0) throws if the
        // splash stored nothing.
        String ads = new AdsDatabaseHelper(splash).getAllServerData().get(0);
        assertTrue(ads.contains("pkg_name"));
        // At least two promo apps, each with a banner URL at the same index, because the two lists
        // are filled side by side.
        assertTrue(AppSettings.promoPackageNames.size() >= 2);
        assertEquals(AppSettings.promoPackageNames.size(), AppSettings.promoBannerUrls.size());
        assertTrue(new DefaultConfigDatabaseHelper(splash).getAllConfigs().get(0).contains("time_rollout"));
        AlarmManager alarms = (AlarmManager) splash.getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm gives null when the splash set no alarm.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        Screens.waitForImages();
        Screens.save(home, "2-home");
        SliderLayout slider = home.findViewById(R.id.slider);
        // One slider page per promo package, matching the count checked above.
        assertEquals(AppSettings.promoPackageNames.size(), slider.getAdapter().getCount());
    }

    /** The promo server can't be reached: nothing is stored, and home opens without promo slides. */
    @Test
    public void failedPromoFetchStillOpensHome() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back once the splash exists.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // With the network hidden, onCreate takes the no-network path that the last test times.
        // The network is restored before the task below is started by hand.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(cm).setActiveNetworkInfo(network);
        // Nothing listens on port 1, so the request fails while the URL keeps the server's path.
        splash.new AdsFetchTask().execute(new String[]{"http://appserver.example:1/www/serverdata/getadsdata.php"});
        Intent next = Screens.waitForStartedActivity(splash, 20000);

        // A failed fetch leaves the ads table empty rather than storing a partial row.
        assertTrue(new AdsDatabaseHelper(splash).getAllServerData().isEmpty());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(0, ((SliderLayout) home.findViewById(R.id.slider)).getAdapter().getCount());
    }

    @Test
    public void withoutNetworkHomeOpensAfterThreeSeconds() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
        // 2900 ms is still short of the three-second wait. peek leaves the intent in place, while
        // get on the next step takes it.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        // 2900 + 200 = 3100 ms passes the 3000 ms delay, so the start of home has run.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
