package com.library.android.widget.http.ahead;

/**
 * 这个是用来转发http请求的，可以放在任意网络请求框架中
 */
public interface WidgetForwardHttpInterface {

}
