/*
 * Shows each image URL string in a grid as a round picture with a placeholder, sized as a square
 * so that four fit across the screen width minus 40dp.
 */
package com.welverex.majiabao.moments.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welverex.majiabao.R;
import com.welverex.majiabao.utils.DpPxConversion;
import com.welverex.majiabao.utils.SystemUtils;
import com.welverex.majiabao.view.CircleImageView;

class ImageAdapter extends BaseQuickAdapter<String, com.chad.library.adapter.base.BaseViewHolder> {
    private static final int MARGIN = 7;

    public ImageAdapter() {
        super(R.layout.image_item_mj);

    }


    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, String item) {
        RelativeLayout relativeLayout = helper.getView(R.id.layout);
        CircleImageView circleImageView = helper.getView(R.id.iv_image);
        ViewGroup.LayoutParams layoutParams = circleImageView.getLayoutParams();
        // Example: a 1080px-wide screen at 3px per dp gives 40dp = 120px, so each side is (1080 -
        // 120) / 4 = 240px.
        layoutParams.width = (SystemUtils.getDeviceWh(mContext)[0] - DpPxConversion.getInstance().dp2px(mContext, 40.0F)) / 4;
        layoutParams.height = layoutParams.width;
        // The same params object, now square, is also applied to the enclosing layout so the cell
        // matches the picture.
        relativeLayout.setLayoutParams(layoutParams);
        Glide.with(mContext)
                .load(item)
                .placeholder(R.mipmap.personal_center_head)
                .into(circleImageView);

    }
}
