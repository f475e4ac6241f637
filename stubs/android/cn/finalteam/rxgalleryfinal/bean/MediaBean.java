// Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal): MediaBean, one picked picture. Only the
// paths this app reads (crop path, original path, thumbnail path), under the library's names.
package cn.finalteam.rxgalleryfinal.bean;

public class MediaBean {

    //图片源地址
    private String originalPath;
    //裁剪后的地址（未裁剪时为 null）
    private String cropPath;
    //大缩略图
    private String thumbnailBigPath;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getCropPath() {
        return cropPath;
    }

    public void setCropPath(String cropPath) {
        this.cropPath = cropPath;
    }

    public String getThumbnailBigPath() {
        return thumbnailBigPath;
    }

    public void setThumbnailBigPath(String thumbnailBigPath) {
        this.thumbnailBigPath = thumbnailBigPath;
    }
}
