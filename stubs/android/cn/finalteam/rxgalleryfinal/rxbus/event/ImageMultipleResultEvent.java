// Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal): ImageMultipleResultEvent, the result of
// a multiple pick: the picked pictures and whether they were cropped. Only the members this app
// calls.
package cn.finalteam.rxgalleryfinal.rxbus.event;

import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

public class ImageMultipleResultEvent {
    private final List<MediaBean> mediaResultList;
    private final boolean crop;

    public ImageMultipleResultEvent(List<MediaBean> list) {
        this(list, false);
    }

    public ImageMultipleResultEvent(List<MediaBean> list, boolean crop) {
        this.mediaResultList = list;
        this.crop = crop;
    }

    public List<MediaBean> getResult() {
        return mediaResultList;
    }

    /** 是否经过裁剪：为 true 时路径在 getCropPath()，否则在 getOriginalPath() */
    public boolean isCrop() {
        return crop;
    }
}
