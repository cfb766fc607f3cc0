/*
 * Re-registers saved alarms once the device has finished booting. It reads the id list from the
 * "AlarmCount" preferences and opens each id's own preferences file. For every entry still marked
 * alarmOn, it sets an RTC alarm that broadcasts the stored title, text and id, using the same
 * action and request code as the first registration.
 */
package com.zentavan.library;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AlarmBootReceiver extends BroadcastReceiver
{

	// Alarms are lost on reboot, so re-register the stored ones.
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
		{
			intent.setAction("");
			Load_ResetAlarm(context);
		}
	}

	private void Load_ResetAlarm(Context context)
	{
		SharedPreferences	alarmCountPref = context.getSharedPreferences("AlarmCount", Context.MODE_PRIVATE);
		// A missing count reads as 0, so nothing is restored until the id list has been saved.
		int					maxCount = alarmCountPref.getInt("maxCount", 0);
		if(maxCount > 0)
		{
			int notiId;
			
			for(int idIndex=0; idIndex<maxCount; ++idIndex)
			{
				// Index keys "0" to "maxCount-1" map to ids; a missing key gives id 0.
				notiId = alarmCountPref.getInt(String.valueOf(idIndex), 0);
				ResettingAlarm(context, notiId);
			}
		}
	}
	
	private void ResettingAlarm(Context context, int prefId)
	{
		SharedPreferences			alarmData		= context.getSharedPreferences(String.valueOf(prefId), Context.MODE_PRIVATE);
		if(alarmData != null)
		{
			boolean bUsedAlarm = alarmData.getBoolean("alarmOn", false);
			if(bUsedAlarm)
			{
				String title = alarmData.getString("title", "");
				String recontext = alarmData.getString("context", "");
				// A missing time defaults to now, so the restored alarm fires right away.
				long time  = alarmData.getLong("time", System.currentTimeMillis());
				int notiId = alarmData.getInt("id", 1);
				
				RegistNoti(
						context, //Context context,
						title,//String title,
						recontext,//String recontext,
						time,//long time, 
						notiId);//int notiId)
			}
		}
	}
	
	private void RegistNoti(	Context context,
								String title,
								String recontext,
								long time, 
								int notiId)
	{
		AlarmManager alarm=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent i=new Intent("com.zentavan.eventAlarm");
		
		i.putExtra("Notification.Title", title);
		i.putExtra("Notification.Context", recontext);
		i.putExtra("Notification.Id", notiId);
		
		// The id is the request code, so each id keeps its own PendingIntent and setting it again
		// replaces that alarm rather than adding another.
		PendingIntent pender= PendingIntent.getBroadcast(context, notiId, i,0);
		alarm.set(AlarmManager.RTC, time, pender);
	}
}
