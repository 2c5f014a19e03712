/*
 * Base activity that runs a fixed setup sequence once the content view is set, and tracks Retrofit
 * calls so they can be cancelled along with the activity. Subclasses add their calls to mCallList;
 * canceled calls are pruned on each resume, and any still live are cancelled on destroy.
 */
package com.norvonix.iaishan.common.base;

import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.norvonix.iaishan.common.util.RetrofitUtil;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Retrofit;

public abstract class BaseAppCompatActivity extends AppCompatActivity{

    protected ArrayList<Call> mCallList;
    protected Retrofit mRetrofit;

    public BaseAppCompatActivity() {
        super();
        mCallList = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // onContentChanged runs after setContentView, so the hooks see inflated views; mRetrofit
        // is set first so any hook can use it, and the four hooks always run in this order.
        mRetrofit = RetrofitUtil.getRetrofit();
        initView();
        initData();
        setTitle();
        setView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Walks backwards so that removing an entry does not shift the indexes still to be
        // visited.
        for (int i = (mCallList.size() - 1); i >= 0; i--) {
            Call call = mCallList.get(i);
            if (call.isCanceled()) mCallList.remove(call);
        }
    }

    @Override
    protected void onDestroy() {
        if (mCallList != null && !mCallList.isEmpty()) {
            for (Call call : mCallList) {
                if (!call.isCanceled()) call.cancel();
            }
        }
        mCallList.clear();
        super.onDestroy();
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setTitle();

    protected abstract void setView();

    /**
     * Replaces the title and home area with the given layout and drops the shadow on Lollipop and
     * later; returns null when there is no support action bar.
     */
    protected ActionBar setCustomActionBar(@LayoutRes int layoutId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                actionBar.setElevation(0);
            actionBar.setCustomView(layoutId);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        return actionBar;
    }
}
