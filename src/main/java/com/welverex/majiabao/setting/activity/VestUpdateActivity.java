/*
 * Profile editor that loads the current user's info, shows the avatar, nickname, birthday,
 * profession, hobby and signature, and lets each be changed. getUserInfo posts the stored uid,
 * saves the returned profile through UserInfoUtils and fills the views. It runs in initData and
 * again in every onResume. Avatar taps open SelectAvatarActivity, the nickname uses a dimmed
 * popup, the birthday a date picker, and the other three fields BaseDialog. Each edit posts one
 * field to the same update endpoint and, on code "0", calls getUserInfo so the screen shows what
 * the server stored.
 */
package com.welverex.majiabao.setting.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.common.sns.http.HttpManager;
import com.common.sns.callback.HttpCallback;
import com.common.sns.utils.SpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.base.BaseBean;
import com.welverex.majiabao.chat.bean.UserInfoBean;
import com.welverex.majiabao.utils.DpPxConversion;
import com.welverex.majiabao.utils.UserInfoUtils;
import com.welverex.majiabao.view.BaseDialog;
import com.welverex.majiabao.view.CircleImageView;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;

public class VestUpdateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These view fields are bound in initData, not initView, and the getUserInfo callback writes
     * into them, so they must be assigned before any response is handled.
     */
    CircleImageView img_update_photo;
    TextView tv_update_nickname;
    LinearLayout ll_update, ll_update_time, ll_update_profession, ll_update_interest, ll_update_sign;
    TextView tv_update_time, tv_update_profession, tv_update_interest, tv_update_sign;

    /**
     * A single dialog instance, reused for the profession, hobby and signature prompts.
     */
    private BaseDialog dialog;

    //修改的昵称
    String strNickname = "";

    //生日
    String birthday = "";
    //选择的默认时间
    int selectYears = 2000;
    /**
     * Together with selectYears these give the date the picker opens on, 2000-5-18 at first; each
     * pick overwrites all three, so the picker reopens on the last chosen date.
     */
    int selectMonth = 5;
    int selectDay = 18;

    @Override
    public int initContentView() {
        return R.layout.activity_mj_update;
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        //获取个人用户信息
        getUserInfo();

        dialog = new BaseDialog(this);

        // Both the photo and the avatar row open the avatar picker; the remaining rows are
        // registered below as they are bound.
        findViewById(R.id.img_update_back).setOnClickListener(this);
        findViewById(R.id.img_update_photo).setOnClickListener(this);
        findViewById(R.id.ll_update_nickname).setOnClickListener(this);
        findViewById(R.id.ll_update_head).setOnClickListener(this);

        // The fetch above is sent before these views are looked up, and its callback uses them, so
        // it must not be handled before initData returns.
        img_update_photo = findViewById(R.id.img_update_photo);
        tv_update_nickname = findViewById(R.id.tv_update_nickname);
        // ll_update serves only as the anchor view when the nickname popup is shown.
        ll_update = findViewById(R.id.ll_update);

        //出生日期
        ll_update_time = findViewById(R.id.ll_update_time);
        ll_update_time.setOnClickListener(this);
        tv_update_time = findViewById(R.id.tv_update_time);

        //职业
        tv_update_profession = findViewById(R.id.tv_update_profession);
        ll_update_profession = findViewById(R.id.ll_update_profession);
        ll_update_profession.setOnClickListener(this);

        //兴趣
        ll_update_interest = findViewById(R.id.ll_update_interest);
        ll_update_interest.setOnClickListener(this);
        tv_update_interest = findViewById(R.id.tv_update_interest);

        //交友宣言
        tv_update_sign = findViewById(R.id.tv_update_sign);
        ll_update_sign = findViewById(R.id.ll_update_sign);
        ll_update_sign.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching here picks up changes made on other screens, such as the avatar that
        // SelectAvatarActivity saves before it finishes.
        getUserInfo();
    }

    //获取个人用户信息
    private void getUserInfo() {
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                BaseBean<UserInfoBean> baseBean = new Gson().fromJson((String) o, type);
                // Only code "0" changes anything; any other code or a failed request leaves the
                // views as they were.
                if ("0".equals(baseBean.getCode())) {
                    UserInfoBean userInfoBean = baseBean.getData();
                    UserInfoUtils.getInstance().saveUserInfo(userInfoBean);
                    Glide.with(VestUpdateActivity.this).load(userInfoBean.getAvatar()).into(img_update_photo);
                    tv_update_nickname.setText(userInfoBean.getNickname());
                    tv_update_time.setText(userInfoBean.getBirthday());
                    tv_update_profession.setText(userInfoBean.getProfession());
                    tv_update_interest.setText(userInfoBean.getHobby());
                    tv_update_sign.setText(userInfoBean.getText_signature());
                }
            }

            @Override
            public void onFail(Object o) {
            }
        }, "post", initParams(), "api/User.Info/getInfo");
    }

    private HashMap<String, String> initParams() {
        // The uid comes from stored preferences; with none stored, to_uid is sent as an empty
        // string.
        String uid = SpHelper.getInstance().getString("user_uid", "");
        HashMap<String, String> map = new HashMap<>();
        map.put("to_uid", uid);
        return map;
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.img_update_back) {
            finish();
        } else if (i == R.id.img_update_photo || i == R.id.ll_update_head) {
            startActivity(new Intent(this, SelectAvatarActivity.class));
        } else if (i == R.id.ll_update_nickname) {
            popupNicknameInputBox();
        } else if (i == R.id.ll_update_time) {
            setTime();
        } else if (i == R.id.ll_update_profession) {
            // BaseDialog gets a prompt and a number (10 here and for the hobby, 30 for the
            // signature), and the entered text goes straight to updateProfession.
            dialog.showUpdateDialog("请输入职业", 10, new BaseDialog.UpdateListener() {
                @Override
                public void getMessage(String text) {
                    updateProfession(text);
                }
            });
        } else if (i == R.id.ll_update_interest) {
            dialog.showUpdateDialog("请输入兴趣", 10, new BaseDialog.UpdateListener() {
                @Override
                public void getMessage(String text) {
                    updateHobby(text);
                }
            });
        } else if (i == R.id.ll_update_sign) {
            dialog.showUpdateDialog("请输入交友宣言", 30, new BaseDialog.UpdateListener() {
                @Override
                public void getMessage(String text) {
                    updateSignature(text);
                }
            });
        }
    }

    private void setTime() {
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added; in March MONTH is 2 and month becomes 3,
        // which makes today the last selectable date.
        int month = ca.get(Calendar.MONTH) + 1;
        int day = ca.get(Calendar.DAY_OF_MONTH);
        int hour = ca.get(Calendar.HOUR_OF_DAY);
        int minute = ca.get(Calendar.MINUTE);

        cn.qqtheme.framework.picker.DatePicker picker = new cn.qqtheme.framework.picker.DatePicker(this);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTopLineColor(getResources().getColor(R.color.cFF4636));
        picker.setLabelTextColor(getResources().getColor(R.color.cFF4636));
        picker.setTextColor(getResources().getColor(R.color.cFF4636), getResources().getColor(R.color.cFF4636));
        picker.setTopPadding(cn.qqtheme.framework.util.ConvertUtils.toPx(this, 10));
        picker.setRangeEnd(year, month, day);

        // The earliest selectable date is 31 January 1900.
        picker.setRangeStart(1900, 1, 31);

        // Opens on the last picked date, or on 2000-5-18 before any pick.
        picker.setSelectedItem(selectYears, selectMonth, selectDay);
        picker.setResetWhileWheel(false);
        picker.setOnDatePickListener(new cn.qqtheme.framework.picker.DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The picked strings are parsed back into the fields so that the next setTime
                // opens on this date.
                selectYears = Integer.parseInt(year);
                selectMonth = Integer.parseInt(month);
                selectDay = Integer.parseInt(day);

                // year is a String, so the char separators join as text: year "1995", month "3"
                // and day "7" give "1995-3-7", and each part keeps the form the picker returned.
                birthday = year + '-' + month + '-' + day;

                updateBirthday(birthday);
            }
        });
        picker.show();
    }

    //显示弹框：填写昵称
    private void popupNicknameInputBox() {
        // Builds the nickname popup: a 330 x 222 dp window centred over ll_update, with the
        // activity window dimmed while it is open.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window_nick_name_input_box_mj, null, false);
        //弹出的窗口的宽度
        int width = DpPxConversion.getInstance().dp2px(this, 330);
        //弹出的窗口的高度
        int height = DpPxConversion.getInstance().dp2px(this, 222);
        // The last argument makes the popup focusable so the EditText can take keyboard input.
        final PopupWindow window = new PopupWindow(contentView, width, height, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//加了这个popupWindow才可以在外边点击取消
        window.setOutsideTouchable(true);//popupWindow外边可以点击
        window.setTouchable(true);//可点击的

        //显示在屏幕正中
        window.showAtLocation(ll_update, Gravity.CENTER, 0, 0);

        // The popup is already showing; its child views are looked up and wired after that.
        ImageView ivExit = contentView.findViewById(R.id.iv_exit);
        EditText etNickname = contentView.findViewById(R.id.et_nick_name);
        ImageView ivClear = contentView.findViewById(R.id.iv_clear);
        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
        TextView tvSave = contentView.findViewById(R.id.tv_save);

        ivExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭弹框
                window.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭弹框
                window.dismiss();
            }
        });
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text also fires onTextChanged, so Save stays coloured and
                // clickable.
                etNickname.setText("");
            }
        });

        etNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //变化可点击
                tvSave.setTextColor(getResources().getColor(R.color.cFF4636));
                // Any edit, including one that empties the field, marks Save as active; the empty
                // case is handled in the Save handler.
                tvSave.setClickable(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored in the field because updateUserName reads strNickname; an entry of only
                // spaces trims to empty, gets the toast, and the popup stays open.
                strNickname = etNickname.getText().toString().trim();
                if (!TextUtils.isEmpty(strNickname)) {
                    //修改用户昵称
                    updateUserName();

                    //关闭弹框
                    window.dismiss();
                } else {
                    Toast.makeText(VestUpdateActivity.this, "请输入你的昵称", Toast.LENGTH_SHORT).show();
                }
            }
        });


        //半透明效果，产生背景变暗的效果
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole activity window to 30% opacity while the popup is up.
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);

        // Every dismissal (exit, cancel, save or a touch outside) runs this listener, so the
        // window's alpha always returns to 1.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    //修改用户昵称
    private void updateUserName() {
        // With an empty nickname the key is left out and an empty map is posted; the Save handler
        // only calls this with a non-empty value.
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(strNickname)) {
            map.put("nickname", strNickname);
        }
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                // Parsed as a raw BaseBean, so data is not typed as UserInfoBean; only code and
                // msg are read here, and the fresh profile comes from getUserInfo.
                BaseBean<UserInfoBean> baseBean = new Gson().fromJson(o.toString(), BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    //重新获取个人用户信息
                    getUserInfo();
                } else {
                    Toast.makeText(VestUpdateActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object o) {
                // The popup was dismissed right after the request was sent, so this toast shows
                // over the plain screen.
                Toast.makeText(VestUpdateActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }
        }, "post", map, "api/User.Info/update");

    }

    //更新用户生日
    private void updateBirthday(String birthday) {
        // The birthday string built in setTime is sent unchanged under the birthday key.
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(birthday)) {
            map.put("birthday", birthday);
        }
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                BaseBean<UserInfoBean> baseBean = new Gson().fromJson(o.toString(), BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    //重新获取个人用户信息
                    getUserInfo();
                } else {
                    Toast.makeText(VestUpdateActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object o) {
                Toast.makeText(VestUpdateActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }
        }, "post", map, "api/User.Info/update");
    }

    //更新职业
    private void updateProfession(String profession) {
        // Same pattern as updateBirthday: one key posted to the shared update endpoint, left out
        // when the text is empty, then a refetch on code "0".
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(profession)) {
            map.put("profession", profession);
        }
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                BaseBean<UserInfoBean> baseBean = new Gson().fromJson(o.toString(), BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    //重新获取个人用户信息
                    getUserInfo();
                } else {
                    Toast.makeText(VestUpdateActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object o) {
                Toast.makeText(VestUpdateActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }
        }, "post", map, "api/User.Info/update");
    }

    //更新兴趣
    private void updateHobby(String hobby) {
        // The hobby is sent under the hobby key and comes back through getHobby after the refetch.
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(hobby)) {
            map.put("hobby", hobby);
        }
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                BaseBean<UserInfoBean> baseBean = new Gson().fromJson(o.toString(), BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    //重新获取个人用户信息
                    getUserInfo();
                } else {
                    Toast.makeText(VestUpdateActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object o) {
                Toast.makeText(VestUpdateActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }
        }, "post", map, "api/User.Info/update");
    }

    //更新交友宣言
    private void updateSignature(String signature) {
        // The key is text_signature, which matches getText_signature, the getter used when the
        // views are filled.
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(signature)) {
            map.put("text_signature", signature);
        }
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                BaseBean<UserInfoBean> baseBean = new Gson().fromJson(o.toString(), BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    //重新获取个人用户信息
                    getUserInfo();
                } else {
                    Toast.makeText(VestUpdateActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object o) {
                Toast.makeText(VestUpdateActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }
        }, "post", map, "api/User.Info/update");
    }
}
