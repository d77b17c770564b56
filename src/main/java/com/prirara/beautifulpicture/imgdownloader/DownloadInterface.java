/*
 * Called with true when a download succeeded and false when it failed.
 */
package com.prirara.beautifulpicture.imgdownloader;

/**
 * 图片下载完成回调
 */
public interface DownloadInterface {

	void onDownloadFinish(boolean downLoadStatus);
}
