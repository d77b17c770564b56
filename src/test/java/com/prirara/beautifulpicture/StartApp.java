/*
 * Opens the browser on the comma-separated names in the imgs system property, or on three default
 * names, and waits for the pages to load. It then prints the counter and, for each page, the shown
 * bitmap size or the word placeholder.
 */
package com.prirara.beautifulpicture;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.prirara.beautifulpicture.activity.ShowImgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command (see README), not a test: the browser with the names in -Dimgs, index 0. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        String[] names = System.getProperty("imgs", "wide,tall,square").split(",");
        ShowImgActivity activity = AppHost.browse(0, names);
        // The wait's result is ignored, so pages still loading after 10 s print as placeholder.
        AppHost.loaded(activity, names.length);
        System.out.println("counter: " + ((TextView) activity.findViewById(R.id.index)).getText());
        for (int i = 0; i < names.length; i++) {
            String shown = "placeholder";
            if (!AppHost.onPlaceholder(AppHost.page(activity, i))) {
                Bitmap bitmap = ((BitmapDrawable) AppHost.page(activity, i).getDrawable()).getBitmap();
                shown = bitmap.getWidth() + "x" + bitmap.getHeight();
            }
            System.out.println("page " + (i + 1) + " " + names[i] + ": " + shown);
        }
    }
}
