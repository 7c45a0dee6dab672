/*
 * Extends the photo record with a thumbnail path and a list of section recordings, so one
 * recording can sit in the same result list as photos.
 */
package com.library.android.ui.camera.model;

import java.util.ArrayList;

/**
 * 相机录制的一个视频</p>
 * 与照片放在同一个结果列表中返回，所以继承照片模型；录制分段的文件保存在 sectionVideoes 中。
 */
public class WidgetVideoModel extends WidgetPictureModel {

    private static final long serialVersionUID = 1L;

    /** 视频缩略图路径 */
    private String thumbPath;

    /** 分段视频，每个 MediaRecorder 文件一段 */
    private ArrayList<WidgetVideoModel> sectionVideoes = new ArrayList<WidgetVideoModel>();

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public ArrayList<WidgetVideoModel> getSectionVideoes() {
        return sectionVideoes;
    }
}
