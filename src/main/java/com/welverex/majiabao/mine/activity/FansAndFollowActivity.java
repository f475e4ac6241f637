/*
 * Shows one user list under two tabs, "follow" and "fans", which share a single RecyclerView
 * adapter. initData loads the follow list first, to match the follow tab highlighted in initView.
 * Tapping a tab restyles both tabs, clears the adapter and requests that tab's list. Both requests
 * send the same parameters, and a reply is parsed as BaseListBean<FansBean> and fills the adapter.
 * A tap on an avatar opens PersonDataActivity for that user.
 */
package com.welverex.majiabao.mine.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.sns.http.HttpManager;
import com.common.sns.callback.HttpCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.base.BaseListBean;
import com.welverex.majiabao.base.ListBean;
import com.welverex.majiabao.mine.adapter.VestFollowAdapter;
import com.welverex.majiabao.mine.bean.FansBean;
import com.welverex.majiabao.view.BaseDialog;

import java.util.HashMap;
import java.util.List;

public class FansAndFollowActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The tab labels and their underline views double as the record of which tab is active:
     * view_follow or view_fans being VISIBLE.
     */
    ImageView img_fans_back;
    RecyclerView rv_fans_list;
    private VestFollowAdapter followAdapter;
    TextView tv_follow;
    View view_follow;

    TextView tv_fans;
    View view_fans;

    String uid;

    private BaseDialog dialog;
    /**
     * Set in initData before the first request, because every response callback calls
     * hideLoadingDialog through it.
     */
    private BaseActivity baseActivity;

    @Override
    public int initContentView() {
        return R.layout.activity_fans_follow_mj;
    }

    @Override
    public void initView() {
        super.initView();
        img_fans_back = findViewById(R.id.img_fans_back);
        rv_fans_list = findViewById(R.id.rv_fans_list);
        tv_follow = findViewById(R.id.tv_follow);
        view_follow = findViewById(R.id.view_follow);
        tv_fans = findViewById(R.id.tv_fans);
        view_fans = findViewById(R.id.view_fans);

        img_fans_back.setOnClickListener(this);
        tv_fans.setOnClickListener(this);
        tv_follow.setOnClickListener(this);

        dialog = new BaseDialog(this);
        followAdapter = new VestFollowAdapter();
        rv_fans_list.setLayoutManager(new LinearLayoutManager(this));
        rv_fans_list.setAdapter(followAdapter);

        // Starting on the follow tab here matches initData loading the follow list first.
        tv_follow.setTextColor(getResources().getColor(R.color.color_A82EFF));
        tv_fans.setTextColor(getResources().getColor(R.color.color_c333333));
        view_follow.setVisibility(View.VISIBLE);
        view_fans.setVisibility(View.GONE);
        followAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only a tap on the avatar opens the profile, passing the item's uid as "user_uid".
                FansBean fansBean = (FansBean) adapter.getData().get(position);
                if (view.getId() == R.id.head_img) {
                    Intent intent = new Intent(FansAndFollowActivity.this, PersonDataActivity.class);
                    intent.putExtra("user_uid", fansBean.getUid());
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    public void initData() {
        super.initData();
        baseActivity = this;
        // Only the follow list is fetched at start; the fans list loads only after its tab is
        // tapped.
        getFollowList();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_fans_back) {
            finish();
        } else if (id == R.id.tv_follow) {
            tv_follow.setTextColor(getResources().getColor(R.color.color_A82EFF));
            tv_fans.setTextColor(getResources().getColor(R.color.color_c333333));
            view_follow.setVisibility(View.VISIBLE);
            view_fans.setVisibility(View.GONE);
            // Each tab switch sends a new request; a response only fills the shared adapter while
            // its tab is still the highlighted one.
            followAdapter.setNewData(null);
            getFollowList();
        } else if (id == R.id.tv_fans) {
            tv_follow.setTextColor(getResources().getColor(R.color.color_c333333));
            tv_fans.setTextColor(getResources().getColor(R.color.color_A82EFF));
            view_follow.setVisibility(View.GONE);
            view_fans.setVisibility(View.VISIBLE);
            // Clearing before the request keeps the other tab's rows from showing while this tab's
            // list loads.
            followAdapter.setNewData(null);
            getFanList();
        }
    }


    /**
     * 获取粉丝
     */
    private void getFanList() {
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object error) {
                baseActivity.hideLoadingDialog();
                // On failure the list stays empty, since the tab switch already cleared it.
                Toast.makeText(FansAndFollowActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object data) {
                baseActivity.hideLoadingDialog();
                // The underline check is the tab guard: a fans reply that arrives after the user
                // moved back to follow is dropped.
                if (data != null && view_fans.getVisibility() == View.VISIBLE) {
                    parseResultData((String) data);
                }
            }
        }, "post", initParams(), "api/User.Attention/fans");

    }

    /**
     * 获取关注的
     */
    private void getFollowList() {
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object error) {
                baseActivity.hideLoadingDialog();
                Toast.makeText(FansAndFollowActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object data) {
                baseActivity.hideLoadingDialog();
                // Same guard for the follow tab, tested against view_follow.
                if (data != null && view_follow.getVisibility() == View.VISIBLE) {
                    parseResultData((String) data);
                }
            }
        }, "post", initParams(), "/api/User.Attention/lists");

    }


    /**
     * 解析数据
     *
     * @param json json字符串
     */
    private void parseResultData(String json) {
        Gson gson = new Gson();
        BaseListBean<FansBean> baseBean = gson.fromJson(json, new TypeToken<BaseListBean<FansBean>>() {
        }.getType());
        // Only code "0" fills the list; any other code shows the server's msg, and a null data
        // block leaves the list as it was.
        if ("0".equals(baseBean.getCode())) {
            ListBean<FansBean> listBean = baseBean.getData();
            if (listBean != null) {

                List<FansBean> list = listBean.getList();
                // setNewData replaces the adapter's whole list rather than appending, so each
                // reply shows only that one page.
                followAdapter.setNewData(list);
            }
        } else {
            Toast.makeText(FansAndFollowActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Both endpoints get the same fixed request: request id "0" and 20 rows, and no later page is
     * ever requested.
     */
    private HashMap<String, String> initParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "20");

        return params;
    }
}
