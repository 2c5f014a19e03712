/*
 * GridView that asks for the height of all its rows instead of a scrolling window, so it can sit
 * inside another scrolling list and show every item.
 */
package com.norvonix.iaishan.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 按全部内容高度测量的 GridView，可放在滚动的列表中
 */
public class CommonGridView extends GridView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public CommonGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 布局未指定列数时每行四个
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "numColumns") == null) {
            setNumColumns(4);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a measure spec hold the mode, so the largest size is shifted down to
        // fit. AT_MOST with that size lets the grid report its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
