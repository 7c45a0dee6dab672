/*
 * Error record holding a message plus an optional project, source flag and url. Its JSON carries
 * uuid but, unlike the records that call addInfo, none of the BaseInfo device fields.
 */
package com.library.android.widget.plug.recorder.model;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.plug.recorder.base.BasicRecordInfo;

public final class ErrorInfo extends BasicRecordInfo {
    private static final String myName = "ErrorInfo";
    private String errorMsg;//具体错误信息
    private String project;//项目名  comp  happ   sing
    private String url; //链接地址 ( dataSources = 1 时使用)

    /**
     * Sets the defaults the other constructors rely on: empty project and url and a page source.
     */
    public ErrorInfo(String errorMsg) {
        super(myName);
        this.errorMsg = errorMsg;
        project = "";
        dataSources = 0;//默认page
        url = "";
    }

    public ErrorInfo(String errorMsg, int dataSources, String url) {
        this(myName);
        this.errorMsg = errorMsg;
        this.dataSources = dataSources;
        this.url = url;
    }

    public ErrorInfo(String project, String errorMsg) {
        // Same chaining, so dataSources stays 0 and url stays empty.
        this(myName);
        this.project = project;
        this.errorMsg = errorMsg;
    }

    public ErrorInfo(String project, String errorMsg, int dataSources, String url) {
        this(myName);
        this.project = project;
        this.errorMsg = errorMsg;
        this.dataSources = dataSources;
        this.url = url;
    }

    @Override
    public void doDataInit() {
        // The only key in data is errorMsg, and it is overwritten if the record is serialised
        // again.
        data.put("errorMsg", errorMsg);
    }

    @Override
    public JSONObject parseToJson() {
        doDataInit();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uuid",baseInfo.UUID);
        jsonObject.put("project", project);
        jsonObject.put("dataSources", dataSources);
        jsonObject.put("recordName", recordName);
        jsonObject.put("url", url);
        jsonObject.put("data", data);
        jsonObject.put("time", time);
        return jsonObject;
    }
}
