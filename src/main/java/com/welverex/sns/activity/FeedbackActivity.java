/*
 * Collects free text and posts it as feedback; an empty box is refused with a toast before any
 * request is made. submitFeedback shows the loading dialog, sends the text under the "content"
 * key, and hides the dialog in both callbacks. A reply with code "0" closes the screen. Any other
 * code shows the server's message and leaves the screen open with the text still in the box.
 */
package com.welverex.sns.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.common.sns.bean.BaseBean;
import com.common.sns.callback.HttpCallback;
import com.common.sns.http.HttpManager;
import com.google.gson.Gson;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;

import java.util.HashMap;

/**
 * Feedback screen, opened by class name from MineFragment: one text box and a submit button.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText edt_feedback;

    @Override
    public int initContentView() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initView() {
        super.initView();
        edt_feedback = findViewById(R.id.edt_feedback);
        findViewById(R.id.btn_feedback_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_feedback_submit) {
            String content = edt_feedback.getText().toString();
            // TextUtils.isEmpty only rejects zero length, and the text is not trimmed, so a box
            // holding only spaces is still sent.
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                return;
            }
            submitFeedback(content);
        }
    }

    private void submitFeedback(String content) {
        showLoadingDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("content", content);
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                hideLoadingDialog();
                // The callback's object is cast to String and parsed as a BaseBean; only code "0"
                // is taken as success.
                BaseBean bean = new Gson().fromJson((String) o, BaseBean.class);
                if ("0".equals(bean.getCode())) {
                    Toast.makeText(FeedbackActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(FeedbackActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object o) {
                // A failed request only hides the dialog; no toast is shown and the screen stays
                // open.
                hideLoadingDialog();
            }
        }, "post", params, "api/User.Feedback/add");
    }
}
