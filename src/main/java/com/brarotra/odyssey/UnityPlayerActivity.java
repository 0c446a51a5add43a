/*
 * Hosts the Unity player as the whole content view and forwards lifecycle, configuration, focus,
 * key and motion events to it, while also telling ActivityEventBinder about lifecycle changes,
 * activity results and new intents. It adds native helpers that Unity code can call: storage and
 * notification permission requests, a settings prompt when permission is refused, and a system
 * photo picker. The picker launcher is registered in onCreate and shares the isPickerActive flag
 * with launchImagePicker, which sets it, and with the result callback, which clears it. Permission
 * results come back by request code: 1111 may reopen the album through ImageBridge and 1112 may
 * save through ImageWriteBridge.
 */
package com.brarotra.odyssey;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brarotra.ActivityEventBinder;
import com.brarotra.image.ImageBridge;
import com.brarotra.image.ImageWriteBridge;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends ComponentActivity
{
    /**
     * Log tag used by the image picker messages.
     */
    private static final String TAG = "CustomUnityActivity";
    /**
     * Created in onCreate and used by every lifecycle and input override below, so those rely on
     * onCreate having run.
     */
    protected UnityPlayer mUnityPlayer;

    /**
     * Requested together under code 1111 by checkPermission, but only the first entry's grant
     * state decides whether to ask and how the answer is handled.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    private String notificationPermission = Manifest.permission.POST_NOTIFICATIONS;

    /**
     * Launching it opens the system photo picker and hands the chosen Uri to the callback set up
     * in onCreate.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickMedia;
    /**
     * True from launchImagePicker until the picker callback runs, which blocks a second launch in
     * between.
     */
    private boolean isPickerActive = false;

    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstance) {
        // Shuts down any player already held before a new one replaces it.
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        // Registration has to happen here, before the activity is started, because the Activity
        // Result API refuses to register later. The callback clears the busy flag first, so a
        // cancelled pick (null uri) still allows the next launch.
        pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            isPickerActive = false;
            if (uri != null) {
                ImageBridge.handleUri(uri);
            }
        });

        // Window features must be requested before any content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstance);

        // Gives the window surface the player draws into an opaque 32-bit format.
        getWindow().setFormat(PixelFormat.RGBX_8888);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        // Focus goes to the player view so that key input reaches it.
        mUnityPlayer.requestFocus();
        ActivityEventBinder.onCreate();
    }

    public void checkPermission() {
        // Runtime permissions exist only from API 23; below that they are granted at install and
        // nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ContextCompat.checkSelfPermission(this, permissions[0]);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // Asks for the whole array at once; the answer arrives in
                // onRequestPermissionsResult under code 1111.
                ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permissions, 1111);
            }
        }
    }

    public void checkNotificationPermission() {
        Log.i("JNI", "checkNotificationPermission: ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean bNotificationGranted = ContextCompat.checkSelfPermission(this, notificationPermission) == PackageManager.PERMISSION_GRANTED;
            //判断是否应向用户说明权限申请的理由
            boolean bNotificationAsk = shouldShowRequestPermissionRationale(notificationPermission);

            Log.i("JNI", "Notification granted: " + bNotificationGranted + " ask " + bNotificationAsk);

            //没有权限，并且没有提示过则进行权限申请
            if (!bNotificationGranted && !bNotificationAsk) {
                Log.i("JNI", "Notification Request");
                String[] permissions = {notificationPermission};
                // Code 11 has no case in onRequestPermissionsResult, so this answer is only passed
                // on to the superclass.
                requestPermissions(permissions, 11);
            }
        }
    }

    public void CreateDialog()
    {
        // The dialog text comes from a string resource looked up by name in the package of Unity's
        // current activity.
        Activity mainActivity = UnityPlayer.currentActivity;
        String packname = mainActivity.getPackageName();
        // Picks the Material alert theme on API 21 and up, otherwise the device default alert
        // theme.
        int alertDialogTheme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                android.R.style.Theme_Material_Dialog_Alert :
                android.R.style.Theme_DeviceDefault_Dialog_Alert;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, alertDialogTheme);
        builder.setMessage(mainActivity.getResources().getIdentifier("perm_tip", "string", packname));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens this app's details page in system settings, where the user can grant the
                // refused permission by hand. The flags start it in a new task and keep it out of
                // recents and the back stack.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancelling only shows the no_perm toast; no permission is requested again.
                requestPermissionsCancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the search key so it does nothing while the dialog is up; other keys,
                // such as back, keep their normal handling.
                if (keyCode == KeyEvent.KEYCODE_SEARCH)
                {
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1111:
                // Only the first result is checked, matching the single permission that
                // checkPermission tests.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The album opens only when ImageBridge has flagged that it was waiting on
                    // this permission.
                    if (ImageBridge.isRequestPermission) {
                        ImageBridge.openAlbum();
                    }
                } else {
                    // When the system will not show a rationale for the first permission asked, the
                    // dialog sends the user to settings instead.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permissions.length > 0 ? permissions[0] : Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        CreateDialog();
                    }
                }
                break;
            case 1112:
                // Same pattern for saving: when the first permission is granted, ImageWriteBridge
                // saves only if it flagged the request.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ImageWriteBridge.isRequestPermission) {
                        ImageWriteBridge.SaveToDicm();
                    }
                }
                break;
        }
    }

    private int getStringResource(String name) {
        // Returns 0 when no string of that name exists.
        return getResources().getIdentifier(name, "string", getPackageName());
    }

    private void requestPermissionsCancel() {
        Toast.makeText(this, getStringResource("no_perm"), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("Throne: UnityPlayerActivity.onActivityResult: " + requestCode);

        // The binder sees the result before the superclass does.
        ActivityEventBinder.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    // Quit Unity
    @Override protected void onDestroy () {
        // Binder listeners are told first, while the player is still running.
        ActivityEventBinder.onDestroy();
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override protected void onPause() {
        super.onPause();
        // The player pauses after the superclass pause and resumes after the superclass resume
        // below.
        mUnityPlayer.pause();
        ActivityEventBinder.onPause();
    }

    @Override protected void onStop() {
        super.onStop();
        ActivityEventBinder.onStop();
    }

    @Override protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
        ActivityEventBinder.onResume();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events go straight to the player. Other events take normal dispatch,
        // which reaches the onKeyDown and onKeyUp overrides below, and those also inject them.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Each key and motion event is handed to the player, whose return value reports whether it was
     * consumed.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }

    @Override
    protected void onNewIntent(Intent intent) {
        // The binder sees the new intent before the superclass does.
        ActivityEventBinder.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    public void launchImagePicker(String pClass, String pMethod, String appPath) {
        // Returns without launching while an earlier pick is still open.
        if (isPickerActive) {
            Log.w(TAG, "Image picker is already active");
            return;
        }

        // The Unity target and path are stored before launching, so ImageBridge.handleUri has them
        // when the picker returns.
        ImageBridge.SetUnityParam(pClass, pMethod, appPath);
        // Set before launch; only the picker callback clears it.
        isPickerActive = true;

        if (pickMedia != null) {
            Log.d(TAG, "Launching image picker");
            pickMedia.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        } else {
            Log.e(TAG, "Activity instance or pickMedia is null");
        }
    }
}
