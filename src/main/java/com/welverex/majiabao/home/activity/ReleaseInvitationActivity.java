/*
 * Lets the user compose an invitation: pick one of two invite types, enter content, choose a start
 * and an end time with a date-time picker, then publish it. Taps on every control are dispatched
 * by view id in onClick. The publish button checks the three inputs in order. releaseActivity then
 * sends the form built by initParams as a GET request to the invite-add endpoint. On a success
 * code the screen posts an EventBus event and closes; otherwise it shows the server's message or a
 * failure toast.
 */
package com.welverex.majiabao.home.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DateTimePicker;

import com.common.sns.bean.BaseBean;
import com.common.sns.callback.HttpCallback;
import com.common.sns.http.HttpManager;
import com.google.gson.Gson;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ReleaseInvitationActivity extends BaseActivity implements View.OnClickListener {
    private ImageView img_back;
    private TextView tv_intype_0, tv_intype_1, tv_activity_time, tv_end_time;
    private EditText edt_yy_content;
    private Button btn_release_invitation;
    /**
     * Holds the selected invite type that is sent to the server; it starts as "0", so publishing
     * without tapping either type option sends "0".
     */
    private String invite_type = "0";

    @Override
    public int initContentView() {
        return R.layout.activity_release_invitation;
    }

    @Override
    public void initView() {
        super.initView();
        // Every clickable control registers this activity as its listener, so all taps arrive in
        // the single onClick below.
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        tv_intype_0 = findViewById(R.id.tv_intype_0);
        tv_intype_1 = findViewById(R.id.tv_intype_1);
        tv_intype_0.setOnClickListener(this);
        tv_intype_1.setOnClickListener(this);
        edt_yy_content = findViewById(R.id.edt_yy_content);
        tv_activity_time = findViewById(R.id.tv_activity_time);
        tv_activity_time.setOnClickListener(this);
        tv_end_time = findViewById(R.id.tv_end_time);
        tv_end_time.setOnClickListener(this);
        btn_release_invitation = findViewById(R.id.btn_release_invitation);
        btn_release_invitation.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            this.finish();
        } else if (view.getId() == R.id.tv_intype_0) {
            // Switching type only changes the stored value and swaps the highlight colour and
            // background between the two options; nothing is sent until publish.
            invite_type = "0";
            tv_intype_0.setTextColor(getResources().getColor(R.color.color_6033F0));
            tv_intype_0.setBackgroundResource(R.drawable.bg_invitation_type_select);
            tv_intype_1.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            tv_intype_1.setBackgroundResource(R.drawable.bg_invitation_type_unselect);
        } else if (view.getId() == R.id.tv_intype_1) {
            invite_type = "1";
            tv_intype_1.setTextColor(getResources().getColor(R.color.color_6033F0));
            tv_intype_1.setBackgroundResource(R.drawable.bg_invitation_type_select);
            tv_intype_0.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            tv_intype_0.setBackgroundResource(R.drawable.bg_invitation_type_unselect);
        } else if (view.getId() == R.id.tv_activity_time) {
            onYearMonthDayTimePicker(tv_activity_time);
        } else if (view.getId() == R.id.tv_end_time) {
            onYearMonthDayTimePicker(tv_end_time);
        } else if (view.getId() == R.id.btn_release_invitation) {
            // Checks run in the order content, start time, end time, and the first empty one shows
            // its toast and stops the publish. Only a truly empty field is rejected, so text made
            // only of spaces passes.
            if (TextUtils.isEmpty(edt_yy_content.getText())) {
                Toast.makeText(this, "请输入活动内容", Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(tv_activity_time.getText())) {
                Toast.makeText(this, "请选择活动创建时间", Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(tv_end_time.getText())) {
                Toast.makeText(this, "请选择报名截止时间", Toast.LENGTH_SHORT).show();
                return;
            }
            releaseActivity();
        }
    }

    //时间选择器
    private void onYearMonthDayTimePicker(TextView textView) {
        // Each tap builds a new picker that writes its result straight into the tapped TextView,
        // which is where validation and initParams later read the time from.
        DateTimePicker picker = new DateTimePicker(this, 3);
        picker.setDateRangeStart(2020, 6, 1);
        picker.setDateRangeEnd(2025, 11, 11);
        picker.setTimeRangeStart(00, 00);
        picker.setTimeRangeEnd(23, 59);
        picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                // Joins the picker's strings as year-month-day hour:minute, so "2021", "03", "05",
                // "09", "30" becomes "2021-03-05 09:30".
                textView.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute);
            }
        });
        picker.show();
    }

    /*
     发布活动接口
     */
    public void releaseActivity() {
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                Gson gson = new Gson();
                // The callback result is cast to String before parsing, so it must arrive as a
                // String; a code of "0" means success.
                BaseBean baseBean = gson.fromJson((String) result, BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    Toast.makeText(ReleaseInvitationActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                    // Posts the integer 10086 to the default EventBus before the activity
                    // finishes; any other code keeps the screen open and shows the server's
                    // message.
                    EventBus.getDefault().post(10086);
                    ReleaseInvitationActivity.this.finish();
                } else {
                    Toast.makeText(ReleaseInvitationActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object result) {
                Toast.makeText(ReleaseInvitationActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
            }
        }, "get", initParams(), "api/third.Invite/add");
    }

    /**
     * Reads all four values at call time, so the request carries whatever the fields show when
     * publish passes validation; both times are sent as their displayed text.
     */
    private HashMap<String, String> initParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("invite_type", invite_type);
        map.put("content", edt_yy_content.getText().toString());
        map.put("start_time", tv_activity_time.getText().toString());
        map.put("end_time", tv_end_time.getText().toString());
        return map;
    }

}
