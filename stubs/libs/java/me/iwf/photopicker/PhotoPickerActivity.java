/*
 * A small stand-in for the PhotoPicker library's picker screen (me.iwf.photopicker), written from
 * this app's calls. It lists the pictures on the device, newest first: those MediaStore knows and
 * the .jpg/.jpeg/.png files (.gif too when asked) found under the public Pictures and DCIM folders.
 * They show in a three-column grid; a tap selects or unselects one, up to the asked count, and
 * "完成" returns the selected paths, in the order chosen, under PhotoPicker.KEY_SELECTED_PHOTOS.
 * No camera tile, no preview.
 */
package me.iwf.photopicker;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads the limit and GIF flag from the launching intent, builds the grid and the done button in
 * code, then fills mPhotos once in onCreate. The paths come from MediaStore rows and a recursive
 * scan of two public folders. A LinkedHashSet drops only exact duplicate strings, and the list is
 * then sorted by each file's modification time, which replaces the MediaStore order. A tap toggles
 * a path in mSelected, or shows a toast once the limit is reached, and the adapter paints selected
 * cells blue. The done button returns mSelected with RESULT_OK, even when nothing is selected.
 */
public class PhotoPickerActivity extends AppCompatActivity {

    private ArrayList<String> mPhotos = new ArrayList<>();
    private ArrayList<String> mSelected = new ArrayList<>();
    private int mMaxCount;
    private boolean mShowGif;
    private int mItemSize;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMaxCount = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
        mShowGif = getIntent().getBooleanExtra(PhotoPicker.EXTRA_SHOW_GIF, false);
        mItemSize = getResources().getDisplayMetrics().widthPixels / 3;
        setTitle("选择图片");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        Button done = new Button(this);
        done.setText("完成");
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        loadPhotos();
        mAdapter = new PhotoGridAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mPhotos.get(position);
                if (mSelected.contains(path)) {
                    mSelected.remove(path);
                } else if (mSelected.size() >= mMaxCount) {
                    Toast.makeText(PhotoPickerActivity.this, "最多只能选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    mSelected.add(path);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, mSelected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void loadPhotos() {
        Set<String> paths = new LinkedHashSet<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && isImage(path)) paths.add(path);
            }
            cursor.close();
        }
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), paths);
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), paths);
        mPhotos.addAll(paths);
        // 新的在前
        Collections.sort(mPhotos, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(new File(b).lastModified(), new File(a).lastModified());
            }
        });
    }

    private void findImages(File dir, Set<String> paths) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                findImages(file, paths);
            } else if (isImage(file.getName())) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    private boolean isImage(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || (mShowGif && lower.endsWith(".gif"));
    }

    private class PhotoGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public Object getItem(int position) {
            return mPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(PhotoPickerActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemSize));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(8, 8, 8, 8);
            }
            String path = mPhotos.get(position);
            // 选中的图片加一圈蓝边
            imageView.setBackgroundColor(mSelected.contains(path) ? 0xFF2196F3 : Color.TRANSPARENT);
            Glide.with(PhotoPickerActivity.this).load(new File(path)).centerCrop().into(imageView);
            return imageView;
        }
    }
}
