package com.prirara.beautifulpicture;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.prirara.beautifulpicture.activity.ShowImgActivity;
import com.prirara.beautifulpicture.imgbrowser.PhotoView;

import images.example.PictureServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The host's part: the picture stub, the gallery's Intent, and the main looper. */
public final class AppHost {

    public static final File IMG_DIR = new File("stubs/imgs");

    static {
        try {
            PictureServer.startAsProxy(IMG_DIR);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Starts the browser as a gallery does: extras imgs and index. */
    public static ShowImgActivity browse(int index, String... names) {
        // as on a device: a missing file decodes to null, not to a made-up bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Intent intent = new Intent().putStringArrayListExtra("imgs", new ArrayList<>(Arrays.asList(names)))
                .putExtra("index", index);
        return Robolectric.buildActivity(ShowImgActivity.class, intent).setup().get();
    }

    /** Lets the main looper run until the condition holds, or 10 s pass. */
    public static boolean waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** The browser's page at a position (pages are tagged with it). */
    public static PhotoView page(ShowImgActivity activity, int position) {
        return (PhotoView) activity.findViewById(R.id.image_viewpager).findViewWithTag(position);
    }

    public static boolean onPlaceholder(PhotoView page) {
        Drawable drawable = page.getDrawable();
        return drawable == null || shadowOf(drawable).getCreatedFromResId() == R.drawable.icon;
    }

    /** Waits until the first pages are off the placeholder. */
    public static boolean loaded(ShowImgActivity activity, int pages) {
        return waitFor(() -> {
            for (int i = 0; i < pages; i++) {
                if (onPlaceholder(page(activity, i))) {
                    return false;
                }
            }
            return true;
        });
    }
}
