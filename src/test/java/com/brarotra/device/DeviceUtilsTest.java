/*
 * Checks DeviceUtils after each test has built a UnityPlayerActivity, which becomes
 * UnityPlayer.currentActivity. The tests cover the device id kept in a file, the write-permission
 * request with and without its rationale dialog, and the country, CPU and battery readings.
 */
package com.brarotra.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.brarotra.odyssey.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void deviceIdIsKeptInExternalStorage() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        String id = DeviceUtils.GetDeviceID();
        // The id must be 36 characters long. A second call must return the same id, and the file
        // .brarotra/dvid under external storage must hold exactly that text.
        assertEquals(36, id.length());
        assertEquals(id, DeviceUtils.GetDeviceID());
        File file = new File(Environment.getExternalStorageDirectory(), ".brarotra/dvid");
        assertEquals(id, new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void writePermissionIsAskedAfterRationaleDialog() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // With a rationale due, GetWritePermission must first show the need_save_perm dialog and
        // request nothing. Only the positive button leads to the request, with code 1111 and
        // WRITE_EXTERNAL_STORAGE as its first permission.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        DeviceUtils.GetWritePermission();
        assertNull(shadow.getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(activity.getResources().getIdentifier("need_save_perm", "string", activity.getPackageName())),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the click posted to the main looper before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1111, shadow.getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void writePermissionAlreadyGrantedAsksNothing() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Once the permission is granted, the call must neither request anything nor open a
        // dialog.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceUtils.GetWritePermission();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void deviceFacts() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertEquals(Locale.getDefault().getCountry(), DeviceUtils.GetCountry());
        // Only the ends of these values are checked: a positive frequency, and CPU text that ends
        // with an ampersand followed by Build.HARDWARE.
        assertTrue(DeviceUtils.GetMaxCpuFreq() > 0);
        assertTrue(DeviceUtils.GetCPU().endsWith("&" + Build.HARDWARE));

        // The broadcast is sticky, so it stays available after being sent.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 45).putExtra("scale", 100).putExtra("status", 2)
                .putExtra("health", 2).putExtra("voltage", 4012).putExtra("temperature", 325));
        // MonitorBatteryState is expected to join level, scale, status, health, voltage and
        // temperature, in that order, with commas. The extras 45, 100, 2, 2, 4012 and 325
        // therefore give "45,100,2,2,4012,325".
        assertEquals("45,100,2,2,4012,325", new DeviceUtils().MonitorBatteryState());
    }
}
