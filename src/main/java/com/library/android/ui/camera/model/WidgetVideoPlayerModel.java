/*
 * Mutable row model for the player's bottom list. It is not serializable, and only order, selected
 * and filePath have getters.
 */
package com.library.android.ui.camera.model;

/**
 * 视频播放页底部列表中的一段视频
 */
public class WidgetVideoPlayerModel {

    private String id;

    /** 显示名称 */
    private String name;

    /** 在列表中的序号，从 0 开始 */
    private int order;

    /** 是否为当前播放的一段 */
    private boolean selected;

    private int type;

    /** 视频文件路径 */
    private String filePath;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Zero-based, so the first row has order 0.
     */
    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
