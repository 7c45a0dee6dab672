package com.library.android.widget.plug.recorder.base;

/**
 * 记录数据上传
 */
public interface BasicInfoUploadImpl {

  /**
   * Receives a record already turned into a string.
   */
  void upload(String zipFilePath);
}
