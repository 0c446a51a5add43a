/*
 * Static helpers called from Unity for text sharing, clipboard writes, JPEG encoding of bitmaps
 * and the notification permission prompt. Text arrives as byte arrays, which convertBytesToString
 * decodes as UTF-16BE. Share and clipboard work is posted to the UI thread of Unity's current
 * activity.
 */
package com.brarotra.platform;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brarotra.odyssey.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class Utility {
    public static void shareContent(final byte[] subject, final byte[] content)
    {
        // Missing or empty content means there is nothing to share. The subject may still be null,
        // which gives a null subject extra.
        if (content == null || content.length <= 0)
            return;

        // Intent work runs on the UI thread. Any exception while building or starting the chooser
        // is swallowed, so a failure shows nothing.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = UnityPlayer.currentActivity;
                if(activity != null) {
                    try {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_SUBJECT, convertBytesToString(subject));
                        share.putExtra(Intent.EXTRA_TEXT, convertBytesToString(content));
                        // The chooser title is the app_name string resource.
                        activity.startActivity(Intent.createChooser(share, activity.getString(activity.getResources().getIdentifier("app_name", "string", activity.getPackageName()))));
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    public static void setClipboardContent(final byte[] content)
    {
        if (content == null || content.length <= 0)
        {
            return;
        }

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text = convertBytesToString(content);
                ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip carries no label, only the decoded text.
                ClipData clip = ClipData.newPlainText(null, text);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    public static String convertBytesToString(final byte[] bytes)
    {
        // Null or empty input gives null rather than an empty string.
        if (bytes == null || bytes.length <= 0)
        {
            return null;
        }

        String content = null;

        // Decodes two bytes per UTF-16 unit, high byte first: {0x00, 0x41} gives "A". An odd
        // trailing byte decodes to a replacement character.
        if (Charset.isSupported("UTF-16BE"))
        {
            content = new String(bytes, Charset.forName("UTF-16BE"));
        }
        else
        {
            // The fallback uses the platform default charset.
            content = new String(bytes);
        }

        return content;
    }

    /**
     * 将bitmap转换为byte数组
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle, int quality) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality runs from 0 to 100, as in Bitmap.compress, and the output is JPEG whatever the
        // source.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        // Recycling happens after compressing, so the caller must not use the bitmap again when
        // needRecycle is true.
        if (needRecycle) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // The bytes were already copied out, and closing a ByteArrayOutputStream has no
            // effect.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void RequestNotificationPermission() {
        // The cast throws ClassCastException if Unity's current activity is not a
        // UnityPlayerActivity.
        UnityPlayerActivity mainActivity = (UnityPlayerActivity) UnityPlayer.currentActivity;
        mainActivity.checkNotificationPermission();
    }
}
