/*
 * Data part of a list reply: one page of items, filled by reflection.
 */
package com.welverex.majiabao.base;

import java.util.List;

/**
 * 列表接口的 data：list 为一页数据。
 */
public class ListBean<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
