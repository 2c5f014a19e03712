/*
 * Settings hub that shows the user's name, the avatar and the cache size, and routes taps on its
 * rows. A single click handler switches on the view id. It opens the account, password and about
 * screens, clears the cache directory, or confirms and performs sign-out. Sign-out removes the
 * stored token and account from the "ACCOUNT" preferences and restarts at LoginActivity in a fresh
 * task. The avatar is reloaded in onResume, so a change made in MyAccountActivity shows on return.
 */
package com.norvonix.iaishan.set;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.ASHYApplication;
import com.norvonix.iaishan.common.base.BaseAppCompatActivity;
import com.norvonix.iaishan.common.entity.User;
import com.norvonix.iaishan.common.manager.UserDataManager;
import com.norvonix.iaishan.common.util.FileUtil;
import com.norvonix.iaishan.common.util.GlideUtil;
import com.norvonix.iaishan.login.LoginActivity;

import java.io.File;

public class SettingActivity extends BaseAppCompatActivity implements View.OnClickListener
{

    private ImageView        iv_my_acount;
    private TextView        name;
    private RelativeLayout    teacher_account_layout;
    private TextView        signout;
    private RelativeLayout    modifypassword;
    private RelativeLayout    about;
    private RelativeLayout    claer;
    private TextView        huancheng;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

    }

    /**
     * Only the five views registered in setView send clicks here.
     */
    @Override public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.teacher_account_layout:
                startActivity(new Intent(SettingActivity.this, MyAccountActivity.class));
                break;
            case R.id.modifypassword:
                startActivity(new Intent(SettingActivity.this, ActivityModifyPwdActivity.class));
                break;
            case R.id.about:
                startActivity(new Intent(SettingActivity.this, AboutUsActivity.class));
                break;
            case R.id.claer:
                // Deletes the directory from getCachDir, then shows zero without measuring it
                // again.
                FileUtil.deleteFile(new File(FileUtil.getCachDir(this)));
                huancheng.setText("清理缓存（" + 0.0 + "M）");
                break;
            case R.id.signout:
                // The dialog cannot be dismissed by back or by tapping outside; the user must pick
                // a button, and Cancel only closes it.
                new AlertDialog.Builder(this).setTitle("退出登录")
                        .setCancelable(false)
                        .setMessage("退出登录后将删除账号数据，\n下次登录需要重新填写账号密码")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener()
                        {
                            @Override public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {
                            @Override public void onClick(DialogInterface dialog, int which)
                            {
                                sgnOut();
                            }
                        })
                        .show();
                break;
        }
    }

    private void sgnOut()
    {
        // The keys are removed from the same "ACCOUNT" file; commit writes synchronously, so they
        // are gone before LoginActivity starts.
        SharedPreferences sp = SettingActivity.this.getSharedPreferences("ACCOUNT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("token");
        editor.remove("account");
        editor.commit();

        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so back cannot
        // return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override protected void initView()
    {
        iv_my_acount =(ImageView) findViewById(R.id.iv_my_acount);
        name = (TextView) findViewById(R.id.text_name);
        teacher_account_layout = (RelativeLayout) findViewById(R.id.teacher_account_layout);
        signout = (TextView) findViewById(R.id.signout);
        modifypassword = (RelativeLayout) findViewById(R.id.modifypassword);
        about = (RelativeLayout) findViewById(R.id.about);
        claer = (RelativeLayout) findViewById(R.id.claer);
        huancheng = (TextView) findViewById(R.id.huancheng);
        // The cache is measured once, when the views are bound; the label is not refreshed on
        // resume.
        long size = FileUtil.getDirSize(new File(FileUtil.getCachDir(ASHYApplication.context)));
        huancheng.setText("清理缓存(" + FileUtil.getDirSizeToString(size) + ")");
    }

    @Override protected void initData()
    {
        User user = UserDataManager.getInstance().getUser();
        // The name is set once here; the avatar is loaded in onResume instead.
        name.setText(user.getName());
    }

    @Override protected void onResume()
    {
        super.onResume();
        // onResume runs each time this screen comes to the front, so it picks up the url that
        // MyAccountActivity stores after a new headshot.
        GlideUtil.showImage(SettingActivity.this, UserDataManager.getInstance().getUser().getPicture_url(),iv_my_acount);
    }

    @Override protected void setView()
    {
        teacher_account_layout.setOnClickListener(this);
        modifypassword.setOnClickListener(this);
        about.setOnClickListener(this);
        claer.setOnClickListener(this);
        signout.setOnClickListener(this);
    }

    @Override protected void setTitle()
    {
        ActionBar actionBar = setCustomActionBar(R.layout.actionbar_main);
        if (actionBar != null)
        {
            View actionView = actionBar.getCustomView();
            ImageButton btn_left = (ImageButton) actionView.findViewById(R.id.actionBar_btn_image_left);
            Button btn_right = (Button) actionView.findViewById(R.id.actionBar_btn_right);
            TextView title = (TextView) actionView.findViewById(R.id.actionBar_text_title);
            actionView.findViewById(R.id.actionbar_layout);
            btn_left.setImageResource(R.mipmap.icon_left_arrow_white);
            btn_left.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    SettingActivity.this.finish();
                }
            });
            title.setText("设置");
            btn_right.setVisibility(View.GONE);
        }
    }
}
