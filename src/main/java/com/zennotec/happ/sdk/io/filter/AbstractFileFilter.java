/*
 * Each default accept form calls the other one, so a subclass must override at least one of them.
 * toString reports the simple class name.
 */
package com.zennotec.happ.sdk.io.filter;

import java.io.File;

/**
 * 文件过滤器基类：子类只需实现两种accept中的一种，另一种由此转换
 */
public abstract class AbstractFileFilter implements IOFileFilter {

    @Override
    public boolean accept(File file) {
        return accept(file.getParentFile(), file.getName());
    }

    @Override
    public boolean accept(File dir, String name) {
        return accept(new File(dir, name));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
