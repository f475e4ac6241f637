/*
 * Singleton over the private SharedPreferences file "sp_user", kept apart from the configuration
 * file. init must run before any read, write or clear.
 */
package com.common.sns.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储（登录用户的 user_uid、token 等）。
 */
public class SpHelper {

    private static SpHelper instance;
    private SharedPreferences sp;

    public static synchronized SpHelper getInstance() {
        if (instance == null) {
            instance = new SpHelper();
        }
        return instance;
    }

    public void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void put(String key, String value) {
        // Because of apply, a token saved here is readable at once by HttpManager's next request.
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void clear(Context context) {
        // Removes every key in sp_user, so later requests carry no saved token.
        sp.edit().clear().apply();
    }
}
