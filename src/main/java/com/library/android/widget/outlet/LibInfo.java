/*
 * Plain holder for a library's name and version strings, written only through its two setters.
 */
package com.library.android.widget.outlet;

/**
 * 第三库信息：库名与版本
 */
public class LibInfo {

    private String libName;
    private String libVersion;

    public void setLibName(String libName) {
        this.libName = libName;
    }

    public void setLibVersion(String libVersion) {
        this.libVersion = libVersion;
    }
}
