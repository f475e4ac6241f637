/*
 * Lists the users the signed-in user follows. initData attaches an empty MyFollowAdapter to the
 * RecyclerView, then getFollowList posts a fixed first-page request and replaces the adapter data
 * with the reply. Tapping a row's avatar opens PersonDataActivity for that user, except for the
 * signed-in user's own entry. The list is loaded once, with no refresh or paging.
 */
package com.welverex.majiabao.mine.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.sns.callback.HttpCallback;
import com.common.sns.http.HttpManager;
import com.common.sns.utils.SpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.base.BaseListBean;
import com.welverex.majiabao.base.ListBean;
import com.welverex.majiabao.mine.adapter.MyFollowAdapter;
import com.welverex.majiabao.mine.bean.FansBean;

import java.util.HashMap;
import java.util.List;

public class VestMyFollowActivity extends BaseActivity implements View.OnClickListener {

    private ImageView img_back;
    private RecyclerView ry_follow;
    private MyFollowAdapter adapter;

    @Override
    public int initContentView() {
        return R.layout.activity_myfollow_mj;
    }

    @Override
    public void initView() {
        super.initView();
        img_back = findViewById(R.id.img_back);
        ry_follow = findViewById(R.id.ry_follow);
    }

    @Override
    public void initData() {
        super.initData();
        img_back.setOnClickListener(this);
        adapter = new MyFollowAdapter();
        adapter.setNewData(null);
        adapter.bindToRecyclerView(ry_follow);
        ry_follow.setLayoutManager(new LinearLayoutManager(VestMyFollowActivity.this));
        ry_follow.setAdapter(adapter);
        ((SimpleItemAnimator) ry_follow.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only avatar taps are handled; an entry whose uid equals the stored signed-in uid
                // does nothing.
                FansBean item = (FansBean) adapter.getData().get(position);
                if (view.getId() == R.id.img_head) {
                    String user_uid = SpHelper.getInstance().getString("user_uid", "");
                    if (!TextUtils.equals(user_uid, item.getUid())) {
                        Intent intent = new Intent(VestMyFollowActivity.this, PersonDataActivity.class);
                        // This key must match the extra name PersonDataActivity reads
                        // ("user_uid"). The value sent is item.getUid().
                        intent.putExtra("user_uid", item.getUid());
                        startActivity(intent);
                    }
                }
            }
        });
        getFollowList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }

    private void getFollowList() {
        HttpManager.getInstance().request(new HttpCallback() {

            @Override
            public void onSuccess(Object object) {
                // A null reply is ignored; otherwise object.toString() is parsed as
                // BaseListBean<FansBean>.
                if (object != null) {
                    Gson gson = new Gson();
                    final java.lang.reflect.Type jsonType = new TypeToken<BaseListBean<FansBean>>() {
                    }.getType();
                    BaseListBean<FansBean> model = gson.fromJson(object.toString(), jsonType);
                    if ("0".equals(model.getCode())) {
                        ListBean<FansBean> data = model.getData();
                        // Null data leaves the current rows in place, while a present list
                        // replaces them all.
                        if (data != null) {
                            List<FansBean> list = data.getList();
                            adapter.setNewData(list);
                        }
                    } else {
                        // A code other than "0" shows the server's message; a network failure
                        // shows the fixed "获取失败" text instead.
                        Toast.makeText(VestMyFollowActivity.this, model.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFail(Object error) {
                Toast.makeText(VestMyFollowActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
            }
        }, "post", initParams(), "/api/User.Attention/lists");
    }

    /**
     * Always asks for the first page (_request_id "0") of 20 rows, and sends no uid.
     */
    private HashMap<String, String> initParams() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("_request_id", "0");
        map.put("_rows", "20");
        return map;
    }
}
