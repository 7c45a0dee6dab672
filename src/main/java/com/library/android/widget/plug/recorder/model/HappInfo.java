/*
 * Records a call to a plugin: the plugin name, the method and the returned value go into data,
 * while the project, source and url go at the top level, along with the BaseInfo device fields.
 * The constructors chain down to a private one that sets the defaults.
 */
package com.library.android.widget.plug.recorder.model;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.plug.recorder.base.BasicRecordInfo;

public final class HappInfo extends BasicRecordInfo {
    private static final String myName     = "HappInfo";
    private              String plugName;//插件名称
    private              String methodName;//所调用的插件方法
    private              String value;//调用插件返回值

    private String project;//项目名  comp  happ   sing
    /**
     * This field hides the inherited dataSources. parseToJson reads this one, so setDataSources,
     * which writes the base field, does not change the output.
     */
    private int    dataSources;//数据来源  Int:  0-page,  1-comp
    private String url; //链接地址 (Integer:  0-page,  1-comp 时的 page链接  | comp name)

    /**
     * Defaults: empty project and url and a page source; methodName and value stay null until a
     * public constructor sets them.
     */
    private HappInfo(String plugName) {
        super(myName);
        this.plugName = plugName;
        project = "";
        dataSources = 0;//默认page
        url = "";
    }

    /**
     * value is left null here, so plugValue in data is null for records built with three
     * arguments.
     */
    public HappInfo(String projectName,String plugName, String methodName) {
        this(plugName);
        this.methodName = methodName;
        this.project = projectName;
    }

    public HappInfo(String projectName,String plugName, String methodName, String value) {
        this(projectName,plugName, methodName);
        this.value = value;
    }

    /**
     * This constructor has no project argument, so project stays the empty default.
     */
    public HappInfo(String plugName, String methodName, String value, int dataSources, String url) {
        this(plugName);
        this.methodName = methodName;
        this.value = value;
        this.dataSources = dataSources;
        this.url = url;
    }

    /**
     * Chains six to four to three to the private constructor, then applies the source and url
     * last.
     */
    public HappInfo(String projectName,String plugName, String methodName, String value, int dataSources, String url) {
        this(projectName,plugName, methodName, value);
        this.dataSources = dataSources;
        this.url = url;
    }

    @Override
    public void doDataInit() {
        data.put("plugName", plugName);
        data.put("methodName", methodName);
        data.put("plugValue", value);
    }

    @Override
    public JSONObject parseToJson() {
        doDataInit();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("project", project);
        jsonObject.put("dataSources", dataSources);
        jsonObject.put("recordName", recordName);
        jsonObject.put("url", url);
        jsonObject.put("data", data);
        jsonObject.put("time", time);
        baseInfo.addInfo(jsonObject);
        return jsonObject;
    }
}
