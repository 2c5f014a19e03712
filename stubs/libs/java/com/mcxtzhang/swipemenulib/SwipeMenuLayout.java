/*
 * A small stand-in for the SwipeMenuLayout library (com.mcxtzhang.swipemenulib), written from
 * this app's calls. The first child is the row and fills the width; the other children are the
 * menu, laid out to the right of the row and out of sight. A horizontal swipe to the left scrolls
 * the menu in, a swipe to the right scrolls it out; menus open and close at once, without
 * animation. While one menu is open, touching another row closes it (with setIos(true) that touch
 * is also swallowed), and touching its own row closes it and swallows the tap. Margins of the
 * children are not read.
 */
package com.mcxtzhang.swipemenulib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeMenuLayout extends ViewGroup {

    // 当前打开菜单的那一行，同一时间只有一行打开
    private static SwipeMenuLayout sOpened;

    private boolean mSwipeEnable = true;
    private boolean mIos = true;
    private int mMenuWidth;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;
    private boolean mBlock;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean swipeEnable) {
        mSwipeEnable = swipeEnable;
    }

    public void setIos(boolean ios) {
        mIos = ios;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        View content = getChildAt(0);
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        // 菜单和内容一样高，宽度按自己的布局参数
        mMenuWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.measure(getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            mMenuWidth += child.getMeasuredWidth();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        if (getScrollX() > mMenuWidth) close();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                mBlock = false;
                if (sOpened != null && sOpened != this) {
                    sOpened.close();
                    mBlock = mIos;
                } else if (sOpened == this && ev.getX() < getWidth() - getScrollX()) {
                    // 菜单打开时点在内容上：只收起菜单，不算点击
                    close();
                    mBlock = true;
                }
                return mBlock;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mBlock) return true;
                if (!mDragging) startDrag(ev);
                if (mDragging) {
                    int x = (int) (getScrollX() + mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(mMenuWidth, x)), 0);
                    mLastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // 拉出超过一半就打开，否则收回
                    if (getScrollX() > mMenuWidth / 2) {
                        open();
                    } else {
                        close();
                    }
                }
                mDragging = false;
                mBlock = false;
                return true;
        }
        return true;
    }

    private boolean startDrag(MotionEvent ev) {
        if (mBlock) return true;
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (mSwipeEnable && mMenuWidth > 0 && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            mLastX = ev.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    private void open() {
        scrollTo(mMenuWidth, 0);
        sOpened = this;
    }

    private void close() {
        scrollTo(0, 0);
        if (sOpened == this) sOpened = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (sOpened == this) close();
        super.onDetachedFromWindow();
    }
}
