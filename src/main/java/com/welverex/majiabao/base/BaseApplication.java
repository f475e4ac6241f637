/*
 * Initializes the singletons at process start, so SpHelper and ConfigManager are ready before any
 * request, and HttpManager gets the built-in API address as its fallback.
 */
package com.welverex.majiabao.base;

import android.app.Application;

import com.common.sns.http.HttpManager;
import com.common.sns.utils.ConfigManager;
import com.common.sns.utils.SpHelper;
import com.welverex.majiabao.R;

/**
 * 初始化本地存储、配置和网络请求。
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SpHelper.getInstance().init(this);
        ConfigManager.getInstance().init(this);
        HttpManager.getInstance().init(getString(R.string.api_domain));
    }
}
