/*
 * Signs a user in, then loads their module list before opening the main screen. If a token is
 * saved in the ACCOUNT preferences, login is tried automatically. Otherwise it runs after the user
 * enters an account and a 6–20 digit password, which is sent as an MD5 digest. A successful reply
 * is parsed into UserDataManager and its token saved back to preferences. getModle then fetches
 * modules with that token and, if there are any, stores them and starts MainActivity. A
 * non-cancelable progress dialog stays up across both requests, and pressing back on it cancels
 * the queued calls.
 */
package com.norvonix.iaishan.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.base.BaseAppCompatActivity;
import com.norvonix.iaishan.common.constants.ResponseCode;
import com.norvonix.iaishan.common.listener.OnTwiceLimitClickListener;
import com.norvonix.iaishan.common.listener.RetrofitCallBack;
import com.norvonix.iaishan.common.manager.UserDataManager;
import com.norvonix.iaishan.common.util.RetrofitUtil;
import com.norvonix.iaishan.common.util.T;
import com.norvonix.iaishan.common.util.Util;
import com.norvonix.iaishan.component.ComponentManager;
import com.norvonix.iaishan.component.ComponentParent;
import com.norvonix.iaishan.forget_password.ForgetPasswordActivity;
import com.norvonix.iaishan.main.MainActivity;

import java.util.ArrayList;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseAppCompatActivity {
    private EditText mEditAccount;//用户账号
    private EditText mEditPassword;//用户密码
    private TextView mBtnForgetPsw;//忘记密码
    private Button mBtnLogin;//登录
    private CheckBox mShowPwdCheckBox;//密码显示
    private ProgressDialog mProgress;

    /**
     * Filled by login() from the inputs. On the auto-login path both stay unset until loginSuccess
     * restores the account from preferences; the password stays null.
     */
    private String mAccount;//输入的账号
    private String mPassword;//输入的用户密码

    private LoginService mService;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        mEditAccount = (EditText) findViewById(R.id.login_edit_account);
        mEditPassword = (EditText) findViewById(R.id.login_edit_password);
        mBtnForgetPsw = (TextView) findViewById(R.id.login_text_forgetPassword);
        mBtnLogin = (Button) findViewById(R.id.login_btn_login);
        mShowPwdCheckBox = (CheckBox) findViewById(R.id.login_check_eye);
        mProgress = new ProgressDialog(this);
    }

    @Override
    protected void initData() {
        // Two instances of the same interface are built from the inherited mRetrofit. mService
        // handles login, and modulesService handles getModle.
        mService = mRetrofit.create(LoginService.class);
        modulesService = mRetrofit.create(LoginService.class);
    }

    @Override
    protected void setView() {
        mBtnForgetPsw.setOnClickListener(mOnClickListener);
        mBtnLogin.setOnClickListener(mOnClickListener);
        mShowPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // A checked box shows the password as plain text; an unchecked box masks it again.
                if (checked) {
                    //密码可见
                    mEditPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //密码不可见
                    mEditPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        mProgress.setMessage(getResources().getString(R.string.login_text_progressDialog));
        // Because the dialog is not cancelable, only the key listener below can close it with
        // back.
        mProgress.setCancelable(false);
        mProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back cancels every call in mCallList that has already been executed, then
                    // clears the list and closes the dialog. Returning true consumes the key;
                    // other keys are passed on.
                    for (Call call : mCallList) {
                        if (call.isExecuted()) {
                            call.cancel();
                        }
                    }
                    mCallList.clear();
                    mProgress.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Auto-login is started from this setTitle hook.
     */
    @Override
    protected void setTitle() {
        //自动登录
        autoLogin();
    }

    /*******  自动登录Start */
    /**
     * 自动登录
     */
    private void autoLogin() {
        // An empty or missing token means no auto-login, and the screen waits for input.
        String token = getToken();
        if (!TextUtils.isEmpty(token)) {
            loginRequest();
        }
    }

    /**
     * 从本地获取TOKEN
     */
    private String getToken() {
        // A missing token reads as the empty string, which the callers treat as "no token".
        SharedPreferences sharedPreferences = getSharedPreferences("ACCOUNT", MODE_PRIVATE);
        return sharedPreferences.getString("token", "");
    }

    /*******  自动登录End */

    /*******  登录操作Start */
    private OnTwiceLimitClickListener mOnClickListener = new OnTwiceLimitClickListener() {
        @Override
        public void onClicked(View v) {
            switch (v.getId()) {
                case R.id.login_btn_login://登录
                    login();
                    break;

                case R.id.login_text_forgetPassword://忘记密码
                    forgetPassword();
                    break;
            }
        }
    };

    /**
     * 保存TOKEN
     */
    private void saveToken(@NonNull String token) {
        SharedPreferences sharedPreferences = getSharedPreferences("ACCOUNT", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // commit writes synchronously. The account is written only when it is known, so saving an
        // empty token after expiry keeps the stored account.
        editor.putString("token", token);

        if (!TextUtils.isEmpty(mAccount))
            editor.putString("account", mAccount);
        editor.commit();

    }

    /**
     * 输入合法性验证
     */
    private boolean checkInput() {

        // Accepts a non-empty account and a password of exactly 6 to 20 digits and nothing else.
        // For example, 123456 passes, while 12345 and 12345a each fail with the length toast.
        if (TextUtils.isEmpty(mAccount)) {
            Toast.makeText(LoginActivity.this, R.string.login_toast_accountIsNull, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(mPassword)) {
            Toast.makeText(LoginActivity.this, R.string.login_toast_passwordIsNull, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!Pattern.matches("^\\d{6,20}$", mPassword)) {
            Toast.makeText(LoginActivity.this, R.string.login_toast_errorPassWordLength, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 登录操作
     */
    private void login() {
        // Trimming means leading or trailing spaces never reach the checks or the request.
        mAccount = mEditAccount.getText().toString().trim();
        mPassword = mEditPassword.getText().toString().trim();
        if (checkInput()) {
            loginRequest();
        }
    }

    /**
     * 登录请求
     * 默认使用token校验，如果无token则使用原有账号密码方式
     */
    private void loginRequest() {
        // A saved token takes priority: only tokenId is posted, even on a manual login, and the
        // typed credentials are ignored. With no token, the account and the MD5 of the password
        // are posted.
        String token = getToken();
        Call<ResponseBody> call;
        if (TextUtils.isEmpty(token)) {
            call = mService.loginPost(mAccount, Util.getMD5Str(mPassword));
        } else {
            call = mService.loginPost(token);
        }
        mCallList.add(call);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject json = RetrofitUtil.getResponseJson(response);
                // A missing code field becomes -1 and falls into the default branch.
                int code = Integer.parseInt(json.optString("code", "-1"));

                switch (code) {
                    case ResponseCode.CODE_SUCCESS://登录成功
                        // The order matters, because getModle reads the token that loginSuccess
                        // stores. The progress dialog stays up here and is dismissed in getModle's
                        // callbacks.
                        loginSuccess(json);
                        getModle();
                        break;

                    case ResponseCode.CODE_ACCOUNT_LOCKED://账号冻结
                        T.showShort(LoginActivity.this, R.string.login_toast_account_locked);
                        mProgress.dismiss();
                        break;

                    case ResponseCode.CODE_EXPIRED_TOKEN://TOKEN过期
                        // Clearing the saved token makes the next attempt fall back to account and
                        // password.
                        saveToken("");
                        T.showShort(LoginActivity.this, R.string.login_toast_expired_token);
                        mProgress.dismiss();
                        break;

                    case ResponseCode.CODE_WRONG_PWD_ACCOUNT://密码或账号错误
                        T.showShort(LoginActivity.this, R.string.login_toast_account_password_error);
                        mProgress.dismiss();
                        break;
                    default://连接错误
                        T.showShort(LoginActivity.this, R.string.connect_error);
                        mProgress.dismiss();
                        break;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mProgress.dismiss();
                T.showShort(LoginActivity.this, R.string.connect_error);
                t.printStackTrace();
            }
        });

        // The dialog is shown right after the call is queued. Each failure branch dismisses it.
        mProgress.show();
    }

    /**
     * 登录成功
     */
    private void loginSuccess(@NonNull JSONObject json) {
        //从应用中获取账号
        if (TextUtils.isEmpty(mAccount)) {
            // On auto-login mAccount is empty, so the last saved account is used.
            SharedPreferences sharedPreferences = getSharedPreferences("ACCOUNT", MODE_PRIVATE);
            mAccount = sharedPreferences.getString("account", "");
        }

        // On the auto-login path mPassword is still null when it is passed here.
        UserDataManager.getInstance().parseUser(json, mAccount, mPassword);
        // The newly parsed user's token replaces the saved one, so the next launch auto-logs in
        // with it.
        saveToken(UserDataManager.getInstance().getUser().getToken());

    }

    /**
     * 忘记密码
     */
    private void forgetPassword() {
        Intent intent = new Intent(this, ForgetPasswordActivity.class);

        startActivity(intent);
    }


    private LoginService modulesService;

    public void getModle() {
        // This token comes from the user that loginSuccess just parsed.
        String token = UserDataManager.getInstance().getUser().getToken();
        Call<ResponseBody> call = modulesService.getmodules(token);
        mCallList.add(call);
        call.enqueue(new RetrofitCallBack<ResponseBody>() {

            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject json) {
                mProgress.dismiss();
                // The target field is read as a string and handed to ComponentManager to turn into
                // component parents.
                String target = json.optString("target");

                ComponentManager manager = new ComponentManager(LoginActivity.this);
                ArrayList<ComponentParent> parents = manager.sycToServer(target);
                // If no modules come back, the user stays on the login screen with the dialog
                // already closed.
                if (parents.size() == 0) {
                    T.showShort(LoginActivity.this, "没有模块可以显示");
                } else {
                    UserDataManager.getInstance().setComponentParents(parents);
                    // Finishing means back from MainActivity does not return to the login screen.
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject json, int code) {
                // Both failure callbacks only close the dialog and show no message here.
                mProgress.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call) {
                mProgress.dismiss();
            }
        });
    }
}
