/*
 * Shows the morning reminder when the daily 10:00 alarm fires. onReceive loads the title and text
 * stored under the "notification_morning" setting category, first saving a default French reminder
 * if none is stored, then passes them to showNotification. That method posts only when the current
 * time is within 15 minutes before or 30 minutes after 10:00 today. Tapping the notification opens
 * the given activity above its parent stack.
 */
package ht.carloproduction.hairaddict.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import ht.carloproduction.hairaddict.R;
import ht.carloproduction.hairaddict.model.HairAddictSetting;
import ht.carloproduction.hairaddict.view.activity.MainActivity;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Serves as both the notification id and the PendingIntent request code, so each morning
     * reminder replaces the previous one. It differs from the night receiver's id, so the two
     * reminders do not overwrite each other.
     */
    private final static int NOTIFY_ID = 2232;

    @Override
    public void onReceive(Context context, Intent intent) {

        HairAddictSetting hairAddictSetting = HairAddictSetting.SelectByCategory(context, "notification_morning");

        // When no row exists yet, the default is stored so that later runs read it from storage.
        if (hairAddictSetting == null) {
            hairAddictSetting = new HairAddictSetting();
            hairAddictSetting.setCategory("notification_morning");
            hairAddictSetting.setContentDescription("Buvez de l'eau régulierement!");
            hairAddictSetting.setContentTitle("Rappel");
            HairAddictSetting.Insert(context, hairAddictSetting);
        }

        showNotification(context, MainActivity.class, hairAddictSetting.getContentTitle(), hairAddictSetting.getContentDescription());
    }

    @SuppressWarnings("deprecation")
    public static void showNotification(Context context, Class<?> cls, String title, String description) {

        // Only the hour and minute change, so the reference is today at 10:00 with the current
        // seconds and milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);

        // Positive once 10:00 has passed. At 10:10 diff is 600,000 ms, within the 1,800,000 limit,
        // so the notification shows. At 09:30 diff is -1,800,000, below -900,000, so nothing is
        // posted.
        long diff = System.currentTimeMillis() - calendar.getTimeInMillis();

        // Don't display notification if later than 30 minutes
        if (diff > (30 * 60 * 1000)) {
            return;
        }

        // Don't display notification if early less 15 minutes
        if (diff < -(15 * 60 * 1000)) {
            return;
        }

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent notifyIntentClick = new Intent(context, cls);
        // CLEAR_TOP brings back an existing instance of the activity and closes the activities
        // above it, instead of stacking a new one.
        notifyIntentClick.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(cls);
        stackBuilder.addNextIntent(notifyIntentClick);
        // With FLAG_UPDATE_CURRENT, the PendingIntent under this request code is reused and
        // updated rather than duplicated.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(NOTIFY_ID, PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel dismisses the notification on tap. The deprecated one-argument Builder is
        // the reason for the warning suppression on the method.
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(description)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setSmallIcon(R.drawable.icon)
                .setColor(Color.RED)
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFY_ID, notification);
    }
}
