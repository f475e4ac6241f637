/*
 * Fills each row of the moments feed with the avatar, name, text, time, sex icon, like and comment
 * counts, the first picture, and a nested list of comments. It registers child clicks for
 * comments, report, avatar, text and like, which go to the adapter's child-click listener. Each
 * bound row's comment adapter is stored by layout position, so setUpdateItemComment can append a
 * comment in place. setIsLoveChange and setUpdateItemCommentNum change the bean at a position and
 * redraw that row. Tapping the picture opens PhotoSquareActivity on it.
 */
package com.welverex.majiabao.moments.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welverex.majiabao.R;
import com.welverex.majiabao.moments.activity.PhotoSquareActivity;
import com.welverex.majiabao.moments.bean.MomentsListBean;
import com.welverex.majiabao.utils.DpPxConversion;
import com.welverex.majiabao.utils.SystemUtils;
import com.welverex.majiabao.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MomentsAdapter extends BaseQuickAdapter<MomentsListBean.ListBean, com.chad.library.adapter.base.BaseViewHolder> {
    /**
     * Comment adapters keyed by layout position. Rebinding a row replaces its entry, so each key
     * holds the adapter most recently bound there.
     */
    private HashMap<Integer, CommentExmineAdapter> hashMap = new LinkedHashMap<>();
    /**
     * Controls whether rows show the user-info block; it defaults to true, and setShow changes
     * take effect at the next bind.
     */
    private boolean isShow = true;

    public MomentsAdapter() {
        super(R.layout.caise_moments_list_item);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void convert(final com.chad.library.adapter.base.BaseViewHolder helper, final MomentsListBean.ListBean item) {
        Glide.with(mContext)
                .load(item.getAvatar())
                .into((ImageView) helper.getView(R.id.iv_head));
        helper.setText(R.id.tv_name, item.getNickname());
        helper.setText(R.id.tv_content, item.getContent());
        if (isShow) {
            helper.setGone(R.id.rl_user_info, true);
        } else {
            helper.setGone(R.id.rl_user_info, false);
        }
        helper.addOnClickListener(R.id.tv_comments);
        helper.addOnClickListener(R.id.tv_report);
        helper.addOnClickListener(R.id.iv_head);
        helper.addOnClickListener(R.id.tv_content);
        helper.addOnClickListener(R.id.tv_follow);
        // A like count of "0" shows the word for like instead of the number; the button is
        // selected only when is_love is "1".
        helper.setText(R.id.tv_follow, "0".equals(item.getLove_count()) ? "赞" : item.getLove_count());
        helper.getView(R.id.tv_follow).setSelected("1".equals(item.getIs_love()));
        helper.setText(R.id.tv_time, item.getCreate_at());
        CircleImageView img_content = helper.getView(R.id.img_content);
        // An empty count or one of zero or less shows the word for comment. parseInt throws on a
        // non-numeric count.
        if (!TextUtils.isEmpty(item.getComment_num()) && (Integer.parseInt(item.getComment_num()) > 0)) {
            helper.setText(R.id.tv_comments, item.getComment_num());
        } else {
            helper.setText(R.id.tv_comments, "评论");
        }
        // Sex "1" gets the male icon; any other value, null included, gets the female icon.
        if (TextUtils.equals(item.getSex(), "1")) {
            helper.setImageResource(R.id.img_sex, R.mipmap.icon_man_mj);
        } else {
            helper.setImageResource(R.id.img_sex, R.mipmap.icon_woman_mj);
        }
        if (item.getImgs() != null && item.getImgs().size() > 0) {
            helper.setGone(R.id.img_content, true);
            // Only the first picture is loaded, scaled to a square of the screen width minus 25dp.
            // For example, 1080px at 3px per dp gives 1080 - 75 = 1005px per side.
            int lp = SystemUtils.getDeviceWh(mContext)[0] - DpPxConversion.getInstance().dp2px(mContext, 25.0F);
            Log.e("TAG", img_content.getWidth() + "");
            Glide.with(mContext).load(item.getImgs().get(0))
                    .override(lp, lp).into(img_content);
        } else {
            helper.setGone(R.id.img_content, false);
        }
        // Passes a one-element list with the first URL, so the viewer opens at index 0.
        img_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                browserPhoto(0, item.getImgs().subList(0, 1));
            }
        });
        setMomentRecyclerList(helper, item);
    }


    public void setShow(boolean show) {
        isShow = show;
    }

    @SuppressLint("LongLogTag")
    private void setMomentRecyclerList(com.chad.library.adapter.base.BaseViewHolder helper, MomentsListBean.ListBean item) {
        // The layout position is the key that setUpdateItemComment later matches.
        int position = helper.getLayoutPosition();
        RecyclerView commentRv = helper.getView(R.id.comments_rv);
        commentRv.setLayoutManager(new LinearLayoutManager(mContext));
        CommentExmineAdapter commentExmineAdapter = new CommentExmineAdapter();
        hashMap.put(position, commentExmineAdapter);
        commentRv.setAdapter(commentExmineAdapter);
        commentExmineAdapter.setNewData(item.getComment());


        commentExmineAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int childPosition) {
            }
        });

    }

    /**
     * Appends the comment to the nested adapter stored for that layout position; nothing happens
     * if no row at that position has been bound.
     */
    @SuppressLint("LongLogTag")
    public void setUpdateItemComment( int position, MomentsListBean.ListBean.CommentBean item) {
        for (Map.Entry<Integer, CommentExmineAdapter> entry : hashMap.entrySet()) {
            if (entry.getKey().intValue() == position) {
                entry.getValue().addData(item);
            }
        }
    }

    /**
     * Fills a three-column grid with every picture through ImageAdapter; tapping picture i opens
     * the viewer at index i.
     */
    private void setImageRecyclerList(com.chad.library.adapter.base.BaseViewHolder helper, final MomentsListBean.ListBean item) {
        RecyclerView imageRV = helper.getView(R.id.image_rv);
        ImageAdapter imageAdapter = new ImageAdapter();
        imageRV.setLayoutManager(new GridLayoutManager(mContext, 3));
        imageAdapter.bindToRecyclerView(imageRV);
        imageRV.setAdapter(imageAdapter);
        imageAdapter.setNewData(item.getImgs());
        imageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int i) {
                browserPhoto(i, item.getImgs());
            }
        });
    }

    /**
     * Copies the URLs into an ArrayList for the intent and passes them as photo_urls, with the
     * start index under the key "positiond".
     */
    private void browserPhoto(int position, List<String> mediaBeanList) {
        Intent intent = new Intent(mContext, PhotoSquareActivity.class);
        List urls = new ArrayList<>();
        for (int i = 0; i < mediaBeanList.size(); i++) {
            urls.add(mediaBeanList.get(i));
        }
        intent.putParcelableArrayListExtra("photo_urls", (ArrayList) urls);
        intent.putExtra("positiond", position);
        mContext.startActivity(intent);
    }

    /**
     * Empties the position-to-adapter map and drops the reference to it.
     */
    public void setClearMap() {
        hashMap.clear();
        hashMap = null;
    }


    /**
     * Writes the new like flag and count into the bean at that position in helper's data.
     * notifyItemChanged then redraws the row in this adapter, so helper should be this adapter.
     */
    public void setIsLoveChange(MomentsAdapter helper, int position, String islove, String loveCount) {
        helper.getData().get(position).setIs_love(islove);
        helper.getData().get(position).setLove_count(loveCount);
        notifyItemChanged(position);

    }

    public void setUpdateItemCommentNum(MomentsAdapter helper, int position) {
        // An empty or missing count counts as zero, as in convert.
        String count = helper.getData().get(position).getComment_num();
        int num = TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count);
        // Adds one comment and redraws the row; for example "4" becomes "5", and an empty count
        // becomes "1".
        num++;
        helper.getData().get(position).setComment_num("" + num);
        notifyItemChanged(position);

    }
}
