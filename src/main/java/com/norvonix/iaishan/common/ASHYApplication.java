/*
 * Keeps the application context in a static field as the process starts, so code that has no
 * Context of its own can reach it.
 */
package com.norvonix.iaishan.common;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口，保存全局的Context供工具类使用(SharedUtil、RedDataUtil、RetrofitCallBack)
 */
public class ASHYApplication extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so the field is null until the Application's onCreate has run.
        context = getApplicationContext();
    }
}
