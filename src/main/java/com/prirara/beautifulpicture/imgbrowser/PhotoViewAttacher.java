/*
 * Keeps three matrices for an ImageView in matrix scale mode: a base matrix that fits the drawable
 * centred in the view, a supplementary matrix that collects pinch scaling, and their product,
 * which is drawn. Touch events go to a scale detector, which scales the supplementary matrix about
 * the pinch focus, and to a tap detector, which maps the drawable's bounds through the drawn
 * matrix and reports a tap inside them as fractions of the shown picture. update must run after
 * the drawable or view size changes; it rebuilds the base and clears the zoom.
 */
package com.prirara.beautifulpicture.imgbrowser;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * 双指缩放图片, 单击图片回调 OnPhotoTapListener
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	public interface OnPhotoTapListener {
		/**
		 * @param x 点击位置在图片宽度上的比例
		 * @param y 点击位置在图片高度上的比例
		 */
		void onPhotoTap(View view, float x, float y);
	}

	// 不阻止控件被回收
	private final WeakReference<ImageView> mImageView;
	private OnPhotoTapListener mPhotoTapListener;
	// 图片居中适应控件的矩阵
	private final Matrix mBaseMatrix = new Matrix();
	// 手势缩放的矩阵
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Base followed by supplementary, rebuilt by applyMatrix; getDisplayRect reads it, so a tap
	 * sees the last applied zoom.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = new WeakReference<>(imageView);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						// Factors multiply across events, so two steps of 1.1 give 1.21, and
						// scaling about the focus keeps the point under the fingers still.
						mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				RectF rect = getDisplayRect();
				if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					// Example: a shown rect with left 0 and width 300, tapped at x 150, reports
					// 0.5.
					mPhotoTapListener.onPhotoTap(getImageView(), (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * @return 控件已被回收时为null
	 */
	public ImageView getImageView() {
		return mImageView.get();
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	/**
	 * 恢复到未缩放的状态
	 */
	public void resetMatrix() {
		mSuppMatrix.reset();
		applyMatrix();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only multi-touch asks the parent to stop intercepting, so one-finger drags still reach a
		// paging parent.
		if (event.getPointerCount() > 1) {
			// 缩放时不让ViewPager翻页
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Returning true consumes each event, so the view keeps receiving the rest of every
		// gesture.
		return true;
	}

	/**
	 * 图片或控件大小变化后, 重新计算居中适应的矩阵
	 */
	void update() {
		ImageView imageView = getImageView();
		Drawable drawable = imageView == null ? null : imageView.getDrawable();
		if (drawable == null) {
			return;
		}
		mBaseMatrix.setRectToRect(
				new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), Matrix.ScaleToFit.CENTER);
		resetMatrix();
	}

	private void applyMatrix() {
		ImageView imageView = getImageView();
		if (imageView != null) {
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
			imageView.setImageMatrix(mDrawMatrix);
		}
	}

	private RectF getDisplayRect() {
		Drawable drawable = getImageView().getDrawable();
		if (drawable == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mDrawMatrix.mapRect(rect);
		return rect;
	}
}
