/*
 * Forwards a click to onClicked only when more than 1000 ms have passed since the last forwarded
 * click, and drops the clicks in between.
 */
package com.norvonix.iaishan.common.listener;

import android.view.View;

public abstract class OnTwiceLimitClickListener implements View.OnClickListener{
    long lastTime=0;

    @Override
    public void onClick(View v) {
        long now=System.currentTimeMillis();
        //如果两次点击间隔大于1秒才允许响应
        if (now-lastTime>1000){
            lastTime=now;
            onClicked(v);
        }
    }

    /**
     * 点击事件
     * @param v
     */
    public abstract void onClicked(View v);
}
