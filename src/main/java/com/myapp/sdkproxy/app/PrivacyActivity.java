package com.myapp.sdkproxy.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** A web view that loads the privacy address given in the extra url. */
public class PrivacyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // The WebView is built in code, so this activity needs no layout resource.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
