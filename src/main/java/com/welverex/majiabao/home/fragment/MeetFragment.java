/*
 * Shows a paged list of moments filtered by sex, with pull-to-refresh, load-more, report or
 * delete, and navigation to detail and profile screens. initView inflates the layout and finds the
 * views, initData wires the adapter and listeners and makes the first request, and onResume
 * requests the first page again. Every load goes through getListMoments, whose parameters come
 * from the shared fields isRefresh, _request_id and sex. refresh, loadMore and the filter taps set
 * those fields before calling it. The callback uses refreshType to end the matching refresh or
 * load-more animation, then replaces or appends rows.
 */
package com.welverex.majiabao.home.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.sns.bean.BaseBean;
import com.common.sns.callback.HttpCallback;
import com.common.sns.http.HttpManager;
import com.common.sns.utils.SpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseFragment;
import com.welverex.majiabao.home.activity.MomentsInfoActivity;
import com.welverex.majiabao.mine.activity.ComplainActivity;
import com.welverex.majiabao.mine.activity.PersonDataActivity;
import com.welverex.majiabao.moments.adapter.MomentsAdapter;
import com.welverex.majiabao.moments.bean.MomentsListBean;
import com.welverex.majiabao.view.BaseDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class MeetFragment extends BaseFragment implements View.OnClickListener {
    SmartRefreshLayout refreshLayout;
    RecyclerView mon_rv;
    View view;
    /**
     * Paging cursor: the _request_id of the last row received, sent on load-more so the server
     * returns rows after it; reset to "0" on refresh.
     */
    private String _request_id = "0";
    /**
     * Page size, sent as _rows with every request.
     */
    private String _rows = "20";
    /**
     * True means the next request asks for the first page and its response replaces the list;
     * false means the response is appended.
     */
    private boolean isRefresh;
    /**
     * Selects which animation finishRefresh ends: 1 for pull-to-refresh, 2 for load-more; the
     * initial 0 ends neither.
     */
    int refreshType = 0;
    private MomentsAdapter adapter;
    TextView tv_home_man, tv_home_woman, tv_home_all;
    ImageView img_home_man, img_home_woman, img_home_all;
    /**
     * Sex filter sent with each request: "1" or "2", or empty to send no filter at all; it starts
     * at "1".
     */
    String sex = "1";
    BaseDialog dialog;

    @Override
    protected View initView() {
        view = View.inflate(getActivity(), R.layout.fragment_meet_mj, null);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        mon_rv = view.findViewById(R.id.mon_rv);
        tv_home_man = view.findViewById(R.id.tv_home_man);
        tv_home_woman = view.findViewById(R.id.tv_home_woman);
        tv_home_all = view.findViewById(R.id.tv_home_all);
        img_home_man = view.findViewById(R.id.img_home_man);
        img_home_woman = view.findViewById(R.id.img_home_woman);
        img_home_all = view.findViewById(R.id.img_home_all);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void initData() {
        tv_home_man.setOnClickListener(this);
        tv_home_woman.setOnClickListener(this);
        tv_home_all.setOnClickListener(this);
        dialog = new BaseDialog(getActivity());
        adapter = new MomentsAdapter();
        // The adapter starts with no rows; the first response fills it.
        adapter.setNewData(null);
        adapter.bindToRecyclerView(mon_rv);
        mon_rv.setLayoutManager(new LinearLayoutManager(getContext()));
        mon_rv.setAdapter(adapter);
        isRefresh = true;
        ((SimpleItemAnimator) mon_rv.getItemAnimator()).setSupportsChangeAnimations(false);
        getListMoments();
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter1, View view, int position) {
                // Rows are MomentsListBean.ListBean, so the clicked row's data is read by position
                // from the adapter's own list.
                MomentsListBean.ListBean listBean = (MomentsListBean.ListBean) adapter1.getData().get(position);
                int id = view.getId();
                // The stored user_uid, or empty if none is stored, decides whether a row belongs
                // to the current user.
                String user_uid = SpHelper.getInstance().getString("user_uid", "");
                if (id == R.id.tv_report) {
                    // For another user's post the bottom dialog offers a report, which opens
                    // ComplainActivity with that uid; for the user's own post it offers delete
                    // instead.
                    if (!TextUtils.equals(user_uid, listBean.getUid())) {
                        dialog.showBottomDialog("举报", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismissDialog();
                                Intent intent = new Intent(getActivity(), ComplainActivity.class);
                                intent.putExtra("toUid", listBean.getUid());
                                startActivity(intent);
                            }
                        });
                    } else {
                        dialog.showBottomDialog("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismissDialog();
                                delMoments(listBean.getId());
                            }
                        });
                    }
                } else if (id == R.id.iv_head) {
                    // Tapping one's own avatar does nothing; another user's avatar opens their
                    // profile.
                    if (!TextUtils.equals(user_uid, listBean.getUid())) {
                        Intent intent = new Intent(getActivity(), PersonDataActivity.class);
                        intent.putExtra("user_uid", listBean.getUid());
                        startActivity(intent);
                    }
                } else if (id == R.id.tv_content || id == R.id.tv_comments) {//内容和回复进入详情
                    Intent intent = new Intent(getActivity(), MomentsInfoActivity.class);
                    intent.putExtra("moments_id", listBean.getId());
                    startActivity(intent);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {//刷新
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {//加载
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {loadMore();
            }
        });
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // Keeps the current _request_id cursor so the request continues after the last loaded row,
        // and marks the response to be appended.
        isRefresh = false;
        refreshType = 2;
        getListMoments();
    }

    /**
     * 刷新
     */
    private void refresh() {
        // Resetting the cursor and isRefresh before the request makes the response replace the
        // list starting from the first page.
        refreshType = 1;
        _request_id = "0";
        isRefresh = true;
        getListMoments();
    }

    /**
     * 加载 或 刷新 完成后结束
     */
    private void finishRefresh() {
        // finishRefresh(1000) ends the pull-to-refresh animation after a 1000 ms delay, while
        // load-more ends at once.
        if (1 == refreshType) {
            refreshLayout.finishRefresh(1000);
        } else if (2 == refreshType) {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, on top of the call in initData, and reloads the first page.
        isRefresh = true;
        getListMoments();//获取朋友圈列表
    }

    /**
     * 删除朋友圈信息
     */
    private void delMoments(String moments_id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("moments_id", moments_id);
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                Gson gson = new Gson();
                // Here the result is turned into text with toString before parsing; a code of "0"
                // means the delete succeeded.
                BaseBean baseBean = gson.fromJson(result.toString(), BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                    // After a successful delete, the list reloads from the first page.
                    isRefresh = true;
                    getListMoments();
                } else {
                    Toast.makeText(getContext(), baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object result) {
                Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
            }
        }, "post", params, "api/Third.Moments/delMoments");
    }

    /**
     * 获取朋友圈列表
     */
    private void getListMoments() {
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // The animation is ended before parsing, on success and in onFail alike, so the
                // spinner stops even when the response code is not "0".
                finishRefresh();
                Gson gson = new Gson();
                // The TypeToken keeps the generic BaseBean<MomentsListBean> type so Gson can build
                // the nested data; this BaseBean is the app's own class, not the one imported from
                // the common package.
                Type type = new TypeToken<com.welverex.majiabao.base.BaseBean<MomentsListBean>>() {
                }.getType();
                com.welverex.majiabao.base.BaseBean<MomentsListBean> baseBean = gson.fromJson((String) result, type);
                if (baseBean.getCode().equals("0")) {
                    List<MomentsListBean.ListBean> list = baseBean.getData().getList();
                    // A first-page response replaces the rows and scrolls to the top; a later page
                    // is appended after the current rows.
                    if (isRefresh) {
                        adapter.setNewData(list);
                        mon_rv.scrollToPosition(0);
                    } else {
                        adapter.addData(list);
                    }
                    // The loop only acts on the last element, so the cursor becomes the last row's
                    // _request_id: with 20 rows it is taken from index 19. An empty or null list
                    // leaves the cursor unchanged.
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if (i == list.size() - 1) {
                                _request_id = list.get(i).get_request_id();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(Object result) {
                finishRefresh();
            }
        }, "post", initParams(), "api/Third.Moments/listMoments");
    }

    private HashMap<String, String> initParams() {
        HashMap<String, String> map = new HashMap<>();
        // While isRefresh is true the cursor is sent as "0" whatever _request_id holds. This is
        // how onResume and delete reload the first page without resetting the field.
        if (isRefresh) {
            map.put("_request_id", "0");
        } else {
            map.put("_request_id", _request_id);
        }
        map.put("_rows", _rows);
        // An empty sex, set by the all option, leaves the key out so the list comes back
        // unfiltered.
        if (!TextUtils.isEmpty(sex)) {
            map.put("sex", sex);
        }

        return map;
    }

    @Override
    public void onClick(View view) {
        // Each filter option enlarges its own label to 18sp, shrinks the other two to 16sp, shows
        // only its own indicator, sets sex and then reloads from the first page.
        int id = view.getId();
        if (id == R.id.tv_home_man) {
            tv_home_man.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            tv_home_woman.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            tv_home_all.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            img_home_man.setVisibility(View.VISIBLE);
            img_home_woman.setVisibility(View.INVISIBLE);
            img_home_all.setVisibility(View.INVISIBLE);
            sex = "1";
            refresh();
        } else if (id == R.id.tv_home_woman) {
            tv_home_man.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            tv_home_woman.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            tv_home_all.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            img_home_man.setVisibility(View.INVISIBLE);
            img_home_woman.setVisibility(View.VISIBLE);
            img_home_all.setVisibility(View.INVISIBLE);
            sex = "2";
            refresh();
        } else if (id == R.id.tv_home_all) {
            tv_home_man.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            tv_home_woman.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            tv_home_all.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            img_home_man.setVisibility(View.INVISIBLE);
            img_home_woman.setVisibility(View.INVISIBLE);
            img_home_all.setVisibility(View.VISIBLE);
            sex = "";
            refresh();
        }
    }

}
