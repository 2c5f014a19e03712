/*
 * Vertical container for pull-to-refresh and pull-to-load. It holds a header tip, the content view
 * from the subclass, and a footer tip. onInterceptTouchEvent watches drags and takes over the
 * gesture once startPull finds the content cannot scroll further that way. onTouchEvent then sizes
 * the active tip, and release() either fires the listener or collapses it. mRefreshing blocks new
 * pulls until onHeaderRefreshComplete or onFooterRefreshComplete is called.
 */
package com.norvonix.iaishan.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器：头部提示、内容视图、底部提示竖直排列。
 * 内容视图已到顶部（或底部）时继续拖动由本容器接管，拉过阈值松手即回调 OnRefreshListener。
 */
public abstract class PullBaseView<T extends View> extends LinearLayout {

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    protected T mContentView;
    private TextView mHeaderView;
    private TextView mFooterView;
    private OnRefreshListener mOnRefreshListener;
    private boolean mCanPullDown = true;
    private boolean mCanPullUp = true;
    private boolean mRefreshing;
    private int mPullState = PULL_NONE;
    /**
     * Y of the last ACTION_DOWN seen by onInterceptTouchEvent; all pull distances are measured
     * from it.
     */
    private float mDownY;
    private int mThreshold;
    /**
     * Drags shorter than the system touch slop are treated as taps and never start a pull.
     */
    private int mTouchSlop;

    public PullBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderView = createTipView(context);
        // Called from this constructor, before the subclass's own field initializers run, so
        // implementations must not depend on their own fields.
        mContentView = createContentView(context);
        mFooterView = createTipView(context);
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Both tips start at height 0, and the content view's weight of 1 gives it all the
        // remaining height.
        addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * 子类创建被包裹的内容视图
     */
    protected abstract T createContentView(Context context);

    private TextView createTipView(Context context) {
        TextView tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        tip.setTextColor(Color.GRAY);
        return tip;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setCanPullDown(boolean canPullDown) {
        mCanPullDown = canPullDown;
    }

    public void setCanPullUp(boolean canPullUp) {
        mCanPullUp = canPullUp;
    }

    /**
     * Either completion clears the shared mRefreshing flag, which allows new pulls in both
     * directions.
     */
    public void onHeaderRefreshComplete() {
        mRefreshing = false;
        setTipHeight(mHeaderView, 0);
    }

    public void onFooterRefreshComplete() {
        mRefreshing = false;
        setTipHeight(mFooterView, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Each new gesture starts with no pull, so a direction chosen in an earlier
                // gesture does not carry over.
                mPullState = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true intercepts the gesture; the child gets a cancel and this view's
                // onTouchEvent receives the remaining moves.
                return startPull(ev.getY() - mDownY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (mPullState == PULL_NONE) {
                    // Handles gestures the content did not consume, which arrive here without
                    // passing the intercept check.
                    startPull(dy);
                }
                // 拉动距离减半，手感更沉
                if (mPullState == PULL_DOWN) {
                    // Half the drag distance, e.g. a 200 px pull gives a 100 px header.
                    setTipHeight(mHeaderView, (int) (dy / 2));
                    mHeaderView.setText(mHeaderView.getLayoutParams().height >= mThreshold ? "松开刷新" : "下拉刷新");
                } else if (mPullState == PULL_UP) {
                    // Upward drags have negative dy, so the sign is flipped to get a positive
                    // footer height.
                    setTipHeight(mFooterView, (int) (-dy / 2));
                    mFooterView.setText(mFooterView.getLayoutParams().height >= mThreshold ? "松开加载更多" : "上拉加载更多");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
        }
        // Always consumes the event so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * 内容视图在拖动方向上不能再滚动时开始拉动
     */
    private boolean startPull(float dy) {
        if (mRefreshing || Math.abs(dy) < mTouchSlop) {
            return false;
        }
        // canScrollVertically(-1) is false when the content is already at its top, so a downward
        // drag there starts the header pull.
        if (dy > 0 && mCanPullDown && !mContentView.canScrollVertically(-1)) {
            mPullState = PULL_DOWN;
        } else if (dy < 0 && mCanPullUp && !mContentView.canScrollVertically(1)) {
            mPullState = PULL_UP;
        }
        return mPullState != PULL_NONE;
    }

    private void release() {
        if (mPullState == PULL_DOWN) {
            // Without a listener, even a long pull just collapses the header.
            if (mHeaderView.getLayoutParams().height >= mThreshold && mOnRefreshListener != null) {
                mRefreshing = true;
                setTipHeight(mHeaderView, mThreshold);
                mHeaderView.setText("正在刷新...");
                mOnRefreshListener.onHeaderRefresh(this);
            } else {
                setTipHeight(mHeaderView, 0);
            }
        } else if (mPullState == PULL_UP) {
            if (mFooterView.getLayoutParams().height >= mThreshold && mOnRefreshListener != null) {
                mRefreshing = true;
                setTipHeight(mFooterView, mThreshold);
                mFooterView.setText("正在加载...");
                mOnRefreshListener.onFooterRefresh(this);
            } else {
                setTipHeight(mFooterView, 0);
            }
        }
        // Reset on every release, so the next gesture has to pass startPull again.
        mPullState = PULL_NONE;
    }

    private void setTipHeight(TextView tip, int height) {
        LayoutParams lp = (LayoutParams) tip.getLayoutParams();
        // Clamped so dragging back past the starting point never gives a negative height.
        lp.height = Math.max(height, 0);
        tip.setLayoutParams(lp);
    }

    public interface OnRefreshListener {
        // 下拉刷新
        void onHeaderRefresh(PullBaseView view);

        // 上拉加载
        void onFooterRefresh(PullBaseView view);
    }
}
