/*
 * Reports whether the device has a connected active network, using an activity that was handed in
 * beforehand.
 */
package com.melvera.zapzombies;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReachable
{
	Activity m_unityActivity;

	/**
	 * Must be called before IsConnected, which reaches the system service through this activity.
	 */
	public void Call(Activity unityActivity)
	{
		m_unityActivity = unityActivity;
	}

	public boolean IsConnected()
	{
		ConnectivityManager connMgr = (ConnectivityManager) m_unityActivity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		boolean isConnected = false;
		// With no active network the info is null, which counts as disconnected.
		if (networkInfo != null && networkInfo.isConnected()) 
		{
		    isConnected = true;
		} 

		return isConnected;
	}
}
