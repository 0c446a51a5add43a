package com.brarotra.vk;

import android.util.Log;

/**
 * Log output of the VK bridge, written only while enabled through VKBridge.setDebug.
 */
public class Logger {
    private static final String TAG = "VKBridge";
    private static boolean enable = false;

    public static void SetEnable(boolean isEnable) {
        enable = isEnable;
    }

    public static void Debug(String msg) {
        if (enable) {
            Log.d(TAG, msg);
        }
    }

    public static void Error(String msg, Exception e) {
        if (enable) {
            Log.e(TAG, msg, e);
        }
    }
}
