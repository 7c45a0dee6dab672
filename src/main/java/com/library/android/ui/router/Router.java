/*
 * Route entry that pairs a key with a page class. Only the class and the replaced flag can be
 * read, and replaced stays false since nothing here sets it.
 */
package com.library.android.ui.router;

/**
 * 路由表的一项：路由key对应的页面类
 */
public class Router {

    private String key;

    private Class<?> clazz;

    /**
     * 为true时，putRouter可用新的路由覆盖该项
     */
    private boolean replaced;

    public Router(String key, Class<?> clazz) {
        this.key = key;
        this.clazz = clazz;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public boolean isReplaced() {
        return replaced;
    }
}
