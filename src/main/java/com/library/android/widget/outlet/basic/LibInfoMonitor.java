package com.library.android.widget.outlet.basic;

import com.library.android.widget.outlet.LibInfo;

/**
 * 第三库的监视器
 */
public interface LibInfoMonitor {

    /**
     * 获得第三库信息对象
     * @return
     */
    public LibInfo getLibInfo();
}
