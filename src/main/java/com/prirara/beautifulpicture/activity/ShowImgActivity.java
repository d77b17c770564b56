/*
 * Shows a swipeable full-screen gallery of images whose names arrive in the intent's "imgs" list,
 * starting at its "index" extra, and keeps mIndex and the counter text in step with the page in
 * view. The wallpaper, download, share and puzzle buttons all act on the name at mIndex. Share and
 * wallpaper read the locally cached copy whose path createFilePath derives from the image URL.
 * Downloads report back through onDownloadFinish, whose toast shows DOWNLOAD_PATH as set in
 * onCreate.
 */
package com.prirara.beautifulpicture.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.beautifulpicture.R;
import com.prirara.beautifulpicture.imgbrowser.PhotoView;
import com.prirara.beautifulpicture.imgbrowser.PhotoViewAttacher;
import com.prirara.beautifulpicture.imgdownloader.DownloadInterface;
import com.prirara.beautifulpicture.imgdownloader.ImageManager2;
import com.prirara.beautifulpicture.imgdownloader.ImgDownload;
import com.prirara.beautifulpicture.utils.MD5;
import com.prirara.beautifulpicture.utils.WallpaperUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览显示
 * @ClassName: ShowImgActivity
 */
public class ShowImgActivity extends Activity implements ViewPager.OnPageChangeListener, DownloadInterface {

	/**
	 * Static, so it is shared across instances and stays null until some instance's onCreate sets
	 * it.
	 */
	public static String DOWNLOAD_PATH; // 图片下载的保存路径
	private TextView mIndexTv;
	private ViewPager mViewPager;
	private int mIndex;
	private List<String> mImagePathList;
	private List<PhotoView> mPhotoViewList;
	/**
	 * Pages come from mPhotoViewList, built up front with one view per name, so a position maps
	 * straight to its view.
	 */
	private PagerAdapter mAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return mImagePathList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mPhotoViewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			PhotoView photoView = mPhotoViewList.get(position);
			// A view whose attacher has no image view is replaced with a new PhotoView, which is
			// stored back in its slot.
			if (photoView.getAttacher().getImageView() == null) {
				photoView = new PhotoView(container.getContext());
				mPhotoViewList.set(position, photoView);
			}
			// The image URL is the fixed base, the name and ".jpg", the same form that share and
			// wallpaper use to find the cached file.
			ImageManager2.from(ShowImgActivity.this).displayImage(photoView,
					"http://images.example/imgs/" + mImagePathList.get(position) + ".jpg",
					R.drawable.icon);
			container.addView(photoView);

			return photoView;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_img);
		// initAdapter must run first: it sets mIndex and mImagePathList, which initIndexTv and the
		// button handlers read.
		initAdapter();
		initIndexTv();
		setWallPaper();
		downloadImg();
		share();
		puzzle();
		back();
		DOWNLOAD_PATH = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
	}

	/**
	 * 返回
	 */
	private void back() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 拼图
	 */
	private void puzzle() {
		TextView puzzle = findViewById(R.id.puzzle);
		puzzle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowImgActivity.this, PuzzleActivity.class);
				// Passes the bare name, not the URL; PuzzleActivity starts its own download from
				// it.
				String imgName = mImagePathList.get(mIndex);
				intent.putExtra("imgName", imgName);
				startActivity(intent);
			}
		});
	}

	/**
	 * 分享图片
	 */
	private void share() {
		TextView share = findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");

				// Sharing uses only the cached file; if no file exists at that path, a toast is
				// shown instead.
				File file = new File(
						createFilePath("http://images.example/imgs/" + mImagePathList.get(mIndex)+ ".jpg"));
				if (file.exists()) {
					Uri uri = Uri.fromFile(file);
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(Intent.createChooser(shareIntent, "请选择"));
				} else {
					Toast.makeText(ShowImgActivity.this, "图片不存在", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * 创建存储路径
	 * @param url 基于url生成存储路径
	 */
	public String createFilePath(String url) {
		// The last dot gives the extension: for the name a1 the URL ends in a1.jpg, so ext is .jpg
		// and the path is the external cache dir, then thumbnails, then the MD5 of the whole URL
		// plus .jpg. A URL without a dot yields null.
		int lastDotPos = url.lastIndexOf('.');
		if (lastDotPos == -1) {
			return null;
		}
		String fileName = MD5.Md5(url);
		String ext = url.substring(lastDotPos);
		return getExternalCacheDir().getAbsolutePath() +
				File.separator + "thumbnails" + File.separator + fileName + ext;
	}

    /**
     * 设置壁纸
     */
    private void setWallPaper() {
        TextView setWallPaper = findViewById(R.id.set_wallpaper);
        setWallPaper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Decodes the cached copy at the path createFilePath derives for the current image
                // and hands it to WallpaperUtil.
                Bitmap bitmap = BitmapFactory.decodeFile(
						createFilePath("http://images.example/imgs/" + mImagePathList.get(mIndex) + ".jpg"));
                WallpaperUtil.setWallpaper(ShowImgActivity.this,bitmap);
            }
        });
    }

    /**
     * 下载图片
     */
    private void downloadImg() {
        TextView downloadTv = findViewById(R.id.download);
        downloadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new ImgDownload is made on each click, with this activity as the callback
                // receiver.
                ImgDownload download = new ImgDownload();
                download.downloadImg(mImagePathList.get(mIndex), ShowImgActivity.this);
            }
        });
    }

	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		// Falls back to index 0 when the extra is missing.
		mIndex = getIntent().getIntExtra("index", 0);
		mImagePathList = getIntent().getStringArrayListExtra("imgs");
		mViewPager = findViewById(R.id.image_viewpager);
		initPhotoViewList(mViewPager);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(mIndex);
		// Keeps three pages on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * 初始化数字指示
	 */
	private void initIndexTv() {
		mIndexTv = findViewById(R.id.index);
		// The counter is 1-based: index 0 of five images shows 1/5.
		mIndexTv.setText((mIndex + 1) + "/" + mImagePathList.size());

	}

	/**
	 * 初始化PhotoViewList
	 */
	private void initPhotoViewList(ViewGroup container) {
		mPhotoViewList = new ArrayList<>();
		for (int i = 0; i < mImagePathList.size(); i++) {
			PhotoView photoView = new PhotoView(container.getContext());
			// Each view is tagged with its position, and tapping the photo closes the activity.
			photoView.setTag(i);
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {

					finish();
				}
			});
			mPhotoViewList.add(photoView);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// 滚动之前重置缩放比例
		mPhotoViewList.get(mIndex).getAttacher().resetMatrix();
		// mIndex still holds the old page when the reset above runs, so the reset applies to the
		// page being left; updating mIndex first would reset the new page instead.
		mIndex = position;
		mIndexTv.setText((mIndex + 1) + "/" + mPhotoViewList.size());
	}

	@Override
	public void onDownloadFinish(boolean downLoadStatus) {
		if (downLoadStatus) {
			Toast.makeText(this, "成功下载到"+DOWNLOAD_PATH, Toast.LENGTH_LONG).show();
		}else {
			Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
		}

	}

}
