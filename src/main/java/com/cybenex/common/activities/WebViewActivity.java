/*
 * Builds a WebView in code as the whole screen, takes its title and page address from the
 * launching intent's extras, and loads the page. The up arrow closes the screen, while the back
 * key first steps back through pages visited inside it.
 */
package com.cybenex.common.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The in-app browser: shows the page of "URL" under the title "extra_file_title" (a file's name),
 * else "LABEL". Links open inside it.
 */
public class WebViewActivity extends AppCompatActivity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String title = getIntent().getStringExtra("extra_file_title");
        // A null or empty file title falls back to the LABEL extra.
        setTitle(!TextUtils.isEmpty(title) ? title : getIntent().getStringExtra("LABEL"));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String url = getIntent().getStringExtra("URL");
        // Without a URL the view stays blank instead of loading an empty address.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only once the WebView has no earlier page in its history.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
