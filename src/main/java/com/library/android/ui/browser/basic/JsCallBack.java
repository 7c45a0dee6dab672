/*
 * Builds the javascript: URLs that native code uses to call into a page's app object. Most are
 * calls to responseEventListener tagged with one of the event names below; the rest call
 * shootCallBack, qRCodeCallBack and removeEventLisenter. Fixed event calls are formatted once in
 * the constructor and held in fields with plain getters and setters. Calls that carry a runtime
 * value keep a format template and fill it on each get. The FILE_CHOOSE_ constants are the type
 * strings used for camera and file choosing.
 */
package com.library.android.ui.browser.basic;

import com.alibaba.fastjson.JSONObject;

public class JsCallBack
{
    // -------------------- 相机或者文件选择操作 --------------------
    public static final String FILE_CHOOSE_PICTURE = "image/picture";

    public static final String FILE_CHOOSE_SHOOT = "image/shoot";

    public static final String FILE_CHOOSE_PICTURE_AND_CROP = "image/picture->crop";

    public static final String FILE_CHOOSE_SHOOT_AND_CROP = "image/shoot->crop";

    public static final String FILE_CHOOSE_ALL_FILE = "file/*";

    public static final String FILE_CHOOSE_VIDEO_FILE = "video/*";

    public static final String FILE_CHOOSE_SHOOT_OR_PICTURE = "image/shoot|picture";

    public static final String FILE_CHOOSE_SHOOT_OR_FILE = "image/shoot|file/*";

    public static final String FILE_CHOOSE_SHOOT_OR_PICTURE_AND_CROP = "image/shoot|picture->crop";

    // -------------------- 设置返回键和设置键的操作 --------------------
    public static final String CUSTOM_BACK_PRESS = "backPress";

    public static final String CUSTOM_SETTING_PRESS = "settingPress";

    public static final String CUSTOM_NEGATIVE_PRESS = "negativePress";

    public static final String HTML_RESUME = "htmlResume";

    public static final String HTML_STOP = "htmlStop";

    public static final String CAMERA_LISTENER = "cameraListener";

    public static final String FILE_CHOOSE = "fileChoose";

    public static final String NETWORK_STATUS_LISTENER = "networkStatusListener";

    /**
     * These fields hold fully formatted URLs, ready to load as they are. A setter replaces one
     * whole, including the app target.
     */
    private String jsCallbackShoot;

    private String jsCallbackQRCode;

    private String jsCallbackBackClick;

    private String jsCallbackSettingClick;

    private String jsCallbackHtmlOnResume;

    private String jsCallbackHtmlOnStop;

    private String jsCallbackNetworkStatusListener;

    private String jsCallbackFileChooseClick;

    private String jsCallbackHtmlRemoveEventLisenter;

    public JsCallBack()
    {
        jsCallbackShoot = String.format("javascript:%s.shootCallBack('%s')", "app", "");

        jsCallbackQRCode = String.format("javascript:%s.qRCodeCallBack('%s')", "app", "");

        // For example, this yields javascript:app.responseEventListener('backPress'). The setting,
        // resume and stop fields follow the same pattern with their own event names.
        jsCallbackBackClick =
            String.format("javascript:%s.responseEventListener('%s')", "app", CUSTOM_BACK_PRESS);

        jsCallbackSettingClick =
            String.format("javascript:%s.responseEventListener('%s')", "app", CUSTOM_SETTING_PRESS);

        jsCallbackHtmlOnResume =
            String.format("javascript:%s.responseEventListener('%s')", "app", HTML_RESUME);

        jsCallbackHtmlOnStop =
            String.format("javascript:%s.responseEventListener('%s')", "app", HTML_STOP);

        // Unlike the fields above, these two stay as templates with three %s slots. Their getters
        // fill them on each call with app and two arguments.
        jsCallbackFileChooseClick =
            "javascript:%s.responseEventListener('%s','%s')";

        jsCallbackHtmlRemoveEventLisenter =
            "javascript:%s.removeEventLisenter('%s','%s')";
    }

    public String getJsCallbackShoot()
    {
        return jsCallbackShoot;
    }

    public void setJsCallbackShoot(String jsCallbackShoot)
    {
        this.jsCallbackShoot = jsCallbackShoot;
    }

    public String getJsCallbackQRCode()
    {
        return jsCallbackQRCode;
    }

    public void setJsCallbackQRCode(String jsCallbackQRCode)
    {
        this.jsCallbackQRCode = jsCallbackQRCode;
    }

    public String getJsCallbackBackClick()
    {
        return jsCallbackBackClick;
    }

    public void setJsCallbackBackClick(String jsCallbackBackClick)
    {
        this.jsCallbackBackClick = jsCallbackBackClick;
    }

    public String getJsCallbackSettingClick()
    {
        return jsCallbackSettingClick;
    }

    public void setJsCallbackSettingClick(String jsCallbackSettingClick)
    {
        this.jsCallbackSettingClick = jsCallbackSettingClick;
    }

    public String getJsCallbackHtmlOnResume()
    {
        return jsCallbackHtmlOnResume;
    }

    public void setJsCallbackHtmlOnResume(String jsCallbackHtmlOnResume)
    {
        this.jsCallbackHtmlOnResume = jsCallbackHtmlOnResume;
    }

    public String getJsCallbackHtmlOnStop()
    {
        return jsCallbackHtmlOnStop;
    }

    public void setJsCallbackHtmlOnStop(String jsCallbackHtmlOnStop)
    {
        this.jsCallbackHtmlOnStop = jsCallbackHtmlOnStop;
    }

    public String getJsCallbackNetworkStatusListener(String connectStatus)
    {
        // Built fresh on each call from the given status. For example, 'online' gives
        // javascript:app.responseEventListener('networkStatusListener','online').
        return String.format("javascript:%s.responseEventListener('%s','%s')", "app", NETWORK_STATUS_LISTENER, connectStatus);
    }

    public void setJsCallbackNetworkStatusListener(String jsCallbackNetworkStatusListener)
    {
        this.jsCallbackNetworkStatusListener = jsCallbackNetworkStatusListener;
    }

    public String getJsCallbackHtmlRemoveEventLisenter(String tag, String type)
    {
        // Example: tag t and type x give javascript:app.removeEventLisenter('t','x').
        return String.format(jsCallbackHtmlRemoveEventLisenter, "app", tag, type);
    }

    // -------------------- 文件选择器操作 --------------------
    public String getJsCallbackFileChooseClick(Object type)
    {
        // type is serialized with fastjson, so a String arrives with its JSON quotes. For example,
        // image/shoot gives javascript:app.responseEventListener('fileChoose','"image/shoot"'),
        // and a map becomes a JSON object inside the single quotes.
        return String.format(jsCallbackFileChooseClick, "app", FILE_CHOOSE, JSONObject.toJSONString(type));
    }

    public void setJsCallbackFileChooseClick(String jsCallbackFileChooseClick)
    {
        // A replacement template must keep three %s slots, because the getter always passes three
        // arguments. With fewer slots the extra arguments are dropped, and with more String.format
        // throws.
        this.jsCallbackFileChooseClick = jsCallbackFileChooseClick;
    }
}
