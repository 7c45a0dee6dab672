package com.library.android.widget.plug.recorder.base;

/**
 * 记录数据上传
 */
public interface BasicInfoUploadImpl {

  /**
   * Receives the path of a zipped record folder to upload.
   */
  void upload(String zipFilePath);
}
