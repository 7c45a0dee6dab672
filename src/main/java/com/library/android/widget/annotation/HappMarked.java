package com.library.android.widget.annotation;

/**
 * 注解工具（标记本地插件）
 */
public @interface HappMarked {

}
