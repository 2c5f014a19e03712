/*
 * Records a video with the back camera into a new timestamped folder and returns the video path
 * and a thumbnail path to the caller. The surface callback opens the camera and shows the preview.
 * The record button calls startRecord, which reopens the camera, prepares a MediaRecorder and
 * starts TimerThread. That thread counts seconds and posts to mHandler, which updates the time
 * label and progress bar, re-enables the stop button after min seconds and stops at max. state,
 * isRecording, count, mCamera and mediaRecorder are shared by the callbacks, the handler, the
 * timer thread and the lifecycle methods.
 */
package com.norvonix.iaishan.common.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.base.BaseAppCompatActivity;
import com.norvonix.iaishan.common.constants.Constants;
import com.norvonix.iaishan.common.listener.OnTwiceLimitClickListener;
import com.norvonix.iaishan.common.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class VideoRecordActivity extends BaseAppCompatActivity{

    /**
     * The state moves from preview to recording to stopped; once stopped, the record button
     * matches no case in the click handler and does nothing.
     */
    private static final int STATE_PREVIEW = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_STOP = 3;

    private Camera        mCamera;
    private MediaRecorder mediaRecorder;
    private SurfaceHolder mHolder;
    private SurfaceView   mSurfaceView;
    private Button        btn, btnNext;
    private TextView      progress, total;
    private ProgressBar   mBar;

    private File   folderFile;
    private String videoPath;
    private String picPath;
    private int state;

    private boolean isRecording = false;
    private boolean isFocus = false;
    /**
     * Set by setCameraParams when the camera supports a 352x288 preview; startRecord then records
     * at default_width x default_height instead of config_width x config_height.
     */
    private boolean isDefaultVGA = false;

    private int default_height = 288;
    private int default_width = 352;
    private int config_height = 0;
    private int config_width = 0;

    /**
     * Set when the user leaves by the back key or the action bar arrow, so onPause does not return
     * a partial recording as the result.
     */
    private boolean backPressed = false;

    /**
     * Shown while the thumbnail is built and the camera is released after the next button is
     * pressed.
     */
    public View mProgress;

    private OnTwiceLimitClickListener mOnClickListener = new OnTwiceLimitClickListener() {
        @Override
        public void onClicked(View v) {
            switch (v.getId()) {
                // In the stopped state neither case matches, so the button cannot start a second
                // recording.
                case R.id.btn_video:
                    switch (state) {
                        case STATE_PREVIEW:
                            startRecord();
                            break;
                        case STATE_RECORDING:
                            stopRecord();
                            break;
                    }
                    break;
                // Unlike onBackPressed, this path keeps the recording folder and finishes with
                // RESULT_OK and no data.
                case R.id.actionBar_btn_image_left:
                    backPressed = true;
                    setResult(RESULT_OK);
                    finish();
                    break;
                case R.id.btnNext:
                    // The next button is refused while recording so the file is never read before
                    // stopRecord has finalised it.
                    if (state == STATE_RECORDING) {
                        Toast.makeText(VideoRecordActivity.this, R.string.video_on_record, Toast.LENGTH_SHORT).show();
                    } else {
                        File videoFile = new File(videoPath);
                        // The file may be missing if nothing was recorded or if stopRecord deleted
                        // it after a failed stop.
                        if (!videoFile.exists()) {
                            Toast.makeText(VideoRecordActivity.this, R.string.video_not_success, Toast.LENGTH_SHORT).show();
                        } else {
                            mProgress.setVisibility(View.VISIBLE);
                            picPath = createVideoThumbnail(new File(videoPath));
                            // The camera is released before finishing so it is not held while the
                            // activity is being torn down.
                            freeCameraResource();
                            Intent returnintent = new Intent();
                            returnintent.putExtra("video_path", videoPath);
                            returnintent.putExtra("pic_path", picPath);
                            setResult(RESULT_OK, returnintent);
                            finish();
                        }
                    }
                    break;
            }
        }
    };

    private SurfaceHolder.Callback recordCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The recorder is released before the camera because it uses the camera while
            // recording.
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            if (mCamera != null) {
                freeCameraResource();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mCamera == null) {
                try {
                    // Opening fails or yields null when the back camera is busy or unavailable;
                    // the catch frees any half-opened camera.
                    mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                    if(mCamera != null) {
                        mCamera.setDisplayOrientation(90);
                        mCamera.setPreviewDisplay(holder);
                    }
                } catch (Exception e) {
                    freeCameraResource();
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (mCamera != null) {
                // Parameters and preview are set here rather than in surfaceCreated because the
                // surface size is known only in this callback.
                setCameraParams();
                mCamera.startPreview();
                if (isFocus) {
                    mCamera.autoFocus(null);
                }
                // Unlocking hands the camera to MediaRecorder, which needs it unlocked before
                // setCamera; freeCameraResource and stopRecord lock it again.
                mCamera.unlock();
            }
        }
    };
    /**
     * count is the number of whole seconds recorded, max the limit taken from Constants, and min
     * the seconds before stopping is allowed.
     */
    private int count = 0;
    private int max;
    private int min = 2;
    /**
     * Created during construction, so its messages run on the activity's main thread, where
     * touching views is allowed.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Formats count as minutes and seconds: for example 75 falls in the 70 to 119 branch
            // and shows "01:15", 65 shows "01:05", and 180 or more shows "03:00".
            if (isRecording && count <= max) {
                mBar.setProgress(count);
                if (count < 10) {
                    StringBuffer buffer = new StringBuffer("00:");
                    buffer.append("0");
                    buffer.append(count);
                    progress.setText(buffer.toString());
                } else if (count >= 10 && count < 60) {
                    StringBuffer buffer = new StringBuffer("00:");
                    buffer.append(count);
                    progress.setText(buffer.toString());
                } else if (count >= 60 && count < 70) {
                    StringBuffer buffer = new StringBuffer("01:");
                    buffer.append("0");
                    buffer.append(count - 60);
                    progress.setText(buffer.toString());
                } else if (count >= 70 && count < 120) {
                    StringBuffer buffer = new StringBuffer("01:");
                    buffer.append(count - 60);
                    progress.setText(buffer.toString());
                } else if (count >= 120 && count < 130) {
                    StringBuffer buffer = new StringBuffer("02:");
                    buffer.append("0");
                    buffer.append(count - 120);
                    progress.setText(buffer.toString());
                } else if (count >= 130 && count < 180) {
                    StringBuffer buffer = new StringBuffer("02:");
                    buffer.append(count - 120);
                    progress.setText(buffer.toString());
                } else {
                    progress.setText("03:00");
                }

                // With min at 2 the button has no listener during the first two seconds, so a
                // recording cannot be stopped almost at once; afterwards the listener returns and
                // a press stops it.
                if (count < min) {
                    btn.setText("录制中");
                    btn.setOnClickListener(null);
                } else {
                    btn.setText("录制中");
                    btn.setOnClickListener(mOnClickListener);
                }

                // Reaching the limit stops the recording here, on the main thread, which is also
                // where the timer loop's condition count < max ends it.
                if (count == max) {
                    stopRecord();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record);

        initPermission();
        initView();
        setClickListener();

        setRecordTime();

        mBar.setMax(max);

        // The recording folder is named after the current time in milliseconds, so each launch
        // writes to a new folder and the file is always video.mp4 inside it.
        FileUtil.getVideoTakeFile(this);

        String folder = FileUtil.getVideoTakeDir(this) + "/" + System.currentTimeMillis();
        folderFile = new File(folder);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
        videoPath = folderFile.getAbsolutePath() + "/video.mp4";

        mHolder = mSurfaceView.getHolder();
        mHolder.addCallback(recordCallback);
        // Push-buffer surfaces are what the camera preview needed on older Android versions; newer
        // versions set this type themselves.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        state = STATE_PREVIEW;
    }
    /**
     * Asks for camera and microphone access when either is missing, using requestPermission to
     * show a reason first if the system asks for one.
     */
    private void initPermission() {
        // The recorder uses the camera and the microphone, so both are asked for in one request.
        int camerapermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int audiopermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (camerapermission != PackageManager.PERMISSION_GRANTED || audiopermission != PackageManager.PERMISSION_GRANTED) {
            // 没有权限
            String permissionRationale = getString(R.string.permission_CAMERA);
            requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, permissionRationale, Constants.REQUEST_PERMISSION);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen mid-recording stops it and returns what was recorded so far as the
        // result, if anything was; after a back press nothing is returned here.
        if (isRecording && !backPressed) {
            stopRecord();
            if (new File(videoPath).exists()) {
                picPath = createVideoThumbnail(new File(videoPath));
                Intent returnintent = new Intent();
                returnintent.putExtra("video_path", videoPath);
                returnintent.putExtra("pic_path", picPath);
                setResult(RESULT_OK, returnintent);
            }
            finish();
        }
    }

    private void requestPermission(final String[] permissions, String rationale, final int requestCode) {
        // Reads indexes 0 and 1, so permissions must hold at least two entries; if neither needs a
        // rationale, the system request is shown directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.permission_title_rationale));
            builder.setMessage(rationale);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The request is made only after the user confirms the dialog; pressing cancel
                    // requests nothing.
                    ActivityCompat.requestPermissions(VideoRecordActivity.this, permissions, requestCode);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        } else {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }



    private void setRecordTime() {
        max = Constants.VIDEO_MAX_SIZE;
    }


    @Override
    protected void initView() {
        btn = (Button) findViewById(R.id.btn_video);
        progress = (TextView) findViewById(R.id.textview_video_progress);
        total = (TextView) findViewById(R.id.textview_video_total);
        mBar = (ProgressBar) findViewById(R.id.progress_video);
        btnNext = (Button) findViewById(R.id.btnNext);
        mProgress = findViewById(R.id.progress_record_create);
        mSurfaceView = (SurfaceView) findViewById(R.id.video_surface_view);

        // getColor(int) is the older Resources call without a theme argument.
        mProgress.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setView() {
        // The total label is fixed text and is not derived from max.
        progress.setText("00:00");
        total.setText("00:30");
        btn.setOnClickListener(mOnClickListener);
        btnNext.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void setTitle() {
        ActionBar actionBar = setCustomActionBar(R.layout.actionbar_main);
        if (actionBar != null) {
            View view = actionBar.getCustomView();
            ImageButton btn_left = (ImageButton) view.findViewById(R.id.actionBar_btn_image_left);
            TextView tvTitle = (TextView) view.findViewById(R.id.actionBar_text_title);
            tvTitle.setText(R.string.video_record_title);
            btn_left.setOnClickListener(mOnClickListener);
            btn_left.setImageResource(R.mipmap.icon_left_arrow_white);
        }
    }


    private void setClickListener() {
    }

    private void startRecord() {
        // initCamera releases the camera opened by the surface callback and opens it again, so
        // parameters, preview and unlock are redone just before the recorder takes it.
        initCamera();
        // A camera that could not be opened, or a recorder that did not prepare, records nothing.
        if (mCamera == null) {
            Toast.makeText(this, R.string.video_not_success, Toast.LENGTH_SHORT).show();
            return;
        }
        if (isDefaultVGA) {
            initConfigRecorder(default_width, default_height);
        } else {
            initConfigRecorder(config_width, config_height);
        }
        if (mediaRecorder == null) {
            Toast.makeText(this, R.string.video_not_success, Toast.LENGTH_SHORT).show();
            return;
        }
        // isRecording must be true before the timer thread starts, or its loop would end at once.
        isRecording = true;
        mediaRecorder.start();
        btn.setText("录制中");

        TimerThread thread = new TimerThread();
        thread.start();

        state = STATE_RECORDING;
        // Stopping is disabled here; mHandler restores the listener once count reaches min.
        btn.setOnClickListener(null);
    }

    private void stopRecord() {
        if (mediaRecorder != null) {
            isRecording = false;
            // state becomes STATE_STOP even if stop fails, so the record button does not start a
            // new recording.
            state = STATE_STOP;
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // Stopped before any data was written: the file holds no usable video.
                new File(videoPath).delete();
            }
            // Taking the camera back from the recorder lets freeCameraResource later stop the
            // preview and release it.
            mCamera.lock();
            btn.setText("录制完成");
            btn.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * Sleeps one second per tick and sends an empty message, so count advances roughly once a
     * second while recording; all display work happens in mHandler.
     */
    private class TimerThread extends Thread {
        @Override
        public void run() {
            super.run();
            // The loop ends once recording stops; count is never reset, so a second recording in
            // this activity starts at the old count.
            while (count < max && isRecording) {
                if (isRecording) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    count++;
                    mHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    private void initCamera() {
        // Any camera already open, such as the one opened in surfaceCreated, is released first
        // because the back camera can be opened by only one owner at a time.
        if (mCamera != null) {
            freeCameraResource();
        }
        try {
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            if (mCamera == null)
                return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        setCameraParams();
        mCamera.setDisplayOrientation(90);
        try {
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.startPreview();
        if (isFocus) {
            mCamera.autoFocus(null);
        }
        mCamera.unlock();
    }

    private void freeCameraResource() {
        if (mCamera != null) {
            // The camera is locked before release because it may still be unlocked for the
            // recorder after surfaceChanged or initCamera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.lock();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 从摄像头支持的预览尺寸中选出录制尺寸,并检查是否支持自动对焦
     */
    @SuppressWarnings("deprecation")
    public void setCameraParams() {
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
            // A 352x288 preview is used whenever listed; otherwise the first size with a height
            // from 289 to 487 and a width under 700 is chosen, for example 640x480, in the
            // camera's listed order.
            for (Camera.Size size : previewSizes) {
                if (size.height == 288 && size.width == 352) {
                    isDefaultVGA = true;
                    break;
                }
            }
            // If no size matches, config_width and config_height keep their earlier values, which
            // start at 0.
            if (!isDefaultVGA) {
                for (Camera.Size size : previewSizes) {
                    if (size.height > default_height && size.height < default_height + 200) {
                        if (size.width < 700) {
                            config_height = size.height;
                            config_width = size.width;
                            break;
                        }
                    }
                }
            }
            List<String> FocusModes = params.getSupportedFocusModes();
            // Only the auto focus mode is checked; when present, callers trigger one autoFocus
            // after starting the preview.
            if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                isFocus = true;
            }

            mCamera.setParameters(params);
        }

    }

    /**
     * 使用系统默认的配置来配置我们的MediaRecorder
     */
    @SuppressLint("NewApi")
    private void initDefaultRecorder() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(mCamera);
        // Sources must be set before setProfile, which then supplies the output format, encoders,
        // size and bit rates from the QVGA profile in one call.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOrientationHint(90);
        CamcorderProfile mProfile = CamcorderProfile
                .get(CamcorderProfile.QUALITY_QVGA);
        mediaRecorder.setProfile(mProfile);

        mediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());

        mediaRecorder.setOutputFile(videoPath);
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据我们在setCameraParams()当中获得到的预览尺寸来配置我们的mediaRecorder,并且将我们的预览在
     * mSurfaceView上展示出来
     */
    @SuppressLint("NewApi")
    private void initConfigRecorder(int width, int hight) {
        // MediaRecorder requires this order: camera and sources first, then the output format,
        // then encoders, size and bit rate, then the output file, then prepare.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(mCamera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoSize(width, hight);
        // A 90 degree hint matches the portrait display orientation set on the camera, so players
        // show the video upright.
        mediaRecorder.setOrientationHint(90);//视频旋转90度
        // The integer division gives 3 * 1048576 / 5 = 629145 bits per second, roughly 0.6 Mbit/s.
        mediaRecorder.setVideoEncodingBitRate(3 * 1024 * 1024 / 5);

        mediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());

        mediaRecorder.setOutputFile(videoPath);
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // On a failed prepare the recorder is released and nulled, which startRecord detects
            // to show an error instead of starting.
            mediaRecorder.release();
            mediaRecorder = null;
        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the recorder before the camera, as surfaceDestroyed does, in case the surface
        // outlives the activity.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (mCamera != null) {
            freeCameraResource();
        }
        mSurfaceView = null;

        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        backPressed = true;
        // Leaving by the back key discards the whole recording folder, not only the video file.
        FileUtil.deleteFile(folderFile);
        // The result is set before super finishes the activity, or it would be ignored.
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
    }

    /**
     * Takes the frame nearest to 30000 microseconds, that is 30 ms into the video; any failure
     * leaves the bitmap null, so the caller receives a null thumbnail path.
     */
    private String createVideoThumbnail(File file) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            // getFrameAtTime takes its time in microseconds.
            bitmap = retriever.getFrameAtTime(30000);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        return saveBitmap(bitmap);
    }

    public String saveBitmap(Bitmap bitmap) {
        String dir = FileUtil.getImageCachDir(this);
        // The millisecond prefix gives each thumbnail its own name in the shared image cache
        // directory.
        File f = new File(dir, System.currentTimeMillis() + "video_capture.jpg");
        String name = null;
        if (f.exists()) {
            f.delete();
        }
        // A null bitmap returns null before any file is written.
        if (bitmap == null) {
            return name;
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            try {
                // JPEG quality 65 out of 100 keeps the thumbnail small; the stream is closed in
                // finally even if compress or flush throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 65, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A write failure returns null, so callers cannot tell it apart from a missing frame.
            return name;
        }
        name = f.getAbsolutePath();
        return name;
    }

    public void onResultError(int reqId) {

    }
}
