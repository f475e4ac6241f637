/*
 * Binds one conversation row: it sets the nickname and the last message text, and loads the avatar
 * address into a circular image with Glide.
 */
package com.welverex.majiabao.chat.adapter;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.majiabao.R;
import com.welverex.majiabao.chat.bean.ConversationBean;
import com.welverex.majiabao.view.CircleImageView;

/**
 * 会话列表：对方头像、昵称和最后一条消息。
 */
public class ConversationAdapter extends BaseQuickAdapter<ConversationBean, BaseViewHolder> {

    public ConversationAdapter() {
        super(R.layout.chat_item_conversation);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConversationBean item) {
        helper.setText(R.id.tv_nickname, item.getNickname());
        helper.setText(R.id.tv_content, item.getContent());
        CircleImageView imgHead = helper.getView(R.id.img_head);
        // Glide follows the lifecycle of mContext, and on a recycled row the new load replaces any
        // earlier one for the same view.
        Glide.with(mContext)
                .load(item.getAvatar())
                .into(imgHead);
    }
}
