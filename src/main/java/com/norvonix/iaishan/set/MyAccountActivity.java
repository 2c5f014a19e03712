/*
 * Account screen that shows the cached user's avatar, name, account number and points, and lets
 * the user replace the avatar. Tapping the avatar row opens the photo picker for one image. The
 * picked path goes to ClipImageActivity, and the cropped path it returns is uploaded through
 * PublishService.uploadImage. The upload's file id and url then go to submit, which posts the id
 * to SettingService.sendHead. On success, submit updates the cached user's picture url and the
 * image view. Each request joins mCallList, and any failure cancels and clears the whole list.
 */
package com.norvonix.iaishan.set;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.activity.ClipImageActivity;
import com.norvonix.iaishan.common.base.BaseAppCompatActivity;
import com.norvonix.iaishan.common.entity.User;
import com.norvonix.iaishan.common.listener.RetrofitCallBack;
import com.norvonix.iaishan.common.manager.UserDataManager;
import com.norvonix.iaishan.common.util.GlideUtil;
import com.norvonix.iaishan.common.util.RetrofitUtil;
import com.norvonix.iaishan.common.util.T;
import com.norvonix.iaishan.publish.PublishService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.iwf.photopicker.PhotoPicker;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MyAccountActivity extends BaseAppCompatActivity
{

    /**
     * Request code for the crop step. It must differ from PhotoPicker.REQUEST_CODE so
     * onActivityResult can tell the two results apart.
     */
    private static final int REQUEST_CLIP = 16;
    private RelativeLayout  accoutinfo_pic;
    private ImageView       accoutinfo_pic_info;
    private TextView        accoutinfo_pic_name;
    private TextView        accoutinfo_account_value;
    private PublishService  mService;
    private TextView        jifen;
    private SettingService  sendService;
    /**
     * Holds the picked path first, then is overwritten with the cropped path returned by the crop
     * screen.
     */
    private String          pic_path;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
    }

    @Override protected void initView()
    {
        accoutinfo_pic = (RelativeLayout) findViewById(R.id.accoutinfo_pic);
        accoutinfo_pic_info = (ImageView) findViewById(R.id.accoutinfo_pic_info);
        accoutinfo_pic_name = (TextView) findViewById(R.id.accoutinfo_pic_name);
        accoutinfo_account_value = (TextView) findViewById(R.id.accoutinfo_account_value);
        jifen = (TextView) findViewById(R.id.jifen);
    }

    @Override protected void initData()
    {
        // onActivityResult and submit use both services, so initData must have run before any
        // picker result arrives.
        mService = mRetrofit.create(PublishService.class);
        sendService = mRetrofit.create(SettingService.class);
        // All fields come from the cached user, so getUser() must not return null here.
        User user = UserDataManager.getInstance().getUser();
        GlideUtil.showImage(MyAccountActivity.this, user.getPicture_url(), accoutinfo_pic_info);
        accoutinfo_pic_name.setText(user.getName());
        accoutinfo_account_value.setText(user.getAccount_no());
        // The concatenation turns the total into a string before it reaches setText, whatever type
        // getTotal returns.
        jifen.setText("" + user.getTotal());
    }

    @Override protected void setView()
    {
        accoutinfo_pic.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                sendPic();
            }
        });
    }

    private void sendPic()
    {
        // Allows exactly one photo, with camera, GIFs and preview enabled; the result comes back
        // to onActivityResult under PhotoPicker.REQUEST_CODE.
        PhotoPicker.builder()
                    .setPhotoCount(1)
                    .setShowCamera(true)
                    .setShowGif(true)
                    .setPreviewEnabled(true)
                    .start(this, PhotoPicker.REQUEST_CODE);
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
                    MyAccountActivity.this.finish();
                }
            });
            title.setText("我的账号");
            btn_right.setVisibility(View.GONE);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick moves on; a cancelled picker returns another resultCode and is
        // ignored.
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE)
        {
            ArrayList<String> path = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            // A missing or empty selection shows a toast instead of starting the crop.
            if (path != null && !path.isEmpty())
            {
                pic_path = path.get(0);
                Intent intent = new Intent(MyAccountActivity.this, ClipImageActivity.class);
                intent.putExtra("path", pic_path);
                startActivityForResult(intent, REQUEST_CLIP);
            } else
            {
                Toast.makeText(this, "请选择头像上传", Toast.LENGTH_SHORT).show();
            }
        }
        // This is a separate check, not an else. It ignores resultCode and only needs the crop
        // screen to return an intent.
        if (requestCode == REQUEST_CLIP && data != null)
        {
            // getExtras() is used without a null check, so the crop screen must return a bundle; a
            // null path ends the flow silently.
            pic_path = data.getExtras().getString("path");
            if (pic_path != null)
            {
                if (pic_path.startsWith("file://"))
                {
                    pic_path = pic_path.substring(7, pic_path.length());
                }

                File file = new File(pic_path);
                String tokenId = UserDataManager.getInstance().getUser().getToken();
                // The token is sent as a plain request body, and the image as a multipart part
                // named "file".
                Call<ResponseBody> call = mService.uploadImage(RetrofitUtil.getRequestBody(tokenId),
                        RetrofitUtil.getFilePart(file, "file"));
                mCallList.add(call);
                call.enqueue(new RetrofitCallBack<ResponseBody>()
                {
                    @Override
                    public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject json)
                    {
                        // Reads fileId and fileUrl from the response's target object. The upload
                        // only becomes the avatar after submit succeeds.
                        JSONObject target = json.optJSONObject("target");
                        long id = target.optLong("fileId");
                        String url = target.optString("fileUrl");
                        submit(id, url);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject json,
                            int code)
                    {
                        // Shows the upload error, then cancels and clears every tracked call.
                        T.showShort(MyAccountActivity.this, R.string.publish_toast_upload_image_error);
                        for (Call c : mCallList)
                        {
                            if (!c.isCanceled())
                            {
                                c.cancel();
                            }
                        }
                        mCallList.clear();
                    }

                    // A failure without a body only clears calls and shows no toast.
                    @Override public void onFailure(Call<ResponseBody> call)
                    {
                        for (Call c : mCallList)
                        {
                            if (!c.isCanceled())
                            {
                                c.cancel();
                            }
                        }
                        mCallList.clear();
                    }
                });
            }
        }
    }

    /**
     * url is final because the callback uses it to update the cached user and the view.
     */
    private void submit(long id, final String url)
    {

        String tokenId = UserDataManager.getInstance().getUser().getToken();
        HashMap<String, Object> map = new HashMap<>();
        map.put("tokenId", tokenId);
        // Only the file id goes to the server; the url stays on the client for display.
        map.put("headshot", id);
        Call<ResponseBody> call = sendService.sendHead(map);
        mCallList.add(call);
        call.enqueue(new RetrofitCallBack<ResponseBody>()
        {
            @Override public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject json)
            {
                // Updating the in-memory user lets SettingActivity.onResume show the new avatar
                // when the user goes back to it.
                UserDataManager.getInstance().getUser().setPicture_url(url);
                GlideUtil.showImage(MyAccountActivity.this, url, accoutinfo_pic_info);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject json, int code)
            {
                T.showShort(MyAccountActivity.this, R.string.publish_toast_upload_image_error);
                for (Call c : mCallList)
                {
                    if (!c.isCanceled())
                    {
                        c.cancel();
                    }
                }
                mCallList.clear();
            }

            @Override public void onFailure(Call<ResponseBody> call)
            {
                for (Call c : mCallList)
                {
                    if (!c.isCanceled())
                    {
                        c.cancel();
                    }
                }
                mCallList.clear();
            }
        });
    }

}
