/*
 * Read-only holder for one listed user: four string fields with getters, and no setters or
 * constructor that fills them.
 */
package com.welverex.majiabao.mine.bean;

/**
 * 关注、粉丝、黑名单中的用户。
 */
public class FansBean {
    private String uid;
    private String nickname;
    private String avatar;
    private String sex;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSex() {
        return sex;
    }
}
