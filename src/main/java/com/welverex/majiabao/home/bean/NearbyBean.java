package com.welverex.majiabao.home.bean;

/**
 * 同城的人，_request_id 为分页游标。
 */
public class NearbyBean {
    private String uid;
    private String nickname;
    private String avatar;
    private String city;
    private String text_signature;
    /**
     * Paging cursor kept on each row; the name matches the JSON key, so keep it as is.
     */
    private String _request_id;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCity() {
        return city;
    }

    public String getText_signature() {
        return text_signature;
    }

    public String get_request_id() {
        return _request_id;
    }
}
