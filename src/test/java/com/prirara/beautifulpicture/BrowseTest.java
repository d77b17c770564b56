/*
 * Robolectric tests of the picture browser: opening at an index, loading pages from the local
 * picture server, pinch zoom and its reset on paging, and tap-to-close. Touch input is built from
 * synthetic MotionEvents dispatched straight to a PhotoView, and zoom is read as the X scale of
 * the view's image matrix.
 */
package com.prirara.beautifulpicture;

import static com.prirara.beautifulpicture.AppHost.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.TextView;

import com.prirara.beautifulpicture.activity.ShowImgActivity;
import com.prirara.beautifulpicture.imgbrowser.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void opensOnIndexLoadsPagesAndSwipeResetsZoomOfPageLeft() {
        // Index 1 opens the second page, so the counter reads 2/3; the third name has no picture
        // on the server.
        ShowImgActivity activity = AppHost.browse(1, "wide", "square", "nothere");
        TextView counter = activity.findViewById(R.id.index);
        assertEquals("2/3", counter.getText().toString());
        // Only the first two pages are awaited, because the third stays on the placeholder.
        assertTrue(AppHost.loaded(activity, 2));
        String[] names = {"wide", "square"};
        for (int i = 0; i < names.length; i++) {
            Bitmap shown = ((BitmapDrawable) page(activity, i).getDrawable()).getBitmap();
            Bitmap served = BitmapFactory.decodeFile(AppHost.IMG_DIR + "/" + names[i] + ".jpg");
            // Sizes are compared as one string, so a failure shows both dimensions.
            assertEquals(served.getWidth() + "x" + served.getHeight(), shown.getWidth() + "x" + shown.getHeight());
            // the disk file ImageManager2 keeps is the one share and wallpaper read
            Bitmap kept = BitmapFactory.decodeFile(activity.createFilePath("http://images.example/imgs/" + names[i] + ".jpg"));
            assertEquals(served.getWidth(), kept.getWidth());
        }
        assertTrue(AppHost.onPlaceholder(page(activity, 2)));

        PhotoView shown = page(activity, 1);
        float unzoomed = scale(shown);
        pinch(shown);
        // The pinch spreads the fingers from 100 to 260 px; the 1.2 threshold checks only that
        // zoom happened, not by how much.
        assertTrue(scale(shown) > unzoomed * 1.2f);
        ((ViewPager) activity.findViewById(R.id.image_viewpager)).setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());
        // After paging to the third item, the second page's matrix must be back at its fitted
        // scale.
        assertEquals(unzoomed, scale(shown), 0.001f);
    }

    @Test
    public void tapOnPictureClosesTapBesideItDoesNot() {
        ShowImgActivity activity = AppHost.browse(0, "wide");
        assertTrue(AppHost.loaded(activity, 1));
        PhotoView shown = page(activity, 0);
        // the wide picture fills the width, centred: its top edge is below y = 1
        tap(shown, 1, 1);
        // A tap outside the drawn picture is not reported, so the browser stays open.
        assertFalse(activity.isFinishing());
        tap(shown, shown.getWidth() / 2f, shown.getHeight() / 2f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backCloses() {
        ShowImgActivity activity = AppHost.browse(0, "wide");
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Pinch scales uniformly, so the X scale alone shows the zoom.
     */
    private static float scale(PhotoView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * A down and an up at one point, with no move between, is read as a single tap.
     */
    private static void tap(PhotoView view, float x, float y) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
    }

    /** Two fingers move apart from 100 px to 260 px. */
    private static void pinch(PhotoView view) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, cx - 50, cy));
        // The second pointer goes down at index 1, encoded in the action's pointer index bits; the
        // event carries both pointers.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - 50, cy, cx + 50, cy));
        // Eight moves step the half-spread from 60 to 130 in tens, ending 260 px apart.
        for (int d = 60; d <= 130; d += 10) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx - d, cy, cx + d, cy));
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - 130, cy, cx + 130, cy));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, cx - 130, cy));
    }

    /** A touch event with one pointer per (x, y) pair. */
    static MotionEvent event(int action, float... xy) {
        // Pointer ids are 0, 1 and so on in pair order; an odd trailing coordinate is ignored.
        int[] ids = new int[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with x and y precision 1 and the touchscreen as
        // source.
        return MotionEvent.obtain(now, now, action, ids.length, ids, coords, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
