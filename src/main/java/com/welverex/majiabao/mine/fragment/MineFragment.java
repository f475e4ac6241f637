/*
 * Profile tab for the signed-in user: shows avatar, nickname, signature and sex icon fetched from
 * api/User.Info/getInfo, and routes taps on its menu rows to other screens or to logout. initView
 * inflates the layout and caches the views, and initData then wires the click listeners and starts
 * the first fetch. onResume fetches again, so changes made on other screens show on return. Logout
 * posts to the server and, on success, clears stored preferences and restarts at the login screen
 * in a fresh task.
 */
package com.welverex.majiabao.mine.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.sns.bean.BaseBean;
import com.common.sns.http.HttpManager;
import com.common.sns.callback.HttpCallback;
import com.common.sns.utils.SpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseFragment;
import com.welverex.majiabao.chat.bean.UserInfoBean;
import com.welverex.majiabao.login.LoginActivity;
import com.welverex.majiabao.mine.activity.PersonDataActivity;
import com.welverex.majiabao.mine.activity.VestBlankListActivity;
import com.welverex.majiabao.mine.activity.VestMyFollowActivity;
import com.welverex.majiabao.setting.activity.VestSettingActivity;
import com.welverex.majiabao.view.CircleImageView;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Root of the inflated layout, built once in initView and returned to BaseFragment.
     */
    private View view;
    private CircleImageView img_head;
    private TextView tv_nickname;
    private TextView tv_sign_text;
    private ImageView img_sex;
    private LinearLayout ll_my_info;
    private LinearLayout ll_follow;
    private LinearLayout ll_hmd;
    private LinearLayout ll_feedback;
    private LinearLayout ll_setting;
    private LinearLayout ll_logout;

    @Override
    protected View initView() {
        view = View.inflate(getActivity(), R.layout.fragment_mine_mj, null);

        img_head = view.findViewById(R.id.img_head);
        tv_nickname = view.findViewById(R.id.tv_nickname);
        tv_sign_text = view.findViewById(R.id.tv_sign_text);
        img_sex = view.findViewById(R.id.img_sex);
        ll_my_info = view.findViewById(R.id.ll_my_info);
        ll_follow = view.findViewById(R.id.ll_follow);
        ll_hmd = view.findViewById(R.id.ll_hmd);
        ll_feedback = view.findViewById(R.id.ll_feedback);
        ll_setting = view.findViewById(R.id.ll_setting);
        ll_logout = view.findViewById(R.id.ll_logout);


        return view;
    }

    @Override
    protected void initData() {

        // These fields are only filled in initView, so initData must run after it or these calls
        // hit null.
        ll_my_info.setOnClickListener(this);
        ll_follow.setOnClickListener(this);
        ll_hmd.setOnClickListener(this);
        ll_feedback.setOnClickListener(this);
        ll_setting.setOnClickListener(this);
        ll_logout.setOnClickListener(this);
        getUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching here picks up edits made in PersonDataActivity once the user comes back to
        // this tab.
        getUserInfo();
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                // The callback delivers the raw JSON text; the cast throws ClassCastException if
                // any other type arrives.
                BaseBean<UserInfoBean> userInfoBean = gson.fromJson((String) o, type);
                // getActivity is null once the fragment is detached; a reply arriving after that
                // point is dropped instead of reaching Glide with null.
                if ("0".equals(userInfoBean.getCode()) && getActivity() != null) {
                    // Only a response code of "0" reaches this point; any other code leaves the
                    // previous values on screen.
                    UserInfoBean userInfo = userInfoBean.getData();
                    Glide.with(getActivity())
                            .load(userInfo.getAvatar())
                            .into(img_head);
                    tv_nickname.setText(userInfo.getNickname());
                    tv_sign_text.setText(userInfo.getText_signature());
                    // Any sex value other than "1", including null or empty, falls through to the
                    // female icon.
                    if(TextUtils.equals(userInfo.getSex(), "1")){
                        //1：男
                        img_sex.setImageResource(R.mipmap.icon_man_mj);
                    }else {
                        img_sex.setImageResource(R.mipmap.icon_woman_mj);
                    }
                }
            }

            // Failures are ignored, so the views keep whatever they last showed.
            @Override
            public void onFail(Object o) {

            }
        }, "post", initParams(), "api/User.Info/getInfo");
    }

    private HashMap<String, String> initParams() {

        // If no uid has been stored, an empty to_uid is sent.
        String uid = SpHelper.getInstance().getString("user_uid", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", uid);
        return params;
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; each branch matches one of the six rows given this listener in
        // initData.
        if (v.getId() == R.id.ll_my_info) {
            String uid = SpHelper.getInstance().getString("user_uid","");
            Intent intent = new Intent(getActivity(), PersonDataActivity.class);
            intent.putExtra("user_uid",uid);
            startActivity(intent);
        } else if (v.getId() == R.id.ll_follow) {
            startActivity(new Intent(getActivity(),VestMyFollowActivity.class));
        } else if (v.getId() == R.id.ll_hmd) {
            startActivity(new Intent(getActivity(),VestBlankListActivity.class));
        } else if (v.getId() == R.id.ll_feedback) {
            // The feedback screen is named only by its class name string, so startActivity throws
            // ActivityNotFoundException if no such activity is declared.
            ComponentName cn = new ComponentName(getActivity(), "com.welverex.sns.activity.FeedbackActivity");
            Intent intent = new Intent();
            intent.setComponent(cn);
            startActivity(intent);
        } else if (v.getId() == R.id.ll_setting) {
            startActivity(new Intent(getActivity(),VestSettingActivity.class));
        } else if (v.getId() == R.id.ll_logout) {
            logOut();
        }
    }

    /**
     * Sends the logout request with an empty parameter map; local state is cleared only after the
     * server answers with code "0".
     */
    private void logOut(){
        HashMap<String, String> params = new HashMap<>();
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {

                try {
                    // Unlike getUserInfo, the response is read with toString, so a non-String
                    // object does not throw here.
                    JSONObject jsonObject = new JSONObject(o.toString());
                    if("0".equals(jsonObject.getString("code"))){
                        // Preferences are cleared before the login screen opens, so the stored
                        // user_uid is gone when it starts.
                        SpHelper.getInstance().clear(getContext());
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes every activity in the current
                        // task, so Back cannot return to this logged-in screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; the user stays logged in with no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Object o) {

            }
        },"post",params,"api/User.Account/logout");
    }
}
