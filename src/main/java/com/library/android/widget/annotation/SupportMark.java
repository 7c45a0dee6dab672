package com.library.android.widget.annotation;

/**
 * 注解工具（扫描的声明）
 */
public @interface SupportMark {

}
