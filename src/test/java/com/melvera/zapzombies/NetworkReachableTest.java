/*
 * Checks under Robolectric that NetworkReachable reads the connectivity manager's active network
 * each time IsConnected is asked, rather than keeping one answer. After Call binds it to an
 * activity, the result follows the shadowed active network as it goes from the default, to a
 * disconnected Wi-Fi network, to none at all.
 */
package com.melvera.zapzombies;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.unity3d.player.UnityPlayerNativeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkReachableTest
{
	@Test
	public void isConnectedFollowsTheActiveNetwork()
	{
		UnityPlayerNativeActivity activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkReachable reachable = new NetworkReachable();
		// Call comes before any IsConnected query, and the default Robolectric network counts as
		// connected.
		reachable.Call(activity);
		assertTrue(reachable.IsConnected());

		shadowOf(connMgr).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(reachable.IsConnected());

		// With no active network at all, the answer is false rather than a failure.
		shadowOf(connMgr).setActiveNetworkInfo(null);
		assertFalse(reachable.IsConnected());
	}
}
