/*
 * Keeps one shared, lazily created instance that remembers the login listener given to setVKlogin
 * and starts MyVK. setVKCallback later passes the resulting token to that listener.
 */
package com.brarotra.vk;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.vk.api.sdk.auth.VKAccessToken;

public class InitSDK {
    public static final int SUCCESS = 0;
    public static final int CANCEL = -1;
    public static final int ERROR = -2;
    private static InitSDK initSDK;
    // VK登录回调
    private onMQVKLoginListener VKLoginListener = null;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    private static InitSDK getInitSDK() {

        Logger.Debug("InitSDK.getInitSDK 1");
        if (initSDK == null) {
            Logger.Debug("InitSDK.getInitSDK 2");
            initSDK = new InitSDK();
            Logger.Debug("InitSDK.getInitSDK 3");
        }

        Logger.Debug("InitSDK.getInitSDK 4");
        return initSDK;
    }

    public static InitSDK SDKManager()
    {
        return getInitSDK();
    }

    private InitSDK() {
    }

    public interface onMQVKLoginListener {
        void process(VKAccessToken token);
    }

    /**
     * Replaces any earlier listener, then starts MyVK. The setClass call makes activity the context
     * the intent is bound to.
     */
    public void setVKlogin(Activity activity, onMQVKLoginListener listener) {

        Logger.Debug("InitSDK.setVKlogin 1");
        // Only one listener is held, so a second login call replaces the first before any token
        // arrives.
        VKLoginListener = listener;
        Activity mainActivity = UnityPlayer.currentActivity;

        activity.startActivity(new Intent(mainActivity, MyVK.class).setClass(activity, MyVK.class));

        Logger.Debug("InitSDK.setVKlogin 2");
    }

    /**
     * Package-private, so only code in com.brarotra.vk can deliver a token.
     */
    void setVKCallback(VKAccessToken token) {
        // Without a listener, the token is dropped.
        if(VKLoginListener != null)
        {
            Logger.Debug("InitSDK.setVKCallback 1");
            VKLoginListener.process(token);
            Logger.Debug("InitSDK.setVKCallback 2");
        }
    }
}
