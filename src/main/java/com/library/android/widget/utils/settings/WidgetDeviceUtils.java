/*
 * Reports free bytes on external storage through StatFs, and returns 0 for any state other than
 * mounted, including read-only.
 */
package com.library.android.widget.utils.settings;

import android.os.Environment;
import android.os.StatFs;

public class WidgetDeviceUtils {

    /**
     * 外部存储的可用空间（字节），未挂载时为0
     */
    public static long getAvailableExternalMemorySize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
