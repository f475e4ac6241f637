/*
 * Binds each NearbyBean to an item_invitation row, loading the avatar with Glide into a circular
 * image and filling the nickname, city and signature texts.
 */
package com.welverex.majiabao.home.adapter;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.majiabao.R;
import com.welverex.majiabao.home.bean.NearbyBean;
import com.welverex.majiabao.view.CircleImageView;

public class InvitationAdapter extends BaseQuickAdapter<NearbyBean, BaseViewHolder> {

    public InvitationAdapter() {
        super(R.layout.item_invitation);
    }

    @Override
    protected void convert(BaseViewHolder helper, NearbyBean item) {
        CircleImageView imageHead = helper.getView(R.id.img_head);
        Glide.with(mContext).load(item.getAvatar()).into(imageHead);
        helper.setText(R.id.tv_nickname, item.getNickname());
        helper.setText(R.id.tv_city, item.getCity());
        helper.setText(R.id.tv_sign, item.getText_signature());
        // Registers the chat and avatar views as child click targets, so taps on them reach
        // whatever OnItemChildClickListener the owning screen sets on this adapter.
        helper.addOnClickListener(R.id.img_chat);
        helper.addOnClickListener(R.id.img_head);
    }
}
