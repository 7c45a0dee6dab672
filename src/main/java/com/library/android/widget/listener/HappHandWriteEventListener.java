package com.library.android.widget.listener;

/**
 * 向手写板内容发生变动的监听
 */

public interface HappHandWriteEventListener {

    /**
     * 实现 此方法，用于向需要响应此事件的容器，传递事件
     */
    void onSignEvent();

}
