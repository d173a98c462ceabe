/*
 * Registers the two daily reminder alarms again after the device finishes booting, because
 * AlarmManager alarms do not survive a reboot. Each setup method builds a broadcast PendingIntent
 * for its receiver. It then asks AlarmManager for an inexact daily repeat starting at 10:00 or
 * 21:00 today.
 */
package ht.carloproduction.hairaddict.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class DeviceBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            setupAlarmMorning(context);
            setupAlarmNight(context);
        }
    }

    private void setupAlarmMorning(Context context) {
        Intent alarmReceiverIntent = new Intent(context, AlarmReceiver.class);
        // Both alarms use request code 0, but their intents name different receiver classes, so
        // the system keeps two separate PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmReceiverIntent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);

        // If 10:00 has already passed today, the first trigger time is in the past and the alarm
        // may fire soon after boot. Inexact delivery can also drift. The time window in
        // AlarmReceiver.showNotification keeps a reminder from appearing outside 09:45 to 10:30.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void setupAlarmNight(Context context) {
        Intent alarmNightReceiverIntent = new Intent(context, AlarmNightReceiver.class);
        PendingIntent pendingIntentNight = PendingIntent.getBroadcast(context, 0, alarmNightReceiverIntent, 0);

        AlarmManager alarmManagerNight = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendarNight = Calendar.getInstance();
        calendarNight.set(Calendar.HOUR_OF_DAY, 21);
        calendarNight.set(Calendar.MINUTE, 0);

        // The same reasoning applies here: a late or early delivery is filtered by
        // AlarmNightReceiver's window of 20:45 to 21:30.
        alarmManagerNight.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendarNight.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntentNight);
    }
}
