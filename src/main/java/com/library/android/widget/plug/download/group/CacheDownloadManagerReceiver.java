/*
 * Receives local group-download broadcasts and forwards each intent to the CacheDownloadManager
 * singleton, which indexes and queues the group it carries. A single cached receiver instance and
 * its one-action filter are handed out for registration.
 */
package com.library.android.widget.plug.download.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.library.android.widget.plug.download.DownloadManagerConstants;
import com.library.android.widget.utils.log.WidgetLogger;

import org.apache.commons.lang.StringUtils;

public class CacheDownloadManagerReceiver extends BroadcastReceiver {
    private static CacheDownloadManagerReceiver cacheDownloadManagerReceiver;

    @Override
    public void onReceive(Context context, Intent intent) {
        String whoes = intent.getStringExtra(DownloadManagerConstants.DEBUG_WHOES_COMMAND);
        // Logs the optional sender tag for debugging, or a fixed placeholder when the extra is
        // blank; the tag does not change how the intent is handled.
        String log = StringUtils.isBlank(whoes) ? "没有" : whoes + ",处理";
        WidgetLogger.i("DownloadReceiver", "发命令的人：" + log);
        CacheDownloadManager downloadManager = CacheDownloadManager.getInstance(context);
        downloadManager.actorDoing(intent);
    }

    /**
     * Returns one shared instance, so the receiver registered at start-up is the same object
     * unregistered at shutdown.
     */
    public static CacheDownloadManagerReceiver getDownloadManagerReceiver() {
        if (cacheDownloadManagerReceiver == null) {
            cacheDownloadManagerReceiver = new CacheDownloadManagerReceiver();
        }
        return cacheDownloadManagerReceiver;

    }


    public static IntentFilter getUploadingManagerReceiverIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManagerConstants.DOWNLOAD_GROUP_RECEIVER_ACTION);
        return intentFilter;
    }
}
