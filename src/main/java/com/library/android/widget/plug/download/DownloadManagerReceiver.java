/*
 * Local broadcast receiver that logs the sender of a download command and hands the intent to its
 * DownloadManager's actorDoing. The manager must be set with setDownloadManager before the
 * receiver is registered. The factory methods return a new receiver and a filter for
 * DOWNLOAD_RECEIVER_ACTION.
 */
package com.library.android.widget.plug.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.library.android.widget.utils.log.WidgetLogger;

import org.apache.commons.lang.StringUtils;

public class DownloadManagerReceiver extends BroadcastReceiver{

    private DownloadManager downloadManager = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A blank sender is logged as "没有"; otherwise the log shows the sender followed by ",处理".
        String whoes = StringUtils.isBlank(intent.getStringExtra(DownloadManagerConstants.DEBUG_WHOES_COMMAND))?"没有":intent.getStringExtra(DownloadManagerConstants.DEBUG_WHOES_COMMAND)+",处理";
        WidgetLogger.i("DownloadReceiver", "发命令的人："+whoes);
        downloadManager.actorDoing(intent);
    }

    public static DownloadManagerReceiver getDownloadManagerReceiver(){
        // Returns a new instance on every call, not a shared one.
        return new DownloadManagerReceiver();
    }

    public static IntentFilter getDownloadManagerReceiverIntentFilter(){
        return new IntentFilter(DownloadManagerConstants.DOWNLOAD_RECEIVER_ACTION);
    }

    public void setDownloadManager(DownloadManager downloadManager){
        this.downloadManager = downloadManager;
    }
}
