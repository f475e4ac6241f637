/*
 * Shows the signed-in user's conversations in a RecyclerView and opens the chat screen for the one
 * tapped. initData wires the back button, the adapter and the click handler, then registers with
 * EventBus. getConversations posts one request for up to 100 rows and, on the main thread,
 * replaces the adapter data and toggles the empty text. Registration in initData is paired with
 * unregistration in onDestroyView, so each view creation registers exactly once.
 */
package com.welverex.majiabao.chat.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.sns.callback.HttpCallback;
import com.common.sns.http.HttpManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseFragment;
import com.welverex.majiabao.base.BaseListBean;
import com.welverex.majiabao.chat.adapter.ConversationAdapter;
import com.welverex.majiabao.chat.bean.ChatMessageBean;
import com.welverex.majiabao.chat.bean.ConversationBean;
import com.welverex.sns.activity.VestFriendChatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 消息列表：我的会话（对方头像、昵称、最后一条消息），点击进入聊天页。
 * 每次 onResume 和收到推送消息时重新拉取。
 */
public class XlMessageListFragment extends BaseFragment {

    private View view;
    private TextView tv_back;
    private RecyclerView rv_conversation;
    private TextView tv_empty;
    private ConversationAdapter adapter;

    /**
     * true：作为首页的一个 tab 显示，没有返回键；false：单独显示，返回键关闭所在页面。
     */
    private boolean asFragment;

    /**
     * Call before the view is created, because initData reads the flag only once, when it sets the
     * back button.
     */
    public void showAsFragment(boolean asFragment) {
        this.asFragment = asFragment;
    }

    @Override
    protected View initView() {
        // Inflated without a parent, so the container attaches the view only after onCreateView
        // returns it.
        view = View.inflate(getActivity(), R.layout.chat_fragment_list, null);
        tv_back = view.findViewById(R.id.tv_back);
        rv_conversation = view.findViewById(R.id.rv_conversation);
        tv_empty = view.findViewById(R.id.tv_empty);
        return view;
    }

    @Override
    protected void initData() {
        tv_back.setVisibility(asFragment ? View.GONE : View.VISIBLE);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the hosting Activity, not just this fragment.
                getActivity().finish();
            }
        });
        adapter = new ConversationAdapter();
        // Starts empty until the first reply arrives.
        adapter.setNewData(null);
        rv_conversation.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_conversation.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The parameter shadows the field; position indexes the data that the last reply
                // set.
                ConversationBean bean = (ConversationBean) adapter.getData().get(position);
                Intent intent = new Intent(getActivity(), VestFriendChatActivity.class);
                // Hands the chat screen the peer's uid and nickname under the keys "toUid" and
                // "to_nickname".
                intent.putExtra("toUid", bean.getUid());
                intent.putExtra("to_nickname", bean.getNickname());
                startActivity(intent);
            }
        });
        // Registers only after the adapter exists, because every event triggers a reload that
        // writes into it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on first display, after onCreateView, so the first load happens here and not
        // in initData.
        getConversations();
    }

    @Override
    public void onDestroyView() {
        // Unregisters together with the view, so a recreated view does not register twice and a
        // push cannot reach a destroyed view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 收到推送的新消息：会话的最后一条变了，重新拉取。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatMessage(ChatMessageBean bean) {
        // Each push triggers a full reload, so several quick pushes send several requests.
        getConversations();
    }

    private void getConversations() {
        HashMap<String, String> params = new HashMap<>();
        // "_request_id" "0" with "_rows" "100" is the only request this list sends; it fetches no
        // further pages.
        params.put("_request_id", "0");
        params.put("_rows", "100");
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                // 请求返回前页面可能已经销毁
                if (getActivity() == null) {
                    return;
                }
                Gson gson = new Gson();
                // The anonymous subclass keeps the generic arguments at runtime, so Gson builds
                // ConversationBean items, not maps.
                Type type = new TypeToken<BaseListBean<ConversationBean>>() {
                }.getType();
                BaseListBean<ConversationBean> result = gson.fromJson((String) o, type);
                if ("0".equals(result.getCode())) {
                    List<ConversationBean> list = result.getData().getList();
                    adapter.setNewData(list);
                    // A null or empty list shows the empty text, and a non-empty list hides it.
                    tv_empty.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    // Any code other than "0" shows the server's msg as a toast.
                    Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object o) {

            }
        }, "post", params, "api/Chat.Message/conversations");
    }
}
