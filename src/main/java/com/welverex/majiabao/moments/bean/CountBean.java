/*
 * Holds one like count as a string, with a getter and no setter.
 */
package com.welverex.majiabao.moments.bean;

/**
 * 点赞数。
 */
public class CountBean {
    private String love_count;

    public String getLove_count() {
        return love_count;
    }
}
