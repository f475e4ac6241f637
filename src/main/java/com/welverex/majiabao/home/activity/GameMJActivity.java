/*
 * Runs a gobang game page in a WebView and, when the page reports a finished game, fetches the
 * winner's profile and shows it in a win dialog. initData reads the signed-in user's id from
 * preferences and the opponent's id from the launching intent. The WebViewClient intercepts each
 * navigation: a win URL is sent to getUserInfo with one of those two ids, and any other URL is
 * loaded in the same view. The dialog's button reloads the page for a new game.
 */
package com.welverex.majiabao.home.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.sns.bean.BaseBean;
import com.common.sns.callback.HttpCallback;
import com.common.sns.http.HttpManager;
import com.common.sns.utils.SpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.chat.bean.UserInfoBean;
import com.welverex.majiabao.utils.GameDialog;

import java.lang.reflect.Type;
import java.util.HashMap;

public class GameMJActivity extends BaseActivity implements View.OnClickListener {

    WebView wv_game_vest;
    ImageView back_img;
    TextView title_tv;

    GameDialog dialog;

    /**
     * Signed-in user's id from the "user_uid" preference, or an empty string when none is stored;
     * used when the page reports winner "1".
     */
    private String uid;
    /**
     * Opponent id from the "user_uid" intent extra, null if the extra is absent; used for every
     * winner value other than "1".
     */
    private String otherUid;



    @Override
    public int initContentView() {
        return R.layout.activity_game_mj;
    }

    @Override
    public void initView() {
        super.initView();
        dialog = new GameDialog(this);
        title_tv = findViewById(R.id.title_tv);
        back_img = findViewById(R.id.back_img);
        wv_game_vest = findViewById(R.id.wv_game_vest);
        back_img.setOnClickListener(this);
        title_tv.setText("五子棋");
        // The game page needs JavaScript to run.
        wv_game_vest.getSettings().setJavaScriptEnabled(true);
        wv_game_vest.getSettings().setUseWideViewPort(false);
        wv_game_vest.getSettings().setLoadsImagesAutomatically(true);
        // With no cache and app cache off, each load and reload fetches the page again rather than
        // reusing a stored copy.
        wv_game_vest.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv_game_vest.getSettings().setAppCacheEnabled(false);
        wv_game_vest.loadUrl("http://web.game.example/activity/gobang/index.html");
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // the game page reports the winner through this scheme; the last character tells who won
                if (url.contains("welverex://gobang/win")) {
                    // Only the final character is read: a win URL ending in "1" fetches uid, and
                    // one ending in any other character, such as "2", fetches otherUid.
                    String winner = url.substring(url.length() - 1);
                    Log.e("TAG", winner);
                    if (TextUtils.equals(winner, "1")) {
                        getUserInfo(uid);
                    } else {
                        getUserInfo(otherUid);
                    }

                } else {
                    // Other links open in this same WebView, and returning true tells the WebView
                    // this callback has handled the navigation itself.
                    view.loadUrl(url);
                }
                return true;
            }
        };
        wv_game_vest.setWebViewClient(webViewClient);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy; the WebView must not be used once destroyed.
        wv_game_vest.destroy();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_img) {
            finish();
        }
    }

    @Override
    public void initData() {
        super.initData();
        uid = SpHelper.getInstance().getString("user_uid", "");
        otherUid = getIntent().getStringExtra("user_uid");
    }

    /**
     * Posts the given id as to_uid to the user-info endpoint. A code of "0" shows the win dialog
     * with that user's avatar and nickname; any other code is dropped without notice, and a failed
     * request shows a toast. The parameter hides the uid field.
     */
    private void getUserInfo(String uid) {
        HashMap<String, String> param = new HashMap<>();
        param.put("to_uid", uid);
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                String json = (String) o;
                Gson gson = new Gson();
                // The TypeToken keeps the generic type, so Gson parses the data into a
                // UserInfoBean rather than a map.
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                BaseBean<UserInfoBean> mBaseBean = gson.fromJson(json, type);
                if ("0".equals(mBaseBean.getCode())) {
                    UserInfoBean result = mBaseBean.getData();
                    dialog.showGameWinDialog(result.getAvatar(), result.getNickname(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reloading restarts the game page before the dialog closes.
                            wv_game_vest.reload();
                            dialog.dismissDialog();
                        }
                    });

                }
            }

            @Override
            public void onFail(Object o) {
                Toast.makeText(GameMJActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
            }
        }, "post", param, "api/User.Info/getInfo");
    }
}
