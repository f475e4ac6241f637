/*
 * Keeps one app-wide WebSocket connection for chat. register builds the address from the
 * configured domain, falling back to a string resource, plus the stored login token, then
 * connects; each text frame is parsed on the socket's thread and handed to the main thread before
 * it reaches EventBus subscribers. unregister closes the socket and clears it, so the next
 * register connects afresh.
 */
package com.welverex.majiabao.socket;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.common.sns.utils.ConfigManager;
import com.common.sns.utils.SpHelper;
import com.google.gson.Gson;
import com.welverex.majiabao.R;
import com.welverex.majiabao.chat.bean.ChatMessageBean;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * 聊天长连接：连接 ws_domain?token=xxx，服务端推送的每条消息（消息行 JSON）
 * 转成 ChatMessageBean，在主线程通过 EventBus 发出。
 */
public class RxWebSocketUtils {

    private static final String TAG = "RxWebSocketUtils";

    private static RxWebSocketUtils instance;

    /**
     * Bound to the main looper, so the posted Runnable runs on the UI thread whichever thread
     * received the frame.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /**
     * Non-null means a connection was started; this field is the only guard against connecting
     * twice.
     */
    private WebSocketClient client;

    private RxWebSocketUtils() {
    }

    public static synchronized RxWebSocketUtils getInstance() {
        if (instance == null) {
            instance = new RxWebSocketUtils();
        }
        return instance;
    }

    /**
     * 打开连接；已经打开时不重复连接。
     */
    public void register(Activity activity) {
        // A client that closed on its own stays set, so register does nothing until unregister
        // clears it.
        if (client != null) {
            return;
        }
        String domain = ConfigManager.getInstance().getString("ws_domain", activity.getString(R.string.chat_ws_domain));
        String token = SpHelper.getInstance().getString("token", "");
        // URI.create throws IllegalArgumentException if the joined address holds characters not
        // allowed in a URI, such as a space in the token.
        client = new WebSocketClient(URI.create(domain + "?token=" + token)) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                Log.i(TAG, "onOpen");
            }

            @Override
            public void onMessage(String message) {
                // Runs on the socket thread; a frame that is not valid JSON makes Gson throw here,
                // before anything is posted.
                final ChatMessageBean bean = gson.fromJson(message, ChatMessageBean.class);
                // 切回主线程再分发，订阅者直接更新界面
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(bean);
                    }
                });
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.i(TAG, "onClose " + code + " " + reason);
            }

            @Override
            public void onError(Exception ex) {
                Log.e(TAG, "onError", ex);
            }
        };
        // connect returns at once and opens the socket on the library's own thread; onOpen logs
        // when that succeeds.
        client.connect();
    }

    /**
     * 关闭连接。
     */
    public void unregister() {
        if (client != null) {
            client.close();
            // Cleared so a later register builds a fresh client, since a closed WebSocketClient
            // cannot be connected again.
            client = null;
        }
    }
}
