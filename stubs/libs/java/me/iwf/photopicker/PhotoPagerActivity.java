/*
 * A small stand-in for the PhotoPicker library's preview screen (me.iwf.photopicker), written from
 * this app's calls. It pages through the given paths from the given index; "删除" removes the
 * shown one, and deleting the last one closes the screen. However the screen closes, it returns
 * RESULT_OK with the paths left under PhotoPicker.KEY_SELECTED_PHOTOS.
 */
package me.iwf.photopicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class PhotoPagerActivity extends AppCompatActivity {

    private ArrayList<String> mPhotos;
    private ViewPager mPager;
    private PagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 复制一份再删，不改动传进来的列表
        mPhotos = new ArrayList<>();
        ArrayList<String> photos = getIntent().getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS);
        if (photos != null) mPhotos.addAll(photos);
        int current = getIntent().getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mPager = new ViewPager(this);
        Button delete = new Button(this);
        delete.setText("删除");
        root.addView(mPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(delete, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        mAdapter = new PhotoPagerAdapter();
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(current);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        updateTitle();
        updateResult();

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shown photo is removed at once, with no confirmation and no undo. The
                // library instead asks for confirmation before removing the last photo, and
                // otherwise offers undo.
                mPhotos.remove(mPager.getCurrentItem());
                updateResult();
                if (mPhotos.isEmpty()) {
                    finish();
                } else {
                    mAdapter.notifyDataSetChanged();
                    updateTitle();
                }
            }
        });
    }

    private void updateTitle() {
        setTitle((mPager.getCurrentItem() + 1) + "/" + mPhotos.size());
    }

    // 结果一开始就设好、每次删除后更新，无论怎样关闭界面都带回剩下的图片
    private void updateResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, mPhotos);
        setResult(RESULT_OK, data);
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(PhotoPagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(PhotoPagerActivity.this).load(new File(mPhotos.get(position))).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // 删除后让所有页重新生成
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
