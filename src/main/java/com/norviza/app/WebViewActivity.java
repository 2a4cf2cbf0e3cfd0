/*
 * Loads one URL in a WebView with JavaScript and DOM storage turned on, under a title bar filled
 * from the intent extras. The WebView comes from the layout in onCreate and is destroyed in
 * onDestroy; an empty or missing url leaves it blank.
 */
package com.norviza.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norviza.app.status_bar_set.StatusBarUtil;

/**
 * Shows the page at "url" inside the app. "from" is the back label; "title" is the heading, left
 * empty when not given.
 */
public class WebViewActivity extends AppCompatActivity {
    private String from;
    private String title;
    private String url;
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        setContentView(R.layout.activity_web_view);

        Intent intent = getIntent();
        // getIntent() is used without a null check; a missing extra gives null, which setText
        // shows as empty.
        from = intent.getStringExtra("from");
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");

        findViewById(R.id.title_menu_btu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu button closes the screen directly rather than going back through the
                // page's history.
                finish();
            }
        });
        TextView title_back_tv = findViewById(R.id.title_back_tv);
        TextView title_name_tv = findViewById(R.id.title_name_tv);
        title_back_tv.setText(from);
        title_name_tv.setText(title);

        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside this WebView instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its resources are released while the
        // screen is being torn down.
        webView.destroy();
        super.onDestroy();
    }
}
