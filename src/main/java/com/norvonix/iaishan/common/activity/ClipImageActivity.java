/*
 * Lets the user crop a square from an image file and returns the crop as a new JPEG. The activity
 * decodes the image named in the intent at reduced size and hands it to ClipView, which holds a
 * single Matrix mapping bitmap pixels to screen pixels. Dragging translates that matrix, pinching
 * scales it about the fingers' focus point, and fit resets it so the image just covers the frame.
 * On confirm, clip draws the bitmap through the same matrix into an off-screen square, so the
 * saved image matches what was on screen.
 */
package com.norvonix.iaishan.common.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.base.BaseAppCompatActivity;
import com.norvonix.iaishan.common.listener.OnTwiceLimitClickListener;
import com.norvonix.iaishan.common.util.FileUtil;
import com.norvonix.iaishan.common.util.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像界面
 * intent 中 "path" 是图片路径；图片上有一个正方形框，拖动、双指缩放图片，点"确定"把框内的部分存成
 * 缓存目录下的 clip_时间.jpg，以 RESULT_OK 和 "path" 返回。左上角返回或返回键为 RESULT_CANCELED，不带数据。
 */
public class ClipImageActivity extends BaseAppCompatActivity {

    private ClipView mClipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in code rather than from a layout, so there is nothing to inflate.
        mClipView = new ClipView(this);
        setContentView(mClipView);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // A missing "path" extra and an unreadable file both give null here, and the activity
        // closes at once with a toast.
        Bitmap bitmap = decode(getIntent().getStringExtra("path"));
        if (bitmap == null) {
            T.showShort(this, "图片读取失败");
            finish();
            return;
        }
        mClipView.setBitmap(bitmap);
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
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            title.setText("裁剪头像");
            btn_right.setVisibility(View.VISIBLE);
            btn_right.setText("确定");
            btn_right.setOnClickListener(new OnTwiceLimitClickListener() {
                @Override
                public void onClicked(View v) {
                    save();
                }
            });
        }
    }

    @Override
    protected void setView() {

    }

    /**
     * 按比例缩小读入，长边不超过 2048 像素
     */
    private Bitmap decode(String path) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles until the long edge divided by it is at most 2048, using integer
        // division. For example, a 4096-pixel edge gives 4096/2 = 2048, so the sample is 2, while
        // 4100/2 = 2050 pushes it to 4. If the file can't be read, the loop doesn't run and the
        // full decode below returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > 2048) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // inSampleSize divides each dimension by this factor, so a sample of 2 uses a quarter of
        // the pixels.
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void save() {
        Bitmap bitmap = mClipView.clip();
        // The millisecond time makes each saved file name distinct.
        File file = new File(FileUtil.getCachDir(this), "clip_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            // On a write error no result is set and the activity stays open.
            e.printStackTrace();
            T.showShort(this, "图片保存失败");
            return;
        }
        // The crop bitmap is recycled once written; only the file path goes back to the caller.
        bitmap.recycle();
        Intent data = new Intent();
        data.putExtra("path", file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 显示图片和居中的正方形框（边长为短边的 80%），框外变暗；单指拖动、双指缩放图片
     */
    private static class ClipView extends View {

        private Bitmap mBitmap;
        /**
         * Maps bitmap coordinates to view coordinates. onDraw and clip both draw through it, and
         * the touch and scale handlers change it in place.
         */
        private Matrix mMatrix = new Matrix();
        /**
         * The crop square in view coordinates, set in onSizeChanged; it is empty until the view
         * has a size.
         */
        private RectF mFrame = new RectF();
        private Paint mShadePaint;
        private Paint mFramePaint;
        private ScaleGestureDetector mScaleDetector;
        /**
         * The last pointer position, used to turn each move event into a delta.
         */
        private float mLastX;
        private float mLastY;

        ClipView(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
            mShadePaint = new Paint();
            // Black at alpha 0x99 (about 60%) dims the image outside the frame.
            mShadePaint.setColor(0x99000000);
            mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mFramePaint.setStyle(Paint.Style.STROKE);
            mFramePaint.setColor(Color.WHITE);
            mFramePaint.setStrokeWidth(3);
            mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float factor = detector.getScaleFactor();
                    // Scaling about the focus point keeps the image point under the fingers still.
                    // The factor is relative to the previous event, so successive events multiply.
                    mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    invalidate();
                    return true;
                }
            });
        }

        void setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            // fit runs both here and in onSizeChanged because either the bitmap or the frame may
            // be ready first; fit does nothing until both exist.
            fit();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // For example, a 1080×1920 view gives side 864 and a frame from (108, 528) to (972,
            // 1392).
            float side = Math.min(w, h) * 0.8f;
            mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
            fit();
        }

        // 图片缩放到刚好盖住方框，并居中
        private void fit() {
            if (mBitmap == null || mFrame.isEmpty()) return;
            // The larger of the two ratios makes the image cover the frame on both axes. For
            // example, a 2000×1000 bitmap with an 864 frame gives max(0.432, 0.864) = 0.864, so
            // the image becomes 1728×864.
            float scale = Math.max(mFrame.width() / mBitmap.getWidth(), mFrame.height() / mBitmap.getHeight());
            mMatrix.setScale(scale, scale);
            // Translating after scaling centres the scaled image on the frame. With the numbers
            // above, x = 540 - 1728/2 = -324.
            mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * scale / 2,
                    mFrame.centerY() - mBitmap.getHeight() * scale / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mBitmap != null) canvas.drawBitmap(mBitmap, mMatrix, null);
            // These four rectangles dim the strips above, below, left and right of the frame
            // without overlapping, so the frame itself stays undimmed.
            canvas.drawRect(0, 0, getWidth(), mFrame.top, mShadePaint);
            canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mShadePaint);
            canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShadePaint);
            canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mShadePaint);
            canvas.drawRect(mFrame, mFramePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The scale detector sees every event first; the switch below then handles dragging.
            mScaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = event.getX();
                    mLastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Panning is skipped while two fingers are down or a pinch is running, so a
                    // pinch does not also pan. The last position still updates, so the image does
                    // not jump when dragging resumes.
                    if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                        mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                        invalidate();
                    }
                    mLastX = event.getX();
                    mLastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // 抬起一个手指后，从剩下的那个手指继续拖动
                    int index = event.getActionIndex() == 0 ? 1 : 0;
                    mLastX = event.getX(index);
                    mLastY = event.getY(index);
                    break;
            }
            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        }

        /**
         * 按屏幕上看到的样子取出方框内的部分
         */
        Bitmap clip() {
            // The output side is the frame width cut to whole pixels, for example 864.
            int side = (int) mFrame.width();
            Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.drawColor(Color.BLACK);
            // Shifting by the frame's top-left puts view point (left, top) at output (0, 0), so
            // drawing with the same matrix reproduces the on-screen crop.
            canvas.translate(-mFrame.left, -mFrame.top);
            // FILTER_BITMAP_FLAG smooths the bitmap when the matrix scales it.
            canvas.drawBitmap(mBitmap, mMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
            return out;
        }
    }
}
