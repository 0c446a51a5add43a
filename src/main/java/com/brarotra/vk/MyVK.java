/*
 * Both steps log through Logger only while debug output is on, so a failed sign-in leaves no trace
 * in the log unless VKBridge.setDebug was called.
 */
package com.brarotra.vk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;

/**
 * Started by InitSDK.setVKlogin. It asks VK to sign in, hands the token to InitSDK on success and
 * finishes either way.
 */
public class MyVK extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts sign-in only on first creation, so an activity re-created with saved state does
        // not start a second sign-in screen.
        if (savedInstanceState == null) {
            Logger.Debug("MyVK.onCreate login");
            VK.login(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VK.onActivityResult returns false when the result is not a VK sign-in answer; only then
        // does the result go to the default handling.
        boolean handled = VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
            @Override
            public void onLogin(VKAccessToken token) {
                Logger.Debug("MyVK.onLogin");
                InitSDK.SDKManager().setVKCallback(token);
            }

            @Override
            public void onLoginFailed(int errorCode) {
                Logger.Debug("MyVK.onLoginFailed " + errorCode);
            }
        });
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Finishes for every result, handled or not, so a cancelled or failed sign-in also returns
        // to the game.
        finish();
    }
}
