/*
 * Stand-in for the VK sign-in service (com.vk:android-sdk-core is not served here, and a sign-in
 * service is not rebuilt). login asks for sign-in by starting ACTION_SIGN_IN for result; the answer's
 * extras EXTRA_USER_ID and EXTRA_ACCESS_TOKEN make the session, kept until logout. A cancelled or
 * empty answer is a failed sign-in.
 */
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;

public class VK {
    public static final String ACTION_SIGN_IN = "com.vk.api.sdk.action.SIGN_IN";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final int RC_VK_AUTH = 282;
    public static final int ERROR_CANCELLED = 1;

    private static VKAccessToken session;

    public static void login(Activity activity) {
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), RC_VK_AUTH);
    }

    /** Returns false when the result is not the sign-in's answer. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != RC_VK_AUTH) {
            return false;
        }
        long userId = data == null ? 0 : data.getLongExtra(EXTRA_USER_ID, 0);
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (resultCode != Activity.RESULT_OK || userId == 0 || token == null || token.isEmpty()) {
            callback.onLoginFailed(ERROR_CANCELLED);
            return true;
        }
        session = new VKAccessToken(userId, token);
        callback.onLogin(session);
        return true;
    }

    public static boolean isLoggedIn() {
        return session != null;
    }

    public static long getUserId() {
        return session == null ? 0 : session.getUserId();
    }

    public static void logout() {
        session = null;
    }
}
