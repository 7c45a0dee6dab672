/*
 * Plain entity for one cached download group, one object per CACHE_DOWNLOAD_TASK row, read and
 * written by CacheDownloadTaskDao. Every column is a boxed type, so a missing value round-trips as
 * SQL NULL: bindValues skips nulls, and readEntity turns NULL columns back into null.
 */
package com.library.android.widget.plug.download.db;

import java.io.Serializable;

/**
 * Entity mapped to table "CACHE_DOWNLOAD_TASK": one cached download group.
 */
public class CacheDownloadTask implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Row key in column _id; it is null until insert, when the DAO copies the generated rowid back
     * in.
     */
    private Long id;
    /** userId_appId_primaryId */
    private String taskId;
    private String userId;
    private String appId;
    private String primaryId;
    /** 状态码见 DownloadManagerConstants */
    private Integer status;
    /** 已下载大小（KB） */
    private Integer downloaded;
    /** 总大小（KB），由页面传入 */
    private Integer totalLength;
    /**
     * Stored as a REAL column and read back with getFloat.
     */
    private Float speed;
    private String targetPath;
    /**
     * Stored verbatim in DATA_INFO; the DAO does not parse it.
     */
    private String dataInfo;
    /**
     * Timestamps are kept as TEXT, so ordering by them would be string ordering; the DAO's own
     * queries order by id instead.
     */
    private String createdTime;
    private String updatedTime;

    /**
     * No-argument constructor for building a group field by field before insert.
     */
    public CacheDownloadTask() {
    }

    /**
     * Argument order follows column indexes 0 to 12, which readEntity relies on when it passes
     * cursor values positionally.
     */
    public CacheDownloadTask(Long id, String taskId, String userId, String appId, String primaryId, Integer status,
                             Integer downloaded, Integer totalLength, Float speed, String targetPath, String dataInfo,
                             String createdTime, String updatedTime) {
        this.id = id;
        this.taskId = taskId;
        this.userId = userId;
        this.appId = appId;
        this.primaryId = primaryId;
        this.status = status;
        this.downloaded = downloaded;
        this.totalLength = totalLength;
        this.speed = speed;
        this.targetPath = targetPath;
        this.dataInfo = dataInfo;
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(String primaryId) {
        this.primaryId = primaryId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(Integer downloaded) {
        this.downloaded = downloaded;
    }

    public Integer getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(Integer totalLength) {
        this.totalLength = totalLength;
    }

    public Float getSpeed() {
        return speed;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getDataInfo() {
        return dataInfo;
    }

    public void setDataInfo(String dataInfo) {
        this.dataInfo = dataInfo;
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
