/*
 * Copies the logged-in user's nickname, avatar and sex into shared preferences under fixed keys.
 */
package com.welverex.majiabao.utils;

import com.common.sns.utils.SpHelper;
import com.welverex.majiabao.chat.bean.UserInfoBean;

/**
 * 保存登录用户的资料到本地。
 */
public class UserInfoUtils {

    private static UserInfoUtils instance;

    public static synchronized UserInfoUtils getInstance() {
        if (instance == null) {
            instance = new UserInfoUtils();
        }
        return instance;
    }

    /**
     * Three separate puts under "nickname", "avatar" and "sex"; code reading them back has to use
     * the same key strings.
     */
    public void saveUserInfo(UserInfoBean userInfoBean) {
        SpHelper.getInstance().put("nickname", userInfoBean.getNickname());
        SpHelper.getInstance().put("avatar", userInfoBean.getAvatar());
        SpHelper.getInstance().put("sex", userInfoBean.getSex());
    }
}
