/*
 * Serializable description of one media item to play: a title plus a network url or a local path.
 * Nothing here checks which of the two is set.
 */
package com.library.android.ui.media.model;

import java.io.Serializable;

/**
 * 播放的多媒体文件</p>
 * 通过 Intent 传给 VideoPlayerActivity：本地文件用 filePath，网络地址用 url。
 */
public class MediaModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 标题 */
    private String name;

    /** 网络地址 */
    private String url;

    /** 本地文件路径 */
    private String filePath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
