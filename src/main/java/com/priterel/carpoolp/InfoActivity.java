/*
 * Shows the server's help page in a WebView with JavaScript on, keeps followed links in that view,
 * and closes itself on back or as soon as it stops.
 */
package com.priterel.carpoolp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priterel.carpoolp.web.WEBDefine;

public class InfoActivity extends AppCompatActivity implements View.OnClickListener {
    TextView tv_top;
    WebView webView;

    RelativeLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_notice);

        init();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing in onStop means the screen is closed whenever it leaves view, so returning
        // later starts it again.
        finish();
    }

    public void init() {
        tv_top = (TextView) findViewById(R.id.tv_top);
        tv_top.setText(R.string.use);
        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        String url = WEBDefine.URL + "/help_p.php";

        webView.loadUrl(url);
        // Links followed in the page load in this same WebView rather than an outside browser.
        webView.setWebViewClient(new farmWebViewClient());
    }

    private class farmWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The URL is loaded here and true is returned, so the WebView does not handle the same
            // navigation a second time.
            view.loadUrl(url);
            return true;
        }

    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }
    }
}
