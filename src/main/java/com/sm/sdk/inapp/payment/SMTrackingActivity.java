/*
 * Loads the URL from the LINK extra into the layout's WebView, with JavaScript turned on.
 */
package com.sm.sdk.inapp.payment;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.sm.sdk.inapp.R;

public final class SMTrackingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_activity_tracking);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("LINK"));
    }
}
