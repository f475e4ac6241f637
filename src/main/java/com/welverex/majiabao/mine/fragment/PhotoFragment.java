/*
 * Shows one user's album as a three-column grid filled from api/User.Album/lists. initView
 * inflates the layout; initData sets up the grid, the adapter and the tap handler, then requests
 * the list once. Tapping a tile opens PhotoSquareActivity with every loaded URL and the tapped
 * position.
 */
package com.welverex.majiabao.mine.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.sns.bean.MyPhotoItemBean;
import com.common.sns.http.HttpManager;
import com.common.sns.callback.HttpCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseFragment;
import com.welverex.majiabao.base.BaseListBean;
import com.welverex.majiabao.mine.adapter.PhotoAdapterMj;
import com.welverex.majiabao.moments.activity.PhotoSquareActivity;
import com.welverex.majiabao.utils.DpPxConversion;
import com.welverex.majiabao.utils.GridSpacingItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Takes the uid through a non-default constructor. The system recreates the fragment through the
 * empty one, without uid; PersonDataActivity then replaces it with a new one for its user.
 */
@SuppressLint("ValidFragment")
public class PhotoFragment extends BaseFragment {


    private View view;
    private RecyclerView rvPhoto;
    /**
     * 照片列表的适配器
     */
    private PhotoAdapterMj adapter;
    /**
     * Null when the empty constructor was used; initParams then sends no to_uid.
     */
    private String uid;

    @Override
    protected View initView() {
        view = View.inflate(getActivity(), R.layout.fragment_photo_mj, null);
        rvPhoto = view.findViewById(R.id.my_photo_rv);

        return view;
    }

    @Override
    protected void initData() {

        // Three columns here agree with the 3 passed to GridSpacingItemDecoration and with
        // PhotoAdapterMj dividing the width by 3.
        rvPhoto.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new PhotoAdapterMj();
        //设置间距px
        rvPhoto.addItemDecoration(new GridSpacingItemDecoration(3, DpPxConversion.getInstance().dp2px(getContext(),10), true));
        // Binding attaches the adapter to the RecyclerView, so no separate setAdapter call is
        // needed.
        adapter.bindToRecyclerView(rvPhoto);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter data holds MyPhotoItemBean objects; browserPhoto passes on their URLs.
                browserPhoto(position, adapter.getData());
            }
        });

        // Started only after the adapter exists, since the success callback writes into it.
        getPhotoList();
    }

    public PhotoFragment() {
    }

    @SuppressLint("ValidFragment")
    public PhotoFragment(String uid) {
        this.uid = uid;
    }

    /**
     * 浏览图片
     *
     * @param position 位置
     */
    private void browserPhoto(int position, List<MyPhotoItemBean> photoUrls) {
        // Builds a list of URLs in adapter order, so position indexes the same photo in the
        // viewer. The receiver must read the "photo_urls" and "positiond" keys exactly as spelled.
        Intent intent = new Intent(getActivity(), PhotoSquareActivity.class);
        List images = new ArrayList<>();
        for (int i = 0; i < photoUrls.size(); i++) {
            images.add(photoUrls.get(i).getImage_url());
        }
        intent.putParcelableArrayListExtra("photo_urls", (ArrayList) images);
        intent.putExtra("positiond",position);
        startActivity(intent);
    }

    /**
     * 获取相册列表。
     */
    private void getPhotoList() {
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseListBean<MyPhotoItemBean>>() {
                }.getType();
                BaseListBean<MyPhotoItemBean> photoListBean = gson.fromJson((String) o, type);
                // On a non-"0" code the server message is shown in a toast; on "0" with null data
                // or list, the grid keeps its current items.
                if ("0".equals(photoListBean.getCode())) {

                    if (photoListBean.getData() != null && photoListBean.getData().getList() != null) {
                        // setNewData replaces the whole list rather than appending, and no later
                        // page is requested.
                        adapter.setNewData(photoListBean.getData().getList());
                    }
                } else {
                    Toast.makeText(getContext(), photoListBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object o) {

            }
        }, "post", initParams(), "api/User.Album/lists");
    }

    private HashMap<String, String> initParams() {
        HashMap<String, String> params = new HashMap<>();
        // A null or empty uid leaves out to_uid from the request.
        if(!TextUtils.isEmpty(uid)){
            params.put("to_uid",uid);
        }
        // Asks for the first batch with a page size of 20, so at most that many photos come back
        // in this single request.
        params.put("_request_id", "0");
        params.put("_rows", "20");//一次获取条数
        return params;
    }
}
