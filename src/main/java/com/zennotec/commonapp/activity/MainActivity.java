/*
 * Main page of the app. It reads the start options from the build's JSON string, optionally styles
 * the status bar before the superclass is created, loads the home page and hides the title and
 * home icon once the view exists. Its static helpers set vendor-specific dark status bar flags
 * through reflection, detect on-screen navigation keys and pick window flags based on that.
 */
package com.zennotec.commonapp.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.zennotec.commonapp.BuildConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MainActivity extends PermissionsActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The "immersive" option must be applied before `super.onCreate`, so the window flags are
        // already set when the superclass builds its screen.
        JSONObject beginJSONObject = JSONObject.parseObject(BuildConfig.firstPageJsonStr);
        if (beginJSONObject.getBooleanValue("immersive")) {
            setStatus(this);
        }

        super.onCreate(savedInstanceState);
        loadUrl(BuildConfig.homePage);

    }



    @Override
    public void afterView() {
        super.afterView();
        customTitleBar();
    }

    /**
     * 修改标题栏，只保留后退功能
     */
    private void customTitleBar() {
        getWidgetActionBarView().setCustomTitleDisplay(View.GONE);
        getWidgetActionBarView().setCustomHomeIconDisplay(View.GONE);
    }

    //设置miui的状态栏字体颜色为黑色
    public static boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        // The vendor flag value is read from a hidden `LayoutParams` class by name. On devices
        // without that class, the exception is caught and the method returns false.
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The flag is passed as the mask, so only that bit changes: it is set when `darkmode`
            // is true and cleared otherwise.
            extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //设置魅族状态栏图标颜色，true:黑色 false ：白色
    public static boolean setMeizuStatusDarkIcon(Activity activity, boolean dark) {
        boolean result = false;
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit comes from a static field (hence the null receiver), and the flags from
                // the window's own attributes.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // With flags 0b0100 and bit 0b0010, dark gives 0b0110 and light gives 0b0100. The
                // new value takes effect only once it is written back through `setAttributes`.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                activity.getWindow().setAttributes(lp);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    //检测底部是否有虚拟键。
    public static boolean hasSoftKeys(WindowManager windowManager) {
        // Real metrics include the system bars while plain metrics leave out the navigation area.
        // A real height of 2340 against 2210 usable pixels means on-screen keys are present.
        Display d = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;

    }

    //设置状态栏白底黑字
    public static void setStatus(Activity activity) {

        // Both vendor calls are always tried, and their false results on other devices are
        // ignored.
        setMeizuStatusDarkIcon(activity, true);
        setMiuiStatusBarDarkMode(activity, true);
        // 魅族状态栏中文字能看清的处理
        if (hasSoftKeys(activity.getWindowManager())) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                // Clearing the translucent flags, laying out behind the status bar and drawing a
                // transparent bar background together let the content show through under the
                // status bar.
                final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                window.clearFlags(bits);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Without on-screen keys, the window is allowed to extend past the screen
                // decorations instead.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }

    }
}
