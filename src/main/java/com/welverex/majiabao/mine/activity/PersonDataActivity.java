/*
 * Shows one user's profile page, whose owner is the uid passed in the "user_uid" extra. That uid
 * drives two requests: a profile request fills the header and info fields, and a paged moments
 * request fills the list. Comparing that uid with the signed-in uid from SpHelper decides whether
 * the bottom button edits one's own profile or opens a chat, and whether the report icon shows.
 * Paging state is shared through isRefresh, _request_id and refreshType: refresh() and loadMore()
 * set them before calling getListMoments, and its reply reads them to replace or append rows and
 * to close the matching gesture. Two tab labels swap which info block is visible.
 */
package com.welverex.majiabao.mine.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.sns.callback.HttpCallback;
import com.common.sns.http.HttpManager;
import com.common.sns.utils.SpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.base.BaseBean;
import com.welverex.majiabao.chat.bean.UserInfoBean;
import com.welverex.majiabao.home.activity.MomentsInfoActivity;
import com.welverex.majiabao.mine.fragment.PhotoFragment;
import com.welverex.majiabao.moments.adapter.MomentsAdapter;
import com.welverex.majiabao.moments.bean.MomentsListBean;
import com.welverex.majiabao.setting.activity.VestUpdateActivity;
import com.welverex.majiabao.view.BaseDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class PersonDataActivity extends BaseActivity implements View.OnClickListener {

    private ImageView img_back;
    private ImageView img_sex;//性别 状态
    private LinearLayout ll_user_info;
    private LinearLayout ll_mon_info;
    private LinearLayout ll_title;
    private TextView tv_data;//资料栏
    private ImageView img_data;//资料栏 下划线
    private TextView tv_post;//月约秀栏
    private ImageView img_post;//月约秀栏 下划线
    private TextView tv_world_chat;//发起聊天/修改资料按钮
    private RelativeLayout rl_mine_bg;
    private TextView tv_sign;//签名
    private TextView tv_city;//地区 状态
    private TextView tv_hobby;
    private TextView tv_nickname;//昵称
    SmartRefreshLayout refreshLayout;
    RecyclerView yaoyue_rv;
    private BaseDialog dialog;
    private TextView tv_nodata_tips;
    private ImageView img_jubao;
    private UserInfoBean userInfoBean;

    /**
     * The profile owner's uid, sent as to_uid in both requests and passed to PhotoFragment.
     */
    String uid;
    /**
     * Paging cursor: "0" asks for the first page, and after a non-empty reply it holds the last
     * row's value for the next loadMore.
     */
    private String _request_id = "0";
    private String _rows = "20";
    private MomentsAdapter adapter;
    /**
     * True means the next reply replaces the list and the request starts from cursor "0"; false
     * means append and send _request_id. params() reads it when the request is built and onSuccess
     * reads it again when the reply arrives.
     */
    private boolean isRefresh;

    @Override
    public int initContentView() {
        return R.layout.activity_person_data_mj;
    }

    @Override
    public void initView() {
        super.initView();
        img_jubao = findViewById(R.id.img_jubao);
        img_back = findViewById(R.id.img_back);
        refreshLayout = findViewById(R.id.refreshLayout);
        yaoyue_rv = findViewById(R.id.yaoyue_rv);
        tv_nickname = findViewById(R.id.tv_nickname);
        img_sex = findViewById(R.id.img_sex);
        tv_sign = findViewById(R.id.tv_sign);
        rl_mine_bg = findViewById(R.id.rl_mine_bg);
        tv_nodata_tips = findViewById(R.id.tv_nodata_tips);
        tv_hobby = findViewById(R.id.tv_hobby);
        tv_city = findViewById(R.id.tv_city);
        img_data = findViewById(R.id.img_data);
        img_post = findViewById(R.id.img_post);
        tv_data = findViewById(R.id.tv_data);
        tv_post = findViewById(R.id.tv_post);
        ll_user_info = findViewById(R.id.ll_user_info);
        ll_mon_info = findViewById(R.id.ll_mon_info);
        tv_world_chat = findViewById(R.id.tv_world_chat);
        ll_title = findViewById(R.id.ll_title);
    }

    /**
     * initData already issued both requests, so the first display sends each request twice. Every
     * later return to the page reloads the profile and the list from its first page.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getUserInfo();
        isRefresh = true;
        getListMoments();
    }

    @Override
    public void initData() {
        super.initData();
        uid = getIntent().getStringExtra("user_uid");
        String user_uid = SpHelper.getInstance().getString("user_uid", "");
        // Stored uid defaults to "" when none is saved; a match means the user is viewing their
        // own profile, so the button becomes an edit action and the report icon hides.
        if (TextUtils.equals(uid, user_uid)) {
            tv_world_chat.setText("修改资料");
            img_jubao.setVisibility(View.GONE);
        } else {
            tv_world_chat.setText("发起聊天");
            img_jubao.setVisibility(View.VISIBLE);
        }
        dialog = new BaseDialog(this);
        img_jubao.setOnClickListener(this);
        img_back.setOnClickListener(this);
        tv_data.setOnClickListener(this);
        tv_post.setOnClickListener(this);
        tv_world_chat.setOnClickListener(this);
        // replace() keeps a single PhotoFragment in the container, built for the same uid as this
        // page.
        getSupportFragmentManager().beginTransaction().replace(R.id.photo_container, new PhotoFragment(uid)).commit();
        getUserInfo();
        adapter = new MomentsAdapter();
        adapter.setShow(false);
        // The list starts empty; the first reply fills it through setNewData because isRefresh is
        // set to true just before the request.
        adapter.setNewData(null);
        adapter.bindToRecyclerView(yaoyue_rv);
        yaoyue_rv.setLayoutManager(new LinearLayoutManager(this));
        yaoyue_rv.setAdapter(adapter);
        isRefresh = true;
        getListMoments();
        ((SimpleItemAnimator) yaoyue_rv.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Position indexes the adapter's current data directly; comment and content taps
                // open the detail page by moment id.
                final MomentsListBean.ListBean listBean = (MomentsListBean.ListBean) adapter.getData().get(position);
                int id = view.getId();
                if (id == R.id.tv_comments || id == R.id.tv_content) {
                    Intent info = new Intent(PersonDataActivity.this, MomentsInfoActivity.class);
                    info.putExtra("moments_id", listBean.getId());
                    startActivity(info);
                } else if (id == R.id.tv_report) {
                    // Compares the signed-in user with the moment's author. Only a differing author
                    // gets the report action. Otherwise the dialog shows "删除", and that button
                    // only dismisses the dialog.
                    if (!TextUtils.equals(SpHelper.getInstance().getString("user_uid", ""), listBean.getUid())) {
                        dialog.showBottomDialog("举报", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismissDialog();
                                Intent intent = new Intent(PersonDataActivity.this, ComplainActivity.class);
                                intent.putExtra("toUid", listBean.getUid());
                                startActivity(intent);
                            }
                        });
                    } else {
                        dialog.showBottomDialog("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismissDialog();
                            }
                        });
                    }
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-down reloads the first page and replaces the list.
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Scrolling to the end requests the page after the saved cursor and appends it.
                loadMore();
            }
        });
    }

    /**
     * Posts params() to the moments list endpoint and parses the JSON string reply as
     * BaseBean<MomentsListBean>.
     */
    private void getListMoments() {
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object object) {
                // Runs before parsing, and also in onFail, so the pull or load indicator closes
                // whatever the reply holds.
                finishRefresh();
                Gson gson = new Gson();
                final java.lang.reflect.Type jsonType = new TypeToken<BaseBean<MomentsListBean>>() {
                }.getType();
                BaseBean<MomentsListBean> head = gson.fromJson((String) object, jsonType);
                // Any code other than "0" is dropped without a message and leaves the list
                // unchanged.
                if (head.getCode().equals("0")) {
                    List<MomentsListBean.ListBean> list = head.getData().getList();
                    // Example: a first reply of 20 rows replaces the list; a loadMore reply of 20
                    // more is appended, giving 40.
                    if (isRefresh) {
                        adapter.setNewData(list);
                    } else {
                        adapter.addData(list);
                    }
                    // The tip follows the adapter's total, not this page: an empty page appended
                    // to 20 rows keeps the tip hidden.
                    int size = adapter.getData().size();
                    if (size > 0) {
                        tv_nodata_tips.setVisibility(View.GONE);
                    } else {
                        tv_nodata_tips.setVisibility(View.VISIBLE);
                    }
                    // 记录最后一条的 _request_id，用于加载更多
                    if (list != null && list.size() > 0) {
                        // An empty or null page skips this, so the cursor keeps its old value and
                        // the next loadMore asks for the same position again.
                        for (int i = 0; i < list.size(); i++) {
                            if (i == list.size() - 1) {
                                _request_id = list.get(i).get_request_id();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(Object error) {
                finishRefresh();
            }
        }, "post", params(), "api/Third.Moments/listMoments");
    }


    /**
     * 0 until the user pulls, 1 after refresh() and 2 after loadMore(); it tells finishRefresh
     * which gesture to close and keeps its last value, so later onStart reloads call that same
     * finish method.
     */
    int refreshType = 0;

    /**
     * Example: after a page whose last row has _request_id "57", loadMore sends {_request_id:
     * "57", to_uid: uid}; any refresh sends "0" instead.
     */
    private HashMap<String, String> params() {
        HashMap<String, String> map = new HashMap<>();
        if (isRefresh) {
            map.put("_request_id", "0");
        } else {
            map.put("_request_id", _request_id);
        }
        map.put("to_uid", uid);
        return map;
    }

    /**
     * Fetches uid's profile and fills the header; a code other than "0" shows the server's message
     * as a toast, and a failure changes nothing.
     */
    private void getUserInfo() {
        HttpManager.getInstance().request(new HttpCallback() {

            @Override
            public void onSuccess(Object object) {
                Gson gson = new Gson();
                final Type jsonType = new TypeToken<com.common.sns.bean.BaseBean<UserInfoBean>>() {
                }.getType();
                com.common.sns.bean.BaseBean<UserInfoBean> model = gson.fromJson((String) object, jsonType);
                if ("0".equals(model.getCode())) {
                    userInfoBean = model.getData();
                    // The cover is loaded as a Bitmap into a SimpleTarget, not an ImageView,
                    // because it becomes the background of the header layout.
                    Glide.with(PersonDataActivity.this)
                            .load(userInfoBean.getPage_cover())
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {

                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                    BitmapDrawable drawable = new BitmapDrawable(resource);
                                    // setBackground needs API 16 (JELLY_BEAN), so on older devices
                                    // the cover is not applied.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        rl_mine_bg.setBackground(drawable);
                                    }
                                }
                            });
                    tv_nickname.setText(userInfoBean.getNickname());

                    // Sex "1" gets the male icon; any other value, null included, gets the female
                    // icon.
                    if (TextUtils.equals(userInfoBean.getSex(), "1")) {
                        img_sex.setImageResource(R.mipmap.icon_man_mj);
                    } else {
                        img_sex.setImageResource(R.mipmap.icon_woman_mj);
                    }

                    tv_sign.setText(userInfoBean.getText_signature());
                    tv_city.setText(userInfoBean.getCity());
                    tv_hobby.setText(userInfoBean.getProfession());
                } else {
                    Toast.makeText(PersonDataActivity.this, model.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object error) {

            }
        }, "post", initParams(), "api/User.Info/getInfo");
    }

    /**
     * The profile request sends only to_uid.
     */
    private HashMap<String, String> initParams() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("to_uid", uid);
        return map;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        } else if (v.getId() == R.id.img_jubao) {
            // This report targets the profile owner (uid), while the row report targets the
            // moment's author.
            dialog.showBottomDialog("举报", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PersonDataActivity.this, ComplainActivity.class);
                    intent.putExtra("toUid", uid);
                    startActivity(intent);
                    dialog.dismissDialog();
                }
            });

        } else if (v.getId() == R.id.tv_data) {// 资料Tab页面
            // The chosen tab gets dark 18sp text and a visible underline; the other gets grey 16sp
            // text and an INVISIBLE underline, which keeps its space so the tab row does not
            // shift.
            tv_data.setTextColor(getResources().getColor(R.color.color_c333333));
            tv_data.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv_post.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            tv_post.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            ll_mon_info.setVisibility(View.GONE);
            ll_user_info.setVisibility(View.VISIBLE);
            img_data.setVisibility(View.VISIBLE);
            img_post.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.tv_post) {// 月约秀Tab页面
            tv_post.setTextColor(getResources().getColor(R.color.color_c333333));
            tv_post.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv_data.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            tv_data.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            ll_mon_info.setVisibility(View.VISIBLE);
            ll_user_info.setVisibility(View.GONE);
            img_data.setVisibility(View.INVISIBLE);
            img_post.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.tv_world_chat) {
            // The stored uid is read again at click time rather than reusing the choice made in
            // initData.
            String user_uid = SpHelper.getInstance().getString("user_uid", "");
            if (!TextUtils.equals(uid, user_uid)) {
                // The chat screen is named by a class-name string, so startActivity throws if no
                // activity with that name is declared in the app.
                ComponentName componentName = new ComponentName(this, "com.welverex.sns.activity.VestFriendChatActivity");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                intent.putExtra("toUid", uid);
                // The nickname comes from the text view, so it matches the loaded profile only
                // after getUserInfo has succeeded.
                intent.putExtra("to_nickname", tv_nickname.getText().toString());
                startActivity(intent);
            } else {
                startActivity(new Intent(this, VestUpdateActivity.class));
            }
        }
    }

    private void loadMore() {
        // _request_id is left as the last reply set it, so params() continues after that row.
        isRefresh = false;
        refreshType = 2;
        getListMoments();
    }

    private void refresh() {
        refreshType = 1;
        // Resets the cursor so a later loadMore after this refresh starts from the new first
        // page's end, not the old list's.
        _request_id = "0";
        isRefresh = true;
        getListMoments();
    }

    private void finishRefresh() {
        // Type 1 closes the pull-down after a 1000 ms delay, type 2 closes load-more, and 0 (no
        // gesture yet) closes nothing.
        if (1 == refreshType) {
            refreshLayout.finishRefresh(1000);
        } else if (2 == refreshType) {
            refreshLayout.finishLoadMore();
        }
    }
}
