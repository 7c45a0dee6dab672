/*
 * Holds one key and value row of the DISK_CACHE table. LocalCacheDbHelper fills it from a query,
 * and callers read the value through getCValue.
 */
package com.library.android.ui.browser.cache.db;

import java.io.Serializable;

/**
 * 页面键值缓存的一条记录（表 DISK_CACHE）。
 */
public class DiskCache implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cKey;
    private String cValue;

    public DiskCache() {
    }

    public void setCKey(String cKey) {
        this.cKey = cKey;
    }

    public String getCValue() {
        return cValue;
    }

    public void setCValue(String cValue) {
        this.cValue = cValue;
    }
}
