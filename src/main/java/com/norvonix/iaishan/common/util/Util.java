/*
 * Stateless helpers shared across screens. They put text on the clipboard and turn server
 * timestamps into display strings. Every time method goes through parseServerTime and falls back
 * to the raw input when parsing fails. They also show, hide and watch the soft keyboard, compute
 * MD5 digests, and build URL-encoded query strings.
 */
package com.norvonix.iaishan.common.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具：复制文本、时间显示、软键盘、MD5、GET参数拼接
 * <br>服务器时间格式为 yyyy-MM-dd HH:mm:ss
 */
public class Util {
    private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 复制文本到剪贴板
     */
    public static void copyText(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 服务器时间转为友好显示：刚刚、N分钟前、N小时前(当天)、昨天 HH:mm，更早显示日期 yyyy-MM-dd。
     * 无法解析时原样返回
     */
    public static String getRightDisplayTime(String time) {
        Date date = parseServerTime(time);
        if (date == null) {
            // Unlike the other time helpers, this one turns a null input into an empty string
            // rather than returning null.
            return time == null ? "" : time;
        }
        long diff = System.currentTimeMillis() - date.getTime();
        // A time up to a minute in the future also gives a negative diff and shows as "just now".
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            // Whole minutes, rounded down: 150000 ms gives 2.
            return diff / (60 * 1000L) + "分钟前";
        }
        // Midnight of the current day in the device time zone; it splits "hours ago" from
        // "yesterday".
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long todayStart = today.getTimeInMillis();
        if (date.getTime() >= todayStart) {
            // Reached only when at least an hour has passed and the time is still today, e.g.
            // 3h20m ago gives 3. An hour-plus-old time from before midnight falls through to the
            // yesterday check instead.
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        // Covers the 24 hours from yesterday's midnight up to today's midnight; anything older
        // shows only its date.
        if (date.getTime() >= todayStart - 24 * 60 * 60 * 1000L) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * 公告列表时间：yyyy-MM-dd HH:mm，无法解析时原样返回
     */
    public static String parseTime(String time) {
        Date date = parseServerTime(time);
        if (date == null) {
            // A null or unparseable input is returned unchanged, so null in gives null out.
            return time;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /**
     * 积分记录时间：yyyy-MM-dd，无法解析时原样返回
     */
    public static String parsePersonalCenterDate(String time) {
        Date date = parseServerTime(time);
        if (date == null) {
            return time;
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * Builds a new formatter on each call, because SimpleDateFormat instances must not be shared
     * between threads. Empty or badly formatted input gives null.
     */
    private static Date parseServerTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            return new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 显示软键盘
     */
    public static void showKeyBoard(Context context, View view) {
        // The view needs focus for the input method to attach to it.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 监听软键盘：键盘弹出后再收起时隐藏输入框inputView，之后不再监听。
     * listener不为空时一并加入布局监听
     */
    public static void setKeyboard(Activity activity, final View inputView, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Watches the decor view so every layout pass of the whole window is seen, including
        // resizes caused by the keyboard.
        final View root = activity.getWindow().getDecorView();
        if (listener != null) {
            // The caller's listener is only added here and is never removed by this method.
            root.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        }
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean mShown = false;//键盘是否弹出过

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);
                int height = root.getRootView().getHeight();
                // 可见区域底部到屏幕底部的距离超过屏幕的1/4视为键盘弹出
                if (height - rect.bottom > height / 4) {
                    mShown = true;
                } else if (mShown) {
                    // Fires only after the keyboard has been seen open, so a layout pass before it
                    // appears does not hide the view; removing itself makes this a one-shot
                    // watcher.
                    inputView.setVisibility(View.GONE);
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * 字符串(UTF-8)的MD5，32位小写十六进制
     */
    public static String getMD5Str(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // The mask makes each byte unsigned, and %02x pads to two digits, so 16 bytes give
                // exactly 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns an empty string when the platform lacks MD5, so callers get no exception.
            return "";
        }
    }

    /**
     * 拼接GET参数，如 buildGetParams(2, {"tokenId","id"}, {token, 5}) 得到 "?tokenId=...&id=5"，值经过URL编码
     */
    public static String buildGetParams(int count, String[] keys, Object[] values) {
        StringBuilder builder = new StringBuilder();
        // count must not exceed either array's length, or an index exception is thrown. A count of
        // 0 gives an empty string, with no "?".
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : "&");
            builder.append(keys[i]).append("=");
            try {
                // Only values are encoded, not keys; a null value becomes the text "null".
                builder.append(URLEncoder.encode(String.valueOf(values[i]), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }
}
