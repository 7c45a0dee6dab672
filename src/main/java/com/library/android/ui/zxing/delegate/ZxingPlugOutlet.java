/*
 * QR-scan plugin entry whose init and terminate hooks do nothing, so registering it adds no work
 * at application start or end.
 */
package com.library.android.ui.zxing.delegate;

import android.app.Application;

import com.library.android.widget.outlet.basic.PlugOutlet;

/**
 * 二维码扫描插件出口</p>
 * 扫描页 CaptureActivity 每次打开时自己准备相机和解码器，应用启动和结束时无需初始化或释放。
 */
public class ZxingPlugOutlet implements PlugOutlet {

    @Override
    public void initPlug(Application application, String nameSpace) {

    }

    @Override
    public void terminalPlug(Application application, String nameSpace) {

    }

}
