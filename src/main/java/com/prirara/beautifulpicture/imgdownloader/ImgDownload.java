/*
 * Fetches a named picture over HTTP on a new thread, keeps the decoded bitmap, saves the raw bytes
 * to the download folder and reports success on the main thread. fetch and write are also used by
 * ImageManager2 for its cache files.
 */
package com.prirara.beautifulpicture.imgdownloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.prirara.beautifulpicture.activity.ShowImgActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载原图, 保存到 ShowImgActivity.DOWNLOAD_PATH
 */
public class ImgDownload {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// 下载好的图片
	private Bitmap mImg;

	public Bitmap getImg() {
		return mImg;
	}

	/**
	 * 在子线程下载, 结果在主线程回调
	 */
	public void downloadImg(final String imgName, final DownloadInterface downloadInterface) {
		new Thread() {
			@Override
			public void run() {
				final boolean status = download(imgName);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						downloadInterface.onDownloadFinish(status);
					}
				});
			}
		}.start();
	}

	private boolean download(String imgName) {
		try {
			byte[] data = fetch("http://images.example/imgs/" + imgName + ".jpg");
			mImg = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Bytes that do not decode count as failure and are never written, so this method
			// writes only decodable pictures.
			if (mImg == null) {
				return false;
			}
			write(data, new File(ShowImgActivity.DOWNLOAD_PATH, imgName + ".jpg"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 读取url的全部内容; 服务器返回错误时抛出IOException
	 */
	static byte[] fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// getInputStream throws an IOException on an HTTP error status such as 404, which download
		// turns into false.
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	static void write(byte[] data, File file) throws IOException {
		// Creates any missing parent folders; FileOutputStream then replaces an existing file.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}
}
