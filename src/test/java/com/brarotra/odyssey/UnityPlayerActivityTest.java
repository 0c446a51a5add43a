/*
 * Checks how UnityPlayerActivity wires itself to the Unity player and how it handles permissions.
 * The first test drives the lifecycle and input, then compares the Unity log with the expected
 * order of player calls. The second test issues permission requests, then feeds denials into
 * onRequestPermissionsResult and follows both buttons of the dialog that appears.
 */
package com.brarotra.odyssey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.brarotra.platform.Utility;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @Test
    public void startShowsPlayerAndForwardsLifecycleAndInput() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The player view must be the first child of the content view, and the activity must be
        // UnityPlayer.currentActivity, which the bridges use to reach the game.
        assertSame(activity.mUnityPlayer, content.getChildAt(0));
        assertSame(activity, UnityPlayer.currentActivity);

        activity.onWindowFocusChanged(true);
        activity.onConfigurationChanged(new Configuration());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // This constructor makes an ACTION_MULTIPLE key event carrying the characters "ab"; it
        // must be passed on like the plain key press.
        activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "ab", 0, 0));
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.onGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0));
        controller.pause().stop().destroy();

        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            calls.add(item.msg);
        }
        // Each forwarded call appears once and in order: resume from setup, then focus,
        // configuration, two key events and two motion events, then pause and quit from pause and
        // destroy. Stop adds no entry.
        assertEquals(Arrays.asList("resume", "windowFocusChanged true", "configurationChanged 0",
                "injectEvent KeyEvent", "injectEvent KeyEvent", "injectEvent MotionEvent", "injectEvent MotionEvent",
                "pause", "quit"), calls);
    }

    @Test
    public void permissionRequestsAndDenialDialog() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // checkPermission must ask for write storage and phone state together, under code 1111.
        activity.checkPermission();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(1111, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(request.requestedPermissions));
        String[] storage = request.requestedPermissions;

        // The notification request uses its own code, 11, and becomes the last recorded request.
        Utility.RequestNotificationPermission();
        request = shadow.getLastRequestedPermission();
        assertEquals(11, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        // A denial without rationale opens the dialog; OK opens this app's settings page.
        activity.onRequestPermissionsResult(1111, storage, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(activity.getResources().getIdentifier("perm_tip", "string", activity.getPackageName())),
                shadowOf(dialog).getMessage().toString());
        // Cleared so the settings intent is the next started activity read.
        shadow.clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page opened is for the app's own package.
        assertEquals("package:com.brarotra.ig", settings.getDataString());

        // Cancel toasts no_perm instead.
        activity.onRequestPermissionsResult(1111, storage, new int[0]);
        // An empty results array must also show the dialog; this time its negative button is
        // pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast text must match the no_perm string.
        assertEquals("Permission was not granted.", ShadowToast.getTextOfLatestToast());
    }
}
