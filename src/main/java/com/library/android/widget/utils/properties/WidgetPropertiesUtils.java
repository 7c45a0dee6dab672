/*
 * Loads property files from the app's assets once each and serves string lookups from them. init
 * must run for a file before getProperty, which otherwise throws; loaded sets live in a static map
 * keyed by asset path and shared process-wide. The nested Properties class holds asset paths and
 * key names to pass to these two methods, plus integer log-level constants.
 */
package com.library.android.widget.utils.properties;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public abstract class WidgetPropertiesUtils {
    /**
     * Keyed by the exact asset path string given to init; getProperty must pass the same string to
     * find the entry.
     */
    private static HashMap<String, java.util.Properties> properties = new HashMap<>();
    private static final String TAG = WidgetPropertiesUtils.class.getSimpleName();

    /**
     * Synchronized so two concurrent init calls for the same path cannot both pass the containsKey
     * check and load twice.
     */
    public static synchronized void init(Context context, String file) {

        // A second init for an already loaded path throws instead of reloading, so each file
        // should be initialized once, for example at application start.
        if (properties.containsKey(file)) {
            throw new RuntimeException(TAG + "can only init once");
        }

        // getProperties returns a fresh Properties object even when the asset cannot be opened, so
        // a missing file is still registered here, with no keys.
        final java.util.Properties props = getProperties(context, file);

        if (null == props) {
            return;
        }

        // From here on, getProperty for this path returns values or null instead of throwing.
        properties.put(file, props);
    }

    /**
     * Returns null for a blank file name, a blank key, or a key absent from the loaded file;
     * throws only when the path was never passed to init.
     */
    public static String getProperty(String file, String key) {
        if (StringUtils.isBlank(file)) {
            return null;
        }

        // Runs after the blank test, so getProperty("", key) yields null even though "" was never
        // initialized.
        if (!properties.containsKey(file)) {
            throw new RuntimeException(file + "is not inited,please init this in the Application.onCreate");
        }

        String result = null;

        if (StringUtils.isNotBlank(key)) {
            try {
                // Properties.getProperty returns null for an unknown key, and that null becomes
                // the result.
                result = properties.get(file).getProperty(key);
            } catch (Exception e) {
                // ignore
            }
        }

        return result;
    }

    // Loads the given asset file; an unreadable file yields empty properties
    private static java.util.Properties getProperties(Context context, String file) {
        java.util.Properties props = new java.util.Properties();

        InputStream is = null;

        // open throws IOException for a missing asset; the catch swallows it and the still-empty
        // props object is returned.
        try {
            is = context.getAssets().open(file);
            props.load(is);

        } catch (IOException e) {
            // ignore
        } finally {
            // is stays null when open itself failed, so only a stream that was actually opened
            // gets closed.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        return props;
    }

    /**
     * Its members are compile-time constants, reached as WidgetPropertiesUtils.Properties.NAME
     * without any instance.
     */
    public class Properties {

        /**
         * 默认的properties文件名
         */
        public static final String DEFAULT_WIDGET_PROP_FILE_NAME = "widgets/widgets-config.properties";
        public static final String DEFAULT_CONFIG_PROP_FILE_NAME = "config.properties";

        /**
         * properties property
         */
        public static final String LOCAL_CACHE_KEY = "local.cache";
        //是否开启录音
        public static final String RECORD_SWITCH = "record.switch";
        //录音服务器地址
        public static final String RECORD_SERVER_URL = "record.server.url";
        //是否开启上传文件到服务器
        public static final String UPLOAD_LOAD_KEY = "upload.load";
        public static final String DELETE_TEMP_FILES = "delete.temp.files";
        public static final String DELETE_DOWNLOAD_FILES = "delete.download.files";
        //是否开启采集
        public static final String COLLECTION_TYPE = "collectionType";
        public static final String COLLECT_LISTENER = "collectListener";

        public static final String LOCAL_CACHE_PATH_KEY = "local.cache.path";
        public static final String WEBVIEW_FORWARD_ERRORPAGE = "webview.forward.errorpage";
        //webview.settings.rem key
        public static final String WEBVIEW_SETTINGS_REM_KEY = "webview.settings.rem";
        //获取日期参数"dateFormat"
        public static final String DATE_FORMAT_STR = "dateFormat";
        public static final String DATE_STR = "date";

        /**
         * 用户组件
         */
        public static final String BASELIBRARY_INTEGRATED_PORTAL = "baselibrary.integrated.portal";

        /**
         * 是否需要流式读取
         */
        public static final String NEED_STREAM = "needStream";

        public static final String HAPP_VERSION = "happ.version";

        /**
         * The string levels debug, warn and error match by name the integer levels 0, 1 and 2
         * declared below, ordered from least to most severe.
         */
        public static final String LOGGER_JS_DEBUG = "debug";

        public static final String LOGGER_JS_WARN = "warn";

        public static final String LOGGER_JS_ERROR = "error";

        /**
         * 日志级别，普通
         */
        public static final int LOGGER_TYPE_DEBUG = 0;

        /**
         * 日志级别，警告
         */
        public static final int LOGGER_TYPE_WARN = 1;

        /**
         * 日志级别，错误
         */
        public static final int LOGGER_TYPE_ERROR = 2;

        /**
         * okhttpMAXREQUEST_PER_HOST
         */
        public static final String OKHTTP_MAXREQUESTSPERHOST = "okhttp.MaxRequestsPerHost";
        public static final String TIMER_SERVICE_KEY = "server.sys.time.with.local";

        /**
         * JS与原生交互参数
         */
        public static final String JS_EVENT_TYPE = "type";


        public static final String JS_EVENT_URL = "url";


        /**
         * JS模块日志参数
         */
        public static final String JS_LOGGER = "htmlLogger";

    }
}
