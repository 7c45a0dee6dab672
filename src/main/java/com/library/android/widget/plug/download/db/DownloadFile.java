/*
 * Plain entity for one file inside a cached download group, one object per DOWNLOAD_FILE row,
 * mapped by DownloadFileDao. parentId holds the owning group's task id, which links files to a
 * CacheDownloadTask row by value, not through a foreign key. All columns are boxed types, so unset
 * values are stored as NULL.
 */
package com.library.android.widget.plug.download.db;

import java.io.Serializable;

/**
 * Entity mapped to table "DOWNLOAD_FILE": one file of a cached download group.
 */
public class DownloadFile implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Row key in _id; it is null until insert fills it with the generated rowid.
     */
    private Long id;
    /** 下载地址，同时作为文件的任务 ID */
    private String taskId;
    /** 所属任务组 ID：userId_appId_primaryId */
    private String parentId;
    private Integer status;
    /**
     * Kept in its own DOWNLOAD_URL column alongside taskId; the DAO queries by taskId, not by this
     * field.
     */
    private String downloadURL;
    private String targetPath;
    /**
     * Stored in E_TAG; its accessors are getETag and setETag.
     */
    private String eTag;
    private String createdTime;
    private String updatedTime;

    public DownloadFile() {
    }

    /**
     * Argument order matches DOWNLOAD_FILE columns 0 to 8, which readEntity passes in
     * positionally.
     */
    public DownloadFile(Long id, String taskId, String parentId, Integer status, String downloadURL, String targetPath,
                        String eTag, String createdTime, String updatedTime) {
        this.id = id;
        this.taskId = taskId;
        this.parentId = parentId;
        this.status = status;
        this.downloadURL = downloadURL;
        this.targetPath = targetPath;
        this.eTag = eTag;
        this.createdTime = createdTime;
        this.updatedTime = updatedTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

}
