/*
 * Stand-in for the Unity engine's UnityPlayer, which is not rebuilt here: it holds the current
 * activity, and UnitySendMessage logs the call that Unity's C# side would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
