/*
 * Lazily built singleton whose online check is the Wi-Fi availability reported by NetworkUtils for
 * the given Context.
 */
package com.zennotec.happ.base;

import android.content.Context;

import com.zennotec.happ.sdk.utils.NetworkUtils;

public class BaseBeatManager {

    private static volatile BaseBeatManager instance;

    private boolean is4Portal = false;

    private BaseBeatManager() {
    }

    public static BaseBeatManager getInstance() {
        if (null == instance) {
            synchronized (BaseBeatManager.class) {
                // The second null check stops two threads that both passed the first check from
                // each building an instance.
                if (null == instance) {
                    instance = new BaseBeatManager();
                }
            }
        }
        return instance;
    }

    public boolean isOnline(Context context) {
        return NetworkUtils.isWifiAvailable(context);
    }
}
