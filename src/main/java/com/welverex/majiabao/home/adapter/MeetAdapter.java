/*
 * Binds comment entries from MomentsListBean to item_meet_mj rows, showing avatar, nickname,
 * content and creation time, and choosing a sex icon for each row.
 */
package com.welverex.majiabao.home.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.majiabao.R;
import com.welverex.majiabao.moments.bean.MomentsListBean;

public class MeetAdapter extends BaseQuickAdapter<MomentsListBean.ListBean.CommentBean, BaseViewHolder> {

    public MeetAdapter() {
        super(R.layout.item_meet_mj);
    }

    @Override
    protected void convert(BaseViewHolder helper, MomentsListBean.ListBean.CommentBean item) {
        ImageView imageView = helper.getView(R.id.img_photo);
        Glide.with(mContext).load(item.getAvatar()).into(imageView);
        helper.setText(R.id.tv_nickname, item.getNickname());
        helper.setText(R.id.tv_content, item.getContent());
        helper.setText(R.id.tv_time, item.getCreate_at());
        // The avatar is a child click target, delivered through the adapter's
        // OnItemChildClickListener.
        helper.addOnClickListener(R.id.img_photo);
        // Only the exact string "1" selects the man icon; any other value, including null (which
        // TextUtils.equals accepts), shows the woman icon.
        if (TextUtils.equals(item.getSex(), "1")) {
            helper.setImageResource(R.id.img_sex, R.mipmap.icon_man_mj);
        } else {
            helper.setImageResource(R.id.img_sex, R.mipmap.icon_woman_mj);
        }

    }
}
