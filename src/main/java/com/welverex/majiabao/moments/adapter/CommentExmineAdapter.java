/*
 * Binds each comment of a moment to one row, showing the commenter's name with a full-width colon
 * and then the comment text.
 */
package com.welverex.majiabao.moments.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.majiabao.R;
import com.welverex.majiabao.moments.bean.MomentsListBean;

/**
 * The comments under one moment, one row each: the commenter's nickname, then the text.
 */
public class CommentExmineAdapter extends BaseQuickAdapter<MomentsListBean.ListBean.CommentBean, BaseViewHolder> {

    public CommentExmineAdapter() {
        super(R.layout.item_comment_exmine);
    }

    @Override
    protected void convert(BaseViewHolder helper, MomentsListBean.ListBean.CommentBean item) {
        // The colon is added here by string concatenation, so a null nickname shows as "null：".
        helper.setText(R.id.tv_comment_nickname, item.getNickname() + "：");
        helper.setText(R.id.tv_comment_content, item.getContent());
    }
}
