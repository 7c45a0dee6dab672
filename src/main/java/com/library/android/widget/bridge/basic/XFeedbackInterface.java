package com.library.android.widget.bridge.basic;

import com.alibaba.fastjson.JSONObject;

/**
 * 桥接器回调接口基类
 * 
 */
public interface XFeedbackInterface {

    /**
     * 根据引擎反馈判断后回调
     */
    public void success(JSONObject callback);
    
    /**
     * 根据引擎反馈判断后回调
     */
    public void cancel(JSONObject callback);
    
    /**
     * 根据引擎反馈判断后回调
     */
    public void error(JSONObject callback);
    
}
