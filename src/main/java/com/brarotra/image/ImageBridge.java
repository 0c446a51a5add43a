/*
 * Lets Unity pick an image from the gallery and get back a file path through UnitySendMessage.
 * getLocalImagePath or SetUnityParam stores the Unity target object, method and app folder in
 * static fields, which handleActivityResult and handleUri read later, so one of them must run
 * first. On Android 13 and later it starts ImagePickerActivity; below that it checks read
 * permission and opens the gallery with request code 30000, whose result handleActivityResult
 * takes. On Android 10, and in handleUri, the picked image is saved again as a PNG under the app
 * folder; on other versions the path comes from MediaStore.
 */
package com.brarotra.image;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageBridge {

    /**
     * Unity object and method that get the path message; set together with RootPath.
     */
    private static String U3DNotifyClass;
    private static String U3DNotifyMethod;
    /**
     * Folder in which the PNG copies are written, without a trailing slash.
     */
    private static String RootPath;
    private ActivityResultLauncher<PickVisualMediaRequest> pickMediaLauncher;

    /**
     * Request code that openAlbum passes to startActivityForResult.
     */
    public static final int ImageChoose_request = 30000;
    private ImageView selectedImageView;
    /**
     * Cleared by openAlbum each time the gallery opens.
     */
    public static Boolean isRequestPermission = false;

    public static String ImagePath = "path";

    /**
     * When read permission is missing, this call only sends the request with code 1111; the
     * gallery is not opened here.
     */
    public static void getLocalImagePath(String pClass, String pMethod, String appPath) {

        U3DNotifyClass = pClass;
        U3DNotifyMethod = pMethod;
        RootPath = appPath;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            Intent intent = new Intent(UnityPlayer.currentActivity, ImagePickerActivity.class);
            UnityPlayer.currentActivity.startActivity(intent);
        } else {
            UnityPlayer.currentActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                openAlbum();
                            } else {
                                ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1111);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Resolves a string resource by name at run time; getIdentifier gives 0 when the name is not
     * found.
     */
    private static int getStringResource(String name) {
        return UnityPlayer.currentActivity.getResources().getIdentifier(name, "string", UnityPlayer.currentActivity.getPackageName());
    }

    /**
     * Offers one "Setting" button that opens this app's details page in system settings.
     */
    private static void showWarningDialog() {
        new AlertDialog.Builder(UnityPlayer.currentActivity).setTitle("").setMessage(getStringResource("no_perm_img")).setPositiveButton("Setting", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null));
                UnityPlayer.currentActivity.startActivity(intent);
            }
        }).show();
    }

    /**
     * Asks the media scanner, from the UI thread, to index one file so it shows up in gallery
     * apps.
     */
    public static void scanFile(final String filePath) {
        UnityPlayer.currentActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scanIntent.setData(Uri.fromFile(new File(filePath)));
                        UnityPlayer.currentActivity.sendBroadcast(scanIntent);
                    }
                }
        );
    }

    /**
     * Opens the system picker over external images; the pick comes back with ImageChoose_request.
     */
    public static void openAlbum() {
        isRequestPermission = false;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        //启动活动
        UnityPlayer.currentActivity.startActivityForResult(intent, ImageChoose_request); // 打开相册
    }

    /**
     * Decodes the whole image at full size; returns null when the descriptor cannot be opened, is
     * null, or decoding fails.
     */
    private static Bitmap getBitmapFromUri(Uri uri)
    {
        try
        {
            //读取uri所在的图片
            ParcelFileDescriptor parcelFileDescriptor =
                    UnityPlayer.currentActivity.getContentResolver().openFileDescriptor(uri, "r");
            if(parcelFileDescriptor !=null)
            {
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
                parcelFileDescriptor.close();
                return bitmap;
            }
        }
        catch (Exception e)
        {
            System.out.println("[getBitmapFromUri] error");
        }
        return null;
    }

    public static void handleActivityResult(int resultCode, Intent data) {
        String imagePath = "";
        // Unity is always notified, with "" when the pick was cancelled or returned no data.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            // Only API level 29 (Android 10) takes this branch; every other level uses the
            // MediaStore query below.
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.Q) {
                // For example RootPath "/data/app" gives "/data/app/wao_123.png"; the time in
                // milliseconds keeps names apart between picks.
                imagePath = RootPath + "/wao_" + System.currentTimeMillis() + ".png";
                System.out.println("image path 2: " + imagePath);

                Bitmap bitmap = getBitmapFromUri(uri);
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imagePath));
                    // With no bitmap an empty file is still created, and its path is still sent to
                    // Unity.
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    }
                    bos.flush();
                    bos.close();
                } catch (FileNotFoundException fe) {
                    System.out.println("image error: " + fe.toString());
                } catch (IOException ie) {
                    System.out.println("image error: " + ie.toString());
                }
            }else {
                // On other versions, the path is read from the MediaStore DATA column of the
                // picked row; it stays "" when there is no row or no such column.
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = UnityPlayer.currentActivity.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null) {
                    boolean hasRow = cursor.moveToFirst();
                    // getColumnIndex gives -1 when the column is absent, which the check below
                    // guards.
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    if (hasRow && columnIndex >= 0) {
                        imagePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                    System.out.println("image path: " + imagePath);
                }
            }
            UnityPlayer.UnitySendMessage(U3DNotifyClass, U3DNotifyMethod, imagePath);
        } else {
            UnityPlayer.UnitySendMessage(U3DNotifyClass, U3DNotifyMethod, imagePath);
        }
    }

    /**
     * Sets the Unity target and folder without opening any picker, for flows such as handleUri.
     */
    public static void SetUnityParam(String pClass, String pMethod, String appPath)
    {
        U3DNotifyClass = pClass;
        U3DNotifyMethod = pMethod;
        RootPath = appPath;
    }

    /**
     * Saves the image behind uri as a timestamped PNG under RootPath, as the Android 10 branch
     * does, and always sends that path to Unity, even when decoding or writing failed.
     */
    public static void handleUri(Uri uri)
    {
        String imagePath = RootPath + "/wao_" + System.currentTimeMillis() + ".png";
        System.out.println("image path 2: " + imagePath);
        Bitmap bitmap = getBitmapFromUri(uri);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imagePath));
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            }
            bos.flush();
            bos.close();
        } catch (IOException ie) {
            System.out.println("image error: " + ie);
        }
        UnityPlayer.UnitySendMessage(U3DNotifyClass, U3DNotifyMethod, imagePath);
    }

    /**
     * Finishes the current activity, then kills this process; System.exit(0) is a further exit
     * call after the kill.
     */
    public static void ExitGame()
    {
        UnityPlayer.currentActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
