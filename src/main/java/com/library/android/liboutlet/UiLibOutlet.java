/*
 * UI library outlet that owns a list of plug outlets. initLib fills the list, registers UIJsBridge
 * as "HostApp" and then calls initPlug on each plug in list order. terminalLib calls terminalPlug
 * on each and clears the list, and getPlugOutletByClass finds a plug by its exact class.
 */
package com.library.android.liboutlet;

import android.app.Application;
import android.os.Build;

import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.ui.browser.cache.delegate.LocalCachePlugOutlet;
import com.library.android.ui.browser.delegate.BrowserPlugOutlet;
import com.library.android.ui.browser.memcache.delegate.BrowserMemcachePlugOutlet;
import com.library.android.ui.photo.delegate.PhotoPlugOutlet;
import com.library.android.ui.router.delegate.RouterPlugOutlet;
import com.library.android.ui.zxing.delegate.ZxingPlugOutlet;
import com.library.android.widget.outlet.LibInfo;
import com.library.android.widget.outlet.OutletCenter;
import com.library.android.widget.outlet.basic.LibOutlet;
import com.library.android.widget.outlet.basic.PlugOutlet;

import java.util.ArrayList;

/**
 * UI框架库出口职责
 *
 */
public class UiLibOutlet implements LibOutlet {
    /**
     * 该Lib库所提供的插件
     */
    private ArrayList<PlugOutlet> plugOutlets = new ArrayList<>();

    public UiLibOutlet() {
    }

    @Override
    public void initLib(Application pApplication, String pNamespace) {
        // Only terminalLib clears the list, so a second initLib without it adds and initialises
        // every plug twice.
        initCurrentLibPlug();
        initCurrentLibBridge();
        for (PlugOutlet curPlugOutlet : plugOutlets) {
            curPlugOutlet.initPlug(pApplication, pNamespace);
        }
    }


    @Override
    public void terminalLib(Application pApplication, String pNamespace) {
        for (PlugOutlet curPlugOutlet : plugOutlets) {
            curPlugOutlet.terminalPlug(pApplication, pNamespace);
        }
        plugOutlets.clear();
    }

    @Override
    public void initCurrentLibPlug() {
        // PhotoPlugOutlet is included only below API 23 (Android 6.0); on newer devices a lookup
        // for it returns null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            plugOutlets.add(new PhotoPlugOutlet());
        }
        // The order of these adds is the order of the initPlug and terminalPlug calls.
        plugOutlets.add(new LocalCachePlugOutlet());
        plugOutlets.add(new BrowserMemcachePlugOutlet());
        plugOutlets.add(new ZxingPlugOutlet());
        plugOutlets.add(new BrowserPlugOutlet());
        plugOutlets.add(new RouterPlugOutlet());
    }

    @Override
    public void initCurrentLibBridge() {
        OutletCenter.putJsBridge("HostApp", UIJsBridge.class);
    }

    @Override
    public PlugOutlet getPlugOutletByClass(Class<?> pClazz) {
        if (pClazz == null) {
            return null;
        }
        for (PlugOutlet curPlugOutlet : plugOutlets) {
            // This is an exact class comparison, so a subclass of a listed plug type is not found.
            if (curPlugOutlet.getClass() == pClazz) {
                return curPlugOutlet;
            }
        }
        return null;
    }

    public LibInfo getLibInfo() {

        LibInfo libInfo = new LibInfo();
        libInfo.setLibName("4.0.0");
        libInfo.setLibVersion("ui-library-release");
        return libInfo;
    }

    @Override
    public int getPriority() {
        // With priority -1, this lib is initialised after a lib returning 99, such as
        // WidgetLibOutlet.
        return -1;
    }
}
