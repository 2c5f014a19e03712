/*
 * Static shortcuts that build and immediately show a Toast from text or a string resource, with a
 * short, long or caller-chosen duration.
 */
package com.norvonix.iaishan.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示
 */
public class T {

    public static void showShort(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * An int argument selects this overload and is read as a string resource id, so a number meant
     * as text must be passed as a CharSequence.
     */
    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * 自定义显示时长，duration为Toast.LENGTH_SHORT或Toast.LENGTH_LONG
     */
    public static void show(Context context, CharSequence message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
