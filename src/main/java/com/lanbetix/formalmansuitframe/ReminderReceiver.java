/*
 * Handles a reminder broadcast. It picks a random app that is not installed from the promo JSON
 * saved by the splash screen, builds a notification that opens that app's store page, and posts
 * it. It then counts today's run and sets the next alarm from the stored config's rollout hours.
 * The calls share state only through SharedPreferences: a counter per calendar day, the
 * "nextNTime" index into the rollout hours and the "InbuiltTime" event counter. Each picture
 * download blocks the broadcast for up to DOWNLOAD_WAIT_SECONDS.
 */
package com.lanbetix.formalmansuitframe;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.picasso.Picasso;

import unnamed.CrashReporter;
import unnamed.EventTracker;
import unnamed.TrackedEvent;
import unnamed.ServiceInitializer;
import unnamed.AppSettings;
import unnamed.AdItem;
import unnamed.ReminderConfig;
import unnamed.AdsDatabaseHelper;
import unnamed.DefaultConfigDatabaseHelper;
import unnamed.ReminderScheduler;

public class ReminderReceiver extends BroadcastReceiver {

    /** onReceive runs on the main thread: each picture download is waited for this long at most. */
    static final int DOWNLOAD_WAIT_SECONDS = 4;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.w("msg", "ReminderReceiver onReceive");

        Intent resultIntent = new Intent(context, SplashScreenActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Tapping the app's own notification would relaunch the splash screen. The request code is
        // shared with ReminderScheduler, so FLAG_UPDATE_CURRENT updates that one pending intent in
        // place rather than adding a new one.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, ReminderScheduler.requestCode, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // No notification when no stored app can be advertised; the next reminder is still set.
        Notification.Builder storedNotification = buildStoredNotification(context, pendingNotificationIntent);
        if (storedNotification != null) {
            Notification notification = storedNotification.build();
            ReminderScheduler.getNotificationManager(context).notify(ReminderScheduler.requestCode, notification);
        }

        DefaultConfigDatabaseHelper configStore = new DefaultConfigDatabaseHelper(context);
        // Reads the first row saved by the splash screen's config fetch. Both the log and the
        // parse use that row.
        Log.w("msg", "data config -" + configStore.getAllConfigs().get(0));
        // Anything that cannot be parsed falls back to defaultConfig, so configObject is never
        // null here.
        ReminderConfig configObject = parseConfig("" + configStore.getAllConfigs().get(0));


        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c.getTime());
        // The key is "totalSentToday" followed by today's dd-MM-yyyy, so each calendar day gets
        // its own counter, starting from 0.
        int sentToday = getIntPref(context, "totalSentToday" + formattedDate, 0);
        putIntPref(context, "totalSentToday" + formattedDate, sentToday + 1);
        // apply() updates the in-memory preferences at once, so this read returns sentToday + 1.
        sentToday = getIntPref(context, "totalSentToday" + formattedDate, 0);
        if (configObject.isServiceEnabled()) {
            // Only one branch of the ternary runs, so the rollout index moves forward once per
            // broadcast. With the default config (one a day), the first run stores 1, and 1 < 1 is
            // false, so the next hour is set for tomorrow.
            ReminderScheduler.scheduleHalfHourly(context, (sentToday < configObject.getTotalInDay()) ? computeTriggerTime(0, getNextRolloutHour(context, configObject)) : computeTriggerTime(1, getNextRolloutHour(context, configObject)));
           ReminderScheduler.enableBootReceiver(context);
        }


    }

    public int getIntPref(Context packageContext, String key, int defaultValue) {
        SharedPreferences prefs = packageContext.getSharedPreferences(AppSettings.prefsName, Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    public void putIntPref(Context packageContext, String key, int value) {
        SharedPreferences prefs = packageContext.getSharedPreferences(AppSettings.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns the rollout hour at the stored index and moves the index on, wrapping to 0 after the
     * last entry. With hours ["9","13","20"] and a stored 2, it returns 20 and stores 0. A stored
     * 5 with three hours becomes 5 % 3 = 2. The list must not be empty: the modulo would throw.
     * parseConfig and defaultConfig keep it non-empty.
     */
    public int getNextRolloutHour(Context context, ReminderConfig rolloutConfig) {
        ArrayList<String> dayTimes = rolloutConfig.getRolloutTimes();
        // A new config may hold fewer times than the stored index.
        int nextNTime = getIntPref(context, "nextNTime", 0) % dayTimes.size();
        if (nextNTime + 1 < dayTimes.size()) {
            putIntPref(context, "nextNTime", (nextNTime + 1));
        } else {
            putIntPref(context, "nextNTime", 0);
        }
        // Each entry must hold a whole hour as digits. A value such as "9.5" makes parseInt throw.
        return Integer.parseInt(dayTimes.get(nextNTime));
    }

    /**
     * Builds a ReminderConfig from the stored JSON, which needs "is_service_enabled",
     * "total_in_day" and a "time_rollout" array. A missing key, a non-numeric total or malformed
     * JSON all give defaultConfig.
     */
    public ReminderConfig parseConfig(String jsonData) {

        ReminderConfig config;
        ArrayList<String> trigger_times_array = new ArrayList<String>();
        try {
            JSONObject configJsonObject = new JSONObject(jsonData);
            String is_service_enabled = configJsonObject.get("is_service_enabled").toString();
            // matches needs the whole string to be exactly "true". "True", "1" or "yes" all
            // disable the service.
            boolean service_enabled = is_service_enabled.matches("true");

            int total_sent_day = Integer.parseInt(configJsonObject.get("total_in_day").toString());

            JSONArray triggers_array_json = new JSONArray(configJsonObject.get("time_rollout").toString());
            for (int i = 0; i < triggers_array_json.length(); i++)
                trigger_times_array.add("" + triggers_array_json.get(i).toString());

            // Without rollout times there is no hour to schedule: the default applies.
            config = trigger_times_array.isEmpty() ? defaultConfig() : new ReminderConfig(service_enabled, total_sent_day, trigger_times_array);

        } catch (JSONException e) {
            config = defaultConfig();
        } catch (Exception e) {
            config = defaultConfig();
        }
        return config;

    }

    /**
     * Used as the fallback: enabled, one notification a day, with rollout hours 9, 13 and 20.
     */
    public ReminderConfig defaultConfig() {

        ArrayList<String> trigger_times_array = new ArrayList<String>();
        trigger_times_array.add("9");
        trigger_times_array.add("13");
        trigger_times_array.add("20");
        return new ReminderConfig(true, 1, trigger_times_array);
    }

    /**
     * Returns epoch milliseconds for the given hour, a number of days from today, in the default
     * time zone. Seconds and milliseconds are not reset, so they keep the current clock values.
     * For example, days = 1 and time = 9 gives tomorrow at 09:00 plus the current seconds. With
     * days = 0, an hour that has already passed gives a time earlier than now.
     */
    public long computeTriggerTime(int days, int time) {
        Calendar calendarObject = Calendar.getInstance(TimeZone.getDefault());
        calendarObject.add(Calendar.DATE, days);
        calendarObject.set(Calendar.HOUR_OF_DAY, time);
        calendarObject.set(Calendar.MINUTE, 0);
        return calendarObject.getTimeInMillis();
    }

    /**
     * Expects a top-level object whose values are objects, whose values are arrays of app objects.
     * It returns a random app that is not installed, or null when the string is empty, no app
     * could be read, or every app is installed.
     */
    public AdItem pickAppFromJson(Context context, String jsonData) {
        AdItem adObject = null;
        if (jsonData.length() != 0) {
            ArrayList<AdItem> apps = new ArrayList<>();

            try {

                Random adsRandom = new Random();
                JSONObject catitems = new JSONObject(jsonData);

                for (int v = 0; v < catitems.length(); v++) {
                    JSONObject adObjects = new JSONObject(catitems.get(catitems.names().getString(v)).toString());

                    for (int s = 0; s < adObjects.length(); s++) {
                        JSONArray adObjInternal = adObjects.getJSONArray(adObjects.names().getString(s));


                        for (int t = 0; t < adObjInternal.length(); t++) {
                            JSONObject appObject = new JSONObject(adObjInternal.get(t).toString());
                            // getString throws if any of the five keys is missing. The catch below
                            // then ends the whole walk, and only the apps added before that point
                            // are kept.
                            apps.add(new AdItem(appObject.getString("app_name")
                                    , appObject.getString("icon_url")
                                    , appObject.getString("banner_url")
                                    , appObject.getString("pkg_name")
                                    , appObject.getString("app_desc")
                                    , ""
                                    , ""
                                    , ""
                                    , ""));
                        }
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (apps.size() > 0) {
                // Removing duplicates before the pick means an app listed in several categories is
                // not drawn more often than others.
                apps = dedupeApps(apps);
                int index = pickRandomUninstalledIndex(context,apps);

                adObject = index < 0 ? null : apps.get(index);

            }
        }
        return adObject;
    }

    /**
     * Keeps the first item for each app name and drops later ones, in their original order. The
     * check is linear, so the whole pass is quadratic in the list size.
     */
    public ArrayList<AdItem> dedupeApps(ArrayList<AdItem> apps){
        ArrayList<AdItem> uniqueApps = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for(int i = 0; i < apps.size(); i++){
            if(!names.contains(apps.get(i).getAppName())) {
                names.add("" +apps.get(i).getAppName());
                uniqueApps.add(apps.get(i));
            }
        }
        return uniqueApps;
    }

    public Notification.Builder buildStoredNotification(Context context, PendingIntent resultPendingIntent) {

        AdsDatabaseHelper adsStore = new AdsDatabaseHelper(context);
        // The table is empty until a promo fetch has succeeded.
        List<String> storedAds = adsStore.getAllServerData();
        Log.w("msg", "data from storage -" + storedAds);
        // Only the first stored row is read. An empty table gives an empty string, which
        // pickAppFromJson turns into null.
        AdItem adObject = pickAppFromJson(context, storedAds.isEmpty() ? "" : "" + storedAds.get(0));
        if (adObject == null) {
            return null;
        }
        return buildNotification(adObject.getAppName(),
                adObject.getAppDesc(),
                adObject.getBannerUrl(),
                adObject.getIconUrl(),
                adObject.getPkgName(),
                context);

    }

    /**
     * Picks one of the six small gift drawables at random with equal odds.
     */
    public int randomSmallGiftIcon() {
        int[] smallIcons = {
                R.drawable.gift_small_1,
                R.drawable.gift_small_2,
                R.drawable.gift_small_3,
                R.drawable.gift_small_4,
                R.drawable.gift_small_5,
                R.drawable.gift_small_6
        };
        return smallIcons[new Random().nextInt(smallIcons.length)];
    }

    /**
     * Picks one of the six large gift drawables at random with equal odds. This drawable serves as
     * the download placeholder and as the large-icon fallback.
     */
    public int randomGiftIcon() {
        int[] imageIds = {
                R.drawable.gift_1,
                R.drawable.gift_2,
                R.drawable.gift_3,
                R.drawable.gift_4,
                R.drawable.gift_5,
                R.drawable.gift_6
        };
        return imageIds[new Random().nextInt(imageIds.length)];
    }

    public Notification.Builder buildNotification(String appName, String appDesc, String bannerUrl, String iconUrl, String appPkg, final Context context) {

        final int giftIcon = randomGiftIcon();

        final Notification.Builder notificationBuilder = new Notification.Builder(context);
        // The content intent opens the store listing for appPkg. Intents whose data URIs differ do
        // not match, so each package gets its own pending intent even though the request code is
        // 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPkg)),
                PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentTitle(appName);
        notificationBuilder.setContentText(appDesc);
        notificationBuilder.setSmallIcon(randomSmallGiftIcon());
        notificationBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.quite_impressed));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);

        Notification.BigPictureStyle notiStyle = new Notification.BigPictureStyle();
        notiStyle.setBigContentTitle(appName);
        notiStyle.setSummaryText(appDesc);
        Bitmap banner = null;
        try {
            // The download runs on an AsyncTask, but get() blocks the calling thread for up to
            // DOWNLOAD_WAIT_SECONDS. The banner and icon waits follow one another, so the block
            // can last up to twice that long.
            banner = new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... voids) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = Picasso.with(context).load(bannerUrl)
                                .resize(720, 400)
                                .placeholder(giftIcon)
                                .error(giftIcon)
                                .get();
                    } catch (IOException e) {

                    }
                    return bitmap;
                }
            }.execute().get(DOWNLOAD_WAIT_SECONDS, TimeUnit.SECONDS);

        } catch (InterruptedException e) {

        } catch (ExecutionException e) {

        } catch (TimeoutException e) {

        }
        // A failed, interrupted or timed-out download leaves banner null. The notification then
        // has no big-picture style and shows only the title and text.
        if (banner != null) {
            notiStyle.bigPicture(banner);
            notificationBuilder.setStyle(notiStyle);
        }

        notificationBuilder.setShowWhen(true);
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);

        Bitmap icon = null;
        try {
            icon = new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... voids) {

                    Bitmap bitmap = null;

                    try {
                        bitmap = Picasso.with(context).load(iconUrl)
                                .resize(200, 200)
                                .placeholder(giftIcon)
                                .error(giftIcon)
                                .get();
                    } catch (IOException e) {
                    }
                    return bitmap;
                }
            }.execute().get(DOWNLOAD_WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
        }
        // If the icon download fails, the large icon is the same random gift drawable chosen at
        // the top of this method.
        if (icon != null) {
            notificationBuilder.setLargeIcon(icon);
        } else {
            Bitmap iconObject = BitmapFactory.decodeResource(context.getResources(), giftIcon);
            notificationBuilder.setLargeIcon(iconObject);
        }

        Calendar cb = Calendar.getInstance();
        SimpleDateFormat ts = new SimpleDateFormat("HH:mm dd/MM/yy");
        // The event id is "I", then the time as HH:mm dd/MM/yy, then "-" and the app name.
        String ats = ts.format(cb.getTime());

        // The counter starts at 1 when it has never been stored. The event's name and type are
        // "Inbuilt " followed by it.
        int temp = this.getIntPref(context, "InbuiltTime", 1);
        try {
            EventTracker.getInstance().logEvent(new TrackedEvent().setContentName("Inbuilt " + temp).setContentType("Inbuilt " + temp).setContentId("I" + ats + "-" + appName));
            this.putIntPref(context, "InbuiltTime", temp + 1);
        } catch (Exception e) {
            // If logging throws, the tracker services are initialised here and the event is logged
            // again. In either path the counter goes up by exactly one.
            ServiceInitializer.init(context, new EventTracker(), new CrashReporter());
            EventTracker.getInstance().logEvent(new TrackedEvent().setContentName("Inbuilt " + this.getIntPref(context, "InbuiltTime", 1)).setContentType("Inbuilt " + this.getIntPref(context, "InbuiltTime", 1)).setContentId("I" + ats + "-" + appName));
            this.putIntPref(context, "InbuiltTime", ++temp);
        }

        return notificationBuilder;
    }


    public int pickRandomUninstalledIndex(Context context, ArrayList<AdItem> adsData) {
        Log.w("msg", "getting random app");
        // -1 when every app is installed: there is none to advertise.
        boolean anyUninstalled = false;
        // This pass guarantees that the random retry loop below can end, because at least one
        // entry is a draw that succeeds.
        for (AdItem ad : adsData) {
            anyUninstalled |= !isPackageInstalled(context, ad.getPkgName());
        }
        if (!anyUninstalled) {
            return -1;
        }
        int index = new Random().nextInt(adsData.size());
        Log.w("msg", "random no is " + index + adsData.get(index).getAppName());
        // Draws with replacement until it hits an app that is not installed. With four apps and
        // one of them not installed, each draw succeeds with odds of 1 in 4.
        while (isPackageInstalled(context, adsData.get(index).getPkgName())) {
            Log.w("msg", "random no is " + index + adsData.get(index).getAppName() + "  installed try next");
            index = new Random().nextInt(adsData.size());
            Log.w("msg", "random no is " + index + adsData.get(index).getAppName());
        }
        Log.w("msg", "random no is " + index + adsData.get(index).getAppName() + " not installed");
        return index;
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not on the device, and
     * that exception is the "not installed" signal.
     */
    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {

            return false;
        }
    }


}
