/*
 * Holds one row of the UPLOAD_TASK table: a whole upload task with its target, callback data and
 * byte totals. It can be built empty and filled by setters, or built with every column at once, as
 * UploadTaskDao does when loading a row. Fields are boxed so NULL columns stay null, and instances
 * are Serializable.
 */
package com.library.android.widget.plug.upload.db;

import java.io.Serializable;

/**
 * Entity mapped to table "UPLOAD_TASK": one upload task and its totals.
 * The all-fields constructor takes the columns in UploadTaskDao order.
 */
public class UploadTask implements Serializable {

    /**
     * Fixed stream version for Java serialization of whole tasks.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Row key, which UploadTaskDao fills from the row id after an insert; it is null before that.
     */
    private Long id;
    /**
     * Text id, separate from the numeric row key; UploadFile rows carry a field of the same name.
     */
    private String taskId;
    /** 状态：2 新建，5 上传中，8 取消，10 完成 */
    private Integer status;
    /** 每个文件的上传参数（JSON 数组文本） */
    private String uploadParams;
    /** 文件的表单字段名 */
    private String fileParamsKey;
    private String uploadURL;
    /** 回调参数（JSON 文本） */
    private String jsParams;
    private String jsCallback;
    private String listForSearch;
    /** 所有文件的字节数 */
    private Long total;
    /** 已上传完的文件的字节数 */
    private Long uploaded;
    /**
     * breakpoint and zip are kept as Integers with no range checks here.
     */
    private Integer breakpoint;
    private Integer zip;
    private String doneTime;
    private Integer valid;
    private String createdTime;
    private String updatedTime;

    public UploadTask() {
    }

    /**
     * Argument order is the cursor column order used by UploadTaskDao.readEntity. total and
     * uploaded are both Long and sit next to each other, so swapping them compiles but stores each
     * in the other.
     */
    public UploadTask(Long id, String taskId, Integer status, String uploadParams, String fileParamsKey,
            String uploadURL, String jsParams, String jsCallback, String listForSearch,
            Long total, Long uploaded, Integer breakpoint, Integer zip, String doneTime,
            Integer valid, String createdTime, String updatedTime) {
        this.id = id;
        this.taskId = taskId;
        this.status = status;
        this.uploadParams = uploadParams;
        this.fileParamsKey = fileParamsKey;
        this.uploadURL = uploadURL;
        this.jsParams = jsParams;
        this.jsCallback = jsCallback;
        this.listForSearch = listForSearch;
        this.total = total;
        this.uploaded = uploaded;
        this.breakpoint = breakpoint;
        this.zip = zip;
        this.doneTime = doneTime;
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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        // No check against the listed codes; any Integer, null included, is stored.
        this.status = status;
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

    public String getListForSearch() {
        return listForSearch;
    }

    public void setListForSearch(String listForSearch) {
        this.listForSearch = listForSearch;
    }

    public Long getTotal() {
        return total;
    }

    /**
     * Null until set, so a caller dividing uploaded by total must handle null and a total of 0, as
     * for a task with no bytes.
     */
    public void setTotal(Long total) {
        this.total = total;
    }

    public Long getUploaded() {
        return uploaded;
    }

    /**
     * Stored as given; nothing here keeps it at or below total.
     */
    public void setUploaded(Long uploaded) {
        this.uploaded = uploaded;
    }

    public Integer getBreakpoint() {
        return breakpoint;
    }

    public void setBreakpoint(Integer breakpoint) {
        this.breakpoint = breakpoint;
    }

    public Integer getZip() {
        return zip;
    }

    public void setZip(Integer zip) {
        this.zip = zip;
    }

    public String getDoneTime() {
        return doneTime;
    }

    public void setDoneTime(String doneTime) {
        this.doneTime = doneTime;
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

    /**
     * Time is plain text, stored as given without parsing.
     */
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
