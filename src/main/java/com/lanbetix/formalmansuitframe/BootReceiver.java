package com.lanbetix.formalmansuitframe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.TimeZone;

import unnamed.AppSettings;
import unnamed.ReminderScheduler;

/**
 * Alarms do not survive a reboot: after boot the reminder is scheduled again as the splash screen
 * schedules it, an hour from now. ReminderScheduler.enableBootReceiver turns this receiver on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            // The add rolls over into the next day, month or year, so reading the fields
            // afterwards gives a valid date: 23:30 becomes hour 0 of tomorrow. The minute always
            // comes from reminderMinute.
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            ReminderScheduler.scheduleDaily(context,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    AppSettings.reminderMinute);
        }
    }
}
