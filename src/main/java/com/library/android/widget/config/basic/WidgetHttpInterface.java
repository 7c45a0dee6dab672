/*
 * Shared HTTP constants: UTF-8 encoding and a 10000 ms timeout.
 */
package com.library.android.widget.config.basic;

public interface WidgetHttpInterface {
    
    public static final String ENCODING = "UTF-8";

    public static final int TIMEOUT = 10 * 1000;
    
}
