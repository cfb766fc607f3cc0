/*
 * Relays a fired alarm broadcast to AlarmService, copying every extra the alarm carried onto the
 * service intent so the service sees the same title, text and id.
 */
package com.zentavan.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver
{

	// An alarm fired: AlarmService shows its notification.
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, AlarmService.class);
		service.putExtras(intent);
		context.startService(service);
	}
}
