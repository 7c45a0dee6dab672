/*
 * Base for objects exposed to a web container. Each bridge keeps the XContainer it was built with
 * and forwards its success, cancel and error callbacks to that container's engine. The lifecycle
 * hooks and onActivityResult do nothing here, so subclasses override only the ones they need;
 * onActivityResult returns false to mean the result was not handled.
 */
package com.library.android.widget.bridge.basic;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.container.basic.XContainer;

import java.io.Serializable;

/**
 * 桥接器基类
 * 
 */
public abstract class XBridge implements Serializable, XFeedbackInterface {
    
    protected XContainer mContainer;
    
    /**
     * Null unless a subclass assigns it; getNamespace returns it as is.
     */
    protected String namespace;    // 允许子类重写
    
    public XBridge(XContainer container){
        mContainer = container;
    }
    
    public void onContainerResume(){
        
    }
    
    public void onContainerPause(){
        
    }
    
    public void onContainerDestroy(){
        
    }
    
    public void onContainerFinish(){
        
    }
    
    public XContainer getContainer(){
        return mContainer;
    }
    
    public String getNamespace(){
        return namespace;
    }

    @Override
    public void success(JSONObject callback) {
        // Needs a non-null container, because the callback is forwarded through getContainer
        // without a check.
        getContainer().getXEngine().success(callback);
    }

    @Override
    public void cancel(JSONObject callback) {
        getContainer().getXEngine().cancel(callback);
    }

    @Override
    public void error(JSONObject callback) {
        getContainer().getXEngine().error(callback);
    }
    
    /**
     * Activity结果回调，子类可重写，默认不处理
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 返回数据
     * @return 是否已处理
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
    
}
