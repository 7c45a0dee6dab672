/*
 * Serializable holder for one offline resource entry: four string fields with getters and setters
 * and no other behavior.
 */
package com.library.android.ui.browser.cache.db;

import java.io.Serializable;

/**
 * 离线资源记录：key 为资源标识（编码后的完整 URL 或请求路径），val 为文件路径或 assets 路径，
 * type 为 packageRes / downloadRes / dataRes / cdrRes，headers 为响应头的 JSON 字符串。
 */
public class OfflineRes implements Serializable {

    /**
     * Fixed serialization version, so a stored instance still reads back while its fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String key;
    private String val;
    private String type;
    private String headers;

    public OfflineRes() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHeaders() {
        return headers;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }
}
