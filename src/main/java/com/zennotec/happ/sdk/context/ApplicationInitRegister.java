/*
 * Enum singleton that keeps ApplicationInit callbacks and the application Context, so each
 * callback runs whatever the order of registration and startup. Callbacks registered before init
 * run when init is called; those registered afterwards run at once inside register.
 */
package com.zennotec.happ.sdk.context;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public enum ApplicationInitRegister {

    INSTANCE;

    private Context applicationContext;

    private List<ApplicationInit> registered = new ArrayList<ApplicationInit>();

    public void register(ApplicationInit applicationInit) {
        registered.add(applicationInit);
        if (null != applicationContext) {
            applicationInit.init(this.applicationContext);
        }
    }

    public void init(Context applicationContext) {
        this.applicationContext = applicationContext;
        if (null != registered && !registered.isEmpty()) {
            for (ApplicationInit applicationInit : registered) {
                applicationInit.init(applicationContext);
            }
        }
    }
}
