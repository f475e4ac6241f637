/*
 * Binds each message row by setting its text and then comparing the sender uid with the
 * constructor's uid to choose the side and the bubble.
 */
package com.welverex.majiabao.chat.adapter;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.majiabao.R;
import com.welverex.majiabao.chat.bean.ChatMessageBean;

/**
 * 聊天记录：自己发的消息靠右、浅紫气泡，对方的靠左、白色气泡。
 */
public class ChatMessageAdapter extends BaseQuickAdapter<ChatMessageBean, BaseViewHolder> {

    /**
     * Signed-in user's uid; a message counts as mine only when from_uid equals it.
     */
    private String myUid;

    public ChatMessageAdapter(String myUid) {
        super(R.layout.chat_item_message);
        this.myUid = myUid;
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatMessageBean item) {
        helper.setText(R.id.tv_content, item.getContent());
        LinearLayout llMessage = helper.getView(R.id.ll_message);
        TextView tvContent = helper.getView(R.id.tv_content);
        // TextUtils.equals treats two nulls as equal. Both branches set gravity and background
        // because recycled rows keep the previous row's values.
        if (TextUtils.equals(item.getFrom_uid(), myUid)) {
            llMessage.setGravity(Gravity.END);
            tvContent.setBackgroundResource(R.drawable.chat_bg_mine);
        } else {
            llMessage.setGravity(Gravity.START);
            tvContent.setBackgroundResource(R.drawable.chat_bg_other);
        }
    }
}
