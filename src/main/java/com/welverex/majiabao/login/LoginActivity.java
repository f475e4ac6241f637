/*
 * Logs in with a phone number and password. onClick checks that both fields are filled, login
 * posts them and shows the loading dialog, and the reply is parsed with org.json on the main
 * thread. Code "0" stores data.uid and data.token through SpHelper before starting MainActivity
 * and finishing, so later HttpManager requests carry the token. Any other outcome shows msg or a
 * generic failure toast.
 */
package com.welverex.majiabao.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.common.sns.callback.HttpCallback;
import com.common.sns.http.HttpManager;
import com.common.sns.utils.SpHelper;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.home.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 手机号加密码登录；新手机号由服务器开户。成功后保存 user_uid 和 token，进入首页。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone;
    private EditText et_password;

    @Override
    public int initContentView() {
        return R.layout.activity_login_mj;
    }

    @Override
    public void initView() {
        super.initView();
        et_phone = findViewById(R.id.et_phone);
        et_password = findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            // TextUtils.isEmpty rejects only zero length, so a phone made of spaces passes and is
            // sent as typed.
            if (TextUtils.isEmpty(et_phone.getText()) || TextUtils.isEmpty(et_password.getText())) {
                Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
                return;
            }
            login();
        }
    }

    private void login() {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", et_phone.getText().toString());
        params.put("password", et_password.getText().toString());
        // Shown before the request, and hidden first on every reply path: success, server error,
        // parse error or network failure.
        showLoadingDialog();
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                hideLoadingDialog();
                try {
                    JSONObject json = new JSONObject(o.toString());
                    if ("0".equals(json.getString("code"))) {
                        JSONObject data = json.getJSONObject("data");
                        // Saved before navigating, because the next screen's requests read the
                        // token from SpHelper.
                        SpHelper.getInstance().put("user_uid", data.getString("uid"));
                        // A missing uid or token throws JSONException, which ends in the generic
                        // failure toast without opening MainActivity.
                        SpHelper.getInstance().put("token", data.getString("token"));
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // Finishing removes login from the back stack, so pressing back in
                        // MainActivity does not return here.
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Covers a reply that is not JSON or that lacks code or data.
                    Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object o) {
                hideLoadingDialog();
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }
        }, "post", params, "api/User.Account/login");
    }
}
