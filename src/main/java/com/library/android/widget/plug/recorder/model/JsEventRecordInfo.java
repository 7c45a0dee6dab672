/*
 * JavaScript event record that pulls the type and url out of the incoming message and keeps the
 * whole message as text. It relies on the base parseToJson, so its output has only time, name,
 * data and uuid.
 */
package com.library.android.widget.plug.recorder.model;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.plug.recorder.base.BasicRecordInfo;

public class JsEventRecordInfo extends BasicRecordInfo {

    private static final String myName = "JsEventRecordInfo";

    private int eventType;
    private String pageUrl;
    private String infoStr;

    public JsEventRecordInfo(JSONObject messageJson) {
        super(myName);
        // fastjson's getIntValue gives 0 when "type" is absent, and getString gives null when
        // "url" is absent.
        eventType = messageJson.getIntValue("type");
        pageUrl = messageJson.getString("url");
        infoStr = messageJson.toJSONString();
    }

    @Override
    public void doDataInit() {
        data.put("eventType", eventType);
        data.put("pageUrl", pageUrl);
        data.put("infoStr", infoStr);
    }
}
