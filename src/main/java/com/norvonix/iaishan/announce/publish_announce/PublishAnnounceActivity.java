/*
 * Screen for writing and publishing a new announcement. The overridden setup hooks bind the two
 * input fields, build AnnounceService from the inherited mRetrofit, and install a custom action
 * bar whose back and publish buttons share one click listener. Publishing first stores the
 * validated, trimmed title and content in fields, then sends them with the current user's token.
 * Success closes the screen, and known failure codes map to messages.
 */
package com.norvonix.iaishan.announce.publish_announce;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.announce.AnnounceService;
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

public class PublishAnnounceActivity extends BaseAppCompatActivity {


    /**
     * Written by checkInput and read by requestPublish; they hold current input only after a
     * passing check.
     */
    private String mTitleStr;
    private String mContentStr;
    private EditText mTitle;
    private EditText mContent;
    private AnnounceService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_announce);
    }

    @Override
    protected void initView() {
        mTitle = (EditText) findViewById(R.id.publish_announce_title);
        mContent = (EditText) findViewById(R.id.publish_announce_content);
    }

    @Override
    protected void initData() {
        // mService stays null until this hook runs, and requestPublish depends on it.
        mService = mRetrofit.create(AnnounceService.class);
    }

    @Override
    protected void setView() {

    }

    @Override
    protected void setTitle() {
        // When this is null, neither button gets a listener.
        ActionBar actionBar = setCustomActionBar(R.layout.actionbar_main);
        if (actionBar != null) {
            View view = actionBar.getCustomView();
            ImageButton btn_left = (ImageButton) view.findViewById(R.id.actionBar_btn_image_left);
            TextView title = (TextView) view.findViewById(R.id.actionBar_text_title);
            Button btn_right = (Button) view.findViewById(R.id.actionBar_btn_right);

            btn_left.setImageResource(R.mipmap.icon_left_arrow_white);
            title.setText(R.string.announce_text_title);
            btn_right.setText(R.string.publish);

            btn_left.setOnClickListener(mOnClickListener);
            btn_right.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * Back finishes the screen. Publish sends the request only when checkInput passes.
     */
    private OnTwiceLimitClickListener mOnClickListener = new OnTwiceLimitClickListener() {
        @Override
        public void onClicked(View v) {
            switch (v.getId()) {
                case R.id.actionBar_btn_image_left:
                    finish();
                    break;
                case R.id.actionBar_btn_right:
                    if (checkInput())
                        requestPublish();
                    break;

            }
        }
    };

    /**
     * Title is checked before content, so only the first empty field is reported. Whitespace-only
     * input counts as empty after trim.
     */
    private boolean checkInput() {
        boolean rtn = false;
        mTitleStr = mTitle.getText().toString().trim();
        mContentStr = mContent.getText().toString().trim();

        if (TextUtils.isEmpty(mTitleStr)) {
            T.showShort(this, R.string.announce_toast_title_null);
        } else if (TextUtils.isEmpty(mContentStr)) {
            T.showShort(this, R.string.announce_toast_content_null);
        } else
            rtn = true;

        return rtn;
    }

    private void requestPublish() {
        String tokenId = UserDataManager.getInstance().getUser().getToken();
        // Content is passed before title in this call.
        Call<ResponseBody> call = mService.publishAnnounce(tokenId, mContentStr, mTitleStr);
        // Kept in the inherited mCallList alongside the screen's other calls.
        mCallList.add(call);
        call.enqueue(new RetrofitCallBack<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject json) {
                T.showShort(PublishAnnounceActivity.this, R.string.publish_toast_publish_success);
                finish();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject json, int code) {
                // Only codes 5, 1 and 500 get a message; any other code is ignored and the screen
                // stays open.
                switch (code) {
                    case ResponseCode.CODE_NOT_LOGIN:
                        T.showShort(PublishAnnounceActivity.this, R.string.not_login);
                        break;
                    case ResponseCode.CODE_FAILURE:
                        T.showShort(PublishAnnounceActivity.this, R.string.announce_toast_publish_error);
                        break;
                    case ResponseCode.CODE_SERVER_ERROR:
                        T.showShort(PublishAnnounceActivity.this, R.string.server_error);
                        break;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call) {

            }
        });
    }


}
