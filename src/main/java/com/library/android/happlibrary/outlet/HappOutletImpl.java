/*
 * Starts and stops the LibOutlet modules found through Java's ServiceLoader. initHapp stores the
 * Application and namespace, loads every provider it can instantiate, sorts them by descending
 * priority and calls initLib on each. terminalHapp calls terminalLib on each and then empties the
 * list. The stored Application and namespace are handed to every lib and returned by the getters,
 * and getLibOutletByClass looks up a loaded lib by its exact class.
 */
package com.library.android.happlibrary.outlet;

import android.app.Application;

import com.library.android.happlibrary.BuildConfig;
import com.library.android.widget.outlet.LibInfo;
import com.library.android.widget.outlet.basic.HappOutlet;
import com.library.android.widget.outlet.basic.LibOutlet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import org.apache.commons.lang.StringUtils;

/**
 * HAPP框架出口职责
 *
 */
public class HappOutletImpl implements HappOutlet {
    /**
     * Application
     */
    private Application application;
    /**
     * 业务空间
     */
    private String namespace;
    /**
     * 各个Lib库的导出
     */
    protected ArrayList<LibOutlet> libOutlets = new ArrayList<>();

    /**
     * Loading must come before init, because libOutletInit sorts and initialises only what
     * loadLibOutletsBySPI added.
     */
    @Override
    public void initHapp(Application pApplication, String pNamespace) {
        this.application = pApplication;
        this.namespace = pNamespace;
        // 加载各个模块的Lib库
        loadLibOutletsBySPI();
        // 各个模块的Lib库初始化
        libOutletInit();
    }

    @Override
    public void terminalHapp(Application pApplication, String pNaspace) {
        // Each lib gets the Application and namespace stored by initHapp, not this method's
        // arguments.
        for (LibOutlet curLibOutlet : libOutlets) {
            curLibOutlet.terminalLib(application, namespace);
        }
        libOutlets.clear();
    }

    @Override
    public Application getApplication() {
        return application;
    }

    @Override
    public String getNameSpace() {
        return namespace;
    }

    /**
     * 利用SPI机制加载{@link LibOutlet}实现
     */
    private void loadLibOutletsBySPI() {
        Iterator<LibOutlet> tLibOutlets = ServiceLoader.load(LibOutlet.class).iterator();
        while (tLibOutlets.hasNext()) {
            // A ServiceConfigurationError from next() for a provider that cannot be loaded is
            // caught here, so the loop moves on to the remaining providers.
            try {
                final LibOutlet tLibOutlet = tLibOutlets.next();
                libOutlets.add(tLibOutlet);
            } catch (ServiceConfigurationError pServiceError) {
                new StringBuffer("loadLibOutletsBySPI失败")
                        .append(StringUtils.isBlank(pServiceError.getMessage()) ? "未知错误" : pServiceError.getMessage());
            }
        }
    }

    /**
     * 初始化{@link LibOutlet}，调用分模块{@link LibOutlet}的initLib
     */
    private void libOutletInit() {
        Collections.sort(libOutlets, new Comparator<LibOutlet>() {
            @Override
            public int compare(LibOutlet o1, LibOutlet o2) {
                // Higher priority sorts first: an outlet returning 99 is initialised before one
                // returning -1.
                return o1.getPriority() > o2.getPriority() ? -1 : 1;
            }
        });
        for (LibOutlet curLibOutlet : libOutlets) {
            curLibOutlet.initLib(application, namespace);
        }
    }

    @Override
    public LibOutlet getLibOutletByClass(Class<?> pClazz) {
        if (pClazz == null) {
            return null;
        }
        for (LibOutlet curLibOutlet : libOutlets) {
            // This is an exact class comparison, so passing a superclass or an interface does not
            // match.
            if (curLibOutlet.getClass() == pClazz) {
                return curLibOutlet;
            }
        }
        return null;
    }


    public LibInfo getLibInfo() {


        LibInfo libInfo = new LibInfo();
        libInfo.setLibName(BuildConfig.HAPP_VERSION);
        libInfo.setLibVersion(BuildConfig.namespace);
        return libInfo;

    }
}
