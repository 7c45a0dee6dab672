/*
 * Custom record carrying a project, a source flag, a url, a numeric code and a message. When
 * serialised, the message goes into data as a nested JSON object if it parses to one, and
 * otherwise as plain text. The output also gets every BaseInfo device field.
 */
package com.library.android.widget.plug.recorder.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.plug.recorder.base.BasicRecordInfo;

public class CustomizeInfo extends BasicRecordInfo {

    private static final String myName = "CustomizeInfo";

    public String project;//项目名  comp  happ   sing
    public String url; //链接地址 ( dataSources = 1 时使用)
    public int    code;//记录自己定义php
    public String dataMessage;//原生 Message信息

    /**
     * This private constructor sets the defaults: page source, empty url, code -1 and an empty
     * message. The public constructors chain here and then overwrite them.
     */
    private CustomizeInfo(String project) {
        super(myName);
        this.project = project;
        dataSources = 0;//默认page
        url = "";
        this.code = -1;
        this.dataMessage = "";
    }

    public CustomizeInfo(String project, int code, String dataMessage) {
        this(project);
        this.dataSources = 0;//默认page
        this.url = "";
        this.code = code;
        this.dataMessage = dataMessage;
    }

    public CustomizeInfo( String project,int code, int dataSources, String url, String dataMessage) {
        this(project);
        this.dataSources = dataSources;
        this.url = url;
        this.code = code;
        this.dataMessage = dataMessage;
    }

    @Override
    public void doDataInit() {
        // For example, "{\"a\":1}" parses to a JSONObject and is nested as an object, "[1,2]"
        // parses to an array, fails the instanceof check and is stored as the original string, and
        // "hello" is not valid JSON and is kept as text.
        Object dataMessageObj = JSON.isValid(dataMessage) ? JSONObject.parse(dataMessage) : dataMessage;//将object_str 转为 Json
        if (dataMessageObj instanceof JSONObject){
            data.put("dataMessage",dataMessageObj);
        }else{
            data.put("dataMessage", dataMessage);
        }
    }

    @Override
    public JSONObject parseToJson() {
        doDataInit();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("project", project);
        jsonObject.put("recordName", recordName);
        jsonObject.put("dataSources", dataSources);
        jsonObject.put("url", url);
        jsonObject.put("data", data);
        jsonObject.put("time", time);
        // addInfo mutates jsonObject in place, so ignoring its return value is enough here.
        baseInfo.addInfo(jsonObject);
        return jsonObject;
    }
}
