package com.welverex.majiabao.base;

/**
 * 接口返回的外层，同 com.common.sns.bean.BaseBean。
 */
public class BaseBean<T> extends com.common.sns.bean.BaseBean<T> {
}
