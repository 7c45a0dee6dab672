/*
 * Setup callback that ApplicationInitRegister hands the application Context.
 */
package com.zennotec.happ.sdk.context;

import android.content.Context;

public interface ApplicationInit {

    public void init(Context applicationContext);
}
