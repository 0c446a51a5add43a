/*
 * Unity entry points for VK sign-in. initSDK records the GameObject and method that receive
 * results, then signs in. login either reports the current user id at once or starts the MyVK flow
 * through InitSDK and reports the id when a token arrives, and logout signs out. Results go back
 * to Unity as the user id in text form via UnitySendMessage. Both login and logout run their work
 * on the UI thread of Unity's current activity.
 */
package com.brarotra.vk;

import com.unity3d.player.UnityPlayer;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;

public class VKBridge {
    /**
     * Set only by initSDK and null until then.
     */
    private static String U3DNotifyClass;
    private static String U3DNotifyMethod;

    /**
     * Switches Logger output on or off.
     */
    public static void setDebug(boolean isDebug)
    {
        Logger.Debug("VKBridge.setDebug 1");
        Logger.SetEnable(isDebug);
        Logger.Debug("VKBridge.setDebug 2");
    }
    public static void initSDK(String className, String method) {
        Logger.Debug("VKBridge.initSDK 1");
        U3DNotifyClass = className;
        U3DNotifyMethod = method;
        // The target must be stored before login, because a cached session sends its id right
        // away.
        login();
        Logger.Debug("VKBridge.initSDK 2");
    }
    public static void login() {
        Logger.Debug("VKBridge.login 1");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.Debug("VKBridge.login 2");
                // An existing session skips the login screen.
                if(!VK.isLoggedIn()) {
                    Logger.Debug("VKBridge.login 3");
                    InitSDK.SDKManager().setVKlogin(UnityPlayer.currentActivity, new InitSDK.onMQVKLoginListener() {
                        @Override
                        public void process(VKAccessToken token) {
                            Logger.Debug("VKBridge.login 4");
                            // Only the user id is sent; for example, user 12345 becomes "12345".
                            notifyVKLoginResult(String.valueOf(token.getUserId()));
                            Logger.Debug("VKBridge.login 5");
                        }
                    });
                    Logger.Debug("VKBridge.login 6");
                }else {
                    Logger.Debug("VKBridge.login 7");
                    notifyVKLoginResult(String.valueOf(VK.getUserId()));
                    Logger.Debug("VKBridge.login 8");
                }
                Logger.Debug("VKBridge.login 9");
            }
        });
        Logger.Debug("VKBridge.login 10");
    }
    public static void logout() {
        Logger.Debug("VKBridge.logout 1");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.Debug("VKBridge.logout 2");
                // Does nothing when no user is signed in.
                if(VK.isLoggedIn()) {
                    Logger.Debug("VKBridge.logout 3");
                    VK.logout();
                    Logger.Debug("VKBridge.logout 4");
                }
                Logger.Debug("VKBridge.logout 5");
            }
        });
        Logger.Debug("VKBridge.logout 6");
    }


    private static void notifyVKLoginResult(String vkId) {
        Logger.Debug("VKBridge.notifyVKLoginResult 1 vkId=" + vkId);
        // A failure while sending to Unity is logged rather than thrown, so the UI-thread runnable
        // carries on.
        try {
            Logger.Debug("VKBridge.notifyVKLoginResult 2");
            unity3dSendMessage(vkId);
            Logger.Debug("VKBridge.notifyVKLoginResult 3");
        } catch (Exception ex) {
            Logger.Error("VKBridge.notifyVKLoginResult 4", ex);
        }
        Logger.Debug("VKBridge.notifyVKLoginResult 5");
    }

    public static void unity3dSendMessage(String json){
        Logger.Debug("VKBridge.unity3dSendMessage 1 json="+json);
        // UnitySendMessage calls the named method on the named GameObject with json as its string
        // argument.
        UnityPlayer.UnitySendMessage(U3DNotifyClass, U3DNotifyMethod, json);
        Logger.Debug("VKBridge.unity3dSendMessage 2");
    }
}
