/*
 * Read-only row record whose field names are the JSON keys; the list passes uid and nickname on to
 * the chat screen.
 */
package com.welverex.majiabao.chat.bean;

/**
 * 会话列表的一行（Chat.Message/conversations）：对方的 uid、昵称、头像，以及最后一条消息。
 */
public class ConversationBean {

    private String uid;
    private String nickname;
    private String avatar;
    private String content;
    private String create_at;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_at() {
        return create_at;
    }
}
