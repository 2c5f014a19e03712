/*
 * Builds an iOS-style action sheet as a bottom-aligned Dialog from plain views created in code.
 * builder() must run first, because it creates the dialog and the item container. setCancelable,
 * setCanceledOnTouchOutside, addSheetItem and show all use that dialog or container. Items are
 * stacked in one white block with separators. The Cancel button sits apart below it, and it only
 * dismisses the dialog.
 */
package com.norvonix.iaishan.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 仿 iOS 的底部选项弹框：
 * new DialogIosSheet(context).builder().addSheetItem(...).show()
 * 点击选项后关闭弹框并回调，which 从 1 开始计数。
 */
public class DialogIosSheet {

    private Context mContext;
    private Dialog mDialog;
    private LinearLayout mLayoutContent;
    /**
     * Counts the items added so far. It sets the 1-based number passed to each listener and tells
     * whether a separator is needed.
     */
    private int mItemCount;
    private float mDensity;

    public DialogIosSheet(Context context) {
        mContext = context;
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public DialogIosSheet builder() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        // The padding leaves a margin around the sheet; with the transparent window background it
        // shows the screen behind.
        int padding = dp(8);
        root.setPadding(padding, padding, padding, padding);

        mLayoutContent = new LinearLayout(mContext);
        mLayoutContent.setOrientation(LinearLayout.VERTICAL);
        mLayoutContent.setBackgroundColor(Color.WHITE);
        root.addView(mLayoutContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = createItemView("取消", Color.BLACK);
        cancel.setBackgroundColor(Color.WHITE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling any item listener.
                mDialog.dismiss();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        lp.topMargin = dp(8);
        root.addView(cancel, lp);

        mDialog = new Dialog(mContext);
        // A window feature has to be requested before the content view is set, or the framework
        // throws.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // Applied after setContentView so the sheet spans the full width and only its content's
        // height.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public DialogIosSheet setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }

    public DialogIosSheet setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public DialogIosSheet addSheetItem(String strItem, SheetItemColor color,
                                       final OnSheetItemClickListener listener) {
        // A separator is added before every item except the first, so lines only fall between
        // items.
        if (mItemCount > 0) {
            // 选项之间的分隔线
            View line = new View(mContext);
            line.setBackgroundColor(Color.parseColor("#DDDDDD"));
            mLayoutContent.addView(line, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        mItemCount++;
        // Captured per item so each click reports its own number: the first added item reports 1,
        // the second 2.
        final int which = mItemCount;
        TextView item = createItemView(strItem, Color.parseColor(color.getName()));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so it is already closed when the
                // listener runs.
                mDialog.dismiss();
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        mLayoutContent.addView(item, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        return this;
    }

    public void show() {
        mDialog.show();
    }

    private TextView createItemView(String text, int color) {
        TextView item = new TextView(mContext);
        item.setText(text);
        item.setTextColor(color);
        item.setTextSize(18);
        item.setGravity(Gravity.CENTER);
        return item;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel, e.g. 8 dp at density 1.5 gives 12.5, which truncates to 12.
        return (int) (value * mDensity + 0.5f);
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
