/*
 * Full-screen pager over image addresses passed in the intent. It opens at a given index and can
 * offer a button that saves the visible image. initData reads the extras, setView builds the
 * adapter and enables the button, and the click handler captures the current page's rendered
 * bitmap. The handler then writes that bitmap as a timestamped JPEG in the download directory and
 * asks the media scanner to index it.
 */
package com.norvonix.iaishan.common.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.melnykov.fab.FloatingActionButton;
import com.polites.android.GestureImageView;
import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.adapter.PageAdapter;
import com.norvonix.iaishan.common.base.BaseAppCompatActivity;
import com.norvonix.iaishan.common.util.FileUtil;
import com.norvonix.iaishan.common.util.ImageUtils;
import com.norvonix.iaishan.common.util.T;

import java.io.File;
import java.util.ArrayList;

/**
 * 显示一组图片，可以多图切换，也可以保存图片
 * <br>传递intent extras：
 * <ul>
 * <li>images：ArrayList&lt;String&gt; 图片地址</li>
 * <li>index：int 显示图片的初始位置</li>
 * <li>need_download：boolean 是否显示下载按钮</li>
 * </ul>
 */
public class ImagePagerActivity extends BaseAppCompatActivity {

    public static final String KEY_IMAGE_LIST = "images";
    public static final String KEY_IMAGE_INDEX = "index";
    public static final String KEY_NEED_DOWNLOAD = "need_download";

    public static final String KEY_SELECT_IMAGE_LIST = "select_images";

    private static final String STATE_POSITION = "STATE_POSITION";

    ViewPager pager;
    private ImageView mBtnBack;
    private FloatingActionButton mFab;

    private ArrayList<String> mImages;
    private int index;
    private boolean download;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_pager);
        // A recreated screen goes back to the page that was shown, not to the intent's index.
        if (savedInstanceState != null) {
            pager.setCurrentItem(savedInstanceState.getInt(STATE_POSITION));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the visible page position under STATE_POSITION in the outgoing bundle.
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initView() {
        pager = (ViewPager) findViewById(R.id.pager);
        mFab = (FloatingActionButton) findViewById(R.id.pager_btn);
    }

    @Override
    protected void initData() {
        // The intent must carry extras. A missing index reads as 0, and a missing need_download
        // reads as false.
        mImages = (ArrayList<String>) getIntent().getExtras().get(KEY_IMAGE_LIST);
        index = getIntent().getExtras().getInt(KEY_IMAGE_INDEX);
        download = getIntent().getBooleanExtra(KEY_NEED_DOWNLOAD, false);
    }

    @Override
    protected void setView() {
        pager.setAdapter(new PageAdapter(this, mImages));
        // ViewPager clamps an out-of-range index to the first or last page.
        pager.setCurrentItem(index);

        // The button gets a listener and becomes visible only when need_download was true.
        if (download) {
            mFab.setOnClickListener(mOnClickListener);
            mFab.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void setTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("图片详情");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 返回按钮的点击事件
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            File file = FileUtil.getDownloadImageFile(getApplicationContext());
            if (file == null) {
                // 无法存储到sdcard
                T.showShort(getBaseContext(), getResources().getString(R.string.no_sdcard));
            } else {
                int positon = pager.getCurrentItem();
                // Finds the page whose view id equals its position, then its image view by
                // R.id.image. This depends on the adapter assigning those ids.
                GestureImageView imageview = (GestureImageView) pager.findViewById(positon).findViewById(R.id.image);

                // The drawing cache yields the image as currently rendered. It is enabled only for
                // the capture and turned off once the file is written.
                imageview.setDrawingCacheEnabled(true);
                Bitmap bitmap = imageview.getDrawingCache();
                String imgPath = FileUtil.getDownloadImageDir(getApplicationContext()) + "/";
                // Millisecond timestamps keep successive saves from overwriting each other.
                String imgName = System.currentTimeMillis() + ".jpg";
                String filename = imgPath + imgName;
                ImageUtils.saveBitmap2file(bitmap, filename);
                imageview.setDrawingCacheEnabled(false);
                bitmap.recycle();

                T.showShort(getBaseContext(), getResources().getString(R.string.save_to) + filename);

                try {
                    // The scan broadcast lets gallery apps see the new file. Any exception here is
                    // swallowed, because the file is already saved.
                    Uri data = Uri.parse("file://" + filename);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
                } catch (Exception e) {

                }
            }

        }
    };


}
