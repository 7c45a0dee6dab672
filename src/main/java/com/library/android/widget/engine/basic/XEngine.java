package com.library.android.widget.engine.basic;

import com.alibaba.fastjson.JSONObject;

/**
 * 引擎，所有组件执行层都必须实现XEngine<br>
 * 主要做跟Javascript通信
 *
 */
public interface XEngine {

    /**
     * 控制台输出
     *
     * @param flag 0 debug 1 warn 2 error
     * @param str  打印日志Str
     */
    public void logger(int flag, String str);

    /**
     * 成功的消息，触发给JS侧调用
     *
     * @param jo
     */
    public void success(JSONObject jo);

    /**
     * 失败的消息，触发给JS侧调用
     *
     * @param jo
     */
    public void error(JSONObject jo);

    /**
     * 取消的消息，触发给JS侧调用
     */
    public void cancel(JSONObject jo);

    /**
     * 给JS添加监听信息
     */
    public void addComponentBridge(Object componentBridge, String callName);

}
