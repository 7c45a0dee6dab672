/*
 * Core widget library outlet. On initLib it sets up logging, a foreground and background listener
 * and two properties files, then builds its plug list, initialises the plugs in list order and
 * registers RequestJsBridge as "RequestApp". terminalLib shuts the plugs down in the same order
 * and clears the list. The Application kept in mApplication is what initCurrentLibPlug uses to
 * prefix the broadcast action names with the package name. Its priority of 99 puts it ahead of
 * libs with lower priority when HappOutletImpl sorts them.
 */
package com.library.android.liboutlet;

import android.app.Application;

import com.library.android.widget.application.ApplicationLifecycleCallback;
import com.library.android.widget.browser.bridge.RequestJsBridge;
import com.library.android.widget.http.delegate.ForwardHttpPlugOutlet;
import com.library.android.widget.outlet.LibInfo;
import com.library.android.widget.outlet.OutletCenter;
import com.library.android.widget.outlet.basic.AbstractLibOutlet;
import com.library.android.widget.outlet.basic.PlugOutlet;
import com.library.android.widget.plug.download.DownloadManagerConstants;
import com.library.android.widget.plug.download.delegate.DownloadPlugOutlet;
import com.library.android.widget.plug.file.delegate.FilePlugOutlet;
import com.library.android.widget.plug.log.delegate.LogPlugOutlet;
import com.library.android.widget.plug.recorder.Recorder;
import com.library.android.widget.plug.recorder.delegate.RecorderPlugOutlet;
import com.library.android.widget.plug.request.delegate.RequestPlugOutlet;
import com.library.android.widget.plug.retimer.delegate.RetimerPlugOutlet;
import com.library.android.widget.plug.upload.UploadConstants;
import com.library.android.widget.plug.upload.delegate.UploadPlugOutlet;
import com.library.android.widget.utils.delegate.UtilsPlugOutlet;
import com.library.android.widget.utils.log.WidgetLogger;
import com.library.android.widget.utils.properties.WidgetPropertiesUtils;
import com.zennotec.happ.sdk.log.LogUtils;

import java.util.ArrayList;

/**
 * Widget库出口职责
 *
 */
public class WidgetLibOutlet extends AbstractLibOutlet {
    /**
     * This field is set at the start of initLib, and initCurrentLibPlug reads the package name
     * from it, so it must be assigned first.
     */
    private Application mApplication;
    /**
     * 该Lib库所提供的插件
     */
    private ArrayList<PlugOutlet> plugOutlets = new ArrayList<>();


    @Override
    public void initLib(Application pApplication, String pNamespace) {
        this.mApplication = pApplication;
        LogUtils.init(pApplication);
        // 监听应用程序是否在前台
        ApplicationLifecycleCallback.init(pApplication);
        // Every switch to the foreground calls Recorder.getInstance().init() again, not just the
        // first one.
        ApplicationLifecycleCallback.get().addListener(new ApplicationLifecycleCallback.Listener() {
            @Override
            public void onBecameForeground() {
                // 在程序切换到前台的时候初始化录制器
                Recorder.getInstance().init();
                WidgetLogger.d("当前程序切换到前台");
            }

            @Override
            public void onBecameBackground() {
                WidgetLogger.d("当前程序切换到后台");
            }
        });

        // 初始化自定义属性文件
        initPlugZennotecProperties();
        // Both properties files are loaded before the plugs are built and initialised.
        initPlugWidgetsProperties();

        initCurrentLibPlug();
        // Plugs are initialised before the bridge is registered, which is the reverse of
        // UiLibOutlet's order.
        for (PlugOutlet curPlugOutlet : plugOutlets) {
            curPlugOutlet.initPlug(pApplication, pNamespace);
        }
        initCurrentLibBridge();
    }

    /**
     * 初始化自定义属性文件config.properties
     */
    private void initPlugZennotecProperties() {
        // This uses the Application from OutletCenter.getHappOutlet() rather than initLib's
        // argument, so that outlet must already hold the Application when this runs.
        WidgetPropertiesUtils.init(OutletCenter.getHappOutlet().getApplication(), "config.properties");
    }

    /**
     * 初始化自定义属性文件widgets-config.properties
     */
    private void initPlugWidgetsProperties() {
        WidgetPropertiesUtils.init(OutletCenter.getHappOutlet().getApplication(), "widgets/widgets-config.properties");
    }

    @Override
    public void initCurrentLibPlug() {
        // Each action gets the package name as a prefix only once. For a package com.example.app,
        // an action DOWNLOAD becomes com.example.app.DOWNLOAD, and a later call sees the prefix
        // and leaves it unchanged. These are static fields, so every reader sees the changed
        // value.
        if (!DownloadManagerConstants.DOWNLOAD_RECEIVER_ACTION.startsWith(mApplication.getPackageName())) {
            DownloadManagerConstants.DOWNLOAD_RECEIVER_ACTION = mApplication.getPackageName() + "." + DownloadManagerConstants.DOWNLOAD_RECEIVER_ACTION;
        }
        if (!DownloadManagerConstants.DOWNLOAD_GROUP_RECEIVER_ACTION.startsWith(mApplication.getPackageName())) {
            DownloadManagerConstants.DOWNLOAD_GROUP_RECEIVER_ACTION = mApplication.getPackageName() + "." + DownloadManagerConstants.DOWNLOAD_GROUP_RECEIVER_ACTION;
        }
        if (!UploadConstants.UPLOAD_TASK_RECEIVER_ACTION.startsWith(mApplication.getPackageName())) {
            UploadConstants.UPLOAD_TASK_RECEIVER_ACTION = mApplication.getPackageName() + "." + UploadConstants.UPLOAD_TASK_RECEIVER_ACTION;
        }
        // Only terminalLib clears the list, so calling this twice without it adds each plug twice.
        plugOutlets.add(new RequestPlugOutlet());
        plugOutlets.add(new DownloadPlugOutlet());
        plugOutlets.add(new RecorderPlugOutlet());
        plugOutlets.add(new RetimerPlugOutlet());
        plugOutlets.add(new UploadPlugOutlet());
        plugOutlets.add(new ForwardHttpPlugOutlet());
        plugOutlets.add(new UtilsPlugOutlet());
        plugOutlets.add(new LogPlugOutlet());
        plugOutlets.add(new FilePlugOutlet());
    }

    @Override
    public void initCurrentLibBridge() {
        OutletCenter.putJsBridge("RequestApp", RequestJsBridge.class);
    }

    @Override
    public void terminalLib(Application pApplication, String pNamespace) {
        for (PlugOutlet curPlugOutlet : plugOutlets) {
            curPlugOutlet.terminalPlug(pApplication, pNamespace);
        }
        plugOutlets.clear();
    }

    public LibInfo getLibInfo() {

        LibInfo libInfo = new LibInfo();
        libInfo.setLibName("4.0.0");
        libInfo.setLibVersion("widget-library-release");
        return libInfo;
    }

    @Override
    public int getPriority() {
        // A priority of 99 sorts this lib ahead of libs returning -1, so its logging, properties
        // and plugs are set up before theirs.
        return 99;
    }
}
