/*
 * Bottom sheet that posts a comment on the moment passed in at construction. Tapping send reads
 * the text box, rejects empty input with a toast, and otherwise posts moments_id and content to
 * the comment endpoint. On a success code the returned comment is broadcast, a toast confirms, and
 * the sheet closes; on any other code the server's message is shown and the sheet stays open with
 * the text still typed.
 */
package com.welverex.majiabao.pop;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.common.sns.callback.HttpCallback;
import com.common.sns.http.HttpManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.core.BottomPopupView;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseBean;
import com.welverex.majiabao.moments.bean.MomentsListBean;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Bottom comment box for one moment. A posted comment goes out on EventBus as its CommentBean, which
 * the feed (XlFollowFragment.setUpdateItem) adds to the row it opened this popup from.
 */
public class CustomEditTextBottomPopup extends BottomPopupView {

    /**
     * Only its id is read, for the request; the moment itself is never changed here.
     */
    private MomentsListBean.ListBean listBean;
    private EditText et_comment;

    public CustomEditTextBottomPopup(Context context, MomentsListBean.ListBean listBean) {
        super(context);
        this.listBean = listBean;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_comment_edit;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Looked up once; the send handler reads this field on every tap.
        et_comment = findViewById(R.id.et_comment);
        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_comment.getText().toString();
                // TextUtils.isEmpty treats text of only spaces as not empty, so such a comment is
                // sent.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getContext(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                addComment(content);
            }
        });
    }

    private void addComment(String content) {
        HashMap<String, String> params = new HashMap<>();
        params.put("moments_id", listBean.getId());
        params.put("content", content);
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                // The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson
                // builds a CommentBean for data rather than a map.
                Type type = new TypeToken<BaseBean<MomentsListBean.ListBean.CommentBean>>() {
                }.getType();
                // The callback's argument is cast to String, so the success path expects the raw
                // response body as text.
                BaseBean<MomentsListBean.ListBean.CommentBean> baseBean = new Gson().fromJson((String) o, type);
                // Code "0" marks success; calling equals on the literal gives false instead of a
                // crash when the code is null.
                if ("0".equals(baseBean.getCode())) {
                    MomentsListBean.ListBean.CommentBean commentBean = baseBean.getData();
                    // EventBus delivers by type, so only subscribers taking a CommentBean receive
                    // it; the bean has no moment id, so a receiver has to know which moment it
                    // belongs to.
                    EventBus.getDefault().post(commentBean);
                    Toast.makeText(getContext(), "评论成功", Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    Toast.makeText(getContext(), baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object o) {

            }
        }, "post", params, "api/Third.Moments/addComment");
    }
}
