/*
 * Loads a picture into an ImageView from a memory cache, or else on a new thread from a cache file
 * named by the URL's MD5, fetching it over HTTP first when that file is absent. The decoded bitmap
 * is posted to the main thread, where it is cached and shown. A single static instance is shared
 * and is replaced when a different application context asks for it.
 */
package com.prirara.beautifulpicture.imgdownloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.prirara.beautifulpicture.utils.MD5;

import java.io.File;
import java.io.IOException;

/**
 * 图片加载: 内存缓存, 然后 getExternalCacheDir()/thumbnails/<md5(url)>.jpg, 然后网络
 */
public class ImageManager2 {

	private static ImageManager2 sInstance;
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> mMemoryCache =
			new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount();
				}
			};

	private ImageManager2(Context context) {
		mContext = context;
	}

	public static ImageManager2 from(Context context) {
		Context appContext = context.getApplicationContext();
		// A different application context replaces the instance and with it the memory cache.
		if (sInstance == null || sInstance.mContext != appContext) {
			sInstance = new ImageManager2(appContext);
		}
		return sInstance;
	}

	/**
	 * 先显示默认图, 加载完成后在主线程显示图片
	 */
	public void displayImage(final ImageView imageView, final String url, int defaultResId) {
		// The placeholder stays until a cached or loaded bitmap replaces it; a failed load leaves
		// it in place.
		imageView.setImageResource(defaultResId);
		Bitmap cached = mMemoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mMemoryCache.put(url, bitmap);
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}

	private Bitmap load(String url) {
		// 与 ShowImgActivity.createFilePath(url) 同一路径, 分享和设置壁纸读取这个文件
		File file = new File(mContext.getExternalCacheDir(), "thumbnails" + File.separator + MD5.Md5(url) + ".jpg");
		try {
			// An existing file is decoded without any network request.
			if (!file.exists()) {
				ImgDownload.write(ImgDownload.fetch(url), file);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
