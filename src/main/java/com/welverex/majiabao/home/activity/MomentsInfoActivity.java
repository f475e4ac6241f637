/*
 * Shows one moment with its comment list, loaded by the moments_id passed in the intent, and lets
 * the user comment, open the image and act on the post. getListMoments fills the header views,
 * stores the author's uid and first image path, and gives the comments to MeetAdapter. The
 * overflow button compares that uid with the signed-in uid to offer delete on one's own post, or
 * report and block on others'. A successful comment clears the input and reloads the moment. uid
 * and imagePath stay null until a load succeeds.
 */
package com.welverex.majiabao.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.sns.bean.BaseBean;
import com.common.sns.callback.HttpCallback;
import com.common.sns.http.HttpManager;
import com.common.sns.utils.SpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.home.adapter.MeetAdapter;
import com.welverex.majiabao.mine.activity.ComplainActivity;
import com.welverex.majiabao.moments.activity.PhotoSquareActivity;
import com.welverex.majiabao.moments.bean.MomentsListBean;
import com.welverex.majiabao.view.BaseDialog;
import com.welverex.majiabao.view.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MomentsInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView img_jubao, img_back;
    private CircleImageView iv_head;
    private TextView tv_name;
    private ImageView img_sex;
    private TextView tv_content;
    private CircleImageView img_content;
    private TextView tv_time;
    private TextView tv_comments;
    private ImageView img_release_moment;
    private EditText edt_send_text;
    private LinearLayout ll_main;
    private LinearLayout ll_input_send;
    private BaseDialog dialog;
    /**
     * From the "moments_id" intent extra; used to load, delete and comment on this moment.
     */
    private String moments_id;
    /**
     * Author of the loaded moment. While it is null, the signed-in uid never matches it, so the
     * overflow button offers report and block.
     */
    private String uid;
    /**
     * First image URL of the moment; set only when it has images, and otherwise img_content is
     * hidden.
     */
    private String imagePath;


    @Override
    public int initContentView() {
        return R.layout.activity_meet_search_mj;
    }

    RecyclerView rcy_comment;
    private MeetAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN moves the window so the focused comment box stays visible instead of the
        // layout being resized.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void initView() {
        super.initView();
        rcy_comment = findViewById(R.id.rcy_comment);


        img_jubao = findViewById(R.id.img_jubao);
        img_back = findViewById(R.id.img_back);
        iv_head = findViewById(R.id.iv_head);
        tv_name = findViewById(R.id.tv_name);
        img_sex = findViewById(R.id.img_sex);
        tv_content = findViewById(R.id.tv_content);
        img_content = findViewById(R.id.img_content);
        tv_time = findViewById(R.id.tv_time);
        tv_comments = findViewById(R.id.tv_comments);
        img_release_moment = findViewById(R.id.img_release_moment);
        edt_send_text = findViewById(R.id.edt_send_text);
        ll_main = findViewById(R.id.ll_main);
        ll_input_send = findViewById(R.id.ll_input_send);

    }

    @Override
    public void initData() {
        super.initData();
        dialog = new BaseDialog(this);
        img_jubao.setOnClickListener(this);
        img_back.setOnClickListener(this);
        img_release_moment.setOnClickListener(this);
        img_content.setOnClickListener(this);
        moments_id = getIntent().getStringExtra("moments_id");
        adapter = new MeetAdapter();
        adapter.bindToRecyclerView(rcy_comment);
        rcy_comment.setLayoutManager(new LinearLayoutManager(this));
        rcy_comment.setAdapter(adapter);
        ((SimpleItemAnimator) rcy_comment.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
            }
        });
        // Runs after the adapter is attached, because the load callback passes comments to
        // adapter.setNewData.
        getListMoments(moments_id);

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.img_jubao) {
            // Empty string when no uid is stored.
            String globalUid = SpHelper.getInstance().getString("user_uid", "");
            if (TextUtils.equals(uid, globalUid)) {
                dialog.showBottomDialog("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delMoments(moments_id);
                        dialog.dismissDialog();
                    }
                });
            } else {
                dialog.showBottomTwoDialog("举报", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MomentsInfoActivity.this, ComplainActivity.class);
                        // Passes the author's uid, not the moment id, as "toUid".
                        intent.putExtra("toUid", MomentsInfoActivity.this.uid);
                        startActivity(intent);
                        dialog.dismissDialog();
                    }
                }, "拉黑", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes at once; the outcome is shown later by
                        // addBlackCallBack.
                        HttpManager.getInstance().request(addBlackCallBack, "post", initBlackParams(), "api/User.Black/add");
                        dialog.dismissDialog();
                    }
                });
            }
        } else if (v.getId() == R.id.img_back) {
            finish();
        } else if (v.getId() == R.id.img_release_moment) {
            // Only zero-length text is rejected; text of spaces alone is sent.
            if (TextUtils.isEmpty(edt_send_text.getText())) {
                Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            setAddComment();
            // The keyboard is hidden as soon as the request is sent, without waiting for the
            // result.
            hideKeyboard(edt_send_text);
        } else if (v.getId() == R.id.img_content) {
            browserPhoto(0, imagePath);
        }
    }


    /**
     * Wraps the single URL in a one-item list, so position 0 points at that image.
     */
    private void browserPhoto(int position, String url) {
        Intent intent = new Intent(this, PhotoSquareActivity.class);
        List<String> photoUrls = new ArrayList<>();
        photoUrls.add(url);
        intent.putParcelableArrayListExtra("photo_urls", (ArrayList) photoUrls);
        intent.putExtra("positiond", position);
        startActivity(intent);
    }

    /**
     * Deletes this moment; on code "0" it shows a toast and closes the screen, otherwise it shows
     * the server's message, and a failed request shows a failure toast.
     */
    private void delMoments(String moments_id) {

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("moments_id", moments_id);


        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {

                Gson gson = new Gson();
                // Parsed without a data type, since only the code and message are read.
                BaseBean result = gson.fromJson(o.toString(), BaseBean.class);
                if ("0".equals(result.getCode())) {

                    Toast.makeText(MomentsInfoActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(MomentsInfoActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onFail(Object o) {
                Toast.makeText(MomentsInfoActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }
        }, "post", params, "api/Third.Moments/delMoments");
    }

    //添加黑名单
    private HttpCallback addBlackCallBack = new HttpCallback() {
        @Override
        public void onSuccess(Object o) {
            // Only code "0" counts as success; every other code shows the failure toast, and a
            // failed request shows nothing.
            Gson gson = new Gson();

            BaseBean mBaseBean = gson.fromJson((String) o, BaseBean.class);
            String code = mBaseBean.getCode();
            if ("0".equals(code)) {
                Toast.makeText(MomentsInfoActivity.this, "拉黑成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MomentsInfoActivity.this, "拉黑失败", Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        public void onFail(Object o) {

        }
    };

    private HashMap<String, String> initBlackParams() {
        HashMap<String, String> params = new HashMap<>();
        // The author's uid, which is null if the moment has not loaded yet.
        params.put("to_uid", uid);
        return params;
    }


    /**
     * 键盘关闭
     */
    public static void hideKeyboard(View view) {
        // Static, so it gets the input service through the view's own context.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 接口 moments_id
     */
    private void getListMoments(String moment_id) {

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("moments_id", moment_id);

        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {

                Gson gson = new Gson();

                Type type = new TypeToken<com.welverex.majiabao.base.BaseBean<MomentsListBean>>() {
                }.getType();

                // Parsed as the app's own BaseBean with MomentsListBean data, not the imported
                // common BaseBean used by the other callbacks.
                com.welverex.majiabao.base.BaseBean<MomentsListBean> basebean = gson.fromJson((String) o, type);

                if (basebean.getCode().equals("0")) {

                    // Only the first entry is shown; a null or empty list leaves every view and
                    // the comment list unchanged.
                    List<MomentsListBean.ListBean> datalist = basebean.getData().getList();
                    if (datalist != null && datalist.size() > 0) {
                        MomentsListBean.ListBean listBean = datalist.get(0);
                        uid = listBean.getUid();
                        Glide.with(MomentsInfoActivity.this).load(listBean.getAvatar()).into(iv_head);
                        tv_name.setText(listBean.getNickname());
                        // "1" shows the male icon; any other value, including null, shows the
                        // female icon.
                        if (TextUtils.equals(listBean.getSex(), "1")) {
                            img_sex.setImageResource(R.mipmap.icon_man_mj);
                        } else {
                            img_sex.setImageResource(R.mipmap.icon_woman_mj);
                        }
                        tv_content.setText(listBean.getContent());
                        if (listBean.getImgs() != null && listBean.getImgs().size() > 0) {
                            img_content.setVisibility(View.VISIBLE);
                            // The view shows only the first image, and that same URL is kept for
                            // browserPhoto.
                            Glide.with(MomentsInfoActivity.this).load(listBean.getImgs().get(0)).into(img_content);
                            imagePath = listBean.getImgs().get(0);
                        } else {
                            img_content.setVisibility(View.GONE);
                        }
                        tv_time.setText(listBean.getCreate_at());
                        // An empty count or a parsed value of 0 or less shows the word "评论";
                        // otherwise the raw count text is shown, so "0" shows the word and "3"
                        // shows "3".
                        if (TextUtils.isEmpty(listBean.getComment_num()) || Integer.parseInt(listBean.getComment_num()) <= 0) {
                            tv_comments.setText("评论");
                        } else {
                            tv_comments.setText(listBean.getComment_num());
                        }
                        // Replaces the whole comment list, which is how a reload after commenting
                        // shows the new comment.
                        adapter.setNewData(listBean.getComment());
                    }

                }
            }

            @Override
            public void onFail(Object o) {

            }
        }, "post", params, "api/Third.Moments/listMoments");
    }

    /**
     * Sends the typed comment; on code "0" it clears the input and reloads the moment to refresh
     * the count and list, otherwise it shows the server's message, and failures are ignored.
     */
    private void setAddComment() {
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {

                Gson gson = new Gson();
                BaseBean result = gson.fromJson(o.toString(), BaseBean.class);
                if ("0".equals(result.getCode())) {
                    edt_send_text.getText().clear();
                    getListMoments(moments_id);
                    Toast.makeText(MomentsInfoActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MomentsInfoActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();

                }


            }

            @Override
            public void onFail(Object o) {


            }
        }, "post", initParams(), "api/Third.Moments/addComment");

    }

    private HashMap<String, String> initParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("moments_id", moments_id);
        // The text is read when the request is built and sent as typed, without trimming.
        params.put("content", edt_send_text.getText().toString());
        return params;
    }
}
