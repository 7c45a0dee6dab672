/*
 * Holds a fixed lookup table from lowercase, dotted file extensions to MIME types, and exposes the
 * FileProvider authority. Each row of MIME_MapTable is a two-element pair with the extension first
 * and the MIME type second. The authority is not computed here; it is read from WidgetFileUtils
 * each time it is asked for.
 */
package com.library.android.widget.utils.basic;

import android.content.Context;

/**
 * Static-only helper with no state of its own beyond the constant table.
 */
public class WidgetConstantUtils {

    /**
     * 扩展名（小写，含点）与MIME类型的对应表
     */
    public static final String[][] MIME_MapTable = {
            {".3gp", "video/3gpp"},
            {".apk", "application/vnd.android.package-archive"},
            {".avi", "video/x-msvideo"},
            {".bmp", "image/bmp"},
            {".css", "text/css"},
            {".doc", "application/msword"},
            {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {".gif", "image/gif"},
            {".gz", "application/x-gzip"},
            {".htm", "text/html"},
            {".html", "text/html"},
            {".jpeg", "image/jpeg"},
            {".jpg", "image/jpeg"},
            {".js", "application/x-javascript"},
            {".json", "application/json"},
            {".m4a", "audio/mp4a-latm"},
            {".mp3", "audio/x-mpeg"},
            {".mp4", "video/mp4"},
            {".mpeg", "video/mpeg"},
            {".ogg", "audio/ogg"},
            {".pdf", "application/pdf"},
            {".png", "image/png"},
            {".ppt", "application/vnd.ms-powerpoint"},
            {".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {".rar", "application/x-rar-compressed"},
            {".txt", "text/plain"},
            {".wav", "audio/x-wav"},
            {".webp", "image/webp"},
            {".wps", "application/vnd.ms-works"},
            {".xls", "application/vnd.ms-excel"},
            {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {".xml", "text/xml"},
            {".zip", "application/zip"},
    };

    /**
     * FileProvider的authority，与Manifest中声明的一致
     */
    public static String getFileProviderAuthority(Context context) {
        // Forwards to WidgetFileUtils.getFileProviderName, so the result always matches that
        // method for the same context, and nothing is cached here.
        return WidgetFileUtils.getFileProviderName(context);
    }
}
