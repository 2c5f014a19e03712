/*
 * Shows a web page inside the app. startWebViewActivity puts the address in the intent under
 * urlKey, initData loads it, and the WebViewClient keeps later links in the same WebView. Page
 * titles reported to the WebChromeClient go into the action bar title view that setTitle looks up.
 * The back key steps back through the page history before it closes the activity.
 */
package com.norvonix.iaishan.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.base.BaseAppCompatActivity;

/**
 * 网页界面
 * 打开 intent 中 urlKey 对应的地址，页面内的链接也在这里打开，标题显示网页的标题
 */
public class WebViewActivity extends BaseAppCompatActivity {

    /**
     * The extra key that both startWebViewActivity and initData use.
     */
    public static String urlKey = "url";

    private WebView mWebView;
    private TextView mTitleText;

    public static void startWebViewActivity(@NonNull Context context, @NonNull String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(urlKey, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
    }

    @Override
    protected void initView() {
        // JavaScript is turned on for every page loaded in this view.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 链接在本界面内打开，不跳到浏览器
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here tells the WebView the navigation has
                // been handled.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // mTitleText is null until setTitle has found it, so a title that arrives earlier
                // is dropped.
                if (mTitleText != null) mTitleText.setText(title);
            }
        });
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra(urlKey);
        mWebView.loadUrl(url);
    }

    @Override
    protected void setTitle() {
        ActionBar actionBar = setCustomActionBar(R.layout.actionbar_main);
        if (actionBar != null) {
            View view = actionBar.getCustomView();
            ImageButton btn_left = (ImageButton) view.findViewById(R.id.actionBar_btn_image_left);
            Button btn_right = (Button) view.findViewById(R.id.actionBar_btn_right);
            mTitleText = (TextView) view.findViewById(R.id.actionBar_text_title);
            btn_left.setImageResource(R.mipmap.icon_left_arrow_white);
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Starts empty; onReceivedTitle fills it in once the page reports a title.
            mTitleText.setText("");
            btn_right.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setView() {

    }

    @Override
    public void onBackPressed() {
        // 先在网页里后退，退到第一页再关闭
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, so its resources are freed along with
        // the activity.
        mWebView.destroy();
        super.onDestroy();
    }
}
