/*
 * Schedules, cancels and records notification alarms for the Unity side. InitActivity must run
 * first to set the shared static context, and InitNoti must run before RegistNoti or UnregistNoti
 * because it creates the id list. RegistNoti sets an RTC alarm that broadcasts the title, text and
 * id, and stores them in a preferences file named after the id. UnregistNoti cancels each listed
 * alarm and marks it inactive. SaveAlarmsInfo writes the id list where the boot receiver reads it.
 */
package com.zentavan.library;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity {

	/**
	 * Static, so one context serves every instance.
	 */
	private static Context	m_context;
	private List<Integer> 	m_notiIdList;

	public static void InitActivity(Activity activity)
	{
		m_context = activity;
	}
	
	public void InitNoti()
	{
		if(m_notiIdList == null)
		{
			m_notiIdList = new ArrayList<Integer>();
		}
	}
	
	public void RegistNoti(String title,
							String context,
							long time, 
							int notiId)
	{
		try
		{
			AlarmManager alarm=(AlarmManager)m_context.getSystemService(Context.ALARM_SERVICE);
			Intent i=new Intent("com.zentavan.eventAlarm");
			
			i.putExtra("Notification.Title", title);
			i.putExtra("Notification.Context", context);
			i.putExtra("Notification.Id", notiId);
			
			PendingIntent pender= PendingIntent.getBroadcast(m_context, notiId, i,0);
			alarm.set(AlarmManager.RTC, time, pender);
			
			// Keeps the list free of duplicates, so registering an id again only overwrites its
			// alarm and stored data.
			if(!m_notiIdList.contains(notiId))
			{
				m_notiIdList.add(notiId);
			}			
			
			SaveAlarmData(title, context, time, notiId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void UnregistNoti()
	{
		AlarmManager 	alarm		= (AlarmManager)m_context.getSystemService(Context.ALARM_SERVICE);
		Intent 			intent 		= new Intent("com.zentavan.eventAlarm");
		int				notiCount	= m_notiIdList.size();
		int				notiId 		= 0;
		
		for(int idIndex=0; idIndex<notiCount; ++idIndex)
		{
			notiId = m_notiIdList.get(idIndex);

			// Extras are not compared when PendingIntents are matched, so this bare intent finds
			// the one registered with the same action and id.
			PendingIntent pender = PendingIntent.getBroadcast(m_context, notiId, intent, 0);
			if(pender != null)
			{
				alarm.cancel(pender);
				SaveUnactiveAlarmData(notiId);
			}
		}
	}
	
	private void SaveAlarmData(String title,
								String context,
								long time, 
								int notiId)
	{
		// Each id gets its own file named by the number; for example, id 7 uses file "7", which
		// AlarmService and the boot receiver also read.
		SharedPreferences 			alarmData 		= m_context.getSharedPreferences(String.valueOf(notiId), Context.MODE_PRIVATE);
		SharedPreferences.Editor	dataEditor		= alarmData.edit();

		dataEditor.putBoolean("alarmOn", true);
		dataEditor.putString("title", title);
		dataEditor.putString("context", context);
		dataEditor.putLong("time", time);
		dataEditor.putInt("id", notiId);
		
		dataEditor.commit();
	}
	
	private void SaveUnactiveAlarmData(int notiId)
	{
		SharedPreferences 			alarmData 		= m_context.getSharedPreferences(String.valueOf(notiId), Context.MODE_PRIVATE);
		SharedPreferences.Editor	dataEditor		= alarmData.edit();
		dataEditor.putBoolean("alarmOn", false);
		dataEditor.commit();
	}
	
	public void SaveAlarmsInfo()
	{
		SaveAlarmCount(m_notiIdList);
	}
	
	// Stores the registered ids so the boot receiver can restore them.
	private void SaveAlarmCount(List<Integer> notiIdList)
	{
		if(notiIdList != null)
		{
    		SharedPreferences 			alarmData 		= m_context.getSharedPreferences("AlarmCount", Context.MODE_PRIVATE);
    		SharedPreferences.Editor	dataEditor		= alarmData.edit();
    
    		int maxCount = notiIdList.size();
    		dataEditor.putInt("maxCount", maxCount);
    
    		// For ids [7, 12] this writes maxCount 2, "0" to 7 and "1" to 12.
    		for(int idIndex=0; idIndex<maxCount; ++idIndex)
    		{
    			dataEditor.putInt(String.valueOf(idIndex), notiIdList.get(idIndex));
    		}
    		dataEditor.commit();
		}
	}
	
}
