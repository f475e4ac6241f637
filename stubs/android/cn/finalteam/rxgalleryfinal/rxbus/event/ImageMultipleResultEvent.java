// Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal): ImageMultipleResultEvent, the picked pictures.
package cn.finalteam.rxgalleryfinal.rxbus.event;

import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

public class ImageMultipleResultEvent {
    private final List<MediaBean> mediaResultList;

    public ImageMultipleResultEvent(List<MediaBean> list) {
        mediaResultList = list;
    }

    public List<MediaBean> getResult() {
        return mediaResultList;
    }

    public boolean isCrop() {
        return false;
    }
}
