/*
 * Static registry holding one HappOutlet, the current namespace and a map from path to JS bridge
 * class. init must run before getHappOutlet or terminal can be used. terminal calls the outlet's
 * terminalHapp, drops the outlet and empties the bridge map, so a later init can install a
 * different outlet.
 */
package com.library.android.widget.outlet;

import android.app.Application;

import com.library.android.widget.outlet.basic.HappOutlet;
import com.library.android.widget.utils.log.WidgetLogger;

import java.util.HashMap;
import java.util.Map;

public class OutletCenter {
    private static final String TAG = "OutletCenter";

    /**
     * Set by init only while empty, so a second init keeps the first outlet.
     */
    private static HappOutlet outletImpl;

    private static String nameSpace;

    private static Map<String, Class> jsBridgeMap = new HashMap<String, Class>();

    /**
     * 初始化，outletImpl 只在首次调用时赋值
     * @param outletImpl
     * @param application
     * @param nameSpace
     */
    public static void init(HappOutlet outletImpl, Application application, String nameSpace){
        //防重再次赋值
        if(OutletCenter.outletImpl != null){
            WidgetLogger.i(TAG, "outletImpl can not be assigned twice");
        }else{
            OutletCenter.outletImpl = outletImpl;
        }
        // The namespace is overwritten on every call, even when the outlet passed in was ignored.
        OutletCenter.nameSpace = nameSpace;
        // Runs initHapp on the stored outlet, which after a repeated init is the first outlet, not
        // the argument.
        OutletCenter.outletImpl.initHapp(application, nameSpace);
    }

    /**
     * 终止当前出口，并清空 outletImpl 与 js 桥映射
     */
    public static void terminal(){
        // The outlet receives its own application and namespace, not the values that init stored
        // here.
        outletImpl.terminalHapp(outletImpl.getApplication(), outletImpl.getNameSpace());
        outletImpl = null;  //自动清空 outletImpl
        jsBridgeMap.clear();
    }

    public static HappOutlet getHappOutlet() {
        if(OutletCenter.outletImpl == null){
            // Throws instead of returning null, so callers get an error as soon as they ask before
            // init or after terminal.
            throw new IllegalArgumentException("outletImpl is null");
        }
        return OutletCenter.outletImpl;
    }

    public static void putJsBridge(String path, Class clazz){
        // Writes lock on the map itself.
        synchronized (jsBridgeMap) {
            jsBridgeMap.put(path, clazz);
        }
    }

    public static Map<String, Class> getJsBridgeMap(){
        // Returns the live map rather than a copy, so callers see later puts and the clear done by
        // terminal.
        return jsBridgeMap;
    }

    public static String getNAMESPACE() {
        return OutletCenter.nameSpace;
    }
}
