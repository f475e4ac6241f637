package com.welverex.majiabao.mine.bean;

/**
 * 关注、粉丝、黑名单中的用户；id 是这条记录的编号，uid 是该用户的 uid。
 */
public class FansBean {
    private String id;
    private String uid;
    private String nickname;
    private String avatar;
    private String sex;

    public String getId() {
        return id;
    }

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
