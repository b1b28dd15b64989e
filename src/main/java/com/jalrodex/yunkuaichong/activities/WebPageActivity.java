/*
 * Same screen as H5WebPageActivity, but on the WebView of the com.tencent.smtt SDK. It loads the
 * url extra under a TopView titled by the title extra; back steps through the page history before
 * it closes the screen, and close finishes at once.
 */
package com.jalrodex.yunkuaichong.activities;

import android.os.Bundle;

import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.views.TopView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 在原生页面里打开网页（X5内核），extras：title标题，url地址；返回键先回退网页，关闭键直接关闭页面
 */
public class WebPageActivity extends BaseActivity {
    private TopView mTopView;
    private WebView mWebView;
    private String mTitle;
    private String mUrl;

    @Override
    protected void initVariables() {
        mTitle = getIntent().getStringExtra("title");
        mUrl = getIntent().getStringExtra("url");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_page;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTopView = (TopView) findViewById(R.id.view_web_top);
        mWebView = (WebView) findViewById(R.id.web_page);
        mTopView.setTitle(mTitle);
        mTopView.showClose(true);
        mTopView.setListener(new TopView.OnTopViewListener() {
            @Override
            public void onBack() {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }

            @Override
            public void onAction() {
                finish();
            }
        });
        // Script and DOM storage are switched on so that pages relying on them work.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain client keeps followed links loading in this WebView.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void resume() {
        mWebView.onResume();
    }

    @Override
    protected void pause() {
        // Paused and resumed with the screen through BaseActivity's hooks.
        mWebView.onPause();
    }

    @Override
    protected void destroy() {
        // The WebView is destroyed together with the screen and is not used after this.
        mWebView.destroy();
    }
}
