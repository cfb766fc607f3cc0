/*
 * Makes the same public calls the game scripts make, in the same order. It checks the network,
 * binds the notification helper to the activity, registers two reminders one hour and one day
 * ahead, and persists their ids. It then lists what the shadowed AlarmManager holds.
 */
package com.melvera.zapzombies;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import com.unity3d.player.UnityPlayerNativeActivity;
import com.zentavan.library.NotificationActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

// The start: does what the game's Unity scripts do, under Robolectric, and prints what came back.
// Run it with: mvn -q test -Dtest=UnityScriptsExample
@RunWith(RobolectricTestRunner.class)
public class UnityScriptsExample
{
	@Test
	public void run()
	{
		UnityPlayerNativeActivity activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();

		NetworkReachable reachable = new NetworkReachable();
		reachable.Call(activity);
		System.out.println("Connected: " + reachable.IsConnected());

		long now = System.currentTimeMillis();
		// InitActivity is static and runs first, as in every test here, before the instance calls
		// on the helper.
		NotificationActivity.InitActivity(activity);
		NotificationActivity noti = new NotificationActivity();
		noti.InitNoti();
		// 3600000 ms is one hour and 86400000 ms is one day after now. Ids 1 and 2 become the
		// alarms' Notification.Id extras, which the loop below prints.
		noti.RegistNoti("Zap Zombies", "Your energy is full", now + 3600000L, 1);
		noti.RegistNoti("Zap Zombies", "The zombies are back", now + 86400000L, 2);
		noti.SaveAlarmsInfo();

		AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		for(ScheduledAlarm scheduled : shadowOf(alarm).getScheduledAlarms())
		{
			// An alarm intent without the id extra prints 0, the default given here.
			System.out.println("Alarm at " + new java.util.Date(scheduled.getTriggerAtMs()) + ", id "
					+ shadowOf(scheduled.operation).getSavedIntent().getIntExtra("Notification.Id", 0));
		}
	}
}
