/*
 * Shows a web page in a WebView with JavaScript enabled, loading the address from the intent extra
 * "url". The screen closes itself once navigation reaches the finish-page path.
 */
package com.priterel.carpoolp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class JoinWebActivity extends AppCompatActivity{
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_web);
        initRes();
    }

    private void initRes() {
        webview = (WebView) findViewById(R.id.webview);
        String url = getIntent().getStringExtra("url");
        initializeWebView(webview, url);
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initializeWebView(WebView webView, String url) {
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.contains("/app2/com/income_channel/fin.php")){
                    finish();
                }
                return false;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("onPageFinished", url);
            }
        });
        webView.loadUrl(url);
    }


}
