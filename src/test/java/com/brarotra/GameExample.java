/*
 * Plays the game flow once under Robolectric and checks nothing: the log is the result. Each step
 * needs the activity the step before started. A bridge call starts an activity from the game, the
 * test builds that activity from the game shadow's next started intent, and then answers the
 * intent it started for a result. The order matters because getNextStartedActivity takes intents
 * from one queue on the game's shadow.
 */
package com.brarotra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.brarotra.device.DeviceUtils;
import com.brarotra.image.ImageBridge;
import com.brarotra.image.ImagePickerActivity;
import com.brarotra.odyssey.UnityPlayerActivity;
import com.brarotra.vk.MyVK;
import com.brarotra.vk.VKBridge;
import com.vk.api.sdk.VK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: Android launches UnityPlayerActivity, then this plays the game's scripts,
 * calling the bridges as its C# does, and a user answering sign-in and the photo picker. What the
 * game receives is printed as "I/Unity: UnitySendMessage object.method(text)".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameExample {
    @Test
    public void play() throws Exception {
        // Sends Robolectric's log, the Unity lines included, to standard output so a run shows
        // what the game receives.
        ShadowLog.stream = System.out;
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ShadowActivity gameShadow = shadowOf(game);

        System.out.println("Game: DeviceUtils.GetDeviceID() = " + DeviceUtils.GetDeviceID());

        VKBridge.initSDK("VKManager", "OnVKLogin");
        MyVK myVK = Robolectric.buildActivity(MyVK.class, gameShadow.getNextStartedActivity()).setup().get();
        Intent signIn = shadowOf(myVK).getNextStartedActivityForResult().intent;
        // The sign-in answer carries a user id and a token as the VK SDK's result extras;
        // receiveResult feeds it into MyVK.onActivityResult.
        shadowOf(myVK).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(VK.EXTRA_USER_ID, 5550123L).putExtra(VK.EXTRA_ACCESS_TOKEN, "user-token"));
        // Drops any intent still queued on the game from sign-in, so the picker step reads the one
        // ImageBridge starts.
        gameShadow.clearNextStartedActivities();

        // The game's folder where the bridge is asked to put its copy of the chosen image.
        File folder = new File(game.getFilesDir(), "images");
        folder.mkdirs();
        File photo = new File(game.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 64 by 48 PNG, which needs the native graphics mode, so the bridge has an
            // image it can decode and copy.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageBridge.getLocalImagePath("ImageManager", "OnImagePicked", folder.getPath());
        // At Robolectric's default SDK level the bridge starts ImagePickerActivity rather than the
        // album.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, gameShadow.getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The user's choice comes back as a file URI, which the picker passes to
        // ImageBridge.handleUri.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }
}
