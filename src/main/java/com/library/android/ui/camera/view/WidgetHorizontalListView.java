/*
 * Gallery subclass with only the XML-inflation constructor, so it can be declared in layouts;
 * Gallery's deprecation warning is suppressed.
 */
package com.library.android.ui.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 横向滚动的列表：条目由适配器提供，左右拖动浏览，点击条目回调 OnItemClickListener。
 * 布局、滚动、点击和数据变化的刷新都由 Gallery 完成。
 */
@SuppressWarnings("deprecation")
public class WidgetHorizontalListView extends Gallery {

    public WidgetHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
