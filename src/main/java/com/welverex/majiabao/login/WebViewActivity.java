package com.welverex.majiabao.login;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;

/**
 * Shows a web page (agreement, privacy policy) under a title bar with a back button; the page
 * address and the title come from the "url" and "title" extras.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private TextView title_tv;
    private WebView wv_content;

    private String url;
    private String title;

    @Override
    public int initContentView() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        // Read here because BaseActivity runs getBundleData before initView and initData.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.back_img).setOnClickListener(this);
        title_tv = findViewById(R.id.title_tv);
        wv_content = findViewById(R.id.wv_content);
    }

    @Override
    public void initData() {
        super.initData();
        // A missing "title" extra gives null, which the TextView shows as empty.
        title_tv.setText(title);
        wv_content.getSettings().setJavaScriptEnabled(true);
        // Links opened from the page stay in this WebView instead of leaving for a browser.
        wv_content.setWebViewClient(new WebViewClient());
        wv_content.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView once the page is destroyed.
        wv_content.destroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_img) {
            finish();
        }
    }
}
