/*
 * A small stand-in for the QuickSideBar library (com.bigkoo.quicksidebar), written from this
 * app's calls: the listener MailListActivity implements.
 */
package com.bigkoo.quicksidebar.listener;

public interface OnQuickSideBarTouchListener {

    /**
     * 手指移到另一个字母上时回调：字母、它在字母列表中的位置、字母中心的 y 坐标。
     */
    void onLetterChanged(String letter, int position, float y);

    /**
     * 手指按下时为 true，抬起或取消时为 false。
     */
    void onLetterTouching(boolean touching);
}
