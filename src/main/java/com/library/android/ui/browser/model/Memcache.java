/*
 * In-memory cache entry for a page. Of its three fields, only value has a getter; url and
 * webActivityId can only be set.
 */
package com.library.android.ui.browser.model;

/**
 * 页面内存缓存的一项：写入的页面url、所属页面和值
 */
public class Memcache {

    private String url;

    private String webActivityId;

    private String value;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWebActivityId(String webActivityId) {
        this.webActivityId = webActivityId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
