/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is a host that is not rebuilt here).
 * UnitySendMessage writes one log line under the tag "Unity": "object.method: message".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
