/*
 * Stand-in for StatusBarUtil (com.jaeger.statusbarutil:library, no longer served by a registry),
 * written from this project's one call: colours the status bar of a screen whose content is a
 * DrawerLayout, darkened by statusBarAlpha (0 keeps the colour, 255 gives black).
 */
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import androidx.drawerlayout.widget.DrawerLayout;

public class StatusBarUtil {

    public static void setColorForDrawerLayout(Activity activity, DrawerLayout drawerLayout, int color, int statusBarAlpha) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        float keep = 1 - statusBarAlpha / 255f;
        int barColor = Color.rgb((int) (Color.red(color) * keep + 0.5f),
                (int) (Color.green(color) * keep + 0.5f), (int) (Color.blue(color) * keep + 0.5f));
        // The library instead makes the bar transparent and adds a coloured view beneath it.
        window.setStatusBarColor(barColor);
        // A DrawerLayout that fits system windows paints the status bar area itself.
        drawerLayout.setStatusBarBackgroundColor(barColor);
    }
}
