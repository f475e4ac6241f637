/*
 * Lets the user compose a moment post with text and at most one picture, then sends it to the
 * server's addMoments endpoint. The base class takes the layout id from initContentView and calls
 * initView, which binds the views and attaches the click handlers. onCreate creates the permission
 * helper and the OSS uploader. Tapping the add image asks for storage permission, opens a picker
 * for one picture, uploads it through OssUtils and keeps the returned link in url, which the
 * delete button clears. Publishing puts the text, url and the intent's data_type extra into form
 * parameters, and the screen closes when the server answers code "0".
 */
package com.welverex.majiabao.moments.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.common.sns.http.HttpManager;
import com.common.sns.callback.HttpCallback;
import com.common.sns.oss.OssCallback;
import com.common.sns.oss.OssUtils;
import com.google.gson.Gson;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.base.BaseBean;
import com.welverex.majiabao.utils.PermissionUtils;
import com.welverex.majiabao.utils.PicAndVideoUtils;

import java.util.HashMap;
import java.util.List;

public class EditActivity extends BaseActivity implements View.OnClickListener {
    TextView tvCancel;
    ImageView ivFabu;
    EditText circleEdt;
    TextView tvMaxlength;
    /**
     * Created in onCreate; selectPhoto also creates it if it is still null, so a tap never finds
     * it unset.
     */
    private PermissionUtils permissionUtils;
    private OssUtils ossUtils;
    ImageView img_add;
    ImageView img_del;
    /**
     * Link of the uploaded picture. It is null until the first upload, set by the upload callback,
     * emptied by the delete button, and sent as imgs only when non-empty.
     */
    private String url;

    @Override
    public int initContentView() {
        return R.layout.xinglian_edit_activity;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Looks up every view by id and sends cancel and publish taps to onClick; the listeners in
     * initView rely on these fields being set first.
     */
    private void bindViews() {
        tvCancel = findViewById(R.id.tv_cancel);
        ivFabu = findViewById(R.id.iv_fabu);
        circleEdt = findViewById(R.id.circle_edt);
        tvMaxlength = findViewById(R.id.tv_maxlength);
        img_add = findViewById(R.id.img_add);
        img_del = findViewById(R.id.img_del);
        tvCancel.setOnClickListener(this);
        ivFabu.setOnClickListener(this);
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void initView() {
        super.initView();
        bindViews();
        // Deleting puts the add placeholder back, hides the delete button and empties url, so
        // initParams stops sending imgs.
        img_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img_add.setBackgroundResource(R.mipmap.bg__mon_add);
                img_del.setVisibility(View.GONE);
                url = "";
            }
        });
        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPhoto();

            }
        });
        circleEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressLint("StringFormatMatches")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Asks for storage permission; on grant it opens the picker limited to one image and delivers
     * the result to callBack, and a refusal does nothing.
     */
    private void selectPhoto() {
        if (permissionUtils == null) {
            permissionUtils = new PermissionUtils(this);
        }
        permissionUtils.applyStoragePermission(new PermissionUtils.PermissionCallBack() {
            @Override
            public void success() {
                PicAndVideoUtils.getInstance().customMultiSelectPic(EditActivity.this, 1, callBack);
            }

            @Override
            public void fail() {

            }
        });
    }

    /**
     * Receives the picker result and uploads each chosen picture, using the crop path when the
     * picker cropped and the original path otherwise. The loading dialog opens once before the
     * loop and is hidden by the upload's success or failure.
     */
    private PicAndVideoUtils.MultiCallBack callBack = new PicAndVideoUtils.MultiCallBack() {
        @Override
        public void callBack(ImageMultipleResultEvent result) {
            List<MediaBean> mlist = result.getResult();
            showLoadingDialog();
            boolean isCut = result.isCrop();
            Log.d("callBack()", result.getResult().size() + "=event.getResult().size()");
            for (MediaBean bean : mlist) {
                final String path;
                if (isCut) {
                    path = bean.getCropPath();
                } else {
                    path = bean.getOriginalPath();
                }
                ossUtils.upload(path, new OssCallback() {
                    @Override
                    public void onSuccess(Object requestMsg, Object result, String code) {
                        // Builds the public link from the code the upload returns and stores it
                        // before the image load reads it.
                        url = ossUtils.getUrl(code);
                        // The Glide load and the view changes are posted to the main thread
                        // because the upload reports back through a callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(EditActivity.this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {

                                    @Override
                                    public void onResourceReady(Bitmap resource,
                                            com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                                        // The loaded bitmap becomes the add button's background
                                        // and the delete button appears. setBackground needs API
                                        // 16, so older devices keep the placeholder and the delete
                                        // button stays hidden.
                                        BitmapDrawable drawable = new BitmapDrawable(resource);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            img_add.setBackground(drawable);
                                            img_del.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });

                            }
                        });
                        // Runs right after the load is posted, so the dialog can close before the
                        // preview appears.
                        hideLoadingDialog();
                    }

                    @Override
                    public void onFailure(Object requestMsg, ClientException clientException, ServiceException serviceException) {
                        hideLoadingDialog();
                    }
                });
            }
        }
    };

    @Override
    public void initData() {
        super.initData();
    }


    /**
     * Empty text gets a prompt toast and no request. Otherwise the form is posted to addMoments,
     * and the reply is parsed as BaseBean. On code "0" it shows success, posts the integer 10086
     * on the default EventBus for other subscribers, and closes. Any other code shows the server's
     * msg.
     */
    private void setfriendsCirc() {
        if (TextUtils.isEmpty(circleEdt.getText())) {
            Toast.makeText(this, "请输入发布内容", Toast.LENGTH_LONG).show();
            return;
        }
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object fail) {

                // A network failure only logs and shows a failure toast; the screen stays open so
                // the user can retry.
                Log.d("onFail()", "fail=" + fail.toString());
                Toast.makeText(EditActivity.this, "发布失败", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onSuccess(Object success) {
                BaseBean loadBean = new Gson().fromJson((String) success, BaseBean.class);
                Log.d("success()", "success=" + success.toString());
                if ("0".equals(loadBean.getCode())) {
                    Toast.makeText(EditActivity.this, "发布成功", Toast.LENGTH_LONG).show();
                    org.greenrobot.eventbus.EventBus.getDefault().post(10086);
                    finish();
                } else {
                    Toast.makeText(EditActivity.this, loadBean.getMsg(), Toast.LENGTH_LONG).show();
                }

            }
        }, "post", initParams(), "api/Third.Moments/addMoments");

    }

    /**
     * content and cate_id are always sent, and cate_id is null if the starting intent had no
     * data_type extra. imgs is sent only after a successful upload that was not deleted
     * afterwards.
     */
    private HashMap<String, String> initParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("content", circleEdt.getText().toString());
        map.put("cate_id", getIntent().getStringExtra("data_type"));
        if (!TextUtils.isEmpty(url)) {
            map.put("imgs", url);
        }
        return map;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionUtils = new PermissionUtils(this);
        ossUtils = new OssUtils();
    }

    @Override
    public void onClick(View v) {
        // Publish sends the post; cancel closes without sending.
        if (v.getId() == R.id.iv_fabu) {
            setfriendsCirc();
        } else if (v.getId() == R.id.tv_cancel) {
            finish();
        }
    }
}
