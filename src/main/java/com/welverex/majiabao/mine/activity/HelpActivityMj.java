/*
 * Help screen with two rows that open WebViewActivity, one for the registration agreement and one
 * for the privacy policy, passing the page address as "url" and the heading as "title". initView
 * finds the views, and initData then attaches the click listeners and sets the title, so initData
 * relies on the views that initView has already found.
 */
package com.welverex.majiabao.mine.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.sns.utils.ConfigManager;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.login.WebViewActivity;

public class HelpActivityMj extends BaseActivity implements View.OnClickListener {

    private ImageView back_img;
    private TextView title_tv;
    private LinearLayout ll_mine_agreement;
    private LinearLayout ll_mine_privacy_policy;

    @Override
    public int initContentView() {
        return R.layout.activity_help_mj;
    }

    @Override
    public void initView() {
        super.initView();
        back_img = findViewById(R.id.back_img);
        title_tv = findViewById(R.id.title_tv);
        ll_mine_agreement = findViewById(R.id.ll_mine_agreement);
        ll_mine_privacy_policy = findViewById(R.id.ll_mine_privacy_policy);
    }

    @Override
    public void initData() {
        super.initData();

        back_img.setOnClickListener(this);
        ll_mine_agreement.setOnClickListener(this);
        ll_mine_privacy_policy.setOnClickListener(this);
        title_tv.setText("帮助");
    }

    @Override
    public void onClick(View v) {
        // One listener serves the back button and both rows, which are told apart by view id.
        if (v.getId() == R.id.back_img) {
            finish();
        } else if (v.getId() == R.id.ll_mine_agreement) {
            openRegisterProtocol();
        } else if (v.getId() == R.id.ll_mine_privacy_policy) {
            openPrivacyPolicy();
        }

    }

    public void openRegisterProtocol() {
        // The host comes from ConfigManager under "webImBackUpDomain", with a fixed default used
        // when that key holds no value.
        String webImBackUpDomain = ConfigManager.getInstance().getString("webImBackUpDomain", "http://web.app-host.example");
        // The app name is added as a query parameter, so a host H and name N give
        // H/protocol/android_register.php?appName=N.
        String url = webImBackUpDomain+"/protocol/android_register.php" + String.format("?appName=%s",  getString(R.string.app_name));
        Intent intent = new Intent(HelpActivityMj.this, WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title", "注册协议");
        startActivity(intent);
    }

    public void openPrivacyPolicy() {
        // Unlike the agreement, this address always uses the fixed host and does not read
        // ConfigManager.
        String url = "http://web.app-host.example/protocol/android_privacy.php" + String.format("?appName=%s",  getString(R.string.app_name));
        Intent intent = new Intent(HelpActivityMj.this, WebViewActivity.class);
        intent.putExtra("url",url);
        // The title comes from a string resource here, while the agreement passes a fixed literal.
        intent.putExtra("title", getResources().getString(R.string.login_privacy_policy_text));
        startActivity(intent);
    }
}
