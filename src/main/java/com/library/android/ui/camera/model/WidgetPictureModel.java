/*
 * Serializable record for one captured file, passed through Intent extras between the camera, the
 * selection page and the page callback. It holds the path, name, byte size, a kept-or-not flag and
 * a numeric type. It has no logic beyond field access, and id can only be read.
 */
package com.library.android.ui.camera.model;

import java.io.Serializable;

/**
 * 相机采集的一个文件（照片）</p>
 * 通过 Intent 在相机、选择页与页面回调之间传递。
 */
public class WidgetPictureModel implements Serializable {

    /**
     * Fixed version, so an instance written into an Intent reads back against this class.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    /** 文件路径 */
    private String path;

    /** 文件名 */
    private String fileName;

    /** 文件大小（字节） */
    private long fileLength;

    /** 是否被选中保留 */
    private boolean selected;

    /** 文件类型：1 图片，3 视频（WidgetCameraConstants.FILE_TYPE_*） */
    private int type;

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The selection flag is plain mutable state; any screen holding the same instance sees the
     * change.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
