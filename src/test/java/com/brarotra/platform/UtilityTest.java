/*
 * Checks Utility's share, clipboard and bitmap helpers against a running game activity. Text goes
 * in as UTF-16 big-endian bytes, made by utf16, and must come out as the same Java strings.
 */
package com.brarotra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brarotra.odyssey.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    private static byte[] utf16(String text) {
        // UTF_16BE adds no byte order mark; each of these characters takes two bytes, so "code 42"
        // becomes 14 bytes.
        return text.getBytes(StandardCharsets.UTF_16BE);
    }

    @Test
    public void shareContentOpensChooserTitledAppName() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Utility.shareContent(utf16("Subject"), utf16("Come and play"));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser must carry the app name "Game" as its title and wrap an inner share intent
        // holding subject and text.
        assertEquals("Game", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("Subject", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Come and play", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyShareContentStartsNothing() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // An empty body starts no activity, even with a subject given.
        Utility.shareContent(utf16("Subject"), new byte[0]);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void setClipboardContentCopiesText() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Utility.setClipboardContent(utf16("code 42"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Native graphics for this test alone, since it encodes real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bmpToByteArrayGivesJpegAndRecycles() {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        byte[] jpeg = Utility.bmpToByteArray(bitmap, true, 80);
        // With true as the second argument, the bitmap must be recycled once the bytes are made.
        assertTrue(bitmap.isRecycled());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode shows the bytes are a JPEG of the 8-pixel-wide source.
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(8, options.outWidth);
    }
}
