// Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal): MediaBean, one picked picture (never cropped here).
package cn.finalteam.rxgalleryfinal.bean;

public class MediaBean {
    private String originalPath, thumbnailBigPath;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    /**
     * Always null here, unlike the library.
     */
    public String getCropPath() {
        return null;
    }

    public String getThumbnailBigPath() {
        return thumbnailBigPath;
    }

    public void setThumbnailBigPath(String thumbnailBigPath) {
        this.thumbnailBigPath = thumbnailBigPath;
    }
}
