/*
 * Acts as an XEngine Fragment whose logger, success, error and cancel hooks do nothing; it only
 * passes bridge registration on to the hosting Activity, and only when that Activity is an
 * XContainer.
 */
package com.library.android.widget.engine;

import android.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.bridge.basic.XBridge;
import com.library.android.widget.container.basic.XContainer;
import com.library.android.widget.engine.basic.XEngine;

import java.util.HashMap;

public class XFragment extends Fragment implements XEngine {

    protected HashMap<String, XBridge> bridgeMap = new HashMap<String, XBridge>();

    /**
     * XEngine接口预留
     */
    @Override
    public void logger(int type, String message) {

    }

    /**
     * 成功统一处理
     */
    @Override
    public void success(JSONObject successObj) {

    }

    /**
     * 失败统一处理
     */
    @Override
    public void error(JSONObject errorObj) {

    }

    /**
     * 取消统一处理
     */
    @Override
    public void cancel(JSONObject cancelObj) {

    }



    @Override
    public void addComponentBridge(Object componentBridge, String callName) {
        // getActivity() is null before attach and after detach, and instanceof on null is false,
        // so in those states the bridge is silently dropped.
        if(getActivity() instanceof XContainer) {
            ((XContainer) getActivity()).addComponentBridge(componentBridge, callName);
        }
    }
}
