/*
 * Main screen whose bottom radio group switches between tab fragments inside the content frame.
 * initView binds the views and adds the pond fragment as the first shown tab. The checked-change
 * listener creates a tab's fragment on first selection, and switchFragment hides the current one
 * and shows or adds the new one, so every visited fragment stays alive across switches. onCreate
 * registers the web socket helper and caches the signed-in user's profile through UserInfoUtils,
 * and onDestroy unregisters the helper. Back needs two presses within two seconds to send the app
 * to the home screen.
 */
package com.welverex.majiabao.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.common.sns.callback.HttpCallback;
import com.common.sns.http.HttpManager;
import com.common.sns.utils.SpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.base.BaseBean;
import com.welverex.majiabao.base.BaseFragment;
import com.welverex.majiabao.chat.bean.UserInfoBean;
import com.welverex.majiabao.chat.fragment.XlMessageListFragment;
import com.welverex.majiabao.home.fragment.MeetFragment;
import com.welverex.majiabao.home.fragment.PondFragment;
import com.welverex.majiabao.mine.fragment.MineFragment;
import com.welverex.majiabao.moments.activity.EditActivity;
import com.welverex.majiabao.moments.fragment.MFollowFragment;
import com.welverex.majiabao.socket.RxWebSocketUtils;
import com.welverex.majiabao.utils.UserInfoUtils;
import com.welverex.majiabao.view.XRadioGroup;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 首页
 */
public class MainActivity extends BaseActivity {
    FrameLayout content;
    RadioButton mStar_love_rb;
    RadioButton mDiscover_rb;
    RadioButton mMessage_rb;         // 消息
    RadioButton mMy_rb;         // 我的
    ImageView img_release_mon;
    XRadioGroup radioGroup;
    View bottom_bg_view;

    /**
     * Set once in initFragment; transaction is replaced by a new one on each tab switch.
     */
    private FragmentManager manager;
    private FragmentTransaction transaction;

    private MeetFragment meetFragment;
    private PondFragment pondFragment;
    private MineFragment mineFragment;
    private XlMessageListFragment xlMessageListFragment;
    private MFollowFragment mFollowFragment;
    /**
     * Fragment now shown. switchFragment does nothing while this is null, so initFragment must set
     * it before any tab switch.
     */
    private BaseFragment currentFragment;


    /**
     * Time of the last first back press; starting at 0 makes the first press always show the
     * toast.
     */
    private long exitTime = 0;

    @Override
    public int initContentView() {
        return R.layout.activity_main_mj;
    }

    @Override
    public void initView() {
        super.initView();
        bindViews();
        initFragment();
    }


    /**
     * Fetches the signed-in user's own profile and, on code "0", stores it through UserInfoUtils
     * for other screens; failures and other codes are ignored.
     */
    private void getUserInfo() {

        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                String json = (String) o;

                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                BaseBean<UserInfoBean> result = gson.fromJson(json, type);
                if ("0".equals(result.getCode())) {
                    UserInfoBean userInfoBean = result.getData();
                    UserInfoUtils.getInstance().saveUserInfo(userInfoBean);

                }

            }

            @Override
            public void onFail(Object o) {

            }
        }, "post", initParams(), "api/User.Info/getInfo");

    }

    private HashMap<String, String> initParams() {
        // Empty string when no uid has been stored, which is then sent as to_uid.
        String uid = SpHelper.getInstance().getString("user_uid", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", uid);
        return params;
    }

    @Override
    public void initData() {
        super.initData();
        // Tab switching starts only once this listener is attached; before that only the pond
        // fragment from initFragment is shown.
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        img_release_mon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, EditActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy.
        RxWebSocketUtils.getInstance().register(this);
        getUserInfo();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // initFragment adds the tabs' fragments anew, so none is restored under them.
        outState.remove("android:support:fragments");
    }

    @Override
    public void onBackPressed() {
        backHome();
    }

    public void backHome() {
        // Example: exitTime 0 and a press at 10000 ms give a gap above 2000, so the toast shows
        // and exitTime becomes 10000; a second press at 11500 ms gives 1500, so the home screen
        // opens. This code does not finish the activity.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, "再按一次将回到桌面", Toast.LENGTH_LONG).show();
            exitTime = System.currentTimeMillis();
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // The launcher is started in its own task, so this app's task moves to the background.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    private void bindViews() {
        content = findViewById(R.id.content);
        bottom_bg_view = findViewById(R.id.bottom_bg_view);
        radioGroup = findViewById(R.id.bottom_rg);
        mStar_love_rb = findViewById(R.id.star_love_rb);
        mDiscover_rb = findViewById(R.id.discover_rb);
        mMessage_rb = findViewById(R.id.message_rb);
        mMy_rb = findViewById(R.id.my_rb);
        img_release_mon = findViewById(R.id.img_release_mon);
    }

    /**
     * Does nothing when either fragment is null or the target is already shown. A fragment is
     * added to the content frame only on its first show; after that it is just shown while the
     * current one is hidden. commitAllowingStateLoss lets the switch commit even after state has
     * been saved.
     */
    private void switchFragment(BaseFragment fragment) {
        // add()  结合show()  、hide()  方法使用
        if (currentFragment != null && fragment != null) {
            if (currentFragment != fragment) {
                transaction = manager.beginTransaction();
                if (transaction != null) {
                    if (!fragment.isAdded()) {
                        transaction.hide(currentFragment).add(R.id.content, fragment).show(fragment).commitAllowingStateLoss();
                    } else {
                        transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
                    }
                    // Updated only when a transaction was begun, so currentFragment always matches
                    // the fragment last made visible.
                    currentFragment = fragment;
                }
            }
        }

    }


    /**
     * Must run before any tab switch, since it sets manager and the first currentFragment.
     */
    private void initFragment() {
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        pondFragment = new PondFragment();
        transaction.add(R.id.content, pondFragment).show(pondFragment);
        transaction.commitAllowingStateLoss();
        currentFragment = pondFragment;
    }

    /**
     * Each branch creates its fragment only on first selection and keeps reusing it. The follow
     * tab leaves the system UI flags as the previous tab set them, and the "my" tab uses a light
     * status bar instead of full screen.
     */
    private XRadioGroup.OnCheckedChangeListener onCheckedChangeListener = new XRadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(XRadioGroup group, int checkedId) {
            if (checkedId == R.id.star_love_rb) {
                if (meetFragment == null) {
                    meetFragment = new MeetFragment();
                }
                switchFragment(meetFragment);
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else if (checkedId == R.id.follow_rb) {
                if (mFollowFragment == null) {
                    mFollowFragment = new MFollowFragment();
                }
                switchFragment(mFollowFragment);
            } else if (checkedId == R.id.discover_rb) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                if (pondFragment == null) {
                    pondFragment = new PondFragment();
                }
                switchFragment(pondFragment);
            } else if (checkedId == R.id.message_rb) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                if (xlMessageListFragment == null) {
                    xlMessageListFragment = new XlMessageListFragment();
                    // Set once at creation, before the fragment is first added.
                    xlMessageListFragment.showAsFragment(true);
                }
                switchFragment(xlMessageListFragment);
            } else if (checkedId == R.id.my_rb) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                }
                switchFragment(mineFragment);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call made in onCreate.
        RxWebSocketUtils.getInstance().unregister();
    }


}
