// Stand-in for the Unity player's activity: the Unity engine ships the real one, which is not rebuilt here.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity
{
}
