/*
 * Keeps one shared Retrofit instance and small helpers for building and reading requests.
 * getRetrofit works out the base URL on each call, rebuilds the instance when that URL changes,
 * and delivers callbacks on the main thread. getResponseJson turns either the success body or the
 * error body into a JSONObject. The other two helpers build a text request body and a file
 * multipart part.
 */
package com.norvonix.iaishan.common.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norvonix.iaishan.common.constants.ApiUrl;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 所有接口共用一个Retrofit。服务器地址默认为ApiUrl.SERVER_HOST，
 * 系统属性iaishan.server(如 http://127.0.0.1:8080/)可指定其他地址。
 */
public class RetrofitUtil {
    public static final String KEY_SERVER = "iaishan.server";

    private static Retrofit mRetrofit;
    private static String mBaseUrl;

    /**
     * 服务器地址在创建时读取，地址变化后重新创建
     */
    public static synchronized Retrofit getRetrofit() {
        String baseUrl = System.getProperty(KEY_SERVER);
        // An unset or empty property falls back to the default host.
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = ApiUrl.SERVER_HOST;
        }
        // Changing the property makes the next call build a new Retrofit; callers keep any
        // instance they already hold.
        if (mRetrofit == null || !baseUrl.equals(mBaseUrl)) {
            // The handler is bound to the main looper, so every posted callback runs on the UI
            // thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    // 回调在主线程执行
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable runnable) {
                            handler.post(runnable);
                        }
                    })
                    .build();
            mBaseUrl = baseUrl;
        }
        return mRetrofit;
    }

    /**
     * 读取返回内容(失败时读取错误内容)为JSON，无法解析时返回空的JSONObject
     */
    public static JSONObject getResponseJson(Response<?> response) {
        // Only a ResponseBody is read. Any other body type leaves text null, and an empty
        // JSONObject is returned.
        Object body = response.isSuccessful() ? response.body() : response.errorBody();
        String text = null;
        if (body instanceof ResponseBody) {
            try {
                // string() reads the whole body, which cannot be read again afterwards.
                text = ((ResponseBody) body).string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(text)) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /**
     * 文本表单参数，如tokenId
     */
    public static RequestBody getRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * 文件表单参数，name为表单字段名(file、video、cover)
     */
    public static MultipartBody.Part getFilePart(File file, String name) {
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        // The file's own name is sent as the uploaded file name.
        return MultipartBody.Part.createFormData(name, file.getName(), body);
    }
}
