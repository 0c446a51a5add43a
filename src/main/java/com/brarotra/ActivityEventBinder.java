package com.brarotra;

import android.content.Intent;

import com.brarotra.image.ImageBridge;

/**
 * Static hooks UnityPlayerActivity calls from its lifecycle. Only activity results have a
 * listener: the album's answer goes to ImageBridge.
 */
public class ActivityEventBinder {
    public static void onCreate() {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onStop() {
    }

    public static void onDestroy() {
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ImageBridge.ImageChoose_request) {
            ImageBridge.handleActivityResult(resultCode, data);
        }
    }
}
