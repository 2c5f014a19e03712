/*
 * Shows a task's detail page through WebViewActivity and adds an action-bar button that opens
 * TaskMindActivity for that task. The task travels as a Serializable extra under item and is read
 * back in initData. When the button is tapped, it supplies the task id and the word minimum.
 */
package com.norvonix.iaishan.task;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.activity.WebViewActivity;
import com.norvonix.iaishan.common.listener.OnTwiceLimitClickListener;

/**
 * 我的任务细节界面
 * 继承自WebViewActivity
 */
public class TaskWebActivity extends WebViewActivity {

    private TaskEntity mEntity;

    public static void startWebViewActivity(@NonNull Context context, @NonNull String url, @NonNull TaskEntity entity) {
        Intent intent = new Intent(context, TaskWebActivity.class);
        // The address goes under the inherited urlKey, and the entity goes under item, which
        // initData reads back.
        intent.putExtra(urlKey, url);
        intent.putExtra("item", entity);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        mEntity = (TaskEntity) getIntent().getSerializableExtra("item");
    }

    @Override
    protected void setTitle() {
        // The parent sets up the action bar first; this method then reuses its custom view and
        // changes only the right button.
        super.setTitle();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View customView = actionBar.getCustomView();
            // If the parent set no custom view, no button appears and the experience form cannot
            // be opened from this page.
            if (customView != null) {

                Button btn_right = (Button) customView.findViewById(R.id.actionBar_btn_right);
                btn_right.setVisibility(View.VISIBLE);
                btn_right.setText(R.string.taskWeb_text_mind);
                btn_right.setOnClickListener(new OnTwiceLimitClickListener() {
                    @Override
                    public void onClicked(View v) {
                        TaskMindActivity.start(TaskWebActivity.this, mEntity.taskId, mEntity.number);
                    }
                });
            }
        }
    }
}
