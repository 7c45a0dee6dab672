/*
 * Limits for recorded video, the thumbnail size, the same derived-image suffixes that
 * BasicConstants uses, and integer codes for four file types.
 */
package com.library.android.widget.utils;

public class WidgetCameraConstants {
    /**
     * video
     */
    public final static int VIDEO_MAX_DURATION_SEC = 1200;
    /**
     * 30 * 1024 * 1024 * 5 = 157,286,400 bytes, which is 150 MiB. The product is computed as an
     * int, which fits, and is then widened to long.
     */
    public final static long VIDEO_MAX_FILE_SIZE_BYTE = 30 * 1024 * 1024 * 5;

    /**
     * image size
     */
    public final static int BITMAP_THUMBNAIL_WIDTH = 200;
    public final static int BITMAP_THUMBNAIL_HEIGHT = 200;

    /**
     * image file suffix
     */
    public final static String BITMAP_THUMBNAIL_SUFFIX = "thumbnail";
    public final static String BITMAP_COMPRESSD_SUFFIX = "compress";

    public final static int FILE_TYPE_TEXT = 0;
    public final static int FILE_TYPE_PIC = 1;
    public final static int FILE_TYPE_RECORD = 2;
    public final static int FILE_TYPE_VIDEO = 3;
}
