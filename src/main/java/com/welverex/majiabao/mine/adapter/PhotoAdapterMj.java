/*
 * Shows album photos as square tiles sized so that three fit across the screen. The tile size is
 * recomputed from the device width on every bind, and the image URL is loaded with Glide.
 */
package com.welverex.majiabao.mine.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.sns.bean.MyPhotoItemBean;
import com.welverex.majiabao.utils.SystemUtils;
import com.welverex.majiabao.R;
import com.welverex.majiabao.utils.DpPxConversion;
import com.welverex.majiabao.view.CircleImageView;

public class PhotoAdapterMj extends BaseQuickAdapter<MyPhotoItemBean, BaseViewHolder> {


    public PhotoAdapterMj() {
        super(R.layout.item_photo_mj);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyPhotoItemBean item) {
        CircleImageView headImg = helper.getView(R.id.iv_image);
        RelativeLayout layout = helper.getView(R.id.layout);
        ViewGroup.LayoutParams params = headImg.getLayoutParams();

        // Worked example: a 1080 px wide screen with dp2px(40) giving 120 yields (1080 - 120) / 3
        // = 320 px per tile. The 40 dp is subtracted before dividing so the grid spacing has room.
        int screenWidth = SystemUtils.getDeviceWh(mContext)[0];
        int itemWidth = (screenWidth - DpPxConversion.getInstance().dp2px(mContext,40))/3;

        // params is the image view's own layout params object, so changing it resizes the image;
        // that same object is then given to the container.
        params.width = itemWidth;
        params.height = params.width;
        layout.setLayoutParams(params);

        Glide.with(mContext)
                .load(item.getImage_url())
                .into(headImg);
    }
}
