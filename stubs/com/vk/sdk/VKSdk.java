package com.vk.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the VK SDK's 1.x entry point, which no registry serves: no VK server is reached.
 * Sign-in grants the asked scope at once; the session is kept in the app's preferences.
 */
public class VKSdk {
    private static VKSdkListener listener;
    private static SharedPreferences session;
    private static int posts;

    public static void initialize(VKSdkListener sdkListener, String appId) {
        Log.i("VKSdk", "initialize " + appId);
        listener = sdkListener;
        session = VKUIHelper.activity.getSharedPreferences("vk_session_" + appId, Context.MODE_PRIVATE);
    }

    /** Whether a token is held; one that has expired shows so only when it is used. */
    public static boolean wakeUpSession() {
        return session.contains("created");
    }

    public static void authorize(String... scope) {
        Log.i("VKSdk", "authorize " + Arrays.toString(scope));
        VKAccessToken token = new VKAccessToken(System.currentTimeMillis());
        session.edit().putLong("created", token.created).commit();
        listener.onReceiveNewToken(token);
    }

    /** The share dialog's post: its id, or 0 when the held token has expired, which the listener is told. */
    public static int post() {
        VKAccessToken token = new VKAccessToken(session.getLong("created", 0));
        if (token.isExpired()) {
            listener.onTokenExpired(token);
            return 0;
        }
        return ++posts;
    }
}
