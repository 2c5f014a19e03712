/*
 * ListView with pull-to-refresh in a zero-height header row and load-more in a footer row.
 * onTouchEvent records where a downward drag starts at the top of the list, grows the header as
 * the finger moves, and on release either starts a refresh or collapses it. The scroll listener
 * asks for more data once scrolling stops with the last data row visible. The caller must end each
 * operation with onRefreshComplete or onLoadMoreComplete. mRefreshing and mLoading keep a second
 * request from starting while one is in progress.
 */
package com.norvonix.iaishan.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部加载更多的 ListView。
 * 下拉提示是始终存在的头部行（高度为 0 时看不见），所以点击位置要减 1。
 */
public class NoScrollPullRefreshListView extends ListView {

    private TextView mHeaderText;
    private TextView mFooterText;
    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mCanLoadMore = true;
    /**
     * -1 means no pull is being tracked; any value of zero or more is the Y at which the pull
     * started.
     */
    private float mStartY = -1;
    /**
     * 60 dp, the drag height needed to trigger a refresh; it is also the footer's height while
     * loading.
     */
    private int mThreshold;

    public NoScrollPullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);

        mHeaderText = createTipText(context);
        LinearLayout header = new LinearLayout(context);
        header.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Non-selectable, but it still occupies adapter position 0, which is why data positions
        // are one more than the data index.
        addHeaderView(header, null, false);

        mFooterText = createTipText(context);
        mFooterText.setText("正在加载...");
        mFooterText.setVisibility(View.GONE);
        LinearLayout footer = new LinearLayout(context);
        footer.addView(mFooterText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mThreshold));
        addFooterView(footer, null, false);

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 停止滚动时最后一行数据可见，则加载更多
                if (scrollState == SCROLL_STATE_IDLE && mCanLoadMore && !mLoading && !mRefreshing
                        && mOnLoadMoreListener != null
                        && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                        && getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount()) {
                    // Stays set until onLoadMoreComplete, so further idle scrolls do not request
                    // again meanwhile.
                    mLoading = true;
                    mFooterText.setVisibility(View.VISIBLE);
                    mOnLoadMoreListener.onLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private TextView createTipText(Context context) {
        TextView tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        tip.setTextColor(Color.GRAY);
        return tip;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    /**
     * @param hasMore 是否还可以继续加载更多
     */
    public void onLoadMoreComplete(boolean hasMore) {
        mLoading = false;
        // Passing false stops all further load-more requests until this is called again with true.
        mCanLoadMore = hasMore;
        mFooterText.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // ACTION_DOWN is not handled, so the start is the first move seen while the list
                // is at the top and idle.
                if (mStartY < 0) {
                    if (!mRefreshing && mOnRefreshListener != null && isAtTop()) {
                        mStartY = ev.getY();
                    }
                } else {
                    // 拉动距离减半，往回推到起点以上则结束这次下拉
                    int distance = (int) ((ev.getY() - mStartY) / 2);
                    setHeaderHeight(distance);
                    if (distance <= 0) {
                        // Once the finger goes back above the start, tracking stops; a later move
                        // at the top starts a new pull.
                        mStartY = -1;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mStartY >= 0) {
                    releaseHeader();
                }
                mStartY = -1;
                break;
        }
        // The list still gets every event, so it keeps scrolling normally while the header grows.
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        // True when the first row is the header and the first child starts no higher than the top
        // padding, or when there are no children.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    private void releaseHeader() {
        // Refreshes only if the header was dragged at least the threshold; it is then held at the
        // threshold height until onRefreshComplete.
        if (mHeaderText.getLayoutParams().height >= mThreshold) {
            mRefreshing = true;
            setHeaderHeight(mThreshold);
            mHeaderText.setText("正在刷新...");
            mOnRefreshListener.onRefresh();
        } else {
            setHeaderHeight(0);
        }
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
        lp.height = Math.max(height, 0);
        mHeaderText.setLayoutParams(lp);
        // The label is chosen from the requested height before clamping, so any negative request
        // shows the "pull" text.
        mHeaderText.setText(height >= mThreshold ? "松开刷新" : "下拉刷新");
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
