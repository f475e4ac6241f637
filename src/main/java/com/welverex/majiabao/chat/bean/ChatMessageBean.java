/*
 * Read-only message record whose field names match the JSON keys, so renaming a field breaks the
 * mapping.
 */
package com.welverex.majiabao.chat.bean;

/**
 * 聊天消息：Chat.Message/lists 与 Chat.Message/send 返回的一行，也是 WebSocket 推送的内容。
 */
public class ChatMessageBean {

    private String id;
    private String from_uid;
    private String to_uid;
    private String content;
    /**
     * Kept as a string and never parsed here.
     */
    private String create_at;
    private String _request_id;

    public String getId() {
        return id;
    }

    public String getFrom_uid() {
        return from_uid;
    }

    public String getTo_uid() {
        return to_uid;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_at() {
        return create_at;
    }

    /**
     * The getter keeps the JSON key's leading underscore.
     */
    public String get_request_id() {
        return _request_id;
    }
}
