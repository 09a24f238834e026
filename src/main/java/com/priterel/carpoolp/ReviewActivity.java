/*
 * Shows the review page inside a WebView, reusing the notice layout under the review menu title.
 * The page URL carries the ltk value from CarPoolDataManager, and every link followed is loaded in
 * the same WebView. The activity finishes whenever it stops, so leaving it never leaves it on the
 * back stack.
 */
package com.priterel.carpoolp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priterel.carpoolp.services.CarPoolDataManager;
import com.priterel.carpoolp.web.WEBDefine;

/**
 * 후기
 */
public class ReviewActivity extends AppCompatActivity implements View.OnClickListener
{
    TextView tv_top;
    RelativeLayout back;
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        init();
    }
    @Override
    public void onStop() {
        super.onStop();
        // Finishing on every stop means returning to this screen always creates it again and
        // reloads the page.
        finish();
    }
    public void init(){
        tv_top = (TextView)findViewById(R.id.tv_top);
        tv_top.setText(R.string.menu_list5);

        back = (RelativeLayout)findViewById(R.id.back);
        back.setOnClickListener(this);

        webView = (WebView)findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        // The ltk value from the shared data manager is appended unencoded as the only query
        // parameter.
        String url = WEBDefine.URL + "/com/comments?ltk=" + CarPoolDataManager.getIntance().getLtk();


        webView.loadUrl(url);
        webView.setWebViewClient(new farmWebViewClient());
    }

    @Override
    public void onClick(View v) {
        if(v == back)
        {
            finish();
        }
    }
    private class farmWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {

            // Returning true after loading the URL here keeps every navigation inside this WebView
            // instead of handing it to another app.
            webview.loadUrl(url);
            return true;
        }

    }
}
