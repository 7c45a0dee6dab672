/*
 * String keys for a speech-recognition flow: a recognition action, a progress-bar close action,
 * the key under which a listener's callback id is stored, and result markers for each
 * initialization stage. The numbers in the comments group the stages: 1 is init, 2 is build and 3
 * is check. Each stage has a success value and a failure value, and stages 2 and 3 also have a
 * plain stage value.
 */
package com.library.android.widget.utils;

public class AudioVoiceConstants {
    // 语音识别
    public static final String STRING_RECOGNITION = "rocognition";

    // 语音识别ProgressBar关闭
    public static final String PROGRESSBAR_CLOSE = "progressBar.close";

    // 注册IZennotecASRListener回调方法callbackid
    public static final String THUNISOFTASRLISTENER_CALLBACKID = "thunisoftasrlistener_callbackid";
    // IZennotecASRListener各回调方法返回结果标识
    // 初始化
    public static final String THUNISOFTASRLISTENER_INIT = "thunisoftasrlistener_init";
    // 1.初始化成功
    public static final String THUNISOFTASRLISTENER_INITSUCCESS = "thunisoftasrlistener_initsuccess";
    // 1.初始化失败
    public static final String THUNISOFTASRLISTENER_INITFAIL = "thunisoftasrlistener_initfail";
    // 2.初始化创建成功
    public static final String THUNISOFTASRLISTENER_INIT_BUILD_SUCCESS = "thunisoftasrlistener_init_build_success";
    // 2.初始化创建失败
    public static final String THUNISOFTASRLISTENER_INIT_BUILD_FAIL = "thunisoftasrlistener_init_build_fail";
    // 2.初始化创建
    public static final String THUNISOFTASRLISTENER_INIT_BUILD = "thunisoftasrlistener_init_build";
    // 3.初始化检测成功
    public static final String THUNISOFTASRLISTENER_INIT_CHECK_SUCCESS = "thunisoftasrlistener_init_check_success";
    // 3.初始化检测失败
    public static final String THUNISOFTASRLISTENER_INIT_CHECK_DEFAULT_FAIL = "thunisoftasrlistener_init_check_fail";
    // 3.初始化检测
    public static final String THUNISOFTASRLISTENER_INIT_CHECK = "thunisoftasrlistener_init_check";

}
