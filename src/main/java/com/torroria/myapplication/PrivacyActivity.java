/*
 * initBundle takes privacyUrl from the launch extras, and initData loads whatever it stored into
 * the privacy_web WebView. The title and the back icon come from the base title activity's hooks.
 */
package com.torroria.myapplication;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torroria.R;
import com.torroria.base.BaseTitleActivity;

/**
 * Shows the web page of the extra "privacyUrl" (the user agreement or the privacy policy).
 */
public class PrivacyActivity extends BaseTitleActivity {
    private String privacyUrl;

    @Override
    protected boolean initBundle(Bundle bundle) {
        if (bundle != null) {
            privacyUrl = bundle.getString("privacyUrl");
        }
        return super.initBundle(bundle);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected int getTitleRes() {
        return R.string.privacy_title;
    }

    @Override
    protected int getLeftIconRes() {
        return R.drawable.selector_nav_back_light;
    }

    @Override
    protected void initData() {
        super.initData();
        WebView webView = findViewById(R.id.privacy_web);
        // A plain WebViewClient keeps links the page follows inside this WebView instead of
        // handing them to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(privacyUrl);
    }
}
