package com.library.android.widget.outlet.basic;

import android.app.Application;

/**
 * <p>
 * 第三方库工具，规则，接入器
 * </p>
 */
public interface LibOutlet {

    /**
     * 初始化当前的 第三库的配置信息以及需要使用到的信息.
     */
    public void initCurrentLibPlug();

    /**
     * 初始化当前第三库的 与 js 桥通信的方法
     */
    public void initCurrentLibBridge();

    /**
     * <p>
     *      初始化当前第三库，可以根据传入的
     *      application和 namespace信息，进行判定，是否允许当前的 第三库
     *      接入
     * </p>
     * @param application
     * @param nameSpace
     */
    public void initLib(Application application, String nameSpace);

    /**
     * <p>
     *      同 {@link #initLib(Application, String)} 一样的 可以选择性进行 Terminal
     * </p>
     * @param application
     * @param nameSpace
     */
    public void terminalLib(Application application, String nameSpace);

    /**
     * <p>
     *  根据 Class 对象获得 LibOutlet 拥有的 PlugOutlet。<br/>
     *  在抽象类中，提供此实现<br/>
     * </p>
     * @param plugOutletClass
     * @return
     */
    public PlugOutlet getPlugOutletByClass(Class<?> plugOutletClass);

    /**
     * 获得当前 第三库的 优先级
     * @return
     */
    public int getPriority();

}
