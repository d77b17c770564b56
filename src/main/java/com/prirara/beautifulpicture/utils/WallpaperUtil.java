/*
 * Sets a bitmap as the system wallpaper and shows a toast saying whether it worked.
 */
package com.prirara.beautifulpicture.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import java.io.IOException;

/**
 * 设置壁纸
 */
public class WallpaperUtil {

	/**
	 * @param bitmap 为null时(图片还没加载)设置失败
	 */
	public static void setWallpaper(Context context, Bitmap bitmap) {
		// A null bitmap and an IOException both fall through to the failure toast below.
		if (bitmap != null) {
			try {
				WallpaperManager.getInstance(context).setBitmap(bitmap);
				Toast.makeText(context, "壁纸设置成功", Toast.LENGTH_SHORT).show();
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Toast.makeText(context, "壁纸设置失败", Toast.LENGTH_SHORT).show();
	}
}
