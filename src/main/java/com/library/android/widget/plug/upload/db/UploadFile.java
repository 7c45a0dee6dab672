/*
 * Holds one row of the UPLOAD_FILE table: a single file belonging to an upload task, whose text id
 * is kept in taskId. A row can be built empty and filled through setters, or built in one call
 * with every column. Every field is a boxed type so a NULL column can be kept as null. The class
 * is Serializable, so whole instances can go through Java serialization.
 */
package com.library.android.widget.plug.upload.db;

import java.io.Serializable;

/**
 * Entity mapped to table "UPLOAD_FILE": one file of an upload task.
 * The all-fields constructor takes the columns in UploadFileDao order.
 */
public class UploadFile implements Serializable {

    /**
     * Fixed stream version, which Java serialization checks when reading an instance back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed primary key, so an entity that has no row yet can carry null.
     */
    private Long id;
    /** 所属任务 */
    private String taskId;
    private String fileId;
    /** 状态：2 新建，10 上传成功 */
    private Integer status;
    /** 服务器的返回 */
    private String response;
    /** 这个文件的上传参数（JSON 文本） */
    private String uploadParams;
    /** 文件的表单字段名 */
    private String fileParamsKey;
    private String uploadURL;
    private String jsParams;
    private String jsCallback;
    private Integer type;
    /** 本地文件路径 */
    private String localPath;
    /** 文件字节数 */
    private Long fileSize;
    /**
     * Times are plain text, and nothing here checks or parses their format.
     */
    private String startTime;
    private String doneTime;
    /**
     * part, partOrder and partAmount are independent fields; no code here ties them together or
     * checks their ranges.
     */
    private Integer part;
    private Integer partOrder;
    private Integer partAmount;
    private Integer valid;
    private String createdTime;
    private String updatedTime;

    /**
     * Leaves every field null until setters fill it.
     */
    public UploadFile() {
    }

    /**
     * Arguments follow the column order. Several neighbours share a type, such as startTime and
     * doneTime, so swapping two of them still compiles but stores each value in the other field.
     */
    public UploadFile(Long id, String taskId, String fileId, Integer status, String response,
            String uploadParams, String fileParamsKey, String uploadURL, String jsParams,
            String jsCallback, Integer type, String localPath, Long fileSize, String startTime,
            String doneTime, Integer part, Integer partOrder, Integer partAmount, Integer valid,
            String createdTime, String updatedTime) {
        this.id = id;
        this.taskId = taskId;
        this.fileId = fileId;
        this.status = status;
        this.response = response;
        this.uploadParams = uploadParams;
        this.fileParamsKey = fileParamsKey;
        this.uploadURL = uploadURL;
        this.jsParams = jsParams;
        this.jsCallback = jsCallback;
        this.type = type;
        this.localPath = localPath;
        this.fileSize = fileSize;
        this.startTime = startTime;
        this.doneTime = doneTime;
        this.part = part;
        this.partOrder = partOrder;
        this.partAmount = partAmount;
        this.valid = valid;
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

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Stores any value, null included; neither the constructor nor the setters check against the
     * status codes listed on the field.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getUploadParams() {
        return uploadParams;
    }

    public void setUploadParams(String uploadParams) {
        this.uploadParams = uploadParams;
    }

    public String getFileParamsKey() {
        return fileParamsKey;
    }

    public void setFileParamsKey(String fileParamsKey) {
        this.fileParamsKey = fileParamsKey;
    }

    public String getUploadURL() {
        return uploadURL;
    }

    public void setUploadURL(String uploadURL) {
        this.uploadURL = uploadURL;
    }

    public String getJsParams() {
        return jsParams;
    }

    public void setJsParams(String jsParams) {
        this.jsParams = jsParams;
    }

    public String getJsCallback() {
        return jsCallback;
    }

    public void setJsCallback(String jsCallback) {
        this.jsCallback = jsCallback;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Returns the boxed value, so unboxing a null size into a long throws NullPointerException.
     */
    public Long getFileSize() {
        return fileSize;
    }

    /**
     * A null size is kept as null, not as zero.
     */
    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getDoneTime() {
        return doneTime;
    }

    public void setDoneTime(String doneTime) {
        this.doneTime = doneTime;
    }

    public Integer getPart() {
        return part;
    }

    public void setPart(Integer part) {
        this.part = part;
    }

    public Integer getPartOrder() {
        return partOrder;
    }

    public void setPartOrder(Integer partOrder) {
        this.partOrder = partOrder;
    }

    public Integer getPartAmount() {
        return partAmount;
    }

    public void setPartAmount(Integer partAmount) {
        this.partAmount = partAmount;
    }

    public Integer getValid() {
        return valid;
    }

    public void setValid(Integer valid) {
        this.valid = valid;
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

    /**
     * Only stores the text; nothing in this class sets the updated time when other fields change.
     */
    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

}
