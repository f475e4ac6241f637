/*
 * List of avatar URL strings, the kind AvatarAdapter shows one per cell.
 */
package com.welverex.majiabao.setting.bean;

import java.util.List;

/**
 * 可选头像的地址列表。
 */
public class UserAvatarBean {
    private List<String> list;

    public List<String> getList() {
        return list;
    }
}
