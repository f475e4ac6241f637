/*
 * Process-wide key/value configuration kept in the private SharedPreferences file "sp_config".
 * init must run before getString or put, because both use the preferences it opens.
 */
package com.common.sns.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置（服务器地址等），没有配置的项由调用方给默认值。
 */
public class ConfigManager {

    private static ConfigManager instance;
    private Context context;
    private SharedPreferences sp;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so the singleton never holds an Activity.
        this.context = context.getApplicationContext();
        sp = this.context.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return context;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void put(String key, String value) {
        // apply writes to disk in the background, yet getString sees the new value at once.
        sp.edit().putString(key, value).apply();
    }
}
