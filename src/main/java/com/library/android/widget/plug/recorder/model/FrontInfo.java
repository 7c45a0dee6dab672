/*
 * Page tracking record that puts the project, event kind, page url and a trace message into its
 * JSON, together with the BaseInfo device fields.
 */
package com.library.android.widget.plug.recorder.model;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.plug.recorder.base.BasicRecordInfo;

public class FrontInfo extends BasicRecordInfo {

    /**
     * These are the intended dataType values: entering, leaving and clicking a page. The
     * constructor does not check the range, so any int is written as given.
     */
    public static final int PAGE_IN   = 0;
    public static final int PAGE_OUT  = 1;
    public static final int PAGE_CLICK = 2;

    private static final String myName = "FrontInfo";

    private String project; //项目名  comp  happ   sing
    private int    dataType;
    private String url;//记录所属页面
    private String pageMessage;//原生trace信息

    public FrontInfo(String project, int dataType, String url, String pageMessage) {
        super(myName);
        this.project = project;
        this.dataType = dataType;
        this.url = url;
        this.pageMessage = pageMessage;
    }

    @Override
    public void doDataInit() {
        // data holds only pageMessage; project, dataType and url go at the top level in
        // parseToJson.
        data.put("pageMessage", pageMessage);
    }

    @Override
    public JSONObject parseToJson() {
        doDataInit();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("project", project);
        jsonObject.put("recordName", recordName);
        jsonObject.put("dataType", dataType);
        jsonObject.put("url", url);
        jsonObject.put("data", data);
        jsonObject.put("time", time);
        baseInfo.addInfo(jsonObject);
        return jsonObject;
    }
}
