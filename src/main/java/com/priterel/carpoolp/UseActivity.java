/*
 * Shows the help page from WEBDefine.HELP_URL in a JavaScript-enabled WebView. The screen closes
 * itself when the page starts loading any URL that contains "back.php". The header back button is
 * hidden, so that page is the only way to close the screen other than the system back action.
 */
package com.priterel.carpoolp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.priterel.carpoolp.web.WEBDefine;

/**
 * 이용방법
 */
public class UseActivity extends AppCompatActivity
{
    RelativeLayout back;
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use);
        initRes();
    }


    private void initRes()
    {
        webView = (WebView)findViewById(R.id.webview);
        //웹뷰의 기본 url설정.
        webView.loadUrl(WEBDefine.HELP_URL);
        //웹뷰로 넘어갈때 자바스크립트 사용 유무설정.
        webView.getSettings().setJavaScriptEnabled(true);
        //WebViewClient 만듬.
        webView.setWebViewClient(new WebViewClient()
        {
            //back.php 페이지 로딩이 시작되면 화면을 닫는다.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The check is a plain substring match on the whole URL, so "back.php" anywhere in
                // the path or query closes the screen.
                if(url.contains("back.php"))
                    finish();
                super.onPageStarted(view, url, favicon);
            }
        });
        back = (RelativeLayout)findViewById(R.id.back);
        // The click listener below stays attached, but with GONE visibility the button cannot be
        // tapped until it is made visible again.
        back.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
