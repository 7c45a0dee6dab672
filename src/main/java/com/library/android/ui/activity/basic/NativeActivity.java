/*
 * Gives native screens a base that meets the NativeContainer contract and keeps
 * ActivityStackManager in step with the activity's life. The container is pushed before
 * XActivity's setup runs. It is popped both in finish and in onDestroy, so it leaves the stack at
 * whichever of the two comes first. Every container callback is an empty default here, for
 * subclasses to override as needed.
 */
package com.library.android.ui.activity.basic;

import android.app.Activity;
import android.os.Bundle;

import com.library.android.ui.container.basic.NativeContainer;
import com.library.android.widget.activity.ActivityStackManager;
import com.library.android.widget.activity.basic.XActivity;
import com.library.android.widget.bridge.basic.XBridge;
import com.library.android.widget.plug.download.model.CacheDownloadModel;
import com.library.android.widget.plug.download.model.DownloadModel;

import java.util.HashMap;

public abstract class NativeActivity extends XActivity implements NativeContainer
{
    /**
     * One map per activity instance, keyed by string. It is protected so subclasses can hold their
     * bridges in it.
     */
    protected HashMap<String, XBridge> bridgeMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Pushed before super.onCreate so the stack already holds this container while the
        // parent's creation code runs.
        ActivityStackManager.pushContainer(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onHappCreate(boolean needLocalStorage)
    {
        super.onHappCreate(needLocalStorage);
    }

    @Override
    public void finish()
    {
        ActivityStackManager.popContainer(this);
        super.finish();
    }

    @Override
    protected void onDestroy()
    {
        ActivityStackManager.popContainer(this);
        super.onDestroy();
    }

    @Override
    public void addComponentBridge(Object componentBridge, String componentKey)
    {
    }

    @Override
    public void customBackClick()
    {
    }

    @Override
    public void customSettingsClick()
    {
    }

    @Override
    public Activity getCurrentActivity()
    {
        return this;
    }

    @Override
    public void chooseImageForCrop()
    {
    }

    @Override
    public void fileChooserPicture()
    {
    }

    @Override
    public void fileChooserFile()
    {
    }

    @Override
    public void fileChooserCancel()
    {
    }

    @Override
    public void afterView()
    {
    }

    @Override
    public void choseFile()
    {
    }

    @Override
    public void openCamera()
    {
    }

    @Override
    public void publishUploadingByTaskId(String taskId)
    {
    }

    @Override
    public void publishTaskStatusByTaskId(String taskId, int status)
    {
    }

    @Override
    public void publishDownloading(DownloadModel downloadModel)
    {
    }

    @Override
    public void publishDownloadStatus(DownloadModel downloadModel, int status)
    {
    }

    @Override
    public void publishDownloading(CacheDownloadModel downloadModel, String fileId)
    {
    }

    @Override
    public void publishDownloadStatus(CacheDownloadModel downloadModel, String fileId, int status)
    {
    }

    @Override
    public void publishFileStatusByTaskId(String taskId, int status)
    {
    }
}
