/*
 * Lets the user write a text post, attach up to nine photos or one video, and publish it through
 * PublishService. The operationtype field records the kind of attachment (0 none, 10001 photos,
 * 10002 recorded video, 10003 picked and trimmed video). It decides both what the add-media sheet
 * offers and which path publish() takes. Photos are compressed on a ScaleThread, whose result
 * comes back through ImageHandler to uploadImage; that method uploads each file separately and
 * collects server ids in mFileIds. A video and its cover go up in one call. uploadShow then posts
 * the text with those ids joined by commas, and every failure dismisses the progress dialog.
 */
package com.norvonix.iaishan.publish;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.activity.VideoRecordActivity;
import com.norvonix.iaishan.common.base.BaseAppCompatActivity;
import com.norvonix.iaishan.common.constants.Constants;
import com.norvonix.iaishan.common.listener.OnTwiceLimitClickListener;
import com.norvonix.iaishan.common.listener.RetrofitCallBack;
import com.norvonix.iaishan.common.manager.UserDataManager;
import com.norvonix.iaishan.common.util.GlideUtil;
import com.norvonix.iaishan.common.util.RetrofitUtil;
import com.norvonix.iaishan.common.util.ScaleThread;
import com.norvonix.iaishan.common.util.T;
import com.norvonix.iaishan.common.view.DialogIosSheet;
import com.norvonix.iaishan.publish.adapter.PhotoAdapter;
import com.norvonix.iaishan.video_compression.ActivityVideoTrimmer;
import com.norvonix.iaishan.video_compression.videotrimmer.utils.FileUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PublishActivity extends BaseAppCompatActivity {
    /**
     * Intent extra key under which startTrimActivity passes the local file path of the chosen
     * video to ActivityVideoTrimmer.
     */
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    private EditText mInputEdit;
    private RecyclerView mRecycler;
    private JCVideoPlayerStandard mVideoPlayer;
    private View mImageDelete;

    private PublishService mService;
    private String mContent;
    /**
     * Local paths of the attached photos. The same list object is handed to PhotoAdapter, so every
     * change here must be followed by notifyDataSetChanged for the grid to match.
     */
    private ArrayList<String> mPaths;
    /**
     * Server file ids returned by the uploads, in the order the responses arrive. The failure
     * callbacks clear it so a retry does not reuse ids from an aborted attempt.
     */
    private ArrayList<Long> mFileIds;
    private ProgressDialog mProgress;
    private PhotoAdapter photoAdapter;
    /**
     * Attachment mode: 0 means nothing attached, 10001 photos, 10002 a recorded video, 10003 a
     * video picked from storage and trimmed. Photos and a video never coexist, so this value
     * decides which options showBottomDialog offers and which upload path publish takes.
     */
    private int operationtype = 0;
    /**
     * Remaining photo slots, computed as 9 minus the number of attached paths; a value of 9 means
     * no photos are attached.
     */
    private int max_pic;

    /**
     * Receives the compressed image paths sent by ScaleThread and starts the upload. It holds the
     * activity only through a WeakReference, so a pending message does not keep a finished
     * activity alive; if the activity is already gone, the message is dropped.
     */
    private static class ImageHandler extends Handler {
        WeakReference<PublishActivity> reference;

        public ImageHandler(PublishActivity activity) {
            reference = new WeakReference<PublishActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PublishActivity activity = reference.get();
            if (activity != null) {
                // A null payload means compression produced nothing. submitImage also sends such
                // an empty message when there are no paths.
                if (msg.obj == null) {
                    activity.mProgress.dismiss();
                    T.showShort(activity, R.string.publish_toast_image_compress_error);
                    return;
                }

                ArrayList<String> paths;
                // The payload goes through an unchecked cast. Anything that is not an ArrayList
                // fails here and is reported like a compression error.
                try {
                    paths = (ArrayList<String>) msg.obj;
                } catch (Exception e) {
                    e.printStackTrace();
                    T.showShort(activity, R.string.publish_toast_image_compress_error);
                    activity.mProgress.dismiss();
                    return;
                }
                activity.uploadImage(paths);
            }
        }
    }

    private ImageHandler mHandler;

    public static int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 0x0001;

    /**
     * Handles the action bar. The left button closes the screen; the right one publishes only
     * after checkInput has stored non-empty text in mContent.
     */
    private OnTwiceLimitClickListener mOnClickListener = new OnTwiceLimitClickListener() {
        @Override
        public void onClicked(View v) {
            switch (v.getId()) {
                case R.id.actionBar_btn_image_left:
                    finish();
                    break;
                case R.id.actionBar_btn_right:
                    if (checkInput()) publish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
    }

    /**
     * Looks up the views and builds a progress dialog the user cannot cancel. Only the success and
     * failure callbacks of the uploads close it.
     */
    @Override
    protected void initView() {
        mInputEdit = (EditText) findViewById(R.id.publish_edit_input);
        mRecycler = (RecyclerView) findViewById(R.id.publish_recycler);
        mVideoPlayer = (JCVideoPlayerStandard) findViewById(R.id.publish_video_player);
        mImageDelete = findViewById(R.id.publish_video_delete);

        mProgress = new ProgressDialog(this);
        mProgress.setCancelable(false);
        mProgress.setMessage(getString(R.string.publish_text_uploading));
    }

    /**
     * Creates the empty path and id lists, the service built from mRetrofit, and the handler.
     * setView and all publishing code rely on these being non-null.
     */
    @Override
    protected void initData() {
        mPaths = new ArrayList<>();
        mFileIds = new ArrayList<>();
        mService = mRetrofit.create(PublishService.class);
        mHandler = new ImageHandler(this);
    }

    /**
     * Binds a three-column grid to mPaths, so mPaths and mRecycler must already exist. The video
     * delete button switches back to the grid and clears both video paths and the mode, so the
     * next sheet again offers every option.
     */
    @Override
    protected void setView() {
        photoAdapter = new PhotoAdapter(this, mPaths, mOnItemClickListener);
        mRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        mRecycler.setAdapter(photoAdapter);
        mImageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecycler.setVisibility(View.VISIBLE);
                mVideoPlayer.setVisibility(View.GONE);
                mImageDelete.setVisibility(View.GONE);
                mVideoPath = null;
                mVideoPicPath = null;
                operationtype = 0;
            }
        });
    }

    @Override
    protected void setTitle() {
        ActionBar actionBar = setCustomActionBar(R.layout.actionbar_main);
        if (actionBar != null) {
            View view = actionBar.getCustomView();
            ImageButton btn_left = (ImageButton) view.findViewById(R.id.actionBar_btn_image_left);
            btn_left.setImageResource(R.mipmap.icon_left_arrow_white);
            btn_left.setOnClickListener(mOnClickListener);
            TextView textView = (TextView) view.findViewById(R.id.actionBar_text_title);
            textView.setText(R.string.publish_text_title);
            Button btn_right = (Button) view.findViewById(R.id.actionBar_btn_right);
            btn_right.setText(R.string.main_text_btn_publish);
            btn_right.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * Stops any playing preview video when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * Stores the trimmed text in mContent, which uploadShow later sends. Input made only of
     * whitespace counts as empty and blocks publishing.
     */
    private boolean checkInput() {
        mContent = mInputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mContent)) {
            T.showShort(this, R.string.publish_toast_no_content);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The adapter's last cell is the add button; any other cell opens a preview of all photos
     * starting at that position.
     */
    PhotoAdapter.OnItemClickListener mOnItemClickListener = new PhotoAdapter.OnItemClickListener() {
        @Override
        public void onItemClickListener(int position) {
            // the last item is the "add" button
            if (position == photoAdapter.getItemCount() - 1) {
                showBottomDialog();
            } else {
                PhotoPreview.builder()
                        .setPhotos(mPaths)
                        .setCurrentItem(position)
                        .start(PublishActivity.this);
            }
        }

        @Override
        public void onDeleteClickListener(int position) {

            // Removing the last photo returns the mode to 0, so the video options reappear in the
            // sheet; otherwise photo mode stays.
            mPaths.remove(position);
            photoAdapter.notifyDataSetChanged();
            if (mPaths.size() == 0) {
                operationtype = 0;
            } else {
                operationtype = Constants.Result.RESULT_OPERATION_IMAGE;
            }
        }
    };

    /**
     * Applies results from the pickers and recorders started on this screen; results that are not
     * RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CODE) {
                ArrayList<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }
                if (photos != null) {
                    // New photos are appended after the existing ones, and duplicate paths are
                    // skipped with a toast. Example: with 3 photos attached and 2 new ones chosen,
                    // max_pic becomes 9 - 5 = 4 and the mode is set to photos. If nothing ends up
                    // attached, max_pic is 9 and the mode goes back to 0.
                    for (String str : photos) {
                        if (!mPaths.contains(str)) {
                            mPaths.add(str);
                        } else {
                            T.showShort(PublishActivity.this, "重复的图片将不会添加");
                        }
                    }
                }
                photoAdapter.notifyDataSetChanged();
                max_pic = Constants.PIC_MAX_SIZE - mPaths.size();
                if (max_pic != Constants.PIC_MAX_SIZE) {
                    operationtype = Constants.Result.RESULT_OPERATION_IMAGE;
                } else {
                    operationtype = 0;
                }
            } else if (requestCode == PhotoPreview.REQUEST_CODE) {
                // The preview returns the full list left after the user's changes, so it replaces
                // mPaths instead of being merged. A null list keeps the current photos.
                ArrayList<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }
                if (photos != null) {
                    mPaths.clear();
                    mPaths.addAll(photos);
                }
                photoAdapter.notifyDataSetChanged();
                max_pic = Constants.PIC_MAX_SIZE - mPaths.size();

                if (max_pic != Constants.PIC_MAX_SIZE) {
                    operationtype = Constants.Result.RESULT_OPERATION_IMAGE;
                } else {
                    operationtype = 0;
                }
            } else if (requestCode == Constants.Result.RESULT_OPERATION_VIDEO_TAKE) {
                // Result of VideoRecordActivity. The video and cover paths are read from the
                // extras, and the player is set up with the cover as its thumbnail. The photo grid
                // is hidden because a video excludes photos.
                if (data != null && data.getExtras() != null) {
                    Bundle b = data.getExtras();
                    mVideoPath = b.getString("video_path");
                    mVideoPicPath = b.getString("pic_path");
                    mVideoPlayer.setVisibility(View.VISIBLE);
                    mImageDelete.setVisibility(View.VISIBLE);
                    mVideoPlayer.setUp(mVideoPath, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
                    GlideUtil.showAngleImage(this, mVideoPicPath, mVideoPlayer.thumbImageView);
                    operationtype = Constants.Result.RESULT_OPERATION_VIDEO_TAKE;
                    mRecycler.setVisibility(View.GONE);
                }
            } else if (requestCode == Constants.Result.RESULT_SELECT_VIDEO) {
                // The system chooser returns a content Uri, which is handed to the trimmer rather
                // than used directly.
                if (data != null) {
                    Uri selectedUri = data.getData();
                    if (selectedUri != null) {
                        startTrimActivity(selectedUri);
                    } else {
                        T.showLong(this, R.string.toast_cannot_retrieve_selected_video);
                    }
                }
            } else if (requestCode == Constants.Result.RESULT_TRIM_VIDEO) {
                // Result of ActivityVideoTrimmer. The extras are read the same way as for a
                // recording, but the mode is set to 10003.
                Bundle b = data.getExtras();
                mVideoPath = b.getString("video_path");
                mVideoPicPath = b.getString("pic_path");
                mVideoPlayer.setVisibility(View.VISIBLE);
                mImageDelete.setVisibility(View.VISIBLE);
                mVideoPlayer.setUp(mVideoPath, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
                GlideUtil.showAngleImage(this, mVideoPicPath, mVideoPlayer.thumbImageView);
                mRecycler.setVisibility(View.GONE);
                operationtype = Constants.Result.RESULT_SELECT_VIDEO;
            }
        }
    }

    /**
     * Resolves the Uri to a file path with FileUtils.getPath and starts the trimmer; its result
     * comes back under request code 10004.
     */
    private void startTrimActivity(@NonNull Uri uri) {
        Intent intent = new Intent(this, ActivityVideoTrimmer.class);
        intent.putExtra(EXTRA_VIDEO_PATH, FileUtils.getPath(this, uri));
        startActivityForResult(intent, Constants.Result.RESULT_TRIM_VIDEO);
    }


    /**
     * Offers only the options that fit the current mode. With a video attached, only video sources
     * are offered, and the new video replaces the old one. With photos attached, only more photos
     * are offered. With nothing attached, all three options appear.
     */
    private void showBottomDialog() {
        if (operationtype == Constants.Result.RESULT_OPERATION_VIDEO_TAKE || operationtype == Constants.Result.RESULT_SELECT_VIDEO) {
            new DialogIosSheet(this)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("拍摄视频", DialogIosSheet.SheetItemColor.Blue,
                            new DialogIosSheet.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    takeVideo();
                                }
                            })
                    .addSheetItem("本地视频", DialogIosSheet.SheetItemColor.Blue,
                            new DialogIosSheet.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    chooseVideo();
                                }
                            })
                    .show();
        } else if (operationtype == Constants.Result.RESULT_OPERATION_IMAGE) {
            new DialogIosSheet(this)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("图片", DialogIosSheet.SheetItemColor.Blue,
                            new DialogIosSheet.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    choosePhoto();
                                }
                            }).show();
        } else {
            new DialogIosSheet(this)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("图片", DialogIosSheet.SheetItemColor.Blue,
                            new DialogIosSheet.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    choosePhoto();
                                }
                            })
                    .addSheetItem("拍摄视频", DialogIosSheet.SheetItemColor.Blue,
                            new DialogIosSheet.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    takeVideo();
                                }
                            })

                    .addSheetItem("本地视频", DialogIosSheet.SheetItemColor.Blue,
                            new DialogIosSheet.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    chooseVideo();
                                }
                            })
                    .show();
        }

    }

    private String mVideoPath;
    private String mVideoPicPath;

    /**
     * Limits the picker to the free slots; for example, 7 attached photos leave 2. When 9 are
     * attached, a toast is shown instead of the picker. The permission request is asynchronous, so
     * the picker starts in the same call without waiting for the user's answer.
     */
    public void choosePhoto() {
        if (mPaths != null) {
            max_pic = Constants.PIC_MAX_SIZE - mPaths.size();
        } else {
            max_pic = Constants.PIC_MAX_SIZE;
        }
        initPermission();
        if (max_pic > 0) {
            PhotoPicker.builder()
                    .setPhotoCount(max_pic)
                    .setShowCamera(true)
                    .setShowGif(true)
                    .setPreviewEnabled(true)
                    .start(this, PhotoPicker.REQUEST_CODE);
        } else {
            T.showShort(this, R.string.publish_toast_max_pic);
        }
    }

    /**
     * Starts VideoRecordActivity; the recording arrives in onActivityResult under request code
     * 10002.
     */
    public void takeVideo() {
        initPermission();
        Intent intent = new Intent();
        intent.setClass(this, VideoRecordActivity.class);
        startActivityForResult(intent, Constants.Result.RESULT_OPERATION_VIDEO_TAKE);
    }

    /**
     * Opens the system chooser for any openable video. The chosen Uri arrives under 10003 and goes
     * on to the trimmer.
     */
    public void chooseVideo() {
        initPermission();
        Intent intent = new Intent();
        intent.setTypeAndNormalize("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.publish_label_select_video)),
                Constants.Result.RESULT_SELECT_VIDEO);
    }

    /**
     * On Android 6.0 and later, asks in a single request for whichever external storage read and
     * write permissions are not yet granted. Earlier versions grant them at install time.
     */
    private void initPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadStoragePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

            List<String> permissions = new ArrayList<>();
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        }
    }

    /**
     * Chooses the upload path from the mode. In photo mode with photos attached, they are
     * compressed and uploaded first. Either video mode needs both the video path and the cover
     * path; if either is missing, only the text is posted, just as in mode 0.
     */
    private void publish() {
        switch (operationtype) {
            case Constants.Result.RESULT_OPERATION_IMAGE:
                // compress all images before upload
                if (!mPaths.isEmpty()) {
                    submitImage();
                } else {
                    uploadShow();
                }
                break;
            case Constants.Result.RESULT_OPERATION_VIDEO_TAKE:
                if (TextUtils.isEmpty(mVideoPath) || TextUtils.isEmpty(mVideoPicPath)) {
                    uploadShow();
                } else {
                    submitVideo();
                }
                break;
            case Constants.Result.RESULT_SELECT_VIDEO:
                if (TextUtils.isEmpty(mVideoPath) || TextUtils.isEmpty(mVideoPicPath)) {
                    uploadShow();
                } else {
                    submitVideo();
                }
                break;

            default:
                uploadShow();
                break;
        }
    }

    /**
     * Shows the progress dialog and starts compression on a separate thread. The result reaches
     * ImageHandler, which calls uploadImage.
     */
    private void submitImage() {
        mProgress.show();
        if (mPaths.size() > 0) {
            ScaleThread thread = new ScaleThread(getBaseContext(), mPaths, mHandler);
            thread.start();
        } else {
            mHandler.sendMessage(new Message());
        }
    }

    /**
     * Shows the progress dialog before the single video upload starts.
     */
    private void submitVideo() {
        mProgress.show();
        uploadVideo();
    }

    /**
     * Enqueues one upload per compressed file, all at once, and adds each call to mCallList so a
     * failure can cancel the rest. Ids arrive in completion order, not path order. The post starts
     * only when the id count equals the size of mPaths; for example, the third of three successes
     * triggers uploadShow.
     */
    private void uploadImage(ArrayList<String> paths) {
        String token = UserDataManager.getInstance().getUser().getToken();
        for (int i = 0; i < paths.size(); i++) {
            File file = new File(paths.get(i));
            Call<ResponseBody> responseCall = mService.uploadImage(
                    RetrofitUtil.getRequestBody(token),
                    RetrofitUtil.getFilePart(file, "file")
            );
            mCallList.add(responseCall);
            responseCall.enqueue(new RetrofitCallBack<ResponseBody>() {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject result) {
                    // The server returns the stored file id inside the "target" object of the
                    // response.
                    long id = result.optJSONObject("target").optLong("fileId");
                    mFileIds.add(id);
                    if (mFileIds.size() == mPaths.size()) {
                        uploadShow();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject result, int errorCode) {
                    T.showShort(PublishActivity.this, R.string.publish_toast_upload_image_error);
                    // One failed upload aborts the whole set: the remaining calls are cancelled
                    // and the collected ids dropped, so a new publish starts from zero.
                    for (Call call1 : mCallList) {
                        if (!call1.isCanceled()) {
                            call1.cancel();
                        }
                    }
                    mCallList.clear();
                    mFileIds.clear();
                    mProgress.dismiss();
                }

                @Override
                public void onFailure(Call<ResponseBody> call) {
                    for (Call call1 : mCallList) {
                        if (!call1.isCanceled()) {
                            call1.cancel();
                        }
                    }
                    mCallList.clear();
                    mFileIds.clear();
                    mProgress.dismiss();
                }
            });
        }
    }

    /**
     * Sends the video and its cover as two parts of one multipart request. On success, its id is
     * what uploadShow sends as the file list.
     */
    private void uploadVideo() {
        String tokenId = UserDataManager.getInstance().getUser().getToken();
        RequestBody token = RetrofitUtil.getRequestBody(tokenId);
        MultipartBody.Part video = RetrofitUtil.getFilePart(new File(mVideoPath), "video");
        MultipartBody.Part cover = RetrofitUtil.getFilePart(new File(mVideoPicPath), "cover");
        Call<ResponseBody> responseCall = mService.uploadVideo(token, video, cover);
        mCallList.add(responseCall);
        responseCall.enqueue(new RetrofitCallBack<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject result) {
                long id = result.optJSONObject("target").optLong("fileId");
                mFileIds.add(id);
                uploadShow();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject result, int errorCode) {
                T.showShort(PublishActivity.this, R.string.publish_toast_upload_video_error);
                mCallList.clear();
                mProgress.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call) {
                mCallList.clear();
                mProgress.dismiss();
            }
        });
    }

    /**
     * Joins the collected ids with commas: ids 12 and 34 give "12,34", and no ids give an empty
     * string. It then posts them together with mContent. On success the screen closes; on failure
     * every tracked call is cancelled and the ids are cleared so the post can be retried.
     */
    private void uploadShow() {
        String tokenId = UserDataManager.getInstance().getUser().getToken();
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < mFileIds.size(); i++) {
            long fileId = mFileIds.get(i);
            sb.append(fileId);
            if (i < mFileIds.size() - 1) sb.append(",");
        }
        String ids = sb.toString();
        Call<ResponseBody> responseCall = mService.uploadShow(tokenId, mContent, ids);
        mCallList.add(responseCall);
        responseCall.enqueue(new RetrofitCallBack<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject result) {
                T.showShort(PublishActivity.this, R.string.publish_toast_publish_success);
                mProgress.dismiss();
                finish();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response, JSONObject result, int errorCode) {
                T.showShort(PublishActivity.this, R.string.publish_toast_publish_error);
                for (Call call1 : mCallList) {
                    if (!call1.isCanceled()) {
                        call1.cancel();
                    }
                }
                mCallList.clear();
                mFileIds.clear();
                mProgress.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call) {
                for (Call call1 : mCallList) {
                    if (!call1.isCanceled()) {
                        call1.cancel();
                    }
                }
                mCallList.clear();
                mFileIds.clear();
                mProgress.dismiss();
            }
        });
    }
}
