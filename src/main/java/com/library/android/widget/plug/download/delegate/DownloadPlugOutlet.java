/*
 * Wires the download plug into the app lifecycle. Starting it creates the CacheDownloadManager
 * singleton, which reloads stored groups, and registers the shared receiver for group broadcasts.
 * Terminating it stops the DownloadManager service and unregisters that same receiver.
 */
package com.library.android.widget.plug.download.delegate;

import android.app.Application;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.library.android.widget.outlet.basic.PlugOutlet;
import com.library.android.widget.plug.download.DownloadManager;
import com.library.android.widget.plug.download.group.CacheDownloadManager;
import com.library.android.widget.plug.download.group.CacheDownloadManagerReceiver;

public class DownloadPlugOutlet implements PlugOutlet {
    @Override
    public void initPlug(Application application, String nameSpace) {
        // The result is discarded; the call only makes the singleton, and its database reload,
        // exist at start-up.
        CacheDownloadManager.getInstance(application);
        LocalBroadcastManager.getInstance(application).registerReceiver(CacheDownloadManagerReceiver.getDownloadManagerReceiver(), CacheDownloadManagerReceiver.getUploadingManagerReceiverIntentFilter());
    }

    @Override
    public void terminalPlug(Application application, String nameSpace) {
        Intent intent = new Intent();
        intent.setClass(application, DownloadManager.class);
        application.stopService(intent);
        // Unregistering works because getDownloadManagerReceiver returns the same cached instance
        // that initPlug registered.
        LocalBroadcastManager.getInstance(application).unregisterReceiver(CacheDownloadManagerReceiver.getDownloadManagerReceiver());
    }
}
