/*
 * Image grid for up to nine URLs, placed three per row and loaded with Glide. setAdapter rebuilds
 * one ImageView per shown URL, onMeasure works out the square cell size, and onLayout places the
 * children by index. Tapping a cell opens ImagePagerActivity with the full URL list, the tapped
 * index and the download flag.
 */
package com.norvonix.iaishan.common.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norvonix.iaishan.common.activity.ImagePagerActivity;

import java.util.ArrayList;

/**
 * 九宫格图片：最多九张，每行三张；只有一张时显示得大一些。
 * 点击某张图片打开 ImagePagerActivity 从该张开始浏览。
 */
public class NineGridView extends ViewGroup {

    private static final int MAX_COUNT = 9;
    private static final int COLUMNS = 3;

    private Context mContext;
    private ArrayList<String> mUrls = new ArrayList<>();
    private boolean mNeedDownload;
    private int mGap;
    private int mCellSize;

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mGap = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(ArrayList<String> urls) {
        // The pager receives this whole list, so a list longer than nine can still be browsed past
        // the ninth image.
        mUrls = urls;
        removeAllViews();
        // Only the first nine URLs get a view.
        int count = Math.min(urls.size(), MAX_COUNT);
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int index = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImagePager(index);
                }
            });
            addView(imageView);
            Glide.with(mContext).load(urls.get(i)).centerCrop().into(imageView);
        }
    }

    /**
     * 图片浏览页是否显示保存按钮
     */
    public void setNeedDownload(boolean needDownload) {
        mNeedDownload = needDownload;
    }

    private void openImagePager(int index) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putStringArrayListExtra(ImagePagerActivity.KEY_IMAGE_LIST, mUrls);
        intent.putExtra(ImagePagerActivity.KEY_IMAGE_INDEX, index);
        intent.putExtra(ImagePagerActivity.KEY_NEED_DOWNLOAD, mNeedDownload);
        mContext.startActivity(intent);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        // Cell side = content width minus the two gaps, divided by three. E.g. 320 px wide, no
        // padding and an 8 px gap give (320 - 16) / 3 = 101.
        mCellSize = (width - getPaddingLeft() - getPaddingRight() - mGap * (COLUMNS - 1)) / COLUMNS;
        // Rounds up: 4 images need 2 rows, 9 need 3.
        int rows = (count + COLUMNS - 1) / COLUMNS;
        if (count == 1) {
            // 单张图占两格宽
            mCellSize = mCellSize * 2 + mGap;
        }
        int height = 0;
        if (count > 0) {
            // With no images the height stays 0, so an empty grid takes no space.
            height = rows * mCellSize + (rows - 1) * mGap + getPaddingTop() + getPaddingBottom();
        }
        // Clamped at zero so a too-narrow width cannot produce a negative size.
        int cellSpec = MeasureSpec.makeMeasureSpec(Math.max(mCellSize, 0), MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Column comes from the remainder and row from the quotient, e.g. index 4 is column 1,
            // row 1.
            int left = getPaddingLeft() + (i % COLUMNS) * (mCellSize + mGap);
            int top = getPaddingTop() + (i / COLUMNS) * (mCellSize + mGap);
            getChildAt(i).layout(left, top, left + mCellSize, top + mCellSize);
        }
    }
}
