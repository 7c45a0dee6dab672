/*
 * Watches global layout changes on the first child of the activity's content frame. When the
 * visible window frame changes, it sets that child's height to the frame's bottom edge, so a shown
 * keyboard shrinks the content. assistActivity must run after setContentView, because the
 * constructor reads child 0 of android.R.id.content and uses it directly.
 */
package com.library.android.ui.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏页面中adjustResize不起作用（Android bug 5497）：软键盘弹出时把内容高度改成可见区域的高度
 */
public class AndroidBug5497Workaround {

    private final View mChildOfContent;
    /**
     * Last height applied; it starts at 0, so the first layout pass always sets a height.
     */
    private int mUsableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect visible = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(visible);
        // The bottom edge is used, not the frame height: on a 2000 px screen with an 800 px
        // keyboard, the bottom is 1200 whatever the top inset is.
        int usableHeight = visible.bottom;
        // requestLayout causes another global layout callback, so skipping unchanged heights keeps
        // the passes from repeating without end.
        if (usableHeight != mUsableHeightPrevious) {
            ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
            params.height = usableHeight;
            mChildOfContent.requestLayout();
            mUsableHeightPrevious = usableHeight;
        }
    }
}
