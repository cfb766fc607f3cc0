package com.zentavan.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import com.unity3d.player.UnityPlayerNativeActivity;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest
{
	private UnityPlayerNativeActivity	activity;
	private AlarmManager				alarm;
	private NotificationActivity		noti = new NotificationActivity();

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		NotificationActivity.InitActivity(activity);
		noti.InitNoti();
		noti.RegistNoti("Zombies", "are back", 5000L, 7);
		noti.RegistNoti("Again", "and again", 9000L, 8);
	}

	private SharedPreferences prefs(String name)
	{
		return activity.getSharedPreferences(name, 0);
	}

	private List<ScheduledAlarm> alarms()
	{
		return shadowOf(alarm).getScheduledAlarms();
	}

	@Test
	public void registSetsAnRtcAlarmWithItsExtrasAndSavesIt()
	{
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
		assertFalse(prefs("7").getBoolean("alarmOn", true));
		assertFalse(prefs("8").getBoolean("alarmOn", true));
	}

	@Test
	public void saveAlarmsInfoStoresTheIdList()
	{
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
		noti.SaveAlarmsInfo();
		for(ScheduledAlarm lost : alarms())
		{
			alarm.cancel(lost.operation);
		}
		prefs("8").edit().putBoolean("alarmOn", false).commit();

		new AlarmBootReceiver().onReceive(activity, new Intent(Intent.ACTION_MEDIA_MOUNTED));
		assertTrue(alarms().isEmpty());

		activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, alarms().size());
		assertEquals(5000L, alarms().get(0).getTriggerAtMs());
		assertEquals(7, shadowOf(alarms().get(0).operation).getSavedIntent().getIntExtra("Notification.Id", 0));
	}
}
