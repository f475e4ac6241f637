/*
 * Asks for the image-reading permission on behalf of an activity and reports the outcome through a
 * two-method callback. When the permission is missing, a headless fragment, found by tag or added
 * once, makes the request, holds the waiting callback, and answers it from
 * onRequestPermissionsResult.
 */
package com.welverex.majiabao.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

/**
 * 读取图片的权限（Android 13 起 READ_MEDIA_IMAGES，之前 READ_EXTERNAL_STORAGE）：已有或用户同意时 success()，否则 fail()。
 */
public class PermissionUtils {
    /**
     * Lets the fragment ignore results for any other request code it receives.
     */
    private static final int REQUEST_STORAGE = 0x51;
    private static final String TAG = "PermissionUtils.request";
    private final FragmentActivity activity;

    public PermissionUtils(FragmentActivity activity) {
        this.activity = activity;
    }

    public void applyStoragePermission(PermissionCallBack callBack) {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            // When already granted, success runs at once inside this call; otherwise the answer
            // comes later through the fragment.
            callBack.success();
        } else {
            // 结果回到一个不显示界面的 Fragment
            FragmentManager fm = activity.getSupportFragmentManager();
            RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new RequestFragment();
                // commitNow attaches the fragment before requestPermissions below, which needs it
                // attached; the state-loss variant avoids throwing when the activity has already
                // saved its state.
                fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
            }
            // Replaces any callback still waiting, so with two overlapping requests only the later
            // one is answered.
            fragment.pending = callBack;
            fragment.requestPermissions(new String[]{permission}, REQUEST_STORAGE);
        }
    }

    public interface PermissionCallBack {
        void success();

        void fail();
    }

    public static class RequestFragment extends Fragment {
        private PermissionCallBack pending;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Also drops results that arrive with no callback waiting, such as a repeated
            // delivery.
            if (requestCode != REQUEST_STORAGE || pending == null) {
                return;
            }
            PermissionCallBack callBack = pending;
            // Cleared before calling out, so a callback that starts a new request keeps its own
            // waiting callback rather than having it wiped afterwards.
            pending = null;
            // An empty result array, which the platform gives when the request is interrupted,
            // counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callBack.success();
            } else {
                callBack.fail();
            }
        }
    }
}
