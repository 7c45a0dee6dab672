/*
 * Holds the package name, the thumbnail size, an upload compression figure and the two suffixes
 * that mark derived image files. It also has two methods that map an image path to its thumbnail
 * or compressed sibling. Each method checks which suffix sits just before the extension, then
 * returns the path unchanged, swaps the suffix, or appends its own suffix through WidgetFileUtils.
 */
package com.library.android.widget.utils;

import com.library.android.widget.utils.basic.WidgetFileUtils;

/**
 * Basic Method
 */
public class BasicConstants {
    public final static String PACKAGE_NAME = "com.zennotec.android.evcc";

    /**
     * image size
     */
    public final static int BITMAP_THUMBNAIL_WIDTH = 200;
    public final static int BITMAP_THUMBNAIL_HEIGHT = 200;


    public static String getImageThumbnailPath(String filePath) {
        // A path matches only if the suffix comes right before "." plus the extension that
        // getFileSuffix reports for it.
        boolean isThumbnail = filePath.endsWith(BITMAP_THUMBNAIL_SUFFIX + "." + WidgetFileUtils.getFileSuffix(filePath));
        boolean isCompress = filePath.endsWith(BITMAP_COMPRESSD_SUFFIX + "." + WidgetFileUtils.getFileSuffix(filePath));
        if (isThumbnail) {
            return filePath;
        } else if (isCompress) {
            // Only the suffix before the extension is replaced, so a folder named like it stays.
            return filePath.replaceFirst(BITMAP_COMPRESSD_SUFFIX + "(\\.[^.]*)$", BITMAP_THUMBNAIL_SUFFIX + "$1");
        } else {
            return WidgetFileUtils.setFileEndWith(filePath, BITMAP_THUMBNAIL_SUFFIX);
        }
    }

    public static String getImageCompressPath(String filePath) {
        boolean isThumbnail = filePath.endsWith(BITMAP_THUMBNAIL_SUFFIX + "." + WidgetFileUtils.getFileSuffix(filePath));
        boolean isCompress = filePath.endsWith(BITMAP_COMPRESSD_SUFFIX + "." + WidgetFileUtils.getFileSuffix(filePath));
        if (isCompress) {
            return filePath;
        } else if (isThumbnail) {
            // Example: "a/picthumbnail.png" becomes "a/piccompress.png". The regex is anchored at
            // the end, so only the final suffix is swapped and the captured ".png" is kept.
            return filePath.replaceFirst(BITMAP_THUMBNAIL_SUFFIX + "(\\.[^.]*)$", BITMAP_COMPRESSD_SUFFIX + "$1");
        } else {
            return WidgetFileUtils.setFileEndWith(filePath, BITMAP_COMPRESSD_SUFFIX);
        }
    }

    public final static int IMAGE_UPLOAD_COMPRESS = 30;

    /**
     * image file suffix
     */
    public final static String BITMAP_THUMBNAIL_SUFFIX = "thumbnail";
    public final static String BITMAP_COMPRESSD_SUFFIX = "compress";

}
