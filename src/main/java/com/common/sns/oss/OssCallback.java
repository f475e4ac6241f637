package com.common.sns.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

/**
 * OssUtils.upload 的结果，在主线程回调。onSuccess 的 key 是上传对象的 key，用 OssUtils.getUrl(key) 换成地址。
 */
public interface OssCallback {

    void onSuccess(Object request, Object result, String key);

    /**
     * Arguments are passed through unchanged from the OSS SDK callback.
     */
    void onFailure(Object request, ClientException clientException, ServiceException serviceException);
}
