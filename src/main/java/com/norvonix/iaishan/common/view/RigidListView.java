/*
 * Lays out every row of a ListAdapter as children of a vertical LinearLayout, so nothing scrolls
 * or is recycled. A DataSetObserver rebuilds all rows whenever the adapter reports a change, and
 * each row's click goes to a listener that can be set at any time.
 */
package com.norvonix.iaishan.common.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 不滚动的列表：把 adapter 的所有行竖直排开，数据变化时重建
 */
public class RigidListView extends LinearLayout {

    private ListAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Both callbacks rebuild everything, because no row views are kept or reused between fills.
     */
    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public RigidListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the old adapter first stops its later changes from rebuilding this
        // view after it has been replaced.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        fillViews();
    }

    /**
     * 行间分隔线的 drawable 资源，0 为不要分隔线
     */
    public void setDivider(int resId) {
        // Resource id 0 clears the drawable. SHOW_DIVIDER_MIDDLE draws dividers only between rows,
        // so a single row shows none.
        setDividerDrawable(resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId));
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void fillViews() {
        removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            // Passing null as convertView makes the adapter create a fresh view for every row,
            // since all children were just removed.
            final View child = mAdapter.getView(i, null, this);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after the rows were built
                    // still receives the clicks.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(child, mAdapter, position);
                    }
                }
            });
            addView(child);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ListAdapter adapter, int position);
    }
}
