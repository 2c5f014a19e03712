/*
 * Password change screen. The user enters the old password, a new one and a repeat, and the right
 * action bar button calls submit. submit requires all three trimmed fields to be non-empty. It
 * hashes each with Util.getMD5Str and posts them with the current user's token to
 * SettingService.changmima. The call is tracked in mCallList. Success closes the screen, and
 * either failure cancels and clears every tracked call.
 */
package com.norvonix.iaishan.set;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.base.BaseAppCompatActivity;
import com.norvonix.iaishan.common.listener.RetrofitCallBack;
import com.norvonix.iaishan.common.manager.UserDataManager;
import com.norvonix.iaishan.common.util.Util;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityModifyPwdActivity extends BaseAppCompatActivity {

    /**
     * Bound in initView; submit reads all three, so initView must have run before the button is
     * tapped.
     */
    private EditText text_edit_old;
    private EditText text_edit_new;
    private EditText text_edit_renew;
    /**
     * Created anew on each submit from the shared mRetrofit.
     */
    private SettingService mService;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
    }

    @Override protected void initView() {
        text_edit_old = (EditText) findViewById(R.id.text_edit_old);
        text_edit_new = (EditText) findViewById(R.id.text_edit_new);
        text_edit_renew = (EditText) findViewById(R.id.text_edit_renew);
    }

    @Override protected void initData() {

    }

    @Override protected void setView() {

    }

    @Override protected void setTitle() {
        ActionBar actionBar = setCustomActionBar(R.layout.actionbar_main);
        if (actionBar != null) {
            View actionView = actionBar.getCustomView();
            ImageButton btn_left = (ImageButton) actionView.findViewById(R.id.actionBar_btn_image_left);
            Button btn_right = (Button) actionView.findViewById(R.id.actionBar_btn_right);
            TextView title = (TextView) actionView.findViewById(R.id.actionBar_text_title);
            actionView.findViewById(R.id.actionbar_layout);
            btn_left.setImageResource(R.mipmap.icon_left_arrow_white);
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    ActivityModifyPwdActivity.this.finish();
                }
            });
            title.setText("密码修改");
            btn_right.setText("确定");
            btn_right.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    submit();
                }
            });
        }
    }

    private void submit() {
        // Text is trimmed first, so a field that holds only spaces counts as empty and no request
        // is sent.
        if (TextUtils.isEmpty(text_edit_old.getText().toString().trim()) ||
                TextUtils.isEmpty(text_edit_new.getText().toString().trim()) ||
                TextUtils.isEmpty(text_edit_renew.getText().toString().trim())) {

            Toast.makeText(this, "请填写密码完整", Toast.LENGTH_SHORT).show();
            return;
        }
        // The new password and its repeat go out as pwd1 and pwd2; they are not compared on the
        // client.
        mService = mRetrofit.create(SettingService.class);
        HashMap<String, Object> map = new HashMap<>();
        // getUser() is used directly, so a logged-in user is required.
        map.put("tokenId", UserDataManager.getInstance().getUser().getToken());
        // Each value is trimmed before hashing, the same way as in the emptiness check, so leading
        // or trailing spaces never become part of the hashed password.
        map.put("pwd1", Util.getMD5Str(text_edit_new.getText().toString().trim()));
        map.put("pwd2", Util.getMD5Str(text_edit_renew.getText().toString().trim()));
        map.put("old", Util.getMD5Str(text_edit_old.getText().toString().trim()));
        Call<ResponseBody> call = mService.changmima(map);
        // Tracked so that the failure handlers below can cancel it along with any other pending
        // call.
        mCallList.add(call);
        call.enqueue(new RetrofitCallBack<ResponseBody>() {
            @Override public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject json) {
                Toast.makeText(ActivityModifyPwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                ActivityModifyPwdActivity.this.finish();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject json, int code) {
                // optString returns an empty string when the key is absent, and TextUtils.isEmpty
                // then skips the toast.
                String text = json.optString("text");
                if (!TextUtils.isEmpty(text)) {
                    Toast.makeText(ActivityModifyPwdActivity.this, text, Toast.LENGTH_SHORT).show();
                }
                // Cancels every call this activity tracks, not only this one, then empties the
                // list so it does not grow across attempts.
                for (Call c : mCallList) {
                    if (!c.isCanceled()) {
                        c.cancel();
                    }
                }
                mCallList.clear();
            }

            // A failure without a parsed body shows no message; it only cancels and clears pending
            // calls.
            @Override public void onFailure(Call<ResponseBody> call) {
                for (Call c : mCallList) {
                    if (!c.isCanceled()) {
                        c.cancel();
                    }
                }
                mCallList.clear();
            }

        });
    }
}
