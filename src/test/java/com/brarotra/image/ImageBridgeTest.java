/*
 * Drives ImageBridge and ImageWriteBridge through a game activity and reads the outcome from the
 * Unity log. sent() collects the text of each ImageManager.OnImage message in order. Setup writes
 * a 5 by 3 PNG to a temporary folder and wraps its file URI as the picked result. Tests overwrite
 * Build.VERSION.SDK_INT to choose the picker path, and restoreSdk puts the level back afterwards.
 * The tests cover the photo picker, the album with and without read access, the
 * one-picker-at-a-time rule of launchImagePicker, and saving into DCIM.
 */
package com.brarotra.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.brarotra.odyssey.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBridgeTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The SDK level the test started with, kept so a test that overwrites SDK_INT can be undone.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private UnityPlayerActivity activity;
    private String folder;
    private Intent picked;

    @Before
    public void startGame() throws Exception {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        folder = temp.newFolder("saves").getPath();
        File image = temp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picked = new Intent().setData(Uri.fromFile(image));
    }

    @After
    public void restoreSdk() {
        // Sets the static level back after every test, whichever version that test chose.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private static List<String> sent() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Each message is logged as this prefix, the sent text and a closing parenthesis.
            // Cutting off the prefix and the last character leaves the text: a path, or "" when
            // nothing was picked.
            String prefix = "UnitySendMessage ImageManager.OnImage(";
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length(), item.msg.length() - 1));
            }
        }
        return messages;
    }

    /** The one path sent must be a PNG copy of the picked image inside the game's folder. */
    private void assertPngCopySent() {
        assertEquals(1, sent().size());
        File copy = new File(sent().get(0));
        assertEquals(folder, copy.getParent());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the header, enough to see type and width 5. An empty or
        // unrelated file fails here.
        BitmapFactory.decodeFile(copy.getPath(), options);
        assertEquals("image/png", options.outMimeType);
        assertEquals(5, options.outWidth);
    }

    @Test
    public void pickerActivityCopiesPickedImage() {
        ImageBridge.getLocalImagePath("ImageManager", "OnImage", folder);
        Intent started = shadowOf(activity).getNextStartedActivity();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, started).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        // At the default SDK level the bridge starts ImagePickerActivity, which launches the
        // system picker's ACTION_PICK_IMAGES.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.getAction());

        // Answering the picker must both finish it and send exactly one copy.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertTrue(picker.isFinishing());
        assertPngCopySent();
    }

    @Test
    public void albumBelowAndroid13AnswersThroughActivityResult() {
        // Android 10 (Q) takes the album path. Read access is granted first, so the album opens
        // instead of a permission request.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        ImageBridge.getLocalImagePath("ImageManager", "OnImage", folder);
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        // The album answer must come back as an activity result with ImageChoose_request.
        // ActivityEventBinder routes that code to ImageBridge.handleActivityResult.
        assertEquals(ImageBridge.ImageChoose_request, album.requestCode);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, picked);
        assertPngCopySent();

        ImageBridge.getLocalImagePath("ImageManager", "OnImage", folder);
        album = shadowOf(activity).getNextStartedActivityForResult();
        // A cancel with null data still sends one message, an empty path, so the game gets an
        // answer for a cancel too.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", sent().get(1));

        // Other versions read the DATA column: a row without it, or no row, sends "" too.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S);
        MatrixCursor noColumn = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
        noColumn.addRow(new Object[]{1});
        MatrixCursor noRow = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (MatrixCursor cursor : new MatrixCursor[]{noColumn, noRow}) {
            ShadowContentResolver.registerProviderInternal("picked", answering(cursor));
            ImageBridge.getLocalImagePath("ImageManager", "OnImage", folder);
            album = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/1")));
            assertEquals("", sent().get(sent().size() - 1));
            assertTrue(cursor.isClosed());
        }
        // Four messages in all: the copy, the cancel, and the two empty reads.
        assertEquals(4, sent().size());
    }

    /** A provider that answers every query with the given cursor. */
    private static ContentProvider answering(Cursor cursor) {
        return new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            // Ignores projection and selection, so the bridge gets the cursor exactly as built,
            // missing column included.
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return cursor; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        };
    }

    @Test
    public void albumWithoutReadAccessOnlyRequestsIt() {
        // On Android 12 (S), with no read access granted, the bridge must only ask for
        // READ_EXTERNAL_STORAGE under code 1111.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S);
        ImageBridge.getLocalImagePath("ImageManager", "OnImage", folder);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1111, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The permission prompt is the only thing started: no album.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void launchImagePickerAllowsOnePickerAtATime() {
        // Called directly on the activity. The second call comes while the first picker still
        // waits, and must start nothing.
        activity.launchImagePicker("ImageManager", "OnImage", folder);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        activity.launchImagePicker("ImageManager", "OnImage", folder);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Answering the first picker yields one copy, and assertPngCopySent checks there is
        // exactly one message, so the second call sent nothing either.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertPngCopySent();
    }

    @Test
    public void saveToGalleryCopiesIntoDcimAndScansIt() throws Exception {
        // The plain file path of the test image; its DCIM copy keeps the name photo.png.
        String image = Uri.parse(picked.getDataString()).getPath();
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "photo.png");

        // Without write access, the call only asks for it under code 1112 and sets
        // isRequestPermission; no file is copied yet.
        ImageWriteBridge.SaveImageToGallery(image);
        assertTrue(ImageWriteBridge.isRequestPermission);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1112, request.requestCode);
        assertTrue(!copy.exists());

        // The grant reaches UnityPlayerActivity, which must then run the copy: the file exists,
        // the flag is cleared and a media scan is broadcast for the copy.
        activity.onRequestPermissionsResult(1112, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(copy.exists());
        assertTrue(!ImageWriteBridge.isRequestPermission);
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The scan request must be the most recent broadcast.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(copy), scan.getData());

        // With write access the copy is made at once, with no request.
        assertTrue(copy.delete());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageWriteBridge.SaveImageToGallery(image);
        assertTrue(copy.exists());
        // The last recorded request is still the earlier object, so no second request was made.
        assertEquals(request, shadowOf(activity).getLastRequestedPermission());
    }
}
