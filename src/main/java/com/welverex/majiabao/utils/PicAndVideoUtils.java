/*
 * Opens the RxGalleryFinal picker for several images and hands the selection event to the caller's
 * callback.
 */
package com.welverex.majiabao.utils;

import android.app.Activity;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

/**
 * 从图库多选图片。
 */
public class PicAndVideoUtils {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final PicAndVideoUtils instance = new PicAndVideoUtils();

    public static PicAndVideoUtils getInstance() {
        return instance;
    }

    /** 打开图库，最多选 max 张；用户确定后回调 callBack。 */
    public void customMultiSelectPic(Activity activity, int max, final MultiCallBack callBack) {
        // The subscriber is attached before openGallery, so a receiver is in place when the picker
        // reports back; max caps how many pictures can be chosen.
        RxGalleryFinal.with(activity).image().multiple().maxSize(max)
                .subscribe(new RxBusResultDisposable<ImageMultipleResultEvent>() {
                    @Override
                    protected void onEvent(ImageMultipleResultEvent event) {
                        // A null callback is allowed: the gallery still opens and the selection is
                        // dropped.
                        if (callBack != null) {
                            callBack.callBack(event);
                        }
                    }
                })
                .openGallery();
    }

    public interface MultiCallBack {
        void callBack(ImageMultipleResultEvent result);
    }
}
