/*
 * Result sink for HttpManager.request: it receives the response body on success and an error text
 * on failure.
 */
package com.common.sns.callback;

/**
 * 网络请求回调，在主线程调用。onSuccess 收到服务器返回的字符串。
 */
public interface HttpCallback {

    void onSuccess(Object o);

    void onFail(Object o);
}
