/*
 * Shows one conversation between the signed-in user, whose uid comes from SpHelper, and the uid
 * passed in the intent. initData builds the adapter, registers with EventBus and loads history
 * from cursor "0". Each full page of ROWS messages triggers a fetch of the next page from the last
 * message's _request_id, and only the final page scrolls to the bottom. Both send replies and
 * pushed events go through appendMessage, which skips ids already listed. A message that arrives
 * as a push and again as the send reply is therefore shown once.
 */
package com.welverex.sns.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.sns.callback.HttpCallback;
import com.common.sns.http.HttpManager;
import com.common.sns.utils.SpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.base.BaseBean;
import com.welverex.majiabao.base.BaseListBean;
import com.welverex.majiabao.chat.adapter.ChatMessageAdapter;
import com.welverex.majiabao.chat.bean.ChatMessageBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 与一个用户的聊天页。extras：toUid 对方 uid，to_nickname 对方昵称（标题）。
 * 打开时拉取聊天记录，发送后把返回的消息追加到列表；打开期间收到的本会话推送直接追加。
 */
public class VestFriendChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 聊天记录每页条数；一页满了就接着拉下一页，直到拉完。
     */
    private static final int ROWS = 100;

    private TextView tv_back;
    private TextView tv_title;
    private RecyclerView rv_chat;
    private EditText edt_chat;
    private TextView tv_send;

    private ChatMessageAdapter adapter;
    private String toUid;
    private String toNickname;
    private String myUid;

    @Override
    public int initContentView() {
        return R.layout.chat_activity_friend;
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        toUid = getIntent().getStringExtra("toUid");
        toNickname = getIntent().getStringExtra("to_nickname");
    }

    @Override
    public void initView() {
        super.initView();
        tv_back = findViewById(R.id.tv_back);
        tv_title = findViewById(R.id.tv_title);
        rv_chat = findViewById(R.id.rv_chat);
        edt_chat = findViewById(R.id.edt_chat);
        tv_send = findViewById(R.id.tv_send);
    }

    @Override
    public void initData() {
        super.initData();
        // Read before the adapter is built and before EventBus registration, because the adapter
        // is given it and onChatMessage matches uids against it. When no uid is stored it is the
        // empty string.
        myUid = SpHelper.getInstance().getString("user_uid", "");
        tv_title.setText(toNickname);
        tv_back.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        adapter = new ChatMessageAdapter(myUid);
        adapter.setNewData(null);
        rv_chat.setLayoutManager(new LinearLayoutManager(this));
        rv_chat.setAdapter(adapter);
        // Registered only after the adapter exists, so a push handled here always has a list to
        // append to.
        EventBus.getDefault().register(this);
        // Cursor "0" asks for the first page and makes the reply replace the list instead of
        // extending it.
        getMessageList("0");
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in initData; without it the bus would keep a reference to
        // this destroyed screen and keep calling onChatMessage.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
        } else if (v.getId() == R.id.tv_send) {
            String content = edt_chat.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "请输入消息", Toast.LENGTH_SHORT).show();
                return;
            }
            sendMessage(content);
        }
    }

    /**
     * WebSocket 推送的消息（主线程）：只收本会话的。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatMessage(ChatMessageBean bean) {
        // A message belongs here when it runs between these two uids in either direction. For
        // example, a push from 10005 to me while chatting with 10002 matches neither test and is
        // dropped.
        boolean fromHim = TextUtils.equals(bean.getFrom_uid(), toUid) && TextUtils.equals(bean.getTo_uid(), myUid);
        boolean fromMe = TextUtils.equals(bean.getFrom_uid(), myUid) && TextUtils.equals(bean.getTo_uid(), toUid);
        if (fromHim || fromMe) {
            appendMessage(bean);
        }
    }

    /**
     * 追加一条消息；已有的（同 id）不重复加。
     */
    private void appendMessage(ChatMessageBean bean) {
        // Linear scan, so with n messages loaded each append costs n comparisons. Two null ids
        // also count as equal, which skips the add.
        for (ChatMessageBean item : adapter.getData()) {
            if (TextUtils.equals(item.getId(), bean.getId())) {
                return;
            }
        }
        adapter.addData(bean);
        scrollToBottom();
    }

    /**
     * 聊天记录，旧的在前。cursor 为 "0" 时替换列表，否则接在后面。
     */
    private void getMessageList(final String cursor) {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", toUid);
        params.put("_request_id", cursor);
        params.put("_rows", String.valueOf(ROWS));
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseListBean<ChatMessageBean>>() {
                }.getType();
                BaseListBean<ChatMessageBean> result = gson.fromJson((String) o, type);
                if ("0".equals(result.getCode())) {
                    List<ChatMessageBean> list = result.getData().getList();
                    // Pages after the first are appended after what is already shown, so the list
                    // keeps the server's order across pages.
                    if ("0".equals(cursor)) {
                        adapter.setNewData(list);
                    } else {
                        adapter.addData(list);
                    }
                    // Anything at or above ROWS counts as full and triggers the next fetch. For
                    // example, 102 messages arrive as 100 then 2, and only the short second page
                    // scrolls. An exact multiple of ROWS ends with one more request that returns
                    // fewer, possibly zero, items.
                    if (list != null && list.size() >= ROWS) {
                        // 一页满了，还有更多
                        getMessageList(list.get(list.size() - 1).get_request_id());
                    } else {
                        scrollToBottom();
                    }
                } else {
                    Toast.makeText(VestFriendChatActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object o) {

            }
        }, "post", params, "api/Chat.Message/lists");
    }

    private void sendMessage(String content) {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", toUid);
        params.put("content", content);
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<ChatMessageBean>>() {
                }.getType();
                BaseBean<ChatMessageBean> result = gson.fromJson((String) o, type);
                if ("0".equals(result.getCode())) {
                    // The box is cleared only on a code "0" reply, so a rejected or failed send
                    // keeps the text for another try.
                    edt_chat.setText("");
                    // 推送可能先到，同一条不重复加
                    appendMessage(result.getData());
                } else {
                    Toast.makeText(VestFriendChatActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object o) {
                Toast.makeText(VestFriendChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
            }
        }, "post", params, "api/Chat.Message/send");
    }

    private void scrollToBottom() {
        // An empty list is skipped because size - 1 would be -1.
        int size = adapter.getData().size();
        if (size > 0) {
            rv_chat.scrollToPosition(size - 1);
        }
    }
}
