/*
 * Log record holding a message plus an optional project, source and url. Its JSON contains only
 * the time and data; the name, project, url, source and device fields are kept on the object but
 * not written.
 */
package com.library.android.widget.plug.recorder.model;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.plug.recorder.base.BasicRecordInfo;

public final class LogInfo extends BasicRecordInfo {
    private static final String  myName            = "LogInfo";
    private String  logMsg;//具体日志信息
    private String project;//项目名  comp  happ   sing
    private String url; //链接地址 ( dataSources = 1 时使用)

    public LogInfo(String logMsg) {
        super(myName);
        this.logMsg = logMsg;
        project = "";
        dataSources = 0;//默认page
        url = "";
    }

    public LogInfo(String logMsg, int dataSources, String url) {
        this(myName);
        this.logMsg = logMsg;
        this.dataSources = dataSources;
        this.url = url;
    }

    public LogInfo(String project, String logMsg) {
        // Same chaining; dataSources stays 0 and url stays empty.
        this(myName);
        this.project = project;
        this.logMsg = logMsg;
    }

    public LogInfo(String project, String logMsg, int dataSources, String url) {
        this(myName);
        this.project = project;
        this.logMsg = logMsg;
        this.dataSources = dataSources;
        this.url = url;
    }

    @Override
    public void doDataInit() {
        // The message is stored under the literal key "log----:", so readers of data must use that
        // exact key.
        data.put("log----:",logMsg);
    }

    @Override
    public JSONObject parseToJson() {
        doDataInit();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("time",time);
        jsonObject.put("data",data);
        return jsonObject;
    }
}
