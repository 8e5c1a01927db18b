package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the VK SDK's 1.x activity helper: it keeps the activity that the SDK works in.
 * The stand-in sign-in starts no activity, so no result is waited for.
 */
public class VKUIHelper {
    static Activity activity;

    public static void onCreate(Activity created) {
        activity = created;
    }

    public static void onResume(Activity resumed) {
        activity = resumed;
    }

    public static void onDestroy(Activity destroyed) {
        if (activity == destroyed) {
            activity = null;
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
