package com.welverex.majiabao.base;

/**
 * 列表接口的返回，data 为 ListBean。
 */
public class BaseListBean<T> extends BaseBean<ListBean<T>> {
}
