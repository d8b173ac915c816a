/*
 * Builds its WebView in code and loads the privacy link that the parser stored in Globals.
 */
package com.ralvivan.media.claptofindphone.llc.SplashExit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvivan.media.claptofindphone.llc.SplashExit.Global.Globals;

/**
 * Shows the privacy policy page in a WebView.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Without a WebViewClient, links would leave for a browser; with one, pages load inside
        // this view.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(Globals.privacyPolicy);
    }
}
