/*
 * Shrinks a batch of local images on a background thread before they are posted, and reports the
 * result to a Handler. run() walks the input paths in order, hands each one to scale() together
 * with a cache-folder file name, and stops at the first failure. scale() reads the image size
 * first, picks a power-of-two sample size, decodes, and writes a JPEG. The one Message it sends
 * carries the output paths in input order. It carries null instead if any image failed or there
 * were no images.
 */
package com.norvonix.iaishan.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 发布前压缩图片：每张图按比例缩小到长边不超过1280像素，以JPEG(质量80)写入图片缓存文件夹。
 * 完成后发送一条Message，obj为压缩后的路径列表(与原图顺序相同)；有图片无法压缩时obj为null
 */
public class ScaleThread extends Thread {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    private Context mContext;
    private ArrayList<String> mPaths;
    private Handler mHandler;

    public ScaleThread(Context context, ArrayList<String> paths, Handler handler) {
        mContext = context;
        // The list is copied, so later changes to the caller's list do not affect the running
        // thread.
        mPaths = new ArrayList<>(paths);
        mHandler = handler;
    }

    @Override
    public void run() {
        ArrayList<String> result = new ArrayList<>();
        String dir = FileUtil.getImageCachDir(mContext);
        // One timestamp is shared by the whole batch, and the index keeps names unique within it,
        // e.g. 1700000000000_0.jpg, 1700000000000_1.jpg.
        long time = System.currentTimeMillis();
        for (int i = 0; i < mPaths.size(); i++) {
            String path = scale(mPaths.get(i), new File(dir, time + "_" + i + ".jpg"));
            if (path == null) {
                // A single failure discards every path gathered so far, so the receiver never gets
                // a partial list.
                result = null;
                break;
            }
            result.add(path);
        }
        Message message = Message.obtain();
        // An empty input list also yields null, so the receiver cannot tell "no images" from
        // "failed".
        message.obj = (result == null || result.isEmpty()) ? null : result;
        mHandler.sendMessage(message);
    }

    /**
     * 压缩一张图片到out，失败返回null
     */
    private String scale(String path, File out) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Decodes only the bounds and allocates no pixels; an unreadable file leaves the size
        // non-positive, which the next check turns into null.
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles the sample size until the long side fits, e.g. 4000 px: 4000/1 and 4000/2 are
        // over 1280, 4000/4 = 1000 fits, so sampleSize is 4.
        while (side / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            stream.flush();
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both the success and the IOException path, so the decoded bitmap's memory is
            // freed once the file is written or abandoned.
            bitmap.recycle();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
