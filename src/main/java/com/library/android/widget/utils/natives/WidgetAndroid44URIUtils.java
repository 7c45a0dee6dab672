/*
 * Resolves a picker Uri to a file path. Document Uris have their id split at the first colon and
 * are dispatched by authority; plain content Uris are queried for their DATA column; file Uris
 * return their path. getDataColumn runs the query in the first two cases and returns null when
 * nothing matches. Unrecognised authorities, document types and schemes also yield null.
 */
package com.library.android.widget.utils.natives;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Android 4.4起选择器返回document://或content://形式的Uri，这里换成文件路径
 */
public class WidgetAndroid44URIUtils {

    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // The limit of 2 keeps any later colons inside the second part; an id without a colon
            // gives a one-element array.
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // 形如 primary:DCIM/a.jpg
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A raw: id already holds the absolute path after the prefix.
                if (split.length > 1 && "raw".equals(split[0])) {
                    return split[1];
                }
                // Otherwise the last part is parsed as a numeric download id; a non-numeric id
                // throws NumberFormatException.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.parseLong(split[split.length - 1]));
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                // 形如 image:1234
                Uri contentUri = null;
                // Types other than image, video and audio leave contentUri null, and getDataColumn
                // then returns null.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // Selects by _id with a bound argument; for example, image:1234 queries the images
                // table for _id=1234.
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            // Only the first row is read; a null or empty cursor falls through to null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
