/*
 * A small stand-in for the QuickSideBar library (com.bigkoo.quicksidebar), written from this
 * app's calls: a column of letters drawn top to bottom; touching or sliding over it reports the
 * letter under the finger through OnQuickSideBarTouchListener. It shows nothing until setLetters
 * is called, and reads no XML attributes.
 */
package com.bigkoo.quicksidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;

import java.util.ArrayList;
import java.util.List;

public class QuickSideBarView extends View {

    /**
     * The list starts empty, so the bar draws nothing and ignores touches until setLetters is
     * called. The library instead starts with a built-in letter list.
     */
    private List<String> mLetters = new ArrayList<>();
    private OnQuickSideBarTouchListener mListener;
    private Paint mPaint;
    private float mMaxItemHeight;
    private int mChoose = -1;

    public QuickSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mMaxItemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                getResources().getDisplayMetrics());
    }

    public void setLetters(List<String> letters) {
        mLetters = letters;
        mChoose = -1;
        invalidate();
    }

    public void setOnQuickSideBarTouchListener(OnQuickSideBarTouchListener listener) {
        mListener = listener;
    }

    // 每个字母占的高度，字母少时不超过 mMaxItemHeight，整列在竖直方向居中
    private float itemHeight() {
        return Math.min(mMaxItemHeight, (float) getHeight() / mLetters.size());
    }

    private float top() {
        return (getHeight() - itemHeight() * mLetters.size()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLetters.isEmpty()) return;
        float itemHeight = itemHeight();
        float top = top();
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < mLetters.size(); i++) {
            mPaint.setColor(i == mChoose ? 0xFF2196F3 : 0xFF666666);
            float y = top + itemHeight * i + itemHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(mLetters.get(i), getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLetters.isEmpty()) return false;
        float itemHeight = itemHeight();
        float top = top();
        int index = (int) ((event.getY() - top) / itemHeight);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) mListener.onLetterTouching(true);
                // 按下的位置也选中一个字母，继续按移动处理
            case MotionEvent.ACTION_MOVE:
                if (index != mChoose && index >= 0 && index < mLetters.size()) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onLetterChanged(mLetters.get(index), index, top + itemHeight * index + itemHeight / 2);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                if (mListener != null) mListener.onLetterTouching(false);
                invalidate();
                break;
        }
        return true;
    }
}
