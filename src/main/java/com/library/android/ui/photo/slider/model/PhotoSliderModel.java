/*
 * Serializable slider item: a location string, a media kind string and a flag for the item shown
 * first. None of these values is validated here.
 */
package com.library.android.ui.photo.slider.model;

import java.io.Serializable;

/**
 * 图片浏览的一项</p>
 * 由页面的 JSON 转换而来，经 Intent 传给 PhotoSliderActivity。
 */
public class PhotoSliderModel implements Serializable {

    /**
     * Fixed version, so the list passed through an Intent reads back against this class.
     */
    private static final long serialVersionUID = 1L;

    /** 图片或视频地址：http(s) 网络地址，否则为本地路径 */
    private String uriStr;

    /** "image" 或 "video" */
    private String mimeType;

    /** 是否为初始显示的一项 */
    private boolean current;

    public String getUriStr() {
        return uriStr;
    }

    public void setUriStr(String uriStr) {
        this.uriStr = uriStr;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }
}
