/*
 * Launch record that takes a start time when it is built and serialises with every device field
 * from BaseInfo. Its doDataInit does nothing and its parseToJson never calls it, so data always
 * stays empty.
 */
package com.library.android.widget.plug.recorder.model;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.plug.recorder.base.BasicRecordInfo;
import com.library.android.widget.utils.basic.WidgetDateUtils;

import java.util.Date;

public final class ApplicationInfo extends BasicRecordInfo {
    private static final String      myName       = "ApplicationInfo";
    private              String      startTime;//启动时间

    public ApplicationInfo(Context context) {
        super(myName);
        // The UUID is set to empty here as well, so this record's uuid key is "" unless it is
        // assigned later.
        baseInfo.UUID = "";
        startTime = WidgetDateUtils.getStrFromDate(new Date(),"yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public void doDataInit() {

    }

    /**
     * Replaces the base output: it adds startTime and the BaseInfo fields, and skips doDataInit.
     * time and startTime come from two separate Date reads taken during construction.
     */
    @Override
    public JSONObject parseToJson() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("time",time);
        jsonObject.put("recordName",recordName);
        jsonObject.put("data",data);
        jsonObject.put("startTime",startTime);
        return baseInfo.addInfo(jsonObject);
    }
}
