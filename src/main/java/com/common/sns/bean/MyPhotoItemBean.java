/*
 * Holds one photo's image_url and has no setters, so only reflection fills it.
 */
package com.common.sns.bean;

/**
 * 相册中的一张照片。
 */
public class MyPhotoItemBean {
    private String image_url;

    public String getImage_url() {
        return image_url;
    }
}
