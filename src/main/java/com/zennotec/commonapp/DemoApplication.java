package com.zennotec.commonapp;

import android.app.Application;

import com.library.android.happlibrary.outlet.HappOutletImpl;
import com.library.android.widget.outlet.OutletCenter;

public class DemoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Must run before any screen or plug uses OutletCenter or its namespace.
        OutletCenter.init(new HappOutletImpl(), this, BuildConfig.nameSpace);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        OutletCenter.terminal();
    }
}
