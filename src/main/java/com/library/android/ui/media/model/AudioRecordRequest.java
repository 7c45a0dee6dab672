package com.library.android.ui.media.model;

import com.library.android.ui.browser.model.JsCallRequest;

/**
 * Js传递参数类型
 */
public class AudioRecordRequest extends JsCallRequest {

}
