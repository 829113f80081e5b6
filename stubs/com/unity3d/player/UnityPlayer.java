// Stand-in for the Unity engine's player (not Unity itself): UnitySendMessage logs what the SDK
// sends to the game, and hands it to the listener that a host (test or example) sets.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public interface MessageListener {
        void onMessage(String gameObject, String method, String message);
    }

    public static MessageListener listener;

    /**
     * Unlike Unity, no game object receives this message; with no listener set, it is only logged.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + " " + method + " " + message);
        if (listener != null) {
            listener.onMessage(gameObject, method, message);
        }
    }
}
