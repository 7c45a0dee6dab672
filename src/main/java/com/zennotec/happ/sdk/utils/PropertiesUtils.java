/*
 * Loads one properties file from the app's assets into a static Properties and answers key lookups
 * from it. init reads the file, by default config.properties, and stores the result. getProperty
 * throws while nothing is stored, so init must run first, for example in Application.onCreate. If
 * the file fails to load, an empty Properties is still stored, and lookups then return null rather
 * than throwing.
 */
package com.zennotec.happ.sdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 属性文件工具类
 */
public abstract  class PropertiesUtils {

    private static final String DEFAULT_PROP_FILE_NAME = "config.properties";
    private static Properties properties;
    private static final String TAG = PropertiesUtils.class.getSimpleName();
    private static boolean inited = false;

    public static void init(Context context){
        init(context,DEFAULT_PROP_FILE_NAME);
    }

    /**
     * 初始化属性
     *
     * @param context
     * @param propertiesFile
     */
    public static synchronized void init(Context context,String propertiesFile) {
        if (inited) {
            throw new RuntimeException(TAG + "can only init once");
        }
        // A failed load still stores a non-null, empty Properties.
        properties = getProperties(context,propertiesFile);
    }

    /**
     * 根据key获取属性值
     *
     * @param key
     * @return String
     */
    public static String getProperty(String key) {
        // Throws while properties is still null, that is, before any init has stored a result.
        if (null == properties && !inited) {
            throw new RuntimeException(TAG + "is not inited,please init this in the Application.onCreate");
        }
        // A null or empty key returns null without a lookup; an unknown key also gives null.
        return TextUtils.isEmpty(key) ? null : properties.getProperty(key);
    }

    /**
     *获取properties文件下的属性配置文件内容
     * @param context
     * @param propertyFileName
     * @return
     */
    private static  Properties getProperties(Context context, String propertyFileName) {
        Properties properties = new Properties();
        InputStream inputStream = null;
        try {
            // The name is relative to the assets folder, so "config.properties" means
            // assets/config.properties.
            inputStream = context.getAssets().open(propertyFileName);
            properties.load(inputStream);
        } catch (IOException e) {
            // Errors are logged, not rethrown; whatever loaded before the failure, possibly
            // nothing, is returned.
            Log.e(TAG, "读取【/assets/" + propertyFileName + "】出现错误", e);
        } finally {
            if (inputStream != null) {
                try {
                    // A close failure is ignored, since the properties have already been read.
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return properties;
    }
}
