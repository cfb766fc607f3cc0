/*
 * Turns a delivered alarm intent into a status-bar notification on the IntentService worker
 * thread. It reads the id from the intent and checks the alarmOn flag in that id's preferences
 * file. Only when the flag is set does it build a vibrating, auto-cancelling notification that
 * reopens the Unity activity. After posting, it clears alarmOn so the boot receiver will not
 * re-register an alarm that has already fired.
 */
package com.zentavan.library;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayerNativeActivity;

public class AlarmService extends IntentService {

	public AlarmService() {
		super("Deal Service");
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
	}
	
	@Override
	public void onHandleIntent(Intent intent) {
		SetNotification(this, intent);
	}
	
	private void SetNotification(Context context, Intent fromIntent)
	{
		// A missing id defaults to 1, the same default the boot receiver uses for stored ids.
		int	 notiId = fromIntent.getIntExtra("Notification.Id", 1);
		SharedPreferences	alarmData	= getSharedPreferences(String.valueOf(notiId), Context.MODE_PRIVATE);
		boolean				bIsAlarm	= alarmData.getBoolean("alarmOn", false);
		
		if(bIsAlarm)
		{
			ShowNotification(context, fromIntent);
		}
	}
	
	private void ShowNotification(Context context, Intent toIntent)
	{
		try
		{
			int	 notiId = toIntent.getIntExtra("Notification.Id", 1);
			NotificationManager mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Intent backToApplication = new Intent(context, UnityPlayerNativeActivity.class );
			backToApplication.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
	                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// CLEAR_TOP with SINGLE_TOP brings back a running activity instance instead of
			// stacking a new one.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, backToApplication, 0);
			
			// The small icon resource id comes from the manifest meta-data.
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA );
			
			NotificationCompat.Builder notify = new NotificationCompat.Builder( context );
			// If the application has no meta-data at all, metaData is null and the exception lands
			// in the catch below, so nothing is shown.
			notify.setSmallIcon( ai.metaData.getInt("com.zentavan.library.notification_icon") );
			notify.setTicker( "Zap Zombies" );
			notify.setWhen( System.currentTimeMillis() );
			notify.setContentTitle(toIntent.getStringExtra("Notification.Title"));
			notify.setContentText(toIntent.getStringExtra("Notification.Context"));
			notify.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
			notify.setAutoCancel( true );
			notify.setContentIntent( contentIntent );
			
			// Posting under notiId replaces any earlier notification shown for the same alarm.
			mgr.notify(notiId, notify.build());		
			
			SaveUnactiveAlarmData(notiId);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void SaveUnactiveAlarmData(int notiId)
	{
		SharedPreferences 			alarmData 		= getSharedPreferences(String.valueOf(notiId), Context.MODE_PRIVATE);
		SharedPreferences.Editor	dataEditor		= alarmData.edit();
		dataEditor.putBoolean("alarmOn", false);
		dataEditor.commit();
	}
}
