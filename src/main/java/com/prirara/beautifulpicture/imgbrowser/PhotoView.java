/*
 * An ImageView that hands its touch handling and image matrix to a PhotoViewAttacher. It asks the
 * attacher to recompute the fitted matrix whenever the picture or the view size changes, so every
 * new image or resize starts unzoomed.
 */
package com.prirara.beautifulpicture.imgbrowser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 可缩放的图片, 手势由 PhotoViewAttacher 处理
 */
public class PhotoView extends ImageView {

	private final PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		super(context);
		mAttacher = new PhotoViewAttacher(this);
	}

	public PhotoViewAttacher getAttacher() {
		return mAttacher;
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mAttacher.setOnPhotoTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mAttacher.update();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		mAttacher.update();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Before the first layout the size is zero, so the fit computed by earlier setImage calls
		// is replaced once the real size arrives.
		mAttacher.update();
	}
}
