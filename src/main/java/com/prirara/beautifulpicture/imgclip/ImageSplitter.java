/*
 * Cuts a bitmap into a grid of equal pieces by integer division and numbers them row by row from
 * zero.
 */
package com.prirara.beautifulpicture.imgclip;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片切割
 */
public class ImageSplitter {

	/**
	 * 把图片切成 xPiece * yPiece 块, 按行排列
	 */
	public static List<ImagePiece> split(Bitmap bitmap, int xPiece, int yPiece) {
		List<ImagePiece> pieces = new ArrayList<>(xPiece * yPiece);
		// Remainder pixels are dropped: a width of 301 in 3 pieces gives 100 each, and column 300
		// is never copied; a piece count of zero would divide by zero.
		int pieceWidth = bitmap.getWidth() / xPiece;
		int pieceHeight = bitmap.getHeight() / yPiece;
		for (int i = 0; i < yPiece; i++) {
			for (int j = 0; j < xPiece; j++) {
				ImagePiece piece = new ImagePiece();
				piece.index = i * xPiece + j;
				piece.bitmap = Bitmap.createBitmap(bitmap, j * pieceWidth, i * pieceHeight, pieceWidth, pieceHeight);
				pieces.add(piece);
			}
		}
		return pieces;
	}
}
