package com.library.android.widget.container.basic;

import android.app.Activity;

import com.library.android.widget.engine.basic.XEngine;
import com.library.android.widget.plug.download.model.CacheDownloadModel;
import com.library.android.widget.plug.download.model.DownloadModel;

/**
 * 转换器
 *
 */
public interface XContainer {


    /**
     * 文件上传选择器事件
     */
    public void choseFile();

    /**
     * 文件上传选择器取消事件
     */
    public void fileChooserCancel();

    /**
     * 文件上传选择器启动文件(单独文件，也可能是图片)
     */
    public void fileChooserFile();

    /**
     * 文件上传选择器启动图片
     */
    public void fileChooserPicture();

    /**
     * 选择图片用于裁剪
     */
    public void chooseImageForCrop();

    /**
     * 打开相机
     */
    public void openCamera();

    /**
     * 缓存接口
     */
    public void memcachePut(String key, String params);

    /**
     * 缓存接口
     */
    public void memcacheGet(String key, String callback);

    /**
     * 缓存接口
     */
    public String memcacheDirectGet(String key);

    /**
     * 本地持久化接口
     */
    public void diskcachePut(String key, String params);

    /**
     * 本地持久化接口
     */
    public void diskcacheGet(String key, String callbackStr);

    /**
     * 本地持久化接口
     */
    public String diskcacheDirectGet(String key);

    /**
     * 更新下载状态
     *
     * @param downloadModel
     * @param statues
     */
    public void publishDownloadStatus(DownloadModel downloadModel, int statues);

    /**
     * 更新下载进度
     *
     * @param downloadModel
     */
    public void publishDownloading(DownloadModel downloadModel);

    /**
     * 按任务ID更新上传进度
     */
    public void publishUploadingByTaskId(String taskId);

    /**
     * 按任务ID更新任务状态
     */
    public void publishTaskStatusByTaskId(String taskId, int statues);

    /**
     * 按任务ID更新文件状态
     */
    public void publishFileStatusByTaskId(String taskId, int statues);

    /**
     * 更新下载状态
     *
     * @param downloadModel
     * @param statues
     * @param taskId
     */
    public void publishDownloadStatus(CacheDownloadModel downloadModel, String taskId, int statues);



    /**
     * 更新下载进度
     *
     * @param downloadModel
     * @param taskId
     */
    public void publishDownloading(CacheDownloadModel downloadModel, String taskId);

    /**
     * 获取引擎
     *
     * @return
     */
    public XEngine getXEngine();

    /**
     *  获取当前的Activity
     * @return
     */
    public Activity getCurrentActivity();

    /**
     * 向容器里附加自己的接口
     * @param o
     */
    public void addComponentBridge(Object o, String callName);

}
