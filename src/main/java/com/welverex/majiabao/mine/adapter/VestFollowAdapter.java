/*
 * Binds a follow-list row from FansBean: avatar, nickname in a fixed dark colour, and a hidden tip
 * view. Avatar taps are reported as child clicks to the adapter's owner.
 */
package com.welverex.majiabao.mine.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.majiabao.R;
import com.welverex.majiabao.mine.bean.FansBean;

public class VestFollowAdapter extends BaseQuickAdapter<FansBean, BaseViewHolder> {

    public VestFollowAdapter() {
        super(R.layout.follow_item_mj);
    }

    @Override
    protected void convert(BaseViewHolder helper, FansBean item) {

        ImageView headImg = helper.getView(R.id.head_img);
        Glide.with(mContext)
                .load(item.getAvatar() + "?x-oss-process=image/resize,h_150")
                .into(headImg);
        TextView name = helper.getView(R.id.tv_name);
        // Rows are recycled, so the colour and the tip visibility are set on every bind rather
        // than once.
        name.setTextColor(mContext.getResources().getColor(R.color.color_c333333));
        helper.setText(R.id.tv_name, item.getNickname());
        helper.setGone(R.id.tv_tip,false);
        helper.addOnClickListener(R.id.head_img);
    }
}
