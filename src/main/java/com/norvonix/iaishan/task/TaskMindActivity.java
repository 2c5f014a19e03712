/*
 * Lets the user write and submit an experience note for one task and enforces a minimum length
 * before uploading. start packs the task id and minimum into the Intent, and initData reads them
 * back. The right action-bar button runs publish, which checks the trimmed text and then posts it
 * through TaskService. A non-cancelable progress dialog covers the upload; success shows a toast
 * and closes the screen, while known error codes only show a toast.
 */
package com.norvonix.iaishan.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.base.BaseAppCompatActivity;
import com.norvonix.iaishan.common.constants.ResponseCode;
import com.norvonix.iaishan.common.listener.OnTwiceLimitClickListener;
import com.norvonix.iaishan.common.listener.RetrofitCallBack;
import com.norvonix.iaishan.common.manager.UserDataManager;
import com.norvonix.iaishan.common.util.T;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 任务心得输入界面
 */
public class TaskMindActivity extends BaseAppCompatActivity {

    private EditText mEditContent;
    /**
     * Holds the trimmed text last checked by checkInput; requestUpload sends this value, not the
     * live field contents.
     */
    private String mContent;
    private int mNumber;//限制最少字数
    private TaskService mService;
    private ProgressDialog mProgress;
    private long mTaskId;

    /**
     * initData reads both extras back under the same keys, id and number.
     */
    public static void start(Context context, long id, int number) {
        Intent starter = new Intent(context, TaskMindActivity.class);
        starter.putExtra("id", id);
        starter.putExtra("number", number);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_mind);
    }

    @Override
    protected void initView() {
        mEditContent = (EditText) findViewById(R.id.mind_content);
        mProgress = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while an upload runs; onFinal closes it.
        mProgress.setCancelable(false);
        mProgress.setMessage(getString(R.string.publish_text_uploading));
    }

    @Override
    protected void initData() {
        // requestUpload uses this service, so it has to exist before publish can run.
        mService = mRetrofit.create(TaskService.class);
        Intent intent = getIntent();
        if(intent != null){
            mTaskId = intent.getLongExtra("id", 0);
            // Without a number extra the minimum falls back to 50 characters, and a missing id
            // gives 0.
            mNumber = intent.getIntExtra("number", 50);
        }
    }

    @Override
    protected void setView() {

    }

    @Override
    protected void setTitle() {
        ActionBar actionBar = setCustomActionBar(R.layout.actionbar_main);
        if (actionBar != null) {
            View view = actionBar.getCustomView();
            ImageButton btn_left = (ImageButton) view.findViewById(R.id.actionBar_btn_image_left);
            Button btn_right = (Button) view.findViewById(R.id.actionBar_btn_right);
            TextView title = (TextView) view.findViewById(R.id.actionBar_text_title);
            btn_left.setImageResource(R.mipmap.icon_left_arrow_white);
            btn_left.setOnClickListener(mOnClickListener);
            title.setText(R.string.mind_text_title);
            btn_right.setText(R.string.main_text_btn_publish);
            btn_right.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * One listener serves both action-bar buttons and tells them apart by view id.
     */
    private OnTwiceLimitClickListener mOnClickListener = new OnTwiceLimitClickListener() {
        @Override
        public void onClicked(View v) {
            switch (v.getId()) {
                case R.id.actionBar_btn_image_left:
                    finish();
                    break;
                case R.id.actionBar_btn_right:
                    publish();
                    break;
            }
        }
    };

    /**
     * 发表心得
     */
    private void publish() {
        // The dialog is shown only after the text passes the check, so a rejected attempt only
        // shows a toast.
        if (checkInput()) {
            mProgress.show();
            requestUpload();
        }
    }

    /**
     * 检查输入是否合法.
     */

    private boolean checkInput() {
        // Length is measured after trimming, so leading and trailing spaces do not count toward
        // the minimum.
        mContent = mEditContent.getText().toString().trim();

        boolean result = true;
        // With a minimum of 50, a 30-character text fails and the toast ends with 50; exactly 50
        // characters passes.
        if(mContent.length() < mNumber){
            T.showShort(this, getString(R.string.mind_toast_number_not_enough) + mNumber);
            result = false;
        }

        return result;
    }

    /**
     * 上传任务心得
     */

    private void requestUpload() {
        String token = UserDataManager.getInstance().getUser().getToken();
        final Call<ResponseBody> call = mService.uploadMind(token, mTaskId, mContent);
        mCallList.add(call);
        call.enqueue(new RetrofitCallBack<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject json) {
                T.showShort(TaskMindActivity.this, R.string.publish_toast_publish_success);
                // The screen closes on success. On failure it stays open, so the text can be
                // edited and sent again.
                finish();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject json, int errCode) {
                // Only codes 1, 5 and 500 show a message; any other code passes without one.
                switch (errCode) {
                    case ResponseCode.CODE_FAILURE:
                        T.showShort(TaskMindActivity.this, R.string.mind_toast_publish_error);
                        break;

                    case ResponseCode.CODE_NOT_LOGIN:
                        T.showShort(TaskMindActivity.this, R.string.not_login);
                        break;

                    case ResponseCode.CODE_SERVER_ERROR:
                        T.showShort(TaskMindActivity.this, R.string.server_error);
                        break;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call) {
            }

            @Override
            public void onFinal() {
                super.onFinal();
                // Closes the dialog that publish opened.
                mProgress.dismiss();
            }
        });
    }

}
