/*
 * Robolectric tests for the device-side services. They cover the daily reminder alarms set on
 * boot, the reminder receivers posting notifications only at certain local times, the network
 * warning text and storage of the messaging token. To control the local hour, `setLocalTime`
 * replaces the JVM default time zone with one where the current instant falls at the wanted hour.
 * The zone saved in `zone` is put back after each test. `fire` reboots, fires the chosen
 * receiver's alarm and collects the posted notifications, so each test starts from a boot
 * broadcast.
 */
package ht.carloproduction.hairaddict;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.google.firebase.iid.FirebaseInstanceId;

import ht.carloproduction.hairaddict.model.HairAddictSetting;
import ht.carloproduction.hairaddict.service.AlarmNightReceiver;
import ht.carloproduction.hairaddict.service.AlarmReceiver;
import ht.carloproduction.hairaddict.service.HairAddictFirebaseInstanceIDService;
import ht.carloproduction.hairaddict.util.NetworkConnectionInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captures the default zone when the test instance is built, before any test changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Restores the zone so the next test doesn't inherit a shifted clock.
        TimeZone.setDefault(zone);
    }

    /** Puts the phone in a time zone where it is now hour:minute. */
    private static void setLocalTime(int hour, int minute) {
        long day = 24 * 60 * 60 * 1000L;
        // The UTC time of day, `currentTimeMillis() % day`, is subtracted from the target time of
        // day. Java's `%` keeps the sign of the left operand, so the result lies between -24 h and
        // +24 h. For example, at 06:00 UTC with a target of 08:00 the offset is +2 h.
        long offset = ((hour * 60 + minute) * 60 * 1000L - System.currentTimeMillis() % day) % day;
        // Folds the offset into the range from -12 h (excluded) to +12 h. For example, at 23:00
        // UTC with a target of 01:00, the raw -22 h becomes +2 h.
        if (offset > day / 2) offset -= day;
        if (offset <= -day / 2) offset += day;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Phone"));
    }

    private List<ShadowAlarmManager.ScheduledAlarm> boot() {
        // Sends the boot broadcast and runs the main looper, so the boot receiver has set its
        // alarms before they are read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Phone.idle();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Fires the alarm that boot set for the receiver and returns the notifications posted. */
    private List<Notification> fire(Class<?> receiver) {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Every call goes through a fresh boot. Only alarms whose pending intent targets the given
        // receiver class are fired.
        for (ShadowAlarmManager.ScheduledAlarm alarm : boot()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                shadowOf(alarmManager).fireAlarm(alarm);
            }
        }
        Phone.idle();
        // Returns every notification posted so far in this test, not only the one from this call.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void bootSchedulesBothDailyReminders() {
        // At 08:00 both reminder times, 10:00 and 21:00, still lie ahead today.
        setLocalTime(8, 0);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = boot();
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            boolean morning = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(AlarmReceiver.class.getName());
            // The alarm aimed at `AlarmReceiver` must fire at 10:00 and the other one at 21:00.
            // Both fire on the hour, repeat daily and wake the device.
            assertEquals(morning ? 10 : 21, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(0, at.get(Calendar.MINUTE));
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        }
    }

    @Test
    public void morningReminderStoresAndPostsTheDefaultTextInsideItsWindow() {
        // At 10:20, with no stored morning text, the receiver posts its default reminder. It also
        // saves that text under "notification_morning".
        setLocalTime(10, 20);
        List<Notification> posted = fire(AlarmReceiver.class);
        assertEquals(1, posted.size());
        assertEquals("Rappel", shadowOf(posted.get(0)).getContentTitle());
        assertEquals("Buvez de l'eau régulierement!", shadowOf(posted.get(0)).getContentText());
        assertEquals("Buvez de l'eau régulierement!", HairAddictSetting.SelectByCategory(app, "notification_morning").getContentDescription());
    }

    @Test
    public void nightReminderPostsTheStoredTextInsideItsWindow() {
        // A stored night setting takes the place of any default title and text.
        HairAddictSetting setting = new HairAddictSetting();
        setting.setCategory("notification_night");
        setting.setContentTitle("Bonne nuit");
        setting.setContentDescription("Hydratez vos pointes");
        HairAddictSetting.Insert(app, setting);
        setLocalTime(20, 50);
        List<Notification> posted = fire(AlarmNightReceiver.class);
        assertEquals(1, posted.size());
        assertEquals("Bonne nuit", shadowOf(posted.get(0)).getContentTitle());
        assertEquals("Hydratez vos pointes", shadowOf(posted.get(0)).getContentText());
    }

    @Test
    public void remindersOutsideTheirWindowsPostNothing() {
        // These times, 9:40 for the morning reminder and 21:35 for the night one, fall outside
        // their windows, so firing the alarms posts nothing.
        setLocalTime(9, 40);
        assertTrue(fire(AlarmReceiver.class).isEmpty());
        setLocalTime(21, 35);
        assertTrue(fire(AlarmNightReceiver.class).isEmpty());
    }

    @Test
    public void networkWarningForSlowMobileAndNoneForWifi() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkConnectionInfo info = new NetworkConnectionInfo(app);
        // A GPRS mobile link gives the "very slow" warning, an EDGE link gives the "check your
        // connection" warning, and Wi-Fi gives no warning.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS, true, NetworkInfo.State.CONNECTED));
        assertEquals("Votre connexion Internet est très lente", info.getNetworkConnectionState());
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        assertEquals("Verifiez la connexion Internet", info.getNetworkConnectionState());
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("", info.getNetworkConnectionState());
    }

    @Test
    public void tokenRefreshStoresTheTokenUnderTheSignedInUserOnly() {
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        // Before anyone signs in, a token refresh writes nothing under "users".
        Robolectric.buildService(HairAddictFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
        assertNull(Phone.read("users"));

        Phone.signIn("marie.jean@gmail.com", "Marie Jean");
        Robolectric.buildService(HairAddictFirebaseInstanceIDService.class, refresh).create().startCommand(0, 2);
        // The user record is keyed by the email with each '.' turned into '_'. It holds the
        // current token, the email and a numeric update time.
        Map<String, Object> user = Phone.read("users/marie_jean@gmail_com");
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.get("token"));
        assertEquals("marie.jean@gmail.com", user.get("email"));
        assertTrue(user.get("last_update") instanceof Long);
    }
}
