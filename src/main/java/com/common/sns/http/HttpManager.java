/*
 * Sends form-encoded HTTP requests on a four-thread pool and hands each result back on the main
 * thread. request copies the caller's parameters, adds the saved login token and resolves the base
 * address from configuration at call time, then runs send on the pool. send returns the UTF-8 body
 * of a 200 reply or throws, and onSuccess or onFail is posted to the main looper to match.
 * SpHelper and ConfigManager must be initialized before the first request, and init sets the
 * fallback domain.
 */
package com.common.sns.http;

import android.os.Handler;
import android.os.Looper;

import com.common.sns.callback.HttpCallback;
import com.common.sns.utils.ConfigManager;
import com.common.sns.utils.SpHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：表单参数加上登录 token，post 放在请求体，get 放在地址上；结果回到主线程。
 * 服务器地址取配置 "api_domain"，没有配置时用 init 给的默认地址。
 */
public class HttpManager {

    /**
     * Created lazily by getInstance; the synchronized method keeps the first creation to a single
     * instance.
     */
    private static HttpManager instance;

    /**
     * At most four requests run at once; the rest wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Bound to the main looper, so callbacks may touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Fallback base address set by init, used only when configuration has no api_domain.
     */
    private String defaultDomain = "";

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public void init(String defaultDomain) {
        this.defaultDomain = defaultDomain;
    }

    /**
     * method is compared case-insensitively with "get", and any other value, such as "post", sends
     * a POST.
     */
    public void request(final HttpCallback callback, final String method, HashMap<String, String> params, String path) {
        // Copies the map so adding the token never changes the caller's map; null params give a
        // form holding only the token.
        HashMap<String, String> form = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        // Read on each call, so a token saved by login applies to every later request without
        // re-init.
        form.put("token", SpHelper.getInstance().getString("token", ""));
        final String query = encode(form);
        // Looked up per call, so changing api_domain in ConfigManager redirects the requests that
        // follow.
        String domain = ConfigManager.getInstance().getString("api_domain", defaultDomain);
        final String url = domain.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a pool thread, and any IOException, including a non-200 status, goes
                    // to onFail.
                    final String body = send("get".equalsIgnoreCase(method), url, query);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(body);
                        }
                    });
                } catch (final IOException e) {
                    // The callback gets e.toString(), for example "java.io.IOException: HTTP 500".
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(e.toString());
                        }
                    });
                }
            }
        });
    }

    private static String send(boolean get, String url, String query) throws IOException {
        // For GET the encoded form becomes the query string; for POST the URL is used as given and
        // the form goes in the body.
        HttpURLConnection conn = (HttpURLConnection) new URL(get ? url + "?" + query : url).openConnection();
        // Both limits are ten seconds, and a timeout arrives as an IOException, so onFail runs.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        if (!get) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // The body has to be written before getResponseCode, because that call sends the
            // request and reads the reply.
            out.write(query.getBytes("UTF-8"));
            out.close();
        }
        // Only 200 counts as success; any other status, other 2xx codes included, becomes
        // IOException "HTTP <code>".
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Collects every 4 KB chunk before decoding, so multi-byte characters split across chunks
        // still decode correctly.
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    /**
     * Builds key=value pairs joined by "&", each side URL-encoded as UTF-8, in HashMap order;
     * {a="1 b", c=null} gives "a=1+b" and "c=" in some order.
     */
    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (IOException e) {
            // URLEncoder declares UnsupportedEncodingException, which is an IOException; it is
            // rethrown unchecked so encode declares nothing.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
