/*
 * Base screen whose onCreate sets the layout from initContentView, then calls getBundleData,
 * initView and initData in that order. Subclasses therefore read extras before finding views and
 * fill views only after they exist. It also keeps one loading dialog that is created lazily and
 * reused.
 */
package com.welverex.majiabao.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 页面基类：设置布局后依次调用 getBundleData、initView、initData。
 */
public abstract class BaseActivity extends FragmentActivity {

    private ProgressDialog loadingDialog;

    public abstract int initContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initContentView());
        getBundleData();
        initView();
        initData();
    }

    protected void getBundleData() {
    }

    public void initView() {
    }

    public void initData() {
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
        }
        // Skips showing while the Activity is finishing and never shows the dialog twice.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
