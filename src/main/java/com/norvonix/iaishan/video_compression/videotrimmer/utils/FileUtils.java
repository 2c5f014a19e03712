/*
 * Turns a Uri from a picker into a filesystem path. file Uris yield their path directly. Document
 * Uris from the external storage, downloads and media providers are resolved from their document
 * id. Other content Uris are looked up in their DATA column through getDataColumn. Anything that
 * cannot be resolved yields null.
 */
package com.norvonix.iaishan.video_compression.videotrimmer.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 选择视频后把Uri转为文件路径
 */
public class FileUtils {

    /**
     * file:的Uri直接取路径；content:的Uri(包括文档Uri)从MediaStore查询DATA列；无法得到时返回null
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        // Document Uris exist only from KitKat on, and the version check keeps DocumentsContract
        // calls off older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // 如 primary:Movies/a.mp4
                String[] split = docId.split(":", 2);
                // Only the primary volume is mapped; ids on other volumes return null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // 如 raw:/storage/emulated/0/Download/a.mp4 或 数字id
                if (docId.startsWith("raw:")) {
                    // 4 is the length of the "raw:" prefix, which leaves the absolute path.
                    return docId.substring(4);
                }
                try {
                    // Numeric ids are appended to the public downloads Uri. A non-numeric id
                    // throws NumberFormatException and yields null.
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // 如 video:123
                String[] split = docId.split(":", 2);
                // Only video documents are handled: the part after the colon selects the
                // MediaStore row by _ID, passed as a bound argument.
                if ("video".equals(split[0]) && split.length > 1) {
                    return getDataColumn(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                }
                return null;
            }
            return null;
        }
        return getDataColumn(context, uri, null, null);
    }

    /**
     * 查询Uri对应的DATA列(文件路径)
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = {MediaStore.MediaColumns.DATA};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // moveToFirst is false for an empty result, which falls through to null. Only the
            // first row is read.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the early return and the caught
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
