package com.prirara.beautifulpicture.imgclip;

import android.graphics.Bitmap;

/**
 * 图片块
 */
public class ImagePiece {
	// 在原图中的序号: row * xPiece + column
	public int index;
	public Bitmap bitmap;
}
