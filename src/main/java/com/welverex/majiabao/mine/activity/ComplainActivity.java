/*
 * Collects a complaint report (one of four checkbox reasons, free text and up to MAX_SIZE
 * pictures) and posts it to "api/Room.Live/complain". The room and target user come from intent
 * extras read in getBundleData, and initView builds the views and the picture lists. On submit,
 * pictures in localPicList are first uploaded through OssUtils. Each success adds a URL to
 * ossPicList, and when the two list sizes match the form is posted with the URLs joined by commas.
 * isSubmitPic records that the current pictures are all uploaded. Deleting or adding a picture
 * clears that flag, so the next submit uploads again.
 */
package com.welverex.majiabao.mine.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.common.sns.http.HttpManager;
import com.common.sns.callback.HttpCallback;
import com.common.sns.oss.OssCallback;
import com.common.sns.oss.OssUtils;
import com.google.gson.Gson;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;
import com.welverex.majiabao.base.BaseBean;
import com.welverex.majiabao.mine.adapter.PicAddAdapter;
import com.welverex.majiabao.utils.PicAndVideoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ComplainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Caps the picture count: add() asks the picker for MAX_SIZE - localPicList.size() more, so
     * with 2 pictures already chosen it asks for 1.
     */
    private final static int MAX_SIZE = 3;
    /**
     * These three hold intent extras, so each is null when its extra is absent; initParams leaves
     * out an empty or null room_id or room_type, but always puts to_uid.
     */
    private String roomId = "";
    private String toUid = "";
    private String roomType = "";

    ImageView imgBack;
    TextView tvTitle;
    CheckBox cbPornographic;
    CheckBox cbInfoError;
    CheckBox cbKite;
    CheckBox cbBadAttitude;
    EditText edtInput;
    GridView picGrid;
    Button btnSubmit;

    private PicAddAdapter adapter;
    /**
     * Local file paths shown by the grid; the adapter is given this same list instance, so changes
     * made here appear after notifyDataSetChanged.
     */
    private List<String> localPicList;
    /**
     * URLs of finished uploads, in the order the uploads complete rather than the order of
     * localPicList.
     */
    private List<String> ossPicList;
    private OssUtils ossUtil;
    /**
     * True only after every picture in localPicList has an uploaded URL, so a second submit after
     * a failed post reuses ossPicList instead of uploading again.
     */
    private boolean isSubmitPic;

    /**
     * Filled by initParams from the checked box's text and kept between calls; complainContent is
     * kept in step with the EditText by onTextChanged.
     */
    private String complainType = "";
    private String complainContent = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared by submitComplain, which starts uploads, and ossCallBack, which turns each
        // returned key into a URL.
        ossUtil = new OssUtils();
    }

    @Override
    public int initContentView() {

        return R.layout.complain_report_activity_mj;
    }

    private void bindViews() {
        tvTitle = findViewById(R.id.title_tv);
        imgBack = findViewById(R.id.back_img);

        cbPornographic = findViewById(R.id.pornographic_cb);
        cbInfoError = findViewById(R.id.info_error_cb);
        cbKite = findViewById(R.id.kite_cb);
        cbBadAttitude = findViewById(R.id.bad_attitude_cb);
        // All four boxes report to onCheckedChanged, which makes them act as a single choice.
        cbPornographic.setOnCheckedChangeListener(this);
        cbInfoError.setOnCheckedChangeListener(this);
        cbKite.setOnCheckedChangeListener(this);
        cbBadAttitude.setOnCheckedChangeListener(this);
        edtInput = findViewById(R.id.input_edt);
        edtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Forwarding each change keeps complainContent current, so initParams reads the
                // field rather than the EditText.
                ComplainActivity.this.onTextChanged(s, i, i1, i2);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        picGrid = findViewById(R.id.picture_rv);
        btnSubmit = findViewById(R.id.submit_btn);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComplain();
            }
        });
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        roomId = getIntent().getStringExtra("roomId");
        toUid = getIntent().getStringExtra("toUid");
        roomType = getIntent().getStringExtra("roomType");
    }

    @Override
    public void initView() {
        super.initView();
        bindViews();
        tvTitle.setText("举报投诉");
        localPicList = new ArrayList<>();
        ossPicList = new ArrayList<>();
        // The adapter reports delete and add through adapterClickListener, which edits
        // localPicList and refreshes the grid.
        adapter = new PicAddAdapter(this, localPicList);
        adapter.setClickListener(adapterClickListener);
        picGrid.setAdapter(adapter);

    }


    void onTextChanged(CharSequence s, int i, int i1, int i2) {
        complainContent = s.toString();
    }

    // 投诉类型单选：先全部取消，再选中当前项
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        cbPornographic.setChecked(false);
        cbInfoError.setChecked(false);
        cbKite.setChecked(false);
        cbBadAttitude.setChecked(false);
        // Tapping an already checked box arrives with isChecked false, so all four end unchecked
        // and no reason is selected.
        if (isChecked) {
            buttonView.setChecked(true);
        }
    }

    public void submitComplain() {
        // 有图片且尚未上传时，先上传到OSS，全部完成后再提交
        if (localPicList != null && !localPicList.isEmpty() && !isSubmitPic) {
            showLoadingDialog();
            // Clearing first lets ossCallBack count successes from zero against
            // localPicList.size().
            ossPicList.clear();
            for (String picPath : localPicList) {
                // Uploads are all started at once, and each one reports back separately to
                // ossCallBack.
                ossUtil.upload(picPath, ossCallBack);
            }
        } else {
            // With no pictures, or with all of them already uploaded, the form is posted at once;
            // with none, "images" is sent as an empty string.
            submitFeedbackToServer();
        }
    }

    private void submitFeedbackToServer() {
        showLoadingDialog();
        HttpManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object error) {
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(Object data) {
                hideLoadingDialog();
                // A response code of "0" means success and closes the screen; any other code shows
                // the server's msg and keeps the form for another try.
                BaseBean bean = new Gson().fromJson(data.toString(), BaseBean.class);
                if ("0".equals(bean.getCode())) {
                    Toast.makeText(ComplainActivity.this, "投诉成功", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(ComplainActivity.this, bean.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        }, "post", initParams(), "api/Room.Live/complain");
    }

    private HashMap<String, String> initParams() {
        // The checks run in a fixed order and the last checked box wins; with none checked,
        // complainType keeps whatever it held before (empty at first).
        if (cbPornographic.isChecked()) {
            complainType = cbPornographic.getText().toString();
        }
        if (cbInfoError.isChecked()) {
            complainType = cbInfoError.getText().toString();
        }
        if (cbKite.isChecked()) {
            complainType = cbKite.getText().toString();
        }
        if (cbBadAttitude.isChecked()) {
            complainType = cbBadAttitude.getText().toString();
        }
        HashMap<String, String> formBody = new HashMap<>();
        if (!TextUtils.isEmpty(roomId)) {
            formBody.put("room_id", roomId);
        }
        if (!TextUtils.isEmpty(roomType)) {
            formBody.put("room_type", roomType);
        }
        formBody.put("to_uid", toUid);
        formBody.put("title", complainType);
        formBody.put("content", complainContent);
        // getImgIds turns ossPicList into one string, for example ["u1","u2"] gives "u1,u2".
        formBody.put("images", getImgIds());
        return formBody;
    }

    /**
     * 将已上传图片的地址用逗号拼接
     */
    private String getImgIds() {
        // Starts empty, so an empty or null list yields "", and a single entry gets no comma.
        String str = "";
        if (ossPicList != null && !ossPicList.isEmpty()) {
            for (int i = 0; i < ossPicList.size(); i++) {
                if (i == ossPicList.size() - 1) {
                    str += ossPicList.get(i);
                } else {
                    str += ossPicList.get(i) + ",";
                }
            }
        }
        return str;
    }



    /**
     * Callbacks from the picture grid for removing a picture and for picking more.
     */
    private PicAddAdapter.OnClickListener adapterClickListener = new PicAddAdapter.OnClickListener() {
        @Override
        public void delete(int position) {
            // A changed picture list is uploaded again on the next submit, and a removed
            // picture's earlier URL is not sent.
            isSubmitPic = false;
            ossPicList.clear();
            localPicList.remove(position);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void add() {
            // A pick takes only the places left of MAX_SIZE; the results are appended to localPicList.
            PicAndVideoUtils.getInstance().customMultiSelectPic(ComplainActivity.this, MAX_SIZE - localPicList.size(), picAddCallBack);
        }
    };



    private PicAndVideoUtils.MultiCallBack picAddCallBack = new PicAndVideoUtils.MultiCallBack() {
        @Override
        public void callBack(ImageMultipleResultEvent result) {
            // Newly picked pictures have no URL yet, so the next submit must upload the whole list
            // again.
            isSubmitPic = false;
            for (MediaBean bean : result.getResult()) {
                // The big thumbnail path is the one shown and uploaded, not the media's original
                // path.
                localPicList.add(bean.getThumbnailBigPath());
            }
            adapter.notifyDataSetChanged();
        }
    };

    private OssCallback ossCallBack = new OssCallback() {

        @Override
        public void onSuccess(Object request, Object result, String key) {
            // The upload key is turned into a public URL by ossUtil before it is stored.
            String url = ossUtil.getUrl(key);
            ossPicList.add(url);
            // 所有图片都上传完成后提交投诉
            if (ossPicList.size() == localPicList.size()) {
                isSubmitPic = true;
                submitFeedbackToServer();
            }
        }

        @Override
        public void onFailure(Object request, ClientException exception, ServiceException service) {
            // A failed upload hides the dialog but does not submit, and isSubmitPic stays false,
            // so pressing submit again uploads every picture from the start.
            hideLoadingDialog();
        }
    };

}
