package com.welverex.sns.activity;

import android.content.Intent;
import android.view.View;

import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.login.LoginActivity;

/**
 * Shown after the account is cancelled (VestSettingActivity starts it by class name in a fresh
 * task). It says so and offers the way back to the login screen.
 */
public class CancellationActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int initContentView() {
        return R.layout.activity_cancellation;
    }

    @Override
    public void initView() {
        super.initView();
        // The activity itself is the listener, so onClick below tells views apart by id.
        findViewById(R.id.btn_to_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the login button is handled; clicks from any other view are ignored.
        if (v.getId() == R.id.btn_to_login) {
            Intent intent = new Intent(this, LoginActivity.class);
            // Login starts a fresh task, so Back cannot return to this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
