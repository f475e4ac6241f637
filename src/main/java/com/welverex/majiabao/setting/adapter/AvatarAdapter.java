/*
 * Shows each avatar URL in the list as one image cell, loaded with Glide.
 */
package com.welverex.majiabao.setting.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.majiabao.R;

/**
 * Grid of the avatar pictures offered to choose from, one URL per cell.
 */
public class AvatarAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public AvatarAdapter() {
        super(R.layout.item_avatar);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView avatarImg = helper.getView(R.id.iv_avatar);
        // Glide cancels any earlier load on the same view, so a recycled cell does not end up with
        // the previous URL's picture.
        Glide.with(mContext)
                .load(item)
                .into(avatarImg);
    }
}
