/*
 * Exercises the notification library under Robolectric: registering, cancelling, persisting and
 * re-setting alarms on boot, and firing one through the service it starts. Every test starts from
 * the same two registered alarms, id 7 at 5000 ms and id 8 at 9000 ms. Each test reads state back
 * from the shadowed AlarmManager, the per-id SharedPreferences files and the NotificationManager.
 */
package com.zentavan.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import com.unity3d.player.UnityPlayerNativeActivity;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest
{
	private UnityPlayerNativeActivity	activity;
	private AlarmManager				alarm;
	/**
	 * JUnit builds a new test object per test, so each test gets a fresh helper, while setUp
	 * rebinds the static activity to the newly built one.
	 */
	private NotificationActivity		noti = new NotificationActivity();

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		NotificationActivity.InitActivity(activity);
		noti.InitNoti();
		// Trigger times are absolute wall-clock milliseconds, so 5000 lies long in the past; the
		// tests only check that it is passed on unchanged.
		noti.RegistNoti("Zombies", "are back", 5000L, 7);
		noti.RegistNoti("Again", "and again", 9000L, 8);
	}

	/**
	 * Each alarm's state lives in a preferences file named by its id, such as "7", and the id list
	 * lives in "AlarmCount".
	 */
	private SharedPreferences prefs(String name)
	{
		return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private List<ScheduledAlarm> alarms()
	{
		return shadowOf(alarm).getScheduledAlarms();
	}

	@Test
	public void registSetsAnRtcAlarmWithItsExtrasAndSavesIt()
	{
		// Index 0 is the id 7 alarm, the earlier of the two.
		ScheduledAlarm first = alarms().get(0);
		assertEquals(AlarmManager.RTC, first.getType());
		assertEquals(5000L, first.getTriggerAtMs());
		Intent fired = shadowOf(first.operation).getSavedIntent();
		assertEquals("com.zentavan.eventAlarm", fired.getAction());
		assertEquals("Zombies", fired.getStringExtra("Notification.Title"));
		assertEquals("are back", fired.getStringExtra("Notification.Context"));
		assertEquals(7, fired.getIntExtra("Notification.Id", 0));

		SharedPreferences saved = prefs("7");
		assertTrue(saved.getBoolean("alarmOn", false));
		assertEquals("Zombies", saved.getString("title", null));
		assertEquals("are back", saved.getString("context", null));
		assertEquals(5000L, saved.getLong("time", 0));
		assertEquals(7, saved.getInt("id", 0));
	}

	@Test
	public void unregistTurnsEveryAlarmOff()
	{
		noti.UnregistNoti();
		assertTrue(alarms().isEmpty());
		// Android cancels only the PendingIntent that was set, which a one-shot one is not.
		assertNull(PendingIntent.getBroadcast(activity, 7, new Intent("com.zentavan.eventAlarm"), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_NO_CREATE));
		assertFalse(prefs("7").getBoolean("alarmOn", true));
		assertFalse(prefs("8").getBoolean("alarmOn", true));
	}

	@Test
	public void saveAlarmsInfoStoresTheIdList()
	{
		// Registering id 7 again must not add a second entry: the saved list still holds two ids,
		// 7 at index 0 and 8 at index 1.
		noti.RegistNoti("Zombies", "again", 6000L, 7);
		noti.SaveAlarmsInfo();
		SharedPreferences count = prefs("AlarmCount");
		assertEquals(2, count.getInt("maxCount", 0));
		assertEquals(7, count.getInt("0", 0));
		assertEquals(8, count.getInt("1", 0));
	}

	@Test
	public void bootSetsAgainOnlyTheAlarmsStillOn()
	{
		// Saving and then cancelling every alarm mimics a reboot, which drops the alarms but keeps
		// the preferences.
		noti.SaveAlarmsInfo();
		for(ScheduledAlarm lost : alarms())
		{
			alarm.cancel(lost.operation);
		}
		prefs("8").edit().putBoolean("alarmOn", false).commit();

		// An unrelated broadcast action must schedule nothing.
		new AlarmBootReceiver().onReceive(activity, new Intent(Intent.ACTION_MEDIA_MOUNTED));
		assertTrue(alarms().isEmpty());

		// The boot broadcast reaches receivers only once the main looper is idled. Only id 7,
		// still marked on, comes back, with its original 5000 ms time.
		activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, alarms().size());
		assertEquals(5000L, alarms().get(0).getTriggerAtMs());
		assertEquals(7, shadowOf(alarms().get(0).operation).getSavedIntent().getIntExtra("Notification.Id", 0));
	}

	// Sends the alarm's broadcast and runs the service that it starts.
	private Notification fire(PendingIntent operation) throws Exception
	{
		// Sending the PendingIntent queues its broadcast, and idling the looper delivers it. The
		// receiver's startService call is then recorded rather than run.
		operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
		// Nothing runs the recorded service on its own here, so it is built and its onHandleIntent
		// is called directly with the same intent.
		Robolectric.buildService(AlarmService.class, started).create().get().onHandleIntent(started);
		NotificationManager mgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Both tests fire the id 7 alarm, so notification 7 is looked up; null means nothing was
		// posted.
		return shadowOf(mgr).getNotification(7);
	}

	@Test
	public void firedAlarmShowsItsNotificationOnce() throws Exception
	{
		Notification shown = fire(alarms().get(0).operation);
		assertEquals("Zombies", shadowOf(shown).getContentTitle());
		assertEquals("are back", shadowOf(shown).getContentText());
		assertEquals("Zap Zombies", shown.tickerText);
		// The mask checks that auto-cancel is set while allowing any other flags.
		assertEquals(Notification.FLAG_AUTO_CANCEL, shown.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(Notification.DEFAULT_VIBRATE, shown.defaults);
		// The expected icon is read from the app's manifest meta-data, so the test holds for
		// whichever drawable that key names.
		int icon = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("com.zentavan.library.notification_icon");
		assertEquals(icon, shown.icon);
		assertEquals(UnityPlayerNativeActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		// Firing also marks the alarm off, so a later boot would not set it again.
		assertFalse(prefs("7").getBoolean("alarmOn", true));
	}

	@Test
	public void cancelledAlarmShowsNothing() throws Exception
	{
		// The operation is captured before UnregistNoti cancels the alarm and clears its record.
		// Firing it afterwards must post nothing.
		PendingIntent operation = alarms().get(0).operation;
		noti.UnregistNoti();
		assertNull(fire(operation));
	}
}
