/*
 * Read-only profile record whose field names match the JSON keys. Every field stays a raw string,
 * so callers compare sex with "1" or "2" themselves.
 */
package com.welverex.majiabao.chat.bean;

/**
 * 用户资料。sex: "1" 男，"2" 女。
 */
public class UserInfoBean {
    private String nickname;
    private String avatar;
    private String sex;
    private String text_signature;
    private String city;
    private String profession;
    private String hobby;
    /**
     * Plain text, with no date format assumed here.
     */
    private String birthday;
    private String page_cover;

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSex() {
        return sex;
    }

    public String getText_signature() {
        return text_signature;
    }

    public String getCity() {
        return city;
    }

    public String getProfession() {
        return profession;
    }

    public String getHobby() {
        return hobby;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPage_cover() {
        return page_cover;
    }
}
