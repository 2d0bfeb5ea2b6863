/*
 * Schedules repeating, inexact wake-up alarms that broadcast to ReminderReceiver, either daily
 * from a given date and time or every half hour from a given instant. It can also enable
 * BootReceiver at runtime. Both schedulers build the same PendingIntent, with request code
 * requestCode and the same receiver, so each call replaces any alarm set by either one. The last
 * alarm manager and intent are kept in static fields.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lanbetix.formalmansuitframe.BootReceiver;
import com.lanbetix.formalmansuitframe.ReminderReceiver;

import java.util.Calendar;
import java.util.TimeZone;

public class ReminderScheduler {
    private static AlarmManager alarmManager;
    private static PendingIntent pendingIntent;

    /**
     * Changing this value before scheduling gives a separate PendingIntent, so earlier alarms stay
     * set.
     */
    public static int requestCode = 100;

    public static void scheduleDaily(final Context context, final int year, final int month, final int day, final int hour, final int minute) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // month is zero-based, as in Calendar. Seconds and milliseconds keep their current values,
        // since only the listed fields are set. A time already past fires right away and then
        // repeats.
        calendar.set(year, month, day, hour, minute);
        // The logged month is also zero-based, so March prints as 2.
        String selectDate = "" + calendar.get(Calendar.DAY_OF_MONTH)
                + "-" + calendar.get(Calendar.MONTH) + "-"
                + calendar.get(Calendar.YEAR) + "- at "
                + calendar.get(Calendar.HOUR_OF_DAY) + ":"
                + calendar.get(Calendar.MINUTE);
        Log.w("msg", "scheduleRepeatingRTCN " + selectDate);
        Log.w("msg", "calendar.getTimeInMillis()  " + calendar.getTimeInMillis());
        final Intent alarmIntent = new Intent(context, ReminderReceiver.class);
        // FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and replaces its extras, of
        // which there are none here.
        pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Inexact repeating lets the system shift deliveries so it can batch them with other
        // alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static void scheduleHalfHourly(final Context context, final long triggerAtMillis) {
        // triggerAtMillis is an epoch wall-clock time, matching RTC_WAKEUP. The calendar is used
        // only to format the log line.
        final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(triggerAtMillis);
        String selectDate = "" + calendar.get(Calendar.DAY_OF_MONTH)
                + "-" + calendar.get(Calendar.MONTH) + "-"
                + calendar.get(Calendar.YEAR) + "- at "
                + calendar.get(Calendar.HOUR_OF_DAY) + ":"
                + calendar.get(Calendar.MINUTE);
        Log.w("msg", "scheduleRepeatingRTCN " + selectDate);
        Log.w("msg", "calendar.getTimeInMillis()  " + calendar.getTimeInMillis());
        final Intent alarmIntent = new Intent(context, ReminderReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
    }

    public static NotificationManager getNotificationManager(final Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void enableBootReceiver(final Context context) {
        final ComponentName receiver = new ComponentName(context, BootReceiver.class);
        final PackageManager pm = context.getPackageManager();

        // DONT_KILL_APP keeps the app's process running when the component's state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
