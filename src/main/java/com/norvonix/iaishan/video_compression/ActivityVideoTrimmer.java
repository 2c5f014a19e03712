/*
 * Lets the user pick a start second in a local video and copies a clip of at most
 * Constants.VIDEO_MAX_SIZE seconds from there without re-encoding. initData reads the path,
 * duration and rotation, and setView sizes the seek bar from that duration. Dragging the bar keeps
 * mStart, the range label and the preview position in step. On confirm, trim runs cut and then
 * saveCover on a background thread, then returns both file paths to the caller from the UI thread.
 */
package com.norvonix.iaishan.video_compression;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.base.BaseAppCompatActivity;
import com.norvonix.iaishan.common.constants.Constants;
import com.norvonix.iaishan.common.listener.OnTwiceLimitClickListener;
import com.norvonix.iaishan.common.util.T;
import com.norvonix.iaishan.publish.PublishActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 视频裁剪界面
 * intent 中 PublishActivity.EXTRA_VIDEO_PATH 是视频路径；拖动进度条选择开始的秒数，从那里截取最多
 * Constants.VIDEO_MAX_SIZE 秒。点"确定"后在后台线程把这一段原样拷贝（不重新编码）成新的 mp4，
 * 并取开始处的一帧作封面，以 RESULT_OK 和 "video_path"、"pic_path" 返回。
 */
public class ActivityVideoTrimmer extends BaseAppCompatActivity {

    private VideoView mVideoView;
    private SeekBar mSeekBar;
    private TextView mRangeText;
    private ProgressDialog mProgress;

    /**
     * Source video path from the intent; the preview, the extractor and both metadata retrievers
     * all read it.
     */
    private String mPath;
    // 视频总长（毫秒），读不到时为 0
    private int mDuration;
    /**
     * Rotation in degrees from the source metadata, passed to the muxer so the output keeps the
     * same orientation; it stays 0 when the metadata has none.
     */
    private int mRotation;
    // 截取开始的秒数
    private int mStart = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout videoLayout = new FrameLayout(this);
        videoLayout.setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(this);
        // WRAP_CONTENT with CENTER gravity keeps the video at its own size in the middle of the
        // black frame.
        videoLayout.addView(mVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mRangeText = new TextView(this);
        mRangeText.setPadding(30, 20, 30, 0);
        mSeekBar = new SeekBar(this);
        mSeekBar.setPadding(30, 20, 30, 30);
        // A height of 0 with weight 1 gives the video area all the height the label and the seek
        // bar leave over.
        root.addView(videoLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(mRangeText);
        root.addView(mSeekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    @Override
    protected void initView() {
        mProgress = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while the background copy is still writing
        // files.
        mProgress.setCancelable(false);
        mProgress.setMessage("正在处理视频...");
    }

    @Override
    protected void initData() {
        mPath = getIntent().getStringExtra(PublishActivity.EXTRA_VIDEO_PATH);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any runtime failure here, including an unreadable path or metadata that does not
            // parse as a number, leaves mDuration and mRotation at 0. A duration of 0 then makes
            // the seek bar max 0 and cutLength fall back to the full maximum.
            retriever.setDataSource(mPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (duration != null) mDuration = Integer.parseInt(duration);
            if (rotation != null) mRotation = Integer.parseInt(rotation);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            release(retriever);
        }
    }

    @Override
    protected void setTitle() {
        ActionBar actionBar = setCustomActionBar(R.layout.actionbar_main);
        if (actionBar != null) {
            View view = actionBar.getCustomView();
            ImageButton btn_left = (ImageButton) view.findViewById(R.id.actionBar_btn_image_left);
            Button btn_right = (Button) view.findViewById(R.id.actionBar_btn_right);
            TextView title = (TextView) view.findViewById(R.id.actionBar_text_title);
            btn_left.setImageResource(R.mipmap.icon_left_arrow_white);
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going back returns RESULT_CANCELED with no data.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            title.setText("视频裁剪");
            btn_right.setVisibility(View.VISIBLE);
            btn_right.setText("确定");
            btn_right.setOnClickListener(new OnTwiceLimitClickListener() {
                @Override
                public void onClicked(View v) {
                    trim();
                }
            });
        }
    }

    @Override
    protected void setView() {
        // 开始位置最多到 总长 - 30 秒，短于 30 秒的视频只能从头开始
        mSeekBar.setMax(Math.max(0, mDuration / 1000 - Constants.VIDEO_MAX_SIZE));
        // The max is the total whole seconds minus the clip limit, floored at 0. Example: if
        // VIDEO_MAX_SIZE is 30, a 95 500 ms video gives 95 − 30 = 65, so the start ranges over
        // 0..65 seconds.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and programmatic changes alike, keeping mStart, the label
                // and the preview position together.
                mStart = progress;
                showRange();
                mVideoView.seekTo(mStart * 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Seeking again on prepare puts playback at the chosen start even if it was picked
                // before the video had loaded.
                mVideoView.seekTo(mStart * 1000);
                mVideoView.start();
            }
        });
        // setVideoPath loads the video asynchronously, while showRange fills the label right away
        // with the current mStart.
        mVideoView.setVideoPath(mPath);
        showRange();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    /**
     * 截取的长度（毫秒）：最多 30 秒，不超过开始处到结尾的长度；读不到总长时按 30 秒
     */
    private int cutLength() {
        // Example with a 30-second limit: a duration of 45 500 ms and a start of 20 s give min(30
        // 000, 25 500) = 25 500 ms, which showRange shows as 25 seconds by integer division.
        int max = Constants.VIDEO_MAX_SIZE * 1000;
        if (mDuration <= 0) return max;
        return Math.min(max, mDuration - mStart * 1000);
    }

    private void showRange() {
        mRangeText.setText("从 " + formatTime(mStart) + " 开始，截取 " + cutLength() / 1000 + " 秒");
    }

    private String formatTime(int seconds) {
        // Example: 125 seconds gives "02:05". Minutes are not wrapped into hours, so 3 700 seconds
        // gives "61:40".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    private void trim() {
        mVideoView.pause();
        mProgress.show();
        // The long literal makes the multiplication happen in long, so large starts cannot
        // overflow int. endUs adds the clip length converted from ms to µs. Example: start 20 s
        // and a 25 500 ms cut give startUs 20 000 000 and endUs 45 500 000.
        final long startUs = mStart * 1000000L;
        final long endUs = startUs + cutLength() * 1000L;
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache is used instead.
        File dir = getExternalCacheDir();
        if (dir == null) dir = getCacheDir();
        // One timestamp names both files, so the clip and its cover share a base name.
        long time = System.currentTimeMillis();
        final File video = new File(dir, "trim_" + time + ".mp4");
        final File pic = new File(dir, "trim_" + time + ".jpg");
        new Thread() {
            @Override
            public void run() {
                // ok becomes true only when both cut and saveCover finish without throwing. On
                // failure a toast is shown and the screen stays open. The value is copied into a
                // final local because the Runnable can capture only final variables.
                boolean ok = false;
                try {
                    cut(startUs, endUs, video);
                    saveCover(startUs, pic);
                    ok = true;
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
                final boolean success = ok;
                // Dismissing the dialog, setting the result and finishing must all happen on the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        if (success) {
                            Intent data = new Intent();
                            data.putExtra("video_path", video.getAbsolutePath());
                            data.putExtra("pic_path", pic.getAbsolutePath());
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            T.showShort(ActivityVideoTrimmer.this, "视频裁剪失败");
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 把 [startUs, endUs] 内每条音视频轨道的样本原样写进新的 mp4。从 startUs 之前最近的关键帧开始拷贝，
     * 时间戳保持原样，由 MediaMuxer 从第一个样本算起。
     */
    private void cut(long startUs, long endUs, File out) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(mPath);
        // Tracks are added to the muxer below; addTrack and setOrientationHint must both come
        // before start.
        MediaMuxer muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int trackCount = extractor.getTrackCount();
        int[] trackMap = new int[trackCount];
        int bufferSize = 1024 * 1024;
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // -1 marks tracks that are not copied. The extractor returns samples only from
            // selected tracks, so these entries are never used for writing.
            trackMap[i] = -1;
            if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                extractor.selectTrack(i);
                trackMap[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    // The shared buffer must fit the largest sample of any selected track. 1 MiB
                    // is the floor when a track declares a smaller KEY_MAX_INPUT_SIZE or none.
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
        }
        muxer.setOrientationHint(mRotation);
        muxer.start();
        // Seeking to the previous sync frame gives the first video sample a decodable key frame,
        // so the clip may begin somewhat before startUs.
        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            info.offset = 0;
            info.size = extractor.readSampleData(buffer, 0);
            // readSampleData returns a negative size at the end of the stream.
            if (info.size < 0) break;
            info.presentationTimeUs = extractor.getSampleTime();
            // The whole copy stops at the first sample whose time passes endUs, whichever track
            // that sample belongs to.
            if (info.presentationTimeUs > endUs) break;
            // Only the sync flag is carried over, translated into the key-frame flag that the
            // muxer's BufferInfo uses.
            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            // Translates the extractor's track index into the muxer's track index.
            muxer.writeSampleData(trackMap[extractor.getSampleTrackIndex()], buffer, info);
            extractor.advance();
        }
        muxer.stop();
        muxer.release();
        extractor.release();
    }

    /**
     * 取开始处的一帧存成 JPEG 作封面；取不到时用一张黑色图片
     */
    private void saveCover(long startUs, File out) throws IOException {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mPath);
            // With the single-argument form, MediaMetadataRetriever returns a sync frame near
            // startUs, not necessarily the exact one.
            bitmap = retriever.getFrameAtTime(startUs);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            release(retriever);
        }
        if (bitmap == null) {
            // A 320×240 black image keeps the result pair complete when no frame could be read.
            bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLACK);
        }
        FileOutputStream fos = new FileOutputStream(out);
        // JPEG quality 65. The bitmap is recycled only after the file is written and closed.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 65, fos);
        fos.flush();
        fos.close();
        bitmap.recycle();
    }

    private void release(MediaMetadataRetriever retriever) {
        // 新的 SDK 上 release 声明抛出 IOException，旧的不抛，所以统一按 Exception 处理
        try {
            // Any exception from release is only logged, so it cannot fail initData or saveCover.
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
