/*
 * Library outlet that, on initLib, keeps the Application as a Context and registers ExtendJsBridge
 * under the bridge name "ExtendApp". It adds no plugs and does nothing on terminalLib.
 */
package com.library.android.liboutlet;

import android.app.Application;
import android.content.Context;

import com.library.android.extend.BuildConfig;
import com.library.android.extend.browser.bridge.ExtendJsBridge;
import com.library.android.widget.outlet.LibInfo;
import com.library.android.widget.outlet.OutletCenter;
import com.library.android.widget.outlet.basic.AbstractLibOutlet;

/**
 * 三方插家入口
 *
 */
public class ExtendLibOutlet extends AbstractLibOutlet {

    Context mContext;

    /**
     * ServiceLoader needs a public no-argument constructor to instantiate a provider.
     */
    public ExtendLibOutlet() {
    }


    @Override
    public void initLib(Application pApplication, String pNamespace) {
        mContext = pApplication;
        initCurrentLibPlug();
        initCurrentLibBridge();
    }

    @Override
    public void terminalLib(Application pApplication, String pNamespace) {

    }

    @Override
    public void initCurrentLibPlug() {
    }

    @Override
    public void initCurrentLibBridge() {
        OutletCenter.putJsBridge("ExtendApp", ExtendJsBridge.class);
    }

    public LibInfo getLibInfo() {

        LibInfo libInfo = new LibInfo();
        libInfo.setLibName(BuildConfig.HAPP_VERSION);
        libInfo.setLibVersion(BuildConfig.namespace);
        return libInfo;
    }

    @Override
    public int getPriority() {
        // With a priority of -1, this lib is initialised after any lib with a higher priority,
        // such as WidgetLibOutlet at 99, when HappOutletImpl sorts its libs.
        return -1;
    }
}
