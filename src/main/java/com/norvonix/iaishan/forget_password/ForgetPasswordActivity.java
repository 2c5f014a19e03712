/*
 * Drives password reset in two steps. A phone number is sent to api/message to get a verification
 * code, and the tokenId from a successful reply is kept. The code and two matching new passwords
 * are then posted with that token to api/forget. Each request goes through ForgetPasswordService
 * and is added to the inherited mCallList. The reply's JSON code field chooses a toast, and a
 * successful reset closes the screen. A 60-second CountDownTimer keeps the get-code button
 * disabled after each request and shows the seconds left.
 */
package com.norvonix.iaishan.forget_password;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.base.BaseAppCompatActivity;
import com.norvonix.iaishan.common.constants.ResponseCode;
import com.norvonix.iaishan.common.listener.OnTwiceLimitClickListener;
import com.norvonix.iaishan.common.util.RetrofitUtil;
import com.norvonix.iaishan.common.util.T;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 该类为忘记密码
 */
public class ForgetPasswordActivity extends BaseAppCompatActivity {

    //界面元素
    private EditText mEditPhone;//手机号
    private EditText mEditCode;//验证码
    private EditText mEditPwd1;//新密码1
    private EditText mEditPwd2;//新密码2
    private Button mBtnCode;//获取验证码
    private Button mBtnConfirm;//确认

    private ForgetPasswordService mService;
    /**
     * Set only by getCodeSuccess, from the tokenId of a successful code reply. requestConfirm
     * sends it as it is, so it stays null until a code request has succeeded.
     */
    private String mToken;//token

    //倒计时
    private CountDownTimer mTimer;

    //请求参数
    private String mCode;
    private String mPwd1;
    private String mPwd2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
    }

    @Override
    protected void initView() {
        mEditPhone = (EditText) findViewById(R.id.forgetpwd_edit_phone);
        mEditCode = (EditText) findViewById(R.id.forgetpwd_edit_code);
        mEditPwd1 = (EditText) findViewById(R.id.forgetpwd_edit_pwd_new);
        mEditPwd2 = (EditText) findViewById(R.id.forgetpwd_edit_pwd_confirm);
        mBtnCode = (Button) findViewById(R.id.forgetpwd_btn_getCode);
        mBtnConfirm = (Button) findViewById(R.id.forgetpwd_btn_confirm);
    }

    @Override
    protected void initData() {
        mService = RetrofitUtil.getRetrofit().create(ForgetPasswordService.class);
        // Runs 60000 ms in total with a 1000 ms tick. The button is re-enabled and its label
        // restored only when the full minute has run out, whatever the request's outcome.
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                // Integer division truncates the remaining time, so 59400 ms left shows as 59秒.
                mBtnCode.setText(l / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                mBtnCode.setEnabled(true);
                mBtnCode.setText(R.string.forgetPwd_text_getCode);
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further timer callbacks, so onFinish will not touch the button after
        // the activity is destroyed.
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void setView() {
        mBtnConfirm.setOnClickListener(mOnclickListener);
        mBtnCode.setOnClickListener(mOnclickListener);
    }

    @Override
    protected void setTitle() {

    }

    //点击事件监听
    private OnTwiceLimitClickListener mOnclickListener = new OnTwiceLimitClickListener() {
        @Override
        public void onClicked(View v) {
            switch (v.getId()) {
                case R.id.forgetpwd_btn_getCode://获取验证码
                    onGetCodeClick();
                    break;

                case R.id.forgetpwd_btn_confirm://确认
                    onConfirmClick();
                    break;
            }
        }
    };

    /*********  获取验证码 */
    /**
     * 点击获取验证码
     */
    private void onGetCodeClick() {
        // Whitespace-only input trims to empty and only shows the phone hint. Otherwise the
        // countdown starts and the button is disabled before the request goes out, so it cannot be
        // tapped again for a minute.
        String account = mEditPhone.getText().toString().trim();
        if(TextUtils.isEmpty(account)) {
            T.showShort(this, R.string.forgetPwd_hint_phone);
        }else {
            mTimer.start();
            mBtnCode.setEnabled(false);
            requestCode(account);
        }
    }

    /**
     * 请求获取验证码
     */
    private void requestCode(final String account) {
        Call<ResponseBody> call = mService.sendMessage(account);
        mCallList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject json = RetrofitUtil.getResponseJson(response);
                // A reply with no code field defaults to -1. Any code other than the three handled
                // below gives the user no feedback.
                int code = Integer.parseInt(json.optString("code", "-1"));

                switch (code) {
                    case ResponseCode.CODE_SUCCESS://成功
                        T.showShort(ForgetPasswordActivity.this, getString(R.string.forgetPwd_toast_getCodeSuccess) +
                                "(" + account + ")");
                        // Stores the token that the later confirm request depends on.
                        getCodeSuccess(json);
                        break;

                    case ResponseCode.CODE_FAILURE://失败
                        T.showShort(ForgetPasswordActivity.this, R.string.forgetPwd_toast_getCodeError);
                        break;

                    case ResponseCode.CODE_NO_PERMISSION:
                        T.showShort(ForgetPasswordActivity.this, R.string.toast_no_permission);
                        break;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();

                // A network failure only shows a toast; the countdown keeps running and the button
                // stays disabled until it ends.
                T.showShort(ForgetPasswordActivity.this, R.string.connect_error);
            }
        });
    }

    private void getCodeSuccess(JSONObject json) {
        JSONObject target = json.optJSONObject("target");
        mToken = target.optString("tokenId");
    }


    /*********  确认 */
    /**
     * 点击确认
     */
    private void onConfirmClick() {
        if(checkInput()) {
            requestConfirm();
        }
    }

    /**
     * 验证输入
     */
    private boolean checkInput() {
        // The values are kept in fields because requestConfirm reads them after this check passes.
        // The checks stop at the first failure, in the order code, new password, confirmation,
        // match.
        mCode = mEditCode.getText().toString().trim();
        mPwd1 = mEditPwd1.getText().toString().trim();
        mPwd2 = mEditPwd2.getText().toString().trim();

        if(TextUtils.isEmpty(mCode)) {
            T.showShort(this, R.string.forgetPwd_hint_code);
            return false;
        }

        if(TextUtils.isEmpty(mPwd1)) {
            T.showShort(this, R.string.forgetPwd_hint_pwd_new);
            return false;
        }

        if(TextUtils.isEmpty(mPwd2)) {
            T.showShort(this, R.string.forgetPwd_hint_pwd_confirm);
            return false;
        }

        //判断密码是否一致
        if(!mPwd1.equals(mPwd2)) {
            // The trimmed strings are compared, so " 1234" and "1234" count as equal.
            T.showShort(this, R.string.forgetPwd_toast_check_pwd_error);
            return false;
        }

        return true;
    }

    private void requestConfirm() {
        // Both password fields are sent exactly as trimmed by checkInput, with the token from the
        // earlier code request.
        Call<ResponseBody> call = mService.forgetPassword(mToken, mCode, mPwd1, mPwd2);
        mCallList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject json = RetrofitUtil.getResponseJson(response);
                int code = Integer.parseInt(json.optString("code", "-1"));

                switch (code) {
                    case ResponseCode.CODE_SUCCESS://成功
                        T.showShort(ForgetPasswordActivity.this, R.string.forgetPwd_toast_edit_pwd_success);
                        // confirmSuccess only finishes the activity, which returns to the screen
                        // that opened it.
                        confirmSuccess();
                        break;

                    case ResponseCode.CODE_FAILURE://失败
                        // A failure here reuses the get-code error message.
                        T.showShort(ForgetPasswordActivity.this, R.string.forgetPwd_toast_getCodeError);
                        break;

                    case ResponseCode.CODE_NO_PERMISSION:
                        T.showShort(ForgetPasswordActivity.this, R.string.toast_no_permission);
                        break;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();

                T.showShort(ForgetPasswordActivity.this, R.string.connect_error);
            }
        });
    }

    private void confirmSuccess() {
        finish();
    }
}
