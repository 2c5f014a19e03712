/*
 * Resolves the app's storage folders and creates each one on demand before returning it. The cache
 * root is the external cache directory, falling back to the internal cache, and the image and
 * video folders are created inside it. The picture download folder lives under the external
 * Pictures files directory and can be null when that is unavailable. The recursive helpers delete
 * a file tree and add up its size, and a formatter shows a byte count in megabytes.
 */
package com.norvonix.iaishan.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 应用使用的文件夹：
 * <ul>
 * <li>缓存：外部缓存目录(不可用时为内部缓存目录)，设置中“清理缓存”清空此目录</li>
 * <li>image_cache：缓存下的压缩图片、视频封面</li>
 * <li>video：缓存下的拍摄视频</li>
 * <li>download_image：外部文件Pictures目录下保存的图片</li>
 * </ul>
 * 获取文件夹时不存在则创建
 */
public class FileUtil {
    private static final String DIR_IMAGE_CACHE = "image_cache";
    private static final String DIR_VIDEO_TAKE = "video";
    private static final String DIR_DOWNLOAD_IMAGE = "download_image";

    /**
     * 缓存文件夹
     */
    private static File getCachFile(Context context) {
        File file = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is not available, which selects
        // the internal cache.
        return made(file == null ? context.getCacheDir() : file);
    }

    /**
     * 文件夹不存在时创建
     */
    private static File made(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getCachDir(Context context) {
        return getCachFile(context).getAbsolutePath();
    }

    /**
     * 图片缓存文件夹
     */
    private static File getImageCachFile(Context context) {
        return made(new File(getCachFile(context), DIR_IMAGE_CACHE));
    }

    public static String getImageCachDir(Context context) {
        return getImageCachFile(context).getAbsolutePath();
    }

    /**
     * 拍摄视频文件夹
     */
    public static File getVideoTakeFile(Context context) {
        return made(new File(getCachFile(context), DIR_VIDEO_TAKE));
    }

    public static String getVideoTakeDir(Context context) {
        return getVideoTakeFile(context).getAbsolutePath();
    }

    /**
     * 保存图片的文件夹，外部存储不可用时返回null
     */
    public static File getDownloadImageFile(Context context) {
        File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (pictures == null) {
            return null;
        }
        File file = new File(pictures, DIR_DOWNLOAD_IMAGE);
        // A folder that does not exist and cannot be created gives null.
        if (!file.exists() && !file.mkdirs()) {
            return null;
        }
        return file;
    }

    public static String getDownloadImageDir(Context context) {
        File file = getDownloadImageFile(context);
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * 删除文件或文件夹(连同其中所有文件)
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error; then only the folder itself is tried.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        // Children go first because File.delete cannot remove a non-empty directory.
        file.delete();
    }

    /**
     * 文件或文件夹的大小(字节)
     */
    public static long getDirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            // A plain file's size is its length in bytes.
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    /**
     * 大小转为以M为单位的显示文本，如 0.3M、12.5M
     */
    public static String getDirSizeToString(long size) {
        // Divides by 1048576 and shows one decimal. For example, 13107200 bytes is 12.5, shown as
        // "12.5M", and 0 bytes is "0.0M".
        return new DecimalFormat("0.0").format(size / (1024.0 * 1024)) + "M";
    }
}
