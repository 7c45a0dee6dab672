/*
 * Page-sent parameters for media playback: a title, a path and a source type code, added to the
 * shared JsCallRequest fields.
 */
package com.library.android.ui.media.model;

import com.library.android.ui.browser.model.JsCallRequest;

/**
 * Js传递参数类型：播放多媒体
 */
public class PlayMediaRequest extends JsCallRequest {

    /** 标题 */
    private String fileName;

    /** 本地路径或网络地址，由 fileSourceType 决定 */
    private String filePath;

    /** 来源类型：0 本地文件，1 AFD，2 网络地址 */
    private int fileSourceType;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * An unset field reads as 0, the local-file case; no range check is done here.
     */
    public int getFileSourceType() {
        return fileSourceType;
    }

    public void setFileSourceType(int fileSourceType) {
        this.fileSourceType = fileSourceType;
    }
}
