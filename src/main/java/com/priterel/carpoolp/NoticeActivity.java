/*
 * Shows the server's notice page in a WebView with JavaScript enabled, under the menu_list1 title,
 * and closes on the back control or as soon as the screen is hidden.
 */
package com.priterel.carpoolp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priterel.carpoolp.web.WEBDefine;

public class NoticeActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tv_top;
    RelativeLayout back;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_notice);

        init();

    }
    @Override
    public void onStop(){
        // Finishing in onStop means this screen never stays in the back stack once it is hidden.
        // Each visit from the menu therefore creates and loads it anew.
        super.onStop();
        finish();
    }
    public void init() {

        tv_top = (TextView) findViewById(R.id.tv_top);
        tv_top.setText(R.string.menu_list1);
        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        String strURL;
        strURL = WEBDefine.URL + "/com/notice";
        webView.loadUrl(strURL);
        webView.setWebViewClient(new farmWebViewClient());

    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }
    }

    private class farmWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
