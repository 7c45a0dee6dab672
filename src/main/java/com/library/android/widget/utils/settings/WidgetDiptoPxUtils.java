/*
 * Converts dp to pixels using the display density, and reports the screen size from
 * DisplayMetrics.
 */
package com.library.android.widget.utils.settings;

import android.content.Context;

public class WidgetDiptoPxUtils {

    public static int dip(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5, which becomes 5.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
