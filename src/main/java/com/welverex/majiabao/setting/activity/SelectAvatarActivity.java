/*
 * Shows a four-column grid of avatar strings fetched from the server and posts the tapped one as
 * the user's new avatar. initData binds the adapter and grid, getAvatarList loads the list, and
 * initListener wires pull-to-refresh and item taps. refresh simply reruns getAvatarList. A tap
 * goes through updateUserInfo, which on success saves the returned profile through UserInfoUtils
 * and closes the screen, and otherwise shows the server's message.
 */
package com.welverex.majiabao.setting.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.sns.callback.HttpCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.base.BaseBean;
import com.welverex.majiabao.chat.bean.UserInfoBean;
import com.welverex.majiabao.setting.adapter.AvatarAdapter;
import com.welverex.majiabao.setting.bean.UserAvatarBean;
import com.welverex.majiabao.utils.DpPxConversion;
import com.welverex.majiabao.utils.GridSpacingItemDecoration;
import com.welverex.majiabao.utils.UserInfoUtils;
import com.common.sns.http.HttpManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class SelectAvatarActivity extends BaseActivity implements View.OnClickListener{

    ImageView img_select_back;
    RecyclerView rvPhoto;
    SmartRefreshLayout refreshLayout;

    /**
     * Created in initData; holds the avatar strings shown in the grid and is replaced wholesale by
     * each successful list load.
     */
    private AvatarAdapter avatarAdapter;

    @Override
    public int initContentView() {
        return R.layout.activity_select_avatar_mj;
    }

    @Override
    public void initView() {
        super.initView();

        img_select_back = findViewById(R.id.img_select_back);
        img_select_back.setOnClickListener(this);

        rvPhoto = findViewById(R.id.rv_photo);
        refreshLayout = findViewById(R.id.refreshLayout);
    }

    @Override
    public void initData() {
        super.initData();

        avatarAdapter = new AvatarAdapter();
        avatarAdapter.bindToRecyclerView(rvPhoto);
        // The span count here and spanCount below are separate literals, so both must stay 4 for
        // the spacing decoration to match the column layout.
        rvPhoto.setLayoutManager(new GridLayoutManager(this, 4));
        int spanCount = 4;
        // 6 dp converted to pixels for this screen's density, e.g. 18 px at a density of 3.
        int spacing = DpPxConversion.getInstance().dp2px(this, 6);
        boolean includeEdge = true;
        rvPhoto.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        rvPhoto.setAdapter(avatarAdapter);

        // The list is requested only after the adapter is bound, because the success callback
        // writes into avatarAdapter.
        getAvatarList();

        initListener();
    }

    public void initListener() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });

        avatarAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Bounds check: with 8 avatars only positions 0 to 7 pass, and an empty list
                // ignores every tap.
                if (adapter != null
                        && adapter.getData().size() > 0
                        && adapter.getData().size() > position) {
                    // The adapter's data is the List<String> given to setNewData, so each entry is
                    // an avatar string and the cast holds.
                    String avatar = (String) adapter.getData().get(position);
                    updateUserInfo(avatar);
                }
            }
        });
    }

    //更新用户信息头像
    private void updateUserInfo(String avatar) {
        HashMap<String, String> map = new HashMap<>();
        map.put("avatar", avatar);
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                Type type =  new TypeToken<BaseBean<UserInfoBean>>() {}.getType();
                BaseBean<UserInfoBean> data = new Gson().fromJson((String) o, type);
                // Code "0" marks success; the profile is saved before finishing, so the screen
                // that opened this one can show the new avatar when it resumes.
                if ("0".equals(data.getCode())) {
                    UserInfoBean userInfoBean = data.getData();
                    UserInfoUtils.getInstance().saveUserInfo(userInfoBean);

                    finish();
                } else {
                    Toast.makeText(SelectAvatarActivity.this, data.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object o) {
            }
        }, "post", map, "api/User.Info/update");
    }

    private void refresh() {
        getAvatarList();
    }

    private void getAvatarList() {
        // Both callbacks close this dialog and finish the refresh spinner, so neither stays up
        // after a response or a failure.
        showLoadingDialog();
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object o) {
                hideLoadingDialog();
                finishRefresh();
            }

            @Override
            public void onSuccess(Object o) {
                hideLoadingDialog();
                finishRefresh();

                Type type = new TypeToken<BaseBean<UserAvatarBean>>() {}.getType();
                BaseBean<UserAvatarBean> data = new Gson().fromJson((String) o, type);
                if (data.getCode().equals("0")) {
                    List<String> items = data.getData().getList();
                    // A null or empty list leaves the current grid as it is instead of clearing
                    // it.
                    if (items != null && items.size() > 0) {
                        avatarAdapter.setNewData(items);
                    }
                }
            }
        }, "post", initParams(), "api/Third.Moments/getAvatars");
    }

    /**
     * Called from both outcomes of getAvatarList, including the first load, which was not started
     * by a pull.
     */
    private void finishRefresh() {
        // The 1000 passed to finishRefresh is taken by the refresh layout as a delay in milliseconds, so the
        // pull-to-refresh spinner closes one second after the response arrives.
        refreshLayout.finishRefresh(1000); // 1 秒后 关闭刷新
    }

    /**
     * Fixed values are sent on every call, so a pull-to-refresh repeats the same request: request
     * id "0" with 20 rows.
     */
    private HashMap<String, String> initParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("_request_id", "0");
        map.put("_rows", "20");
        return map;
    }

    @Override
    public void onClick(View v) {
        // Only the back image registers this listener, so any click that reaches here closes the
        // screen.
        finish();
    }
}
