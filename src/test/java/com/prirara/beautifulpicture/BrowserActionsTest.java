/*
 * Tests the browser's download, share, wallpaper and failure paths against pictures served from
 * the test image folder. Toasts are read through Robolectric's shadow, and actions that finish on
 * a background thread are awaited by running the main looper until the expected toast appears.
 */
package com.prirara.beautifulpicture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.prirara.beautifulpicture.activity.ShowImgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BrowserActionsTest {

    /**
     * Waits until the page leaves the placeholder, so the cache file that share and wallpaper read
     * exists.
     */
    private static ShowImgActivity loaded(String name) {
        ShowImgActivity activity = AppHost.browse(0, name);
        assertTrue(AppHost.loaded(activity, 1));
        return activity;
    }

    private static void waitForToast(String text) {
        // waitFor's result is ignored; the assertion after it reports the last toast if the wait
        // timed out.
        AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadSavesTheServedBytes() throws Exception {
        ShowImgActivity activity = AppHost.browse(0, "wide");
        // Download starts without waiting for the page to load, since it fetches the picture
        // itself.
        activity.findViewById(R.id.download).performClick();
        waitForToast("成功下载到" + ShowImgActivity.DOWNLOAD_PATH);
        // Byte-for-byte equality shows the saved file holds the served data, not a re-encoded
        // bitmap.
        assertArrayEquals(Files.readAllBytes(new File(AppHost.IMG_DIR, "wide.jpg").toPath()),
                Files.readAllBytes(new File(ShowImgActivity.DOWNLOAD_PATH, "wide.jpg").toPath()));
    }

    @Test
    public void shareSendsTheLoadedPictureFile() {
        ShowImgActivity activity = loaded("tall");
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("请选择", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the actual send intent as an extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        File file = new File(activity.createFilePath("http://images.example/imgs/tall.jpg"));
        assertTrue(file.isFile());
        // The stream is the file URI of the cache file ImageManager2 wrote for this URL.
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setWallpaperUsesTheLoadedPicture() {
        ShowImgActivity activity = loaded("square");
        activity.findViewById(R.id.set_wallpaper).performClick();
        assertEquals("壁纸设置成功", ShadowToast.getTextOfLatestToast());
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The wallpaper must keep the loaded picture's full 240x240 size.
        assertEquals(240, wallpaper.getWidth());
        assertEquals(240, wallpaper.getHeight());
    }

    @Test
    public void pictureNotLoadedFailsEachAction() {
        // No picture with this name is served, so nothing loads and every action must fail.
        ShowImgActivity activity = AppHost.browse(0, "nothere");
        activity.findViewById(R.id.share).performClick();
        assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());
        // Share starts no activity when the cache file is absent.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.set_wallpaper).performClick();
        assertEquals("壁纸设置失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        activity.findViewById(R.id.download).performClick();
        waitForToast("下载失败");
        // A failed download leaves no file in the download folder.
        assertFalse(new File(ShowImgActivity.DOWNLOAD_PATH, "nothere.jpg").exists());
    }
}
