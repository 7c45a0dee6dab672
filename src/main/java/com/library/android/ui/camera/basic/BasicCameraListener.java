/*
 * Callback contract between a camera component and its host: the host supplies the activity, video
 * output path and recording limits, and is told about recording start, end, failure and
 * interruption, captured picture bytes, recorder stop state and surface destruction. The constants
 * give mode values and default limits.
 */
package com.library.android.ui.camera.basic;

import android.app.Activity;

public interface BasicCameraListener {

    int CAMERA_MODE_DEFAULT = 0;
    int CAMERA_MODE_PICTURE = 1;
    int CAMERA_MODE_VIDEO = 2;

    /**
     * 录像最大时长：10分钟（单位秒）
     */
    int VIDEO_MAX_DURATION_SEC = 10 * 60;
    /**
     * 录像最大文件大小：150M（单位Byte）
     */
    long VIDEO_MAX_FILE_SIZE_BYTE = 150 * 1024 * 1024L;

    int getVideoMaxDurationSec();

    /**
     * Implementations can return VIDEO_MAX_FILE_SIZE_BYTE here as the default cap.
     */
    long getVideoMaxFileSizeByte();

    Activity getDependOnActivity();

    String getVideoPath();

    /**
     * 录像开始
     */
    void onVideoTaking();

    /**
     * 录像因故结束
     */
    void onVideoUntaken(Exception exception);

    /**
     * 录像结束
     *
     * @param path 录像保存路径
     * @return 录像是否成功
     */
    boolean onVideoTaken(String path);

    /**
     * 录像失败
     */
    void onVideoFailureTaking(Exception exception);

    /**
     * 拍摄结束
     *
     * @param data 图像数据
     * @return 相片是否表保存成功，返回true相关表示保存成功，false提示拍摄失败
     */
    boolean onPictureTaken(byte[] data);

    /**
     * 摄像录制已经结束
     */
    void onMediaRecorderStoped();

    /**
     * 摄像录制还未启动
     */
    void onMediaRecorderUnstoped();

    /**
     * SurfaceView已被销毁
     */
    void onSurfaceDestory();
}
