/*
 * Uploads local images through the Alibaba Cloud OSS SDK and builds their addresses. The
 * constructor reads endpoint, bucket and keys from ConfigManager, so ConfigManager.init must have
 * run first. upload generates a random key, starts an asynchronous put and reposts the SDK's
 * completion onto the main thread, and getUrl turns that key into an address with the same
 * endpoint. Each instance owns its own client.
 */
package com.common.sns.oss;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.common.sns.utils.ConfigManager;
import com.welverex.majiabao.R;

import java.util.UUID;

/**
 * 用阿里云 OSS SDK 上传图片。
 * endpoint 取配置 "oss_endpoint"，默认是接口服务器（配置 "api_domain"）去掉末尾的 "/"；bucket 取 "oss_bucket"，默认 "app"。
 * 对 endpoint 为主机名或 IP 的情况，SDK 都不把 bucket 放进地址：对象地址是 endpoint + "/" + key。
 */
public class OssUtils {

    /**
     * Reposts the SDK's completion, so OssCallback always runs on the main thread whichever thread
     * the SDK reports from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OSS oss;
    /**
     * Trailing slashes are stripped so getUrl can join with a single "/".
     */
    private final String endpoint;
    private final String bucket;

    public OssUtils() {
        ConfigManager config = ConfigManager.getInstance();
        Context context = config.getContext();
        // Resolved the same way HttpManager resolves it, so uploads go to the API host unless
        // oss_endpoint is set.
        String apiDomain = config.getString("api_domain", context.getString(R.string.api_domain));
        endpoint = config.getString("oss_endpoint", apiDomain).replaceAll("/+$", "");
        bucket = config.getString("oss_bucket", "app");
        // SDK 把 endpoint 认作 IP 时（Robolectric 里能解析的主机名也算）发送这个 Host，不配置就会失败
        ClientConfiguration conf = new ClientConfiguration();
        conf.setIpWithHeader(Uri.parse(endpoint).getAuthority());
        // Signs requests with a fixed key id and secret read from configuration, each with its own
        // default.
        OSSPlainTextAKSKCredentialProvider credentials = new OSSPlainTextAKSKCredentialProvider(
                config.getString("oss_key_id", "local"), config.getString("oss_key_secret", "local"));
        oss = new OSSClient(context, endpoint, credentials, conf);
    }

    /**
     * 把本地文件上传为 images/<uuid>.<扩展名>，结果回到主线程。
     */
    public void upload(String localPath, final OssCallback callback) {
        int dot = localPath.lastIndexOf('.');
        // Takes an extension only when the last dot comes after the last slash: "/x/p.png" gives
        // "png", while "/a.b/c" or a name without a dot gives "jpg".
        String ext = dot > localPath.lastIndexOf('/') ? localPath.substring(dot + 1) : "jpg";
        // A UUID without dashes is 32 hex characters, so keys look like images/<32 hex>.png and
        // are practically unique.
        final String key = "images/" + UUID.randomUUID().toString().replace("-", "") + "." + ext;
        // The key is fixed before the put so that the success callback can hand it back.
        PutObjectRequest put = new PutObjectRequest(bucket, key, localPath);
        // Returns at once; the outcome arrives only through the callback below.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, final PutObjectResult result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(request, result, key);
                    }
                });
            }

            @Override
            public void onFailure(final PutObjectRequest request, final ClientException clientException,
                                  final ServiceException serviceException) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(request, clientException, serviceException);
                    }
                });
            }
        });
    }

    /**
     * 上传后的对象地址。
     */
    public String getUrl(String key) {
        return endpoint + "/" + key;
    }
}
