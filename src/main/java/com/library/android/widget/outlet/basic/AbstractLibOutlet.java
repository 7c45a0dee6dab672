/*
 * Base LibOutlet whose plug lookup returns null for any class; subclasses override it to expose
 * real plugs.
 */
package com.library.android.widget.outlet.basic;

public abstract class AbstractLibOutlet implements LibOutlet{
    @Override
    public PlugOutlet getPlugOutletByClass(Class<?> plugOutletClass) {
        //默认返回 为空，有需要在子类实现此方法
        return null;
    }
}
