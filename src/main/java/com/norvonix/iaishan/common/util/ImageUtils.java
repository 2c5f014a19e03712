/*
 * Writes a Bitmap to a file as full-quality JPEG and reports success as a boolean.
 */
package com.norvonix.iaishan.common.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtils {

    /**
     * 把图片以JPEG格式保存到filename，成功返回true
     */
    public static boolean saveBitmap2file(Bitmap bitmap, String filename) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filename);
            // The returned value is compress's own result, which is false when encoding fails.
            boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing in finally runs on both the success and the error path. A close error is
            // only logged and does not change the returned value.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
