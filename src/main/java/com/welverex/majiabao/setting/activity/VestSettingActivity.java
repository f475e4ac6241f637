/*
 * Settings screen with four actions: back, account cancellation, and opening the user agreement or
 * the privacy policy in WebViewActivity. Cancellation posts an empty request. On success it wipes
 * stored preferences, signs the analytics profile off and starts a cancellation screen in a fresh
 * task.
 */
package com.welverex.majiabao.setting.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.common.sns.http.HttpManager;
import com.common.sns.callback.HttpCallback;
import com.common.sns.utils.ConfigManager;
import com.common.sns.utils.SpHelper;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.login.WebViewActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class VestSettingActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public int initContentView() {
        return R.layout.activity_mj_setting;
    }

    @Override
    public void initView() {
        super.initView();

        findViewById(R.id.img_set_back).setOnClickListener(this);
        findViewById(R.id.ll_cancel_account).setOnClickListener(this);
        findViewById(R.id.ll_user_agreement).setOnClickListener(this);
        findViewById(R.id.ll_privacy).setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onClick(View view) {
        // One listener serves all four views registered in initView, and the branch is chosen by
        // the clicked view's id.
        int i = view.getId();
        if (i == R.id.img_set_back) {
            finish();
        } else if (i == R.id.ll_cancel_account) {
            // 账号注销
            showLoadingDialog();
            HashMap<String, String> params = new HashMap<>();
            HttpManager.getInstance().request(new HttpCallback() {
                @Override
                public void onFail(Object o) {
                    hideLoadingDialog();
                    Toast.makeText(VestSettingActivity.this, "注销失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Object o) {
                    hideLoadingDialog();
                    // Stored preferences are cleared before the next screen starts.
                    SpHelper.getInstance().clear(VestSettingActivity.this);
                    MobclickAgent.onProfileSignOff();
                    // The target is named by a class-name string, so moving or renaming that
                    // activity is not caught at compile time.
                    ComponentName comp = new ComponentName(VestSettingActivity.this, "com.welverex.sns.activity.CancellationActivity");
                    Intent intent = new Intent();
                    intent.setComponent(comp);
                    // NEW_TASK with CLEAR_TASK removes every activity in the current task, so Back
                    // cannot return to this screen or anything beneath it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }, "post", params, "api/user.account/cancellation");
        } else if (i == R.id.ll_user_agreement) {
            // 用户协议
            String web_domain = ConfigManager.getInstance().getString("webImBackUpDomain", "http://web.example");
            // The base address is read from ConfigManager, with a built-in default, and the app
            // name is appended as a query value.
            String protocol = web_domain + "/protocol/android_register.php?appName=" + getString(R.string.app_name);
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "用户协议");
            intent.putExtra("url", protocol);
            startActivity(intent);
        } else if (i == R.id.ll_privacy) {
            // 隐私政策
            String privacy = "http://web.example/protocol/android_privacy.php?appName=" + getString(R.string.app_name);
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", getResources().getString(R.string.login_privacy_policy_text));
            intent.putExtra("url", privacy);
            startActivity(intent);
        }
    }
}
