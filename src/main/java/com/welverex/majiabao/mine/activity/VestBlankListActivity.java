/*
 * initData sets the title, attaches a MyFollowAdapter with a vertical LinearLayoutManager and
 * calls getBlackList. getBlackList posts the parameters from initParams and fills the adapter from
 * the parsed reply on the main thread. The reply is decoded as BaseListBean<FansBean>. The list is
 * requested only once, when the screen is created, and is never reloaded after that.
 */
package com.welverex.majiabao.mine.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.common.sns.callback.HttpCallback;
import com.common.sns.http.HttpManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.base.BaseListBean;
import com.welverex.majiabao.base.ListBean;
import com.welverex.majiabao.mine.adapter.MyFollowAdapter;
import com.welverex.majiabao.mine.bean.FansBean;

import java.util.HashMap;

/**
 * Lists the users the signed-in user has blacklisted. The rows are the same as in the follow list,
 * so the follow list's adapter shows them. It loads the first 20 rows once.
 */
public class VestBlankListActivity extends BaseActivity implements View.OnClickListener {

    private TextView title_tv;
    private RecyclerView rv_black_list;
    private MyFollowAdapter adapter;

    @Override
    public int initContentView() {
        return R.layout.activity_vest_blank_list;
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.back_img).setOnClickListener(this);
        title_tv = findViewById(R.id.title_tv);
        rv_black_list = findViewById(R.id.rv_black_list);
    }

    @Override
    public void initData() {
        super.initData();
        title_tv.setText("黑名单");
        adapter = new MyFollowAdapter();
        rv_black_list.setLayoutManager(new LinearLayoutManager(this));
        rv_black_list.setAdapter(adapter);
        // Called after the adapter is attached, so the reply always has an adapter to fill.
        getBlackList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_img) {
            finish();
        }
    }

    private void getBlackList() {
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type, so Gson creates
                // FansBean rows instead of maps.
                java.lang.reflect.Type type = new TypeToken<BaseListBean<FansBean>>() {
                }.getType();
                // The cast holds because HttpManager passes the response body as a String.
                BaseListBean<FansBean> model = gson.fromJson((String) o, type);
                if ("0".equals(model.getCode())) {
                    ListBean<FansBean> data = model.getData();
                    // A success reply without data leaves the adapter's initial empty list in
                    // place.
                    if (data != null) {
                        adapter.setNewData(data.getList());
                    }
                } else {
                    // Any code other than "0" shows the server's msg.
                    Toast.makeText(VestBlankListActivity.this, model.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object o) {

            }
        }, "post", initParams(), "api/User.Black/lists");
    }

    /**
     * Cursor "0" and 20 rows: one request, and this screen fetches no further pages.
     */
    private HashMap<String, String> initParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "20");
        return params;
    }
}
