package com.welverex.majiabao.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

/**
 * 读取图片的权限：Android 13 起为 READ_MEDIA_IMAGES，之前为 READ_EXTERNAL_STORAGE。
 * 已有权限时直接 success()；否则申请，用户同意后 success()，拒绝则 fail()。
 */
public class PermissionUtils {

    private static final int REQUEST_STORAGE = 0x51;
    private static final String FRAGMENT_TAG = "PermissionUtils.request";

    private final Activity activity;

    public PermissionUtils(Activity activity) {
        this.activity = activity;
    }

    public void applyStoragePermission(PermissionCallBack callBack) {
        String permission = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callBack.success();
            return;
        }
        if (activity instanceof FragmentActivity) {
            // 申请结果回到一个不显示界面的 Fragment，再转给 callBack
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new RequestFragment();
                fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
            }
            fragment.request(permission, callBack);
        } else {
            // 没有地方接收结果，只发起申请；用户同意后再次操作即可
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_STORAGE);
            callBack.fail();
        }
    }

    public interface PermissionCallBack {
        void success();

        void fail();
    }

    /**
     * 只用来接收权限申请结果的 Fragment
     */
    public static class RequestFragment extends Fragment {
        private PermissionCallBack pending;

        void request(String permission, PermissionCallBack callBack) {
            pending = callBack;
            requestPermissions(new String[]{permission}, REQUEST_STORAGE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_STORAGE || pending == null) {
                return;
            }
            PermissionCallBack callBack = pending;
            pending = null;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callBack.success();
            } else {
                callBack.fail();
            }
        }
    }
}
