/*
 * Runs a drag-and-swap puzzle for the image named in the intent's "imgName" extra. ImgDownload
 * fetches the image; when onDownloadFinish reports success, the handler splits it 3 by 3, shuffles
 * the pieces and lays them out on nine fixed ImageViews in a grid. Touch handling on the root
 * layout lets the player drag one piece onto another, which swaps the two views' screen positions
 * and the matching entries in mBitmapList. mLayoutList tracks where each view currently sits, and
 * mOriginLayoutList keeps the fixed grid slots. mBitmapList stays indexed by slot, so isSuccess
 * can compare each slot with its piece's index, and a dialog appears once every slot matches.
 */
package com.prirara.beautifulpicture.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.beautifulpicture.R;
import com.prirara.beautifulpicture.imgclip.ImagePiece;
import com.prirara.beautifulpicture.imgclip.ImageSplitter;
import com.prirara.beautifulpicture.imgdownloader.DownloadInterface;
import com.prirara.beautifulpicture.imgdownloader.ImgDownload;
import com.prirara.beautifulpicture.utils.DipPxUtil;
import com.prirara.beautifulpicture.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 拼图
 */
public class PuzzleActivity extends BaseActivity implements View.OnTouchListener, DownloadInterface{
    /**
     * Copy of the dragged view's slot, taken at press time; on drop it becomes the target view's
     * new position, or the place the dragged view snaps back to.
     */
    private AbsoluteLayout.LayoutParams mCurrLayoutParams;
    // 主区域
    private AbsoluteLayout mRootLayout;
    // 图片显示区域
    private List<ImageView> mImgViewList;
    /**
     * Piece size in pixels, set by initPieceWH and used both for layout and for the touch hit
     * tests.
     */
    private int mPieceW;
    private int mPieceH;
    /**
     * Top offset of the grid; only the landscape branch of initPieceWH assigns it, otherwise it
     * keeps its default of 0.
     */
    private int mMarginTop;
    // 图片下载管理类
    private ImgDownload mDownload;
    // 切好的图片
    private List<ImagePiece> mBitmapList;
    /**
     * Full downloaded image, kept so initPieceWH can read its aspect ratio.
     */
    private Bitmap mBitmap;
    // 每个图片在屏幕的位置
    private List<AbsoluteLayout.LayoutParams> mLayoutList;
    // 原始的位置 不变化的位置
    private List<AbsoluteLayout.LayoutParams> mOriginLayoutList;
    // 当前移动的位置
    private int mMovePosition;
    // 开始按下的位置
    int mDownPosition;
    /**
     * View picked up on press; it is the element of mImgViewList at index mMovePosition.
     */
    private ImageView mMoveView;
    // 加载提示
    private TextView mLoading;
    /**
     * Created with the activity, this handler runs on that thread's looper, so the view setup
     * below happens there whichever thread calls onDownloadFinish; what 0 means success and any
     * other value shows the failure toast.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                mRootLayout.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                // Order matters: initImgPieces sets mBitmap for initPieceWH, which sets the piece
                // size used by getOffset and addImgViews, which builds mImgViewList for
                // initLayoutList.
                initImgPieces();
                initPieceWH();
                addImgViews(getOffset(),5);
                initLayoutList();
            }else{
                Toast.makeText(getApplicationContext(), "图片加载失败", Toast.LENGTH_LONG).show();
            }
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.puzzle_layout);

        // The root layout stays hidden and the loading text visible until the download handler
        // swaps them.
        initRootlayout();
        initLoading();
        back();
        String imgName = getIntent().getStringExtra("imgName");
        downloadImg(imgName);
    }

    /**
     * 初始化loading
     */
    private void initLoading() {
        mLoading = findViewById(R.id.loading);
        mLoading.setVisibility(View.VISIBLE);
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
     * 下载图片
     */
    private void downloadImg(String imgName) {
        mDownload = new ImgDownload();
        mDownload.downloadImg(imgName, this);
    }

    /**
     * 初始化根布局
     */
    private void initRootlayout() {
        mRootLayout = findViewById(R.id.root_layout);
        mRootLayout.setOnTouchListener(this);
        mRootLayout.setLayoutParams(rootLayoutParams());
        mRootLayout.setVisibility(View.GONE);
    }

    private LinearLayout.LayoutParams rootLayoutParams(){
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 初始化每个图片的位置list
     */
    private void initLayoutList() {
        // mLayoutList follows each view as pieces are swapped; mOriginLayoutList keeps the fixed
        // grid slots for mapping a touch back to a slot.
        mLayoutList = new ArrayList<>();
        mOriginLayoutList = new ArrayList<>();
        for (int i = 0; i < mImgViewList.size(); i++) {
            ImageView img = mImgViewList.get(i);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            // View i shows shuffled piece i, so slot i starts out holding mBitmapList entry i, the
            // slot-indexed order that exchangePosition keeps.
            img.setImageBitmap(mBitmapList.get(i).bitmap);
            AbsoluteLayout.LayoutParams tmp = (AbsoluteLayout.LayoutParams) img.getLayoutParams();
            // Separate copies, so a drag, which edits a view's own params in place, cannot shift
            // the entries used for hit testing, and the two lists never share objects.
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(tmp.width, tmp.height, tmp.x, tmp.y);
            mLayoutList.add(lp);
            AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(tmp.width, tmp.height, tmp.x, tmp.y);
            mOriginLayoutList.add(lp1);
        }
    }

    /**
     * 初始化图片切片
     */
    private void initImgPieces() {
        mBitmap = mDownload.getImg();
        // Shuffling here makes the starting board random; each view later takes the piece at its
        // own list index.
        mBitmapList = ImageSplitter.split(mBitmap, 3, 3);
        Collections.shuffle(mBitmapList);
    }

    /**
     * 初始化图片块的宽高
     */
    private void initPieceWH() {
        // The usable area leaves 20 px of margin, and 60 dp more for height. Landscape images fill
        // the width: with w 1060, pieceW is 353, and an 800 by 600 image gives pieceH 353*600/800
        // = 264, after which the grid is centred vertically. Portrait images fill the height and
        // are capped to the width; square images use w/3 for both sides.
        int w = ScreenUtil.getScreenWidth(this) - 20;
        int h = ScreenUtil.getScreenHeight(this) - 20 - DipPxUtil.dip2px(this, 60.0F);
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        if (width > height) {
            mPieceW = w / 3;
            mPieceH = mPieceW * height / width;
            mMarginTop = (h - mPieceH * 3) / 2;
        } else if (width < height) {
            mPieceH = h / 3;
            mPieceW = mPieceH * width / height;
            if (mPieceW * 3 > w) {
                mPieceW = w / 3;
            }
        } else {
            mPieceW = w / 3;
            mPieceH = w / 3;
        }
    }

    /**
     * 获取左右边距
     */
    private int getOffset(){
        // Centres the grid horizontally: with sw 1060 and pieceW 300 the offset is (1060-900)/2 =
        // 80; if the pieces already fill the width, the offset stays 0.
        int sw = ScreenUtil.getScreenWidth(this)-20;
        int offset = 0;
        if(mPieceW*3<sw){
            offset = (sw-mPieceW*3)/2;
        }
        return offset;
    }
    
    /**
     * 添加图片显示
     */
    private void addImgViews(int alignOffset,int padding) {
        // Places the nine views row by row: column c of row r sits at x = offset +
        // c*(pieceW+padding) and y = mMarginTop + r*(pieceH+padding), so with offset 80, pieceW
        // 300 and padding 5 the columns start at 80, 385 and 690.
        ImageView img01 = findViewById(R.id.ImageView01);
        img01.setLayoutParams(new AbsoluteLayout.LayoutParams(mPieceW, mPieceH, alignOffset, mMarginTop));
        ImageView img02 = findViewById(R.id.ImageView02);
        img02.setLayoutParams(new AbsoluteLayout.LayoutParams(mPieceW, mPieceH,alignOffset+padding+ mPieceW, mMarginTop));

        ImageView img03 = findViewById(R.id.ImageView03);
        img03.setLayoutParams(new AbsoluteLayout.LayoutParams(mPieceW, mPieceH, alignOffset+padding*2+mPieceW*2, mMarginTop));

        ImageView img04 = findViewById(R.id.ImageView04);
        img04.setLayoutParams(new AbsoluteLayout.LayoutParams(mPieceW, mPieceH, alignOffset, mPieceH+padding + mMarginTop));

        ImageView img05 = findViewById(R.id.ImageView05);
        img05.setLayoutParams(new AbsoluteLayout.LayoutParams(mPieceW, mPieceH, alignOffset+padding + mPieceW, mPieceH+padding
                + mMarginTop));

        ImageView img06 = findViewById(R.id.ImageView06);
        img06.setLayoutParams(new AbsoluteLayout.LayoutParams(mPieceW, mPieceH,alignOffset+padding*2+mPieceW*2, mPieceH+padding
                + mMarginTop));

        ImageView img07 = findViewById(R.id.ImageView07);
        img07.setLayoutParams(new AbsoluteLayout.LayoutParams(mPieceW, mPieceH,alignOffset, mPieceH*2+padding*2 + mMarginTop));

        ImageView img08 = findViewById(R.id.ImageView08);
        img08.setLayoutParams(new AbsoluteLayout.LayoutParams(mPieceW, mPieceH,alignOffset+padding + mPieceW, mPieceH*2+padding*2
                + mMarginTop));

        ImageView img09 = findViewById(R.id.ImageView09);
        img09.setLayoutParams(new AbsoluteLayout.LayoutParams(mPieceW, mPieceH,alignOffset+padding*2+mPieceW*2, mPieceH*2+padding*2
                + mMarginTop));

        // List order is the slot order, so view i starts in slot i.
        mImgViewList = new ArrayList<>();
        mImgViewList.add(img01);
        mImgViewList.add(img02);
        mImgViewList.add(img03);
        mImgViewList.add(img04);
        mImgViewList.add(img05);
        mImgViewList.add(img06);
        mImgViewList.add(img07);
        mImgViewList.add(img08);
        mImgViewList.add(img09);

    }

    @SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Coordinates are relative to the root layout, the same space as the AbsoluteLayout
        // params.
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // mMovePosition is the view under the finger, found through current positions,
                // while mDownPosition is the grid slot, found through the fixed ones; a press in a
                // gap gives -1 and the gesture is ignored.
                mMovePosition = getMovePosition(x, y, true);
                mDownPosition = getPosition(x, y);
                if (mMovePosition != -1) {
                    mCurrLayoutParams = createLayoutParams(mLayoutList.get(mMovePosition));
                    mMoveView = mImgViewList.get(mMovePosition);
                }
                break;
             case MotionEvent.ACTION_MOVE:
                 if (mMovePosition != -1) {
                     // Removing and re-adding the view makes it the last child, so it draws above
                     // the other pieces while dragged.
                     mRootLayout.removeView(mMoveView);
                     mRootLayout.addView(mMoveView);
                 AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) mMoveView.getLayoutParams();
                 // Centres the piece under the finger.
                 layoutParams.x = (int) (x - mPieceW / 2);
                 layoutParams.y = (int) (y - mPieceH / 2);
                 mMoveView.setLayoutParams(layoutParams);
                 }
                 break;
             case MotionEvent.ACTION_UP:
                 if (mMovePosition != -1) {
                     // The moving view is skipped so the drop finds the piece underneath rather
                     // than itself.
                     int position = getMovePosition(x, y, false);
                     if (position != -1) {
                         // The dragged view takes the target's slot and the target moves to the
                         // dragged view's press-time slot; mLayoutList is then swapped to match,
                         // so later hit tests see the new places.
                         mMoveView.setLayoutParams(createLayoutParams(mLayoutList.get(position)));
                         mImgViewList.get(position).setLayoutParams(createLayoutParams(mCurrLayoutParams));
                         AbsoluteLayout.LayoutParams tmp = mLayoutList.get(mMovePosition);
                         mLayoutList.set(mMovePosition, mLayoutList.get(position));
                         mLayoutList.set(position, tmp);
                         // mBitmapList is swapped by grid slot, press slot against drop slot,
                         // keeping it in step with what each slot shows.
                         exchangePosition(mDownPosition, getPosition(x, y));
                         if (isSuccess()) {
                             showAlert();
                         }
                     } else {
                         // With no target under the finger, the piece returns to where it was
                         // picked up.
                         mMoveView.setLayoutParams(mCurrLayoutParams);
                     }
                 }
                 break;
            default:
                break;
        }

        // Every event is consumed, so the layout keeps receiving the move and up events of the
        // gesture.
        return true;
    }

    /**
     * 提示
     */
    private void showAlert() {
        // Single-button dialog shown once the board is solved; its button only dismisses it.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage("拼图成功");
        alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * 交换数据
     */
    private void exchangePosition(int downPosition, int position) {
        // Plain swap; both indices are fixed grid slots from getPosition.
        ImagePiece tmp = mBitmapList.get(downPosition);
        mBitmapList.set(downPosition, mBitmapList.get(position));
        mBitmapList.set(position, tmp);
    }

    /**
     * 是否拼成功了
     */
    private boolean isSuccess() {
        // True only when each slot i holds the piece whose index field is i; an empty list counts
        // as solved.
        for (int i = 0; i < mBitmapList.size(); i++) {
            if (i != mBitmapList.get(i).index) {
                return false;
            }
        }
        return true;
    }

    /**
     * 创建布局参数
     */
    private AbsoluteLayout.LayoutParams createLayoutParams(AbsoluteLayout.LayoutParams lp) {
        // Returns a fresh copy, so changing the result never changes the list entry it came from.
        return new AbsoluteLayout.LayoutParams(lp.width, lp.height, lp.x, lp.y);
    }

    /**
     * 获取要移动的位置
     */
    private int getMovePosition(float x, float y, boolean includeMoving) {
        // On drop, includeMoving is false and the piece being moved is skipped. Hit tests are
        // strict, so edges and the padding gaps match nothing.
        for (int i = 0; i < mLayoutList.size(); i++) {
            if (!includeMoving) {
                if (i == mMovePosition) {
                    continue;
                }
            }
            AbsoluteLayout.LayoutParams lp = mLayoutList.get(i);
            if (x > lp.x && x < lp.x + mPieceW && y > lp.y && y < lp.y + mPieceH) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取按下的位置
     */
    private int getPosition(float x, float y) {
        // Same strict test as getMovePosition but against the fixed slots, so it answers which
        // grid cell the point is in, whatever view sits there now.
        for (int i = 0; i < mOriginLayoutList.size(); i++) {
            AbsoluteLayout.LayoutParams lp = mOriginLayoutList.get(i);
            if (x > lp.x && x < lp.x + mPieceW && y > lp.y && y < lp.y + mPieceH) {
                return i;
            }
        }
        return -1;
    }

	@Override
	public void onDownloadFinish(boolean downLoadStatus) {
        // Posts to mHandler instead of touching views directly: 0 starts the board setup, 1 shows
        // the failure toast.
        if(downLoadStatus){
            mHandler.sendEmptyMessage(0);
        }else{
            mHandler.sendEmptyMessage(1);
        }
	}
}
