/*
 * Checks VKBridge's sign-in flow end to end. The bridge starts MyVK from the game, answerSignIn
 * builds MyVK from that intent and answers VK's sign-in request, and sent() reads what the game
 * received. Every test starts signed out with debug logging on, so a session left over from an
 * earlier test cannot skip the sign-in screen.
 */
package com.brarotra.vk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brarotra.odyssey.UnityPlayerActivity;
import com.vk.api.sdk.VK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VKBridgeTest {
    private UnityPlayerActivity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Turns on Logger output and signs out before each test.
        VKBridge.setDebug(true);
        VKBridge.logout();
    }

    private static List<String> sent() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("UnitySendMessage")) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    /** Opens MyVK as started by the bridge and answers its sign-in request. */
    private void answerSignIn(int resultCode, Intent answer) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyVK.class.getName(), started.getComponent().getClassName());
        MyVK myVK = Robolectric.buildActivity(MyVK.class, started).setup().get();
        ShadowActivity.IntentForResult signIn = shadowOf(myVK).getNextStartedActivityForResult();
        assertEquals(VK.ACTION_SIGN_IN, signIn.intent.getAction());
        // receiveResult runs MyVK.onActivityResult, and MyVK must be finishing whatever the result
        // code was.
        shadowOf(myVK).receiveResult(signIn.intent, resultCode, answer);
        assertTrue(myVK.isFinishing());
        // Cleared so a later check of started activities sees only new ones.
        shadowOf(activity).clearNextStartedActivities();
    }

    @Test
    public void loginSendsSignedInUserIdThenStoredIdAtOnce() {
        VKBridge.initSDK("VKManager", "OnLogin");
        answerSignIn(Activity.RESULT_OK, new Intent()
                .putExtra(VK.EXTRA_USER_ID, 5550123L).putExtra(VK.EXTRA_ACCESS_TOKEN, "token-1"));
        assertEquals(List.of("UnitySendMessage VKManager.OnLogin(5550123)"), sent());

        // While the session is kept, login must start no activity and send the stored user id at
        // once, as a second identical message.
        VKBridge.login();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, sent().size());
        assertEquals("UnitySendMessage VKManager.OnLogin(5550123)", sent().get(1));
    }

    @Test
    public void cancelledSignInSendsNothing() {
        VKBridge.initSDK("VKManager", "OnLogin");
        // A cancel with no data must send nothing and leave VK signed out.
        answerSignIn(Activity.RESULT_CANCELED, null);
        assertTrue(sent().isEmpty());
        assertTrue(!VK.isLoggedIn());
    }

    @Test
    public void logoutMakesNextLoginOpenSignInAgain() {
        VKBridge.initSDK("VKManager", "OnLogin");
        answerSignIn(Activity.RESULT_OK, new Intent()
                .putExtra(VK.EXTRA_USER_ID, 42L).putExtra(VK.EXTRA_ACCESS_TOKEN, "token-2"));
        // After logout, login opens sign-in again, so the new user id 77 follows the old 42.
        VKBridge.logout();
        VKBridge.login();
        answerSignIn(Activity.RESULT_OK, new Intent()
                .putExtra(VK.EXTRA_USER_ID, 77L).putExtra(VK.EXTRA_ACCESS_TOKEN, "token-3"));
        assertEquals(List.of("UnitySendMessage VKManager.OnLogin(42)", "UnitySendMessage VKManager.OnLogin(77)"), sent());
    }
}
