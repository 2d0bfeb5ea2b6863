/*
 * Tests the reminder alarm the splash screen schedules, under Robolectric. Most tests run the
 * splash, fire the alarm's PendingIntent with fire(), then check the posted notification, the
 * per-day counter in shared preferences and the next alarm through assertNextAlarm. All tests
 * share the application, its AlarmManager and the shadow package manager, which install() fills so
 * those apps are not advertised. fire() idles the main looper after sending, so the broadcast has
 * run before any assertion reads notification or alarm state. One test calls dedupeApps and
 * onReceive directly and serves a stalled picture from a local HTTP server.
 */
package com.lanbetix.formalmansuitframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import appserver.AppServer;
import unnamed.AdItem;
import unnamed.AdsDatabaseHelper;
import unnamed.AppSettings;
import unnamed.DefaultConfigDatabaseHelper;
import unnamed.EventTracker;
import unnamed.TrackedEvent;

/** The reminder alarm the splash screen sets, its notification and the next alarm; and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class ReminderReceiverTest {

    /**
     * Relative to the working directory; the banner and icon decoded from here are what the
     * notification's scaled pictures are compared against.
     */
    private static final String IMAGES = "stubs/appserver/data/images/";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * shadowOf(alarms) exposes the schedule; peekNextScheduledAlarm returns the alarm the splash
     * or receiver set.
     */
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Test
    public void alarmNotifiesOfAnUninstalledAppAndSetsTheNextRollout() throws Exception {
        Screens.runSplash();
        for (String pkg : new String[]{"com.example.beardeditor", "com.example.bgeraser",
                "com.example.blendcollage", "com.example.pipframes"}) {
            // With these marked installed, the app left to advertise is the one the notification
            // assertions below expect.
            install(pkg);
        }
        // The alarm wakes a new process: the event tracker is not initialised there.
        Field tracker = EventTracker.class.getDeclaredField("instance");
        tracker.setAccessible(true);
        // A static field is set with a null target; the tracker checked further down is whatever
        // instance exists after the receiver ran.
        tracker.set(null, null);

        fire(shadowOf(alarms).peekNextScheduledAlarm().operation);

        Notification notification = posted();
        assertEquals("Neon Text Art", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Write glowing text over your pictures.",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification scales its pictures down: compare the middle of the banner's circle and the icon.
        Bitmap banner = BitmapFactory.decodeFile(IMAGES + "neon_banner.png");
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        // Comparing at fractions of the size survives the scaling, so (270, 100) must lie at three
        // quarters of the banner's width and half its height.
        assertEquals(banner.getPixel(270, 100), picture.getPixel(picture.getWidth() * 3 / 4, picture.getHeight() / 2));
        // (48, 48) is taken as the source icon's centre and compared with the centre of the scaled
        // large icon.
        assertEquals(BitmapFactory.decodeFile(IMAGES + "neon_icon.png").getPixel(48, 48), middle(largeIcon(notification)));
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.quite_impressed),
                notification.sound);
        assertEquals("market://details?id=com.example.neontext",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());

        // The key is "totalSentToday" plus the date in today()'s dd-MM-yyyy form; one posted
        // reminder leaves 1.
        assertEquals(1, app.getSharedPreferences(AppSettings.prefsName, 0).getInt("totalSentToday" + today(), 0));
        List<TrackedEvent> events = EventTracker.getInstance().events;
        // The last tracked event's contentId ends with "-" followed by the advertised app's name.
        assertTrue(events.get(events.size() - 1).contentId.endsWith("-Neon Text Art"));
        // Server config: 2 a day at 10, 14 and 19 in turn; the first of the day leaves room for one more today.
        assertNextAlarm(0, 10);

        // Nothing to advertise: every app installed, or stored data that can't be read. No notification; the
        // next reminder is still set.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared so the emptiness check below covers only the two fires that follow.
        manager.cancelAll();
        install("com.example.neontext");
        fire(shadowOf(alarms).peekNextScheduledAlarm().operation);
        new AdsDatabaseHelper(app).saveServerData("<html>Service unavailable</html>");
        fire(shadowOf(alarms).peekNextScheduledAlarm().operation);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        // The same day and hour as the third fire in the rotation test, so the turn moves on these
        // fires although nothing is posted.
        assertNextAlarm(1, 19);
    }

    @Test
    public void rolloutHoursRotateAndTheDayCountMovesTheNextAlarmToTomorrow() throws Exception {
        Screens.runSplash();
        // Trace with 2 a day at 10, 14, 19: fire 1 sends the first, leaving room, so 10 today;
        // fire 2 fills the day, so 14 tomorrow; fire 3 gives 19 tomorrow; fire 4 wraps the turn to
        // 10, still tomorrow.
        int[][] dayAndHour = {{0, 10}, {1, 14}, {1, 19}, {1, 10}};
        for (int[] expected : dayAndHour) {
            fire(shadowOf(alarms).peekNextScheduledAlarm().operation);
            assertNextAlarm(expected[0], expected[1]);
        }
        // The counter keeps rising past the daily total of 2; a full day only moves the alarm to
        // tomorrow.
        assertEquals(4, app.getSharedPreferences(AppSettings.prefsName, 0).getInt("totalSentToday" + today(), 0));
    }

    @Test
    public void serviceOffSetsNoAlarmAndAnUnusableConfigFallsBackToTheDefault() throws Exception {
        Screens.runSplash();
        PendingIntent reminder = shadowOf(alarms).peekNextScheduledAlarm().operation;
        // Only the schedule is cleared; the PendingIntent is kept and fired by hand, so an empty
        // schedule afterwards means the receiver set none.
        alarms.cancel(reminder);
        new DefaultConfigDatabaseHelper(app).saveConfig(
                "{\"is_service_enabled\":\"false\",\"total_in_day\":\"5\",\"time_rollout\":[\"8\"]}");
        fire(reminder);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // Default: one a day at 9, 13 and 20; the day already has two.
        new DefaultConfigDatabaseHelper(app).saveConfig("<html>Service unavailable</html>");
        fire(reminder);
        assertNextAlarm(1, 9);
        // No rollout times: the default again, its next time.
        new DefaultConfigDatabaseHelper(app).saveConfig(
                "{\"is_service_enabled\":\"true\",\"total_in_day\":\"5\",\"time_rollout\":[]}");
        fire(reminder);
        assertNextAlarm(1, 13);
        // Fewer times than the stored turn: the turn starts again.
        new DefaultConfigDatabaseHelper(app).saveConfig(
                "{\"is_service_enabled\":\"true\",\"total_in_day\":\"5\",\"time_rollout\":[\"8\"]}");
        // The turn index is past the end of the one-hour list, so it restarts at index 0, hour 8,
        // and the alarm stays today.
        fire(reminder);
        assertNextAlarm(0, 8);
    }

    @Test
    public void appsAreDedupedByNameAndAFailedDownloadShowsTheGiftIcon() throws Exception {
        AppServer.start();
        ArrayList<AdItem> apps = new ArrayList<>();
        for (String name : new String[]{"A", "B", "A", "C", "B"}) {
            apps.add(new AdItem(name, "", "", "pkg." + name, "", "", "", "", ""));
        }
        ArrayList<AdItem> unique = new ReminderReceiver().dedupeApps(apps);
        // Five items with three distinct names leave three; C, first seen after A and B, comes
        // third.
        assertEquals(3, unique.size());
        assertEquals("C", unique.get(2).getAppName());

        // A picture that is missing, then one whose server doesn't answer: the receiver, on the main thread,
        // waits a few seconds at most for each.
        CountDownLatch answer = new CountDownLatch(1);
        // Loopback with port 0 takes a free port; the handler blocks on the latch for up to 60 s,
        // so the request does not get an answer within the receiver's wait.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            try {
                answer.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        slow.start();
        for (String url : new String[]{"http://appserver.example/www/serverdata/images/missing.png",
                "http://appserver.example:" + slow.getAddress().getPort() + "/slow.png"}) {
            new AdsDatabaseHelper(app).saveServerData("{\"c\":{\"l\":[{\"app_name\":\"Gone\",\"icon_url\":\"" + url
                    + "\",\"banner_url\":\"" + url + "\",\"pkg_name\":\"com.example.gone\",\"app_desc\":\"d\"}]}}");
            new DefaultConfigDatabaseHelper(app).saveConfig("{}");
            long start = System.currentTimeMillis();
            new ReminderReceiver().onReceive(app, new Intent(app, ReminderReceiver.class));
            // Icon and banner each wait at most DOWNLOAD_WAIT_SECONDS, plus 2 s slack: a 3 s wait
            // would allow 8000 ms.
            assertTrue(System.currentTimeMillis() - start < (2 * ReminderReceiver.DOWNLOAD_WAIT_SECONDS + 2) * 1000);

            Notification notification = posted();
            // A failed banner download leaves the notification without a big picture.
            assertNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
            int icon = middle(largeIcon(notification));
            boolean gift = false;
            for (int id : new int[]{R.drawable.gift_1, R.drawable.gift_2, R.drawable.gift_3,
                    R.drawable.gift_4, R.drawable.gift_5, R.drawable.gift_6}) {
                // Which gift is chosen is not fixed, so the icon's centre passes if it matches the
                // centre of any of the six.
                gift |= middle(BitmapFactory.decodeResource(app.getResources(), id)) == icon;
            }
            assertTrue(gift);
        }
        // Releases the blocked handler, so stop(0) does not wait behind a request held for up to
        // 60 s.
        answer.countDown();
        slow.stop(0);
    }

    @Test
    public void bootSetsTheReminderAgain() throws Exception {
        Screens.runSplash();
        // Cancelled so any alarm found afterwards must come from the boot receiver.
        alarms.cancel(shadowOf(alarms).peekNextScheduledAlarm().operation);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(ReminderReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Calendar inAnHour = Calendar.getInstance();
        inAnHour.add(Calendar.HOUR_OF_DAY, 1);
        inAnHour.set(Calendar.MINUTE, 0);
        // The next whole hour within a minute: at 14:37 the alarm must be near 15:00.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - inAnHour.getTimeInMillis()) < 60000);
    }

    /**
     * Sending alone only queues the broadcast; idling the main looper runs onReceive before the
     * caller asserts.
     */
    private void fire(PendingIntent alarm) throws Exception {
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers a minimal PackageInfo with the shadow package manager, so lookups by this package
     * name find it installed.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The most recent notification; with none posted, get(-1) throws.
     */
    private Notification posted() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.get(all.size() - 1);
    }

    private Bitmap largeIcon(Notification notification) {
        return ((BitmapDrawable) notification.getLargeIcon().loadDrawable(app)).getBitmap();
    }

    /**
     * The centre pixel: a 96×96 bitmap gives (48, 48).
     */
    private static int middle(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static String today() {
        return new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
    }

    /**
     * Day is compared as day of year after adding days to now; the alarm must also fall exactly on
     * the hour.
     */
    private void assertNextAlarm(int days, int hour) {
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DATE, days);
        Calendar actual = Calendar.getInstance();
        actual.setTimeInMillis(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), actual.get(Calendar.DAY_OF_YEAR));
        assertEquals(hour, actual.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, actual.get(Calendar.MINUTE));
    }
}
