/*
 * Shows a pageable list of same-city users fetched from the Citywide lists endpoint, filtered by a
 * sex value that the two tabs set. Pull-to-refresh, tab switches and the first load request from
 * cursor "0" and replace the list, while load-more sends the _request_id of the last loaded item
 * and appends. isRefresh, refreshType, _request_id, sex and list are shared state that refresh()
 * and loadMore() set before getSameCityAnchorList() reads them. Row taps open a profile or a chat
 * screen, and the search icon narrows the loaded rows by nickname on the device.
 */
package com.welverex.majiabao.home.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.TypedValue;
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
import com.welverex.majiabao.base.BaseFragment;
import com.welverex.majiabao.base.BaseListBean;
import com.welverex.majiabao.home.adapter.InvitationAdapter;
import com.welverex.majiabao.home.bean.NearbyBean;
import com.welverex.majiabao.mine.activity.PersonDataActivity;
import com.welverex.majiabao.view.BaseDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 同城 PondFragment
 */
public class PondFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Paging cursor: the _request_id of the last item received, sent by load-more; refresh resets
     * it to "0".
     */
    private String _request_id = "0";
    private String _rows = "20";
    /**
     * Stays 0 for the first load started from initData, so finishRefresh closes no indicator for
     * that load.
     */
    int                     refreshType = 0;//刷新类型 1下拉刷新 2加载更多
    private InvitationAdapter adapter;
    private            View             view;
    SmartRefreshLayout refreshLayout;
    RecyclerView      yaoyue_rv;
    private ImageView img_search;
    private ImageView img_world_man;
    private ImageView img_world_woman;
    private TextView  tv_world_woman;
    private TextView  tv_world_man;
    /**
     * True makes the next request send cursor "0" and the next response replace list; false sends
     * _request_id and appends.
     */
    private boolean isRefresh;
    private BaseDialog dialog;

    /**
     * All rows loaded for the current sex; the search filter reads from here, so a filtered view
     * never drops rows from it.
     */
    private List<NearbyBean> list = new ArrayList<>();
    /**
     * Either "1" or "2", set by the man and woman tabs; it starts at "2", the value the woman tab
     * sets.
     */
    private String sex = "2";

    //初始化视图
    @Override
    protected View initView() {
        view = View.inflate(getActivity(), R.layout.fragment_pond_mj, null);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        yaoyue_rv = view.findViewById(R.id.yaoyue_rv);
        img_search = view.findViewById(R.id.img_search);
        img_world_woman = view.findViewById(R.id.img_world_woman);
        img_world_man = view.findViewById(R.id.img_world_man);
        tv_world_woman = view.findViewById(R.id.tv_world_woman);
        tv_world_man = view.findViewById(R.id.tv_world_man);
        return view;
    }

    //初始化数据
    @Override
    protected void initData() {
        // Uses the views found in initView, so initView must have run first.
        dialog = new BaseDialog(getActivity());
        img_search.setOnClickListener(this);
        tv_world_woman.setOnClickListener(this);
        tv_world_man.setOnClickListener(this);
        adapter = new InvitationAdapter();
        // The adapter starts with no rows until the first response arrives.
        adapter.setNewData(null);
        adapter.bindToRecyclerView(yaoyue_rv);
        yaoyue_rv.setLayoutManager(new LinearLayoutManager(getContext()));
        yaoyue_rv.setAdapter(adapter);
        isRefresh = true;
        // First load, with isRefresh true and refreshType still 0.
        getSameCityAnchorList();

        ((SimpleItemAnimator) yaoyue_rv.getItemAnimator()).setSupportsChangeAnimations(false);
        //设置item子布局的点击事件
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                // position indexes the adapter's current data, which after a search is the
                // filtered list, so the tapped row maps to the right user.
                NearbyBean bean = (NearbyBean) adapter.getData().get(position);
                int viewId = view.getId();
                if (viewId == R.id.img_head) {
                    Intent intent = new Intent(getActivity(), PersonDataActivity.class);
                    intent.putExtra("user_uid", bean.getUid());
                    startActivity(intent);
                } else if (viewId == R.id.img_chat) {
                    // The chat screen is addressed by class name inside this app's package, since
                    // ComponentName(Context, String) takes the package from getActivity().
                    ComponentName componentName = new ComponentName(getActivity(),
                            "com.welverex.sns.activity.VestFriendChatActivity");
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    intent.putExtra("toUid", bean.getUid());
                    intent.putExtra("to_nickname", bean.getNickname());
                    startActivity(intent);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {//刷新
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {//加载
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadMore();
            }
        });
    }


    /**
     * 获取同城的人
     */
    private void getSameCityAnchorList() {
        HashMap<String, String> params = getStringHashMap();
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object error) {
                finishRefresh();
            }

            @Override
            public void onSuccess(Object data) {
                // Stops the active indicator before parsing, so it ends on every response whatever
                // its content.
                finishRefresh();
                if (data != null) {
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic NearbyBean type that Gson needs to build the
                    // list items.
                    Type jsonType = new TypeToken<BaseListBean<NearbyBean>>() {
                    }.getType();
                    BaseListBean<NearbyBean> baseListBean = gson.fromJson((String) data, jsonType);
                    // Code "0" counts as success; any other code shows the server message and
                    // leaves the rows unchanged.
                    if ("0".equals(baseListBean.getCode())) {
                        // A refresh replaces the list, a load-more appends to it. The search
                        // dialog filters only what this list holds.
                        if (isRefresh) {
                            list = baseListBean.getData().getList();
                        } else {
                            list.addAll(baseListBean.getData().getList());
                        }
                        adapter.setNewData(list);
                        if (list != null && list.size() > 0) {
                            // Only the last index assigns, so the cursor becomes the last item's
                            // _request_id; for example 100 rows leave it at the value of row 99.
                            for (int i = 0; i < list.size(); i++) {
                                if (i == list.size() - 1) {
                                    _request_id = list.get(i).get_request_id();
                                }
                            }
                        }

                    } else {
                        Toast.makeText(getContext(), baseListBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, "post", params, "api/Home.Citywide/lists");

    }

    private HashMap<String, String> getStringHashMap() {
        HashMap<String, String> params = new HashMap<>();
        // A refresh asks from the start with "0", whatever cursor is stored.
        if(isRefresh){
            params.put("_request_id", "0");
        }else{
            params.put("_request_id", _request_id);
        }
        // Each request asks for up to 100 rows.
        params.put("_rows", "100");
        params.put("sex", sex);
        return params;
    }


    /**
     * Leaves _request_id as it is, so the request continues after the last loaded item.
     */
    private void loadMore() {
        isRefresh = false;
        refreshType = 2;
        getSameCityAnchorList();
    }

    /**
     * The cursor reset and isRefresh true together make the next response replace the whole list.
     */
    private void refresh() {
        refreshType = 1;
        _request_id = "0";
        isRefresh = true;
        getSameCityAnchorList();
    }


    private void finishRefresh() {
        if (1 == refreshType) {
            // The refresh indicator closes after a 1000 ms delay; the load-more indicator closes
            // at once.
            refreshLayout.finishRefresh(1000);
        } else if (2 == refreshType) {
            refreshLayout.finishLoadMore();
        }
    }


    @Override
    public void onClick(View view) {
        // The chosen tab's text grows to 18sp and its indicator shows, the other shrinks to 16sp
        // and hides; the new sex then triggers a full refresh.
        if (R.id.tv_world_man == view.getId()) {
            tv_world_man.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv_world_woman.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            img_world_woman.setVisibility(View.INVISIBLE);
            img_world_man.setVisibility(View.VISIBLE);
            sex = "1";
            refresh();
        } else if (R.id.tv_world_woman == view.getId()) {
            tv_world_man.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv_world_woman.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            img_world_woman.setVisibility(View.VISIBLE);
            img_world_man.setVisibility(View.INVISIBLE);
            sex = "2";
            refresh();
        } else if (R.id.img_search == view.getId()) {
            dialog.showUpdateDialog("输入想查询的昵称",6,new BaseDialog.UpdateListener() {
                @Override
                public void getMessage(String msg) {
                    // Matches loaded rows by nickname substring; an empty query matches all, since
                    // contains("") is true. list itself is untouched, so the next refresh or
                    // load-more restores the full set, and nothing happens while no rows are
                    // loaded.
                    if(list!=null && list.size()>0){
                        List<NearbyBean> data = new ArrayList<>();
                        for(int i=0;i<list.size();i++){
                            if(list.get(i).getNickname().contains(msg)){
                                data.add(list.get(i));
                            }
                        }
                        adapter.setNewData(data);
                        if(data.size() == 0){
                            Toast.makeText(getActivity(), "没有此用户", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });
        }
    }
}
