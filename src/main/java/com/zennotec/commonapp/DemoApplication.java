/*
 * Sets up the application: after the base setup, it starts the outlet centre with `HappOutletImpl`
 * and the build namespace, then records the boot trace; on termination it shuts the outlet centre
 * down.
 */
package com.zennotec.commonapp;

import com.library.android.happlibrary.outlet.HappOutletImpl;
import com.library.android.widget.outlet.OutletCenter;
import com.zennotec.happ.sdk.context.BaseApplication;
import com.zennotec.happ.sdk.log.TraceLogUtils;

public class DemoApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        OutletCenter.init(new HappOutletImpl(), this, BuildConfig.nameSpace);
        // The boot trace, once the widget library has set up logging.
        TraceLogUtils.onApplicationCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        OutletCenter.terminal();
    }
}
