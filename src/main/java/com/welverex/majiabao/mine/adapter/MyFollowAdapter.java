/*
 * Binds each FansBean in a follow list to one row: nickname, avatar loaded by Glide, and a sex
 * icon. Taps on the avatar are registered as a child click, so the screen that owns the adapter
 * handles them.
 */
package com.welverex.majiabao.mine.adapter;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.majiabao.R;
import com.welverex.majiabao.mine.bean.FansBean;
import com.welverex.majiabao.view.CircleImageView;

/**
 * Rows use item_my_follow; convert is called by BaseQuickAdapter for each visible row.
 */
public class MyFollowAdapter extends BaseQuickAdapter<FansBean, BaseViewHolder> {

    public MyFollowAdapter() {
        super(R.layout.item_my_follow);
    }

    @Override
    protected void convert(BaseViewHolder helper, FansBean item) {
        helper.setText(R.id.tv_nickname, item.getNickname());

        CircleImageView headImg = helper.getView(R.id.img_head);
        Glide.with(mContext)
                .load(item.getAvatar())
                .into(headImg);
        // Only the exact string "1" gets the male icon; null, empty or any other value shows the
        // female icon.
        if (TextUtils.equals(item.getSex(), "1")) {
            helper.setImageResource(R.id.img_sex,R.mipmap.icon_man_mj);
        } else {
            helper.setImageResource(R.id.img_sex,R.mipmap.icon_woman_mj);
        }

        helper.addOnClickListener(R.id.img_head);
    }
}
