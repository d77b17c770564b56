/*
 * Host stand-in, not app code: an empty copy of an Android 16 class that Robolectric 4.18.1's
 * WallpaperManager shadow names. Without it, WallpaperManager.getInstance fails under SDK 35.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
