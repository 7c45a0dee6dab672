/*
 * Maps response keys to error-code strings in one static, shared HashMap that the static block
 * fills at class load. Callers put and get by enum key, and the key is stored under its name
 * string.
 */
package com.library.android.widget.http;

import java.util.HashMap;
import java.util.Map;

/**
 * 常量和变量的定义类
 */
public class HttpConstants {


  /*
  * ---------------------------------------------------------
  * key的定义 start
  */

    //网络请求组件 key和错误码的对应Map
    public static final Map<String, String> CODE_MAP = new HashMap<>();

    //无法连接到服务器
    public static final String ON_FAILURE_CODE = "E1SP0001";

    //文件下载自定义错误码
    public static final String FILE_DOWNLOAD_ERROR_CODE = "EX00003";

    //webview收到的错误url
    public static final String ERROR_INVALID_URL_CODE = "http://error_invalid_url";


    static {
        //无法连接到服务器
        codeMapPut(JsonHttpResponseKey.ON_FAILURE, ON_FAILURE_CODE);
        //文件下载错误
        codeMapPut(JsonHttpResponseKey.DOWNLOAD_ERROR, FILE_DOWNLOAD_ERROR_CODE);
        //请求webview的URL错误
        codeMapPut(JsonHttpResponseKey.ERROR_INVALID_URL,ERROR_INVALID_URL_CODE);

    }


    /**
     * K-V两个字符串，所以这里的key虽然是enum 值在put return get时转为String
     */
    public enum JsonHttpResponseKey {
        ON_FAILURE,
        DOWNLOAD_ERROR,
        /**
         * Its code doubles as the sentinel URL that getAbsoluteUrl returns for unresolved relative
         * paths.
         */
        ERROR_INVALID_URL
    }


    /*
    * ---------------------------------------------------------
    * key的定义 end
    */


    public static void codeMapPut (JsonHttpResponseKey key,String value) {
        // The key is stored as the enum's toString, that is, its constant name, so a later put for
        // the same key replaces the earlier code.
        CODE_MAP.put(key.toString(),value);
    }

    /**
     * 按key取错误码
     * @param key
     * @return
     */
    public static String codeMapGet(JsonHttpResponseKey key) {
        // Returns null for a key never put; the static block puts all three enum constants.
        return CODE_MAP.get(key.toString());
    }






}
