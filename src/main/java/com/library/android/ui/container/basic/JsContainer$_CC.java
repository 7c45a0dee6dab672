/*
 * Forwards to the container's own getXEngine and returns that engine typed as XEngine.
 */
package com.library.android.ui.container.basic;

import com.library.android.widget.engine.basic.XEngine;

/**
 * JsContainer默认方法的静态实现
 */
public final class JsContainer$_CC {

    /**
     * 获取核心容器引擎
     */
    public static XEngine $default$getXEngine(JsContainer _this) {
        return _this.getXEngine();
    }
}
