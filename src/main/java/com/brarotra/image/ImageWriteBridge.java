package com.brarotra.image;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ImageWriteBridge {

    public static Boolean isRequestPermission = false;

    private static String SourcePath;

    /**
     * Saves the image file at imagePath to the public DCIM folder. Without write access it only
     * requests it (code 1112); UnityPlayerActivity calls SaveToDicm when that is granted.
     */
    public static void SaveImageToGallery(String imagePath) {
        SourcePath = imagePath;
        if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            SaveToDicm();
        } else {
            isRequestPermission = true;
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1112);
        }
    }

    /**
     * Copies the image into DCIM under its own name and has the media scanner index the copy.
     */
    public static void SaveToDicm() {
        isRequestPermission = false;
        File source = new File(SourcePath);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        folder.mkdirs();
        File target = new File(folder, source.getName());
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            ImageBridge.scanFile(target.getPath());
        } catch (IOException ie) {
            System.out.println("image error: " + ie);
        }
    }
}
