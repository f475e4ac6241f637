/*
 * Shows one channel's paged list of moments from the server and handles taps on each item. The
 * "type" argument picks the channel and is sent as cate_id. Each list request posts a cursor
 * (_request_id) and a page size, and a cursor of "0" asks for the first page. refresh and loadMore
 * set flags that getListMoments reads twice: once when building the parameters and again when its
 * response arrives, to decide whether to replace or append rows and which refresh-layout animation
 * to end. Like, unlike and delete each post to their own endpoint and then patch or reload the
 * list. EventBus events also reload the list or update the commented row, with registration in
 * onCreate and unregistration in onDestroy.
 */
package com.welverex.majiabao.moments.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.sns.callback.HttpCallback;
import com.common.sns.http.HttpManager;
import com.common.sns.utils.SpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.XPopup;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseBean;
import com.welverex.majiabao.base.BaseFragment;
import com.welverex.majiabao.mine.activity.ComplainActivity;
import com.welverex.majiabao.mine.activity.PersonDataActivity;
import com.welverex.majiabao.moments.adapter.MomentsAdapter;
import com.welverex.majiabao.moments.bean.CountBean;
import com.welverex.majiabao.moments.bean.MomentsListBean;
import com.welverex.majiabao.pop.CustomEditTextBottomPopup;
import com.welverex.majiabao.utils.WeakHandler;
import com.welverex.majiabao.view.BaseDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XlFollowFragment extends BaseFragment {
    SmartRefreshLayout refreshLayout;
    RecyclerView momentsRv;


    private View view;
    private WeakHandler mHandler;

    /**
     * Paging cursor holding the _request_id of the last item on the most recent non-empty page.
     * refresh resets it to "0".
     */
    private String _request_id = "0";
    /**
     * Page size sent as _rows with every list request.
     */
    private String _rows = "20";
    private MomentsAdapter adapter;
    /**
     * Set to 1 by refresh and 2 by loadMore, and 0 until either runs. finishRefresh uses it to
     * pick which animation to end. Delete and event reloads leave it unchanged.
     */
    int refreshType = 0;

    //标记是否进行下拉刷新
    private boolean isRefresh;
    private boolean isLoad;
    private BaseDialog dialog;

    private List<MomentsListBean.ListBean> momentsLists = new CopyOnWriteArrayList<>();

    private View emptyView;

    /**
     * Channel number as a string, replaced by the "type" argument in getBundleData and sent as
     * cate_id.
     */
    String type = "0";


    public XlFollowFragment() {
    }

    /**
     * Adapter position of the item whose comment popup was opened last. setUpdateItem updates the
     * row at this position.
     */
    private int mCommentPosition;

    @Override
    protected View initView() {
        view = View.inflate(getContext(), R.layout.caise_square_fragment, null);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        momentsRv = view.findViewById(R.id.moments_rv);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the list from the first page and replaces the current rows.
        refresh();

    }

    @Override
    public void getBundleData(Bundle bundle) {
        super.getBundleData(bundle);
        // Pages created by MFollowFragment always carry this argument. Without arguments,
        // getArguments() returns null and this line throws.
        type = getArguments().getString("type");
    }

    @Override
    public void bindView() {
        super.bindView();
        // Inflated with no parent so setEmptyView can hand it to the adapter as its empty view.
        emptyView = getLayoutInflater().inflate(R.layout.caise_square_empty_layout, null);
    }

    @Override
    protected void initData() {
        dialog = new BaseDialog(getContext());
        adapter = new MomentsAdapter();

        adapter.setNewData(null);
        adapter.bindToRecyclerView(momentsRv);
        momentsRv.setLayoutManager(new LinearLayoutManager(getContext()));
        momentsRv.setAdapter(adapter);

        // First load: with isRefresh true, initParams sends cursor "0" and the response replaces
        // the adapter's data.
        isRefresh = true;
        getListMoments();
        ((SimpleItemAnimator) momentsRv.getItemAnimator()).setSupportsChangeAnimations(false);
        // One listener handles every clickable child and dispatches on the tapped view's id.
        // position indexes the adapter's current data.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                final MomentsListBean.ListBean listBean = (MomentsListBean.ListBean) adapter.getData().get(position);
                int viewId = view.getId();
                if (viewId == R.id.tv_report) {
                    // The user's own items (stored user_uid equals the item's uid) get a delete
                    // option, and everyone else's items get a report option.
                    if (TextUtils.equals(SpHelper.getInstance().getString("user_uid", ""), listBean.getUid())) {

                        dialog.showBottomDialog("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                delMoments(listBean.getId());
                                dialog.dismissDialog();
                            }
                        });
                    } else {
                        dialog.showBottomDialog("举报", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getContext(), ComplainActivity.class);
                                intent.putExtra("toUid", listBean.getUid());
                                startActivity(intent);
                                dialog.dismissDialog();
                            }
                        });
                    }
                } else if (viewId == R.id.tv_comments) {
                    //弹出底部评论
                    new XPopup.Builder(getContext())
                            .isDestroyOnDismiss(true)
                            .moveUpToKeyboard(false)
                            .asCustom(new CustomEditTextBottomPopup(getContext(), listBean))
                            .show();
                    // Saved so that setUpdateItem knows which row to update when the comment event
                    // arrives.
                    mCommentPosition = position;
                } else if (viewId == R.id.tv_follow) {
                    // is_love "0" means not yet liked, so the tap sends a like. Any other value
                    // sends an unlike.
                    if (listBean.getIs_love().equals("0")) {//点赞
                        setLoveChange(listBean.getId(), position);
                    } else {
                        setUnLoveChange(listBean.getId(), position);
                    }
                } else if (viewId == R.id.iv_head) {
                    Intent intent = new Intent(getActivity(), PersonDataActivity.class);
                    intent.putExtra("user_uid", listBean.getUid());
                    startActivity(intent);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });

    }

    /**
     * Posts an unlike for the moment. On code "0", the row at index gets is_love "0" and the
     * server's love_count. Both callbacks also recheck the empty view and end any pending refresh
     * animation.
     */
    private void setUnLoveChange(String id, final int index) {
        //取消点赞
        HashMap<String, String> map = new HashMap<>();
        map.put("moments_id", id);

        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object o) {
                setEmptyView();
                finishRefresh();

            }

            @Override
            public void onSuccess(Object o) {
                setEmptyView();
                finishRefresh();
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic BaseBean<CountBean> type,
                // which a plain class literal would lose to erasure.
                Type type = new TypeToken<BaseBean<CountBean>>() {
                }.getType();
                BaseBean<CountBean> baseBean = gson.fromJson((String) o, type);

                // Any other code leaves the row unchanged and shows nothing to the user.
                if (baseBean.getCode().equals("0")) {
                    //更改数据源
                    adapter.setIsLoveChange(adapter, index, "0", baseBean.getData().getLove_count());
                }
            }
        }, "post", map, "api/Third.Moments/cancellove");

    }

    /**
     * Works like setUnLoveChange but calls the love endpoint and marks the row "1" on success.
     */
    private void setLoveChange(String id, final int index) {
        //点赞
        HashMap<String, String> map = new HashMap<>();
        map.put("moments_id", id);

        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object o) {
                setEmptyView();
                finishRefresh();

            }

            @Override
            public void onSuccess(Object o) {
                setEmptyView();
                finishRefresh();
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<CountBean>>() {
                }.getType();
                BaseBean<CountBean> baseBean = gson.fromJson((String) o, type);

                if (baseBean.getCode().equals("0")) {
                    //更改数据源
                    adapter.setIsLoveChange(adapter, index, "1", baseBean.getData().getLove_count());
                }
            }
        }, "post", map, "api/Third.Moments/love");
    }


    /**
     * Deletes a moment. On code "0" it reloads the list, and otherwise it shows the server's
     * message.
     */
    private void delMoments(String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("moments_id", id);

        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object o) {
                Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object o) {
                Gson gson = new Gson();
                // Parsed into the non-generic BaseBean, since only code and msg are read.
                com.common.sns.bean.BaseBean baseBean = gson.fromJson(o.toString(), com.common.sns.bean.BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                    // After a delete, the list reloads from the first page.
                    isRefresh = true;
                    // Setting isRefresh is enough, because initParams sends cursor "0" whenever it
                    // is true, whatever _request_id holds.
                    getListMoments();
                } else {
                    Toast.makeText(getContext(), baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, "post", map, "api/Third.Moments/delMoments");
    }

    /**
     * Keeps _request_id as the last item's cursor, so the request continues after it and the
     * response is appended.
     */
    private void loadMore() {
        isRefresh = false;
        refreshType = 2;
        getListMoments();
    }

    /**
     * Resets the cursor and sets isRefresh, so the response replaces the whole list.
     */
    private void refresh() {
        refreshType = 1;
        _request_id = "0";
        isRefresh = true;
        getListMoments();
    }


    /**
     * Ends the animation for the last user action. refreshType 1 ends the pull-down after a 1000
     * ms delay, 2 ends the load-more, and 0 ends nothing.
     */
    private void finishRefresh() {
        if (1 == refreshType) {
            refreshLayout.finishRefresh(1000);
        } else if (2 == refreshType) {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * The response is applied using isRefresh as it is when the callback runs, not as it was when
     * the request was sent.
     */
    private void getListMoments() {
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object o) {
                setEmptyView();
                finishRefresh();

            }

            @Override
            public void onSuccess(Object o) {
                finishRefresh();
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<MomentsListBean>>() {
                }.getType();
                BaseBean<MomentsListBean> baseBean = gson.fromJson((String) o, type);

                // On any other code the rows stay as they are, but the empty view is still updated
                // below.
                if (baseBean.getCode().equals("0")) {
                    //获取数据并更新数据
                    List<MomentsListBean.ListBean> data = baseBean.getData().getList();

                    // Refresh replaces the rows and load more appends them. For example, a refresh
                    // followed by one load more of full pages gives 40 rows.
                    if (isRefresh) {
                        adapter.setNewData(data);
                    } else {
                        adapter.addData(data);
                    }

                    // remember the last item's request id for paging
                    if (data != null && data.size() > 0) {
                        // Only the last index assigns, so the cursor becomes the last item's id.
                        // An empty or null page leaves the cursor unchanged, and the next loadMore
                        // repeats the same request.
                        for (int i = 0; i < data.size(); i++) {
                            if (i == data.size() - 1) {
                                _request_id = data.get(i).get_request_id();
                            }
                        }
                    }
                }
                // Runs after the data change so the empty view matches the new row count.
                setEmptyView();
            }
        }, "post", initParams(), "api/Third.Moments/listMoments");
    }

    //设置RecyclerView的空布局
    private void setEmptyView() {
        // Hides the empty view when rows exist and shows it when the adapter has zero rows. Before
        // initData creates the adapter, it does nothing.
        if (adapter == null || adapter.getData().size() != 0) {
            if (adapter != null) {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            if (adapter != null) {
                adapter.setEmptyView(emptyView);
                TextView tv = emptyView.findViewById(R.id.tv_tips);
                tv.setText("暂无数据");
                tv.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Example for channel 3 on a load more, after a page whose last item has cursor "57":
     * _request_id "57", _rows "20", cate_id "3".
     */
    private HashMap<String, String> initParams() {
        HashMap<String, String> map = new HashMap<>();
        if (isRefresh) {
            map.put("_request_id", "0");
        } else {
            map.put("_request_id", _request_id);
        }
        map.put("_rows", _rows);
        map.put("cate_id", type);
        Log.e("XFollowFragment", type);
        return map;
    }

    /**
     * 收到 "event_list_comments" 事件时重新加载列表
     *
     * @param result
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setRequestList(String result) {
        // Only this exact string causes a reload, and any other String posted to the bus is
        // ignored. The reload replaces the rows but keeps refreshType.
        if (!TextUtils.isEmpty(result) &&
                result.equals("event_list_comments")) {
            isRefresh = true;
            getListMoments();
        }
    }

    /**
     * 更新列表中评论信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUpdateItem(MomentsListBean.ListBean.CommentBean baseBean) {
        // every channel page is registered; only the page on screen opened the popup
        if (baseBean != null && getUserVisibleHint()) {
            //更新评论列表
            adapter.setUpdateItemComment(mCommentPosition, baseBean);
            // The comment count for the same row is updated separately from its comment list,
            // without reloading.
            adapter.setUpdateItemCommentNum(adapter, mCommentPosition);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The isRegistered check stops a second registration of the same instance, which EventBus
        // would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        momentsLists.clear();
        // Unregistering stops bus events from reaching a destroyed page.
        EventBus.getDefault().unregister(this);
        // The adapter is null if initData never ran.
        if (adapter != null) {
            adapter.setClearMap();
        }
    }
}
