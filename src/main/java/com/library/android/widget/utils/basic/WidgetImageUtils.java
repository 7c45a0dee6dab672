/*
 * Decodes local files and content Uris into Bitmaps with power-of-two downsampling, and writes
 * JPEG copies, scaled thumbnails and video-frame thumbnails beside the source file. Both bounded
 * decoders use the same two passes: a bounds-only decode fills outWidth and outHeight,
 * getSampleSize picks the factor, then the real decode runs. scaleInside shrinks with the aspect
 * ratio kept and never enlarges. compressBitmapQualityAndSave writes JPEG bytes through
 * WidgetFileUtils, and pictureFactory chains these steps to produce the compressed and thumbnail
 * siblings of a picture.
 */
package com.library.android.widget.utils.basic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.library.android.widget.utils.BasicConstants;
import com.library.android.widget.utils.log.WidgetLogger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片解码、压缩、缩略图
 */
public class WidgetImageUtils {

    /**
     * Tag for the errors logged when a Uri cannot be opened.
     */
    private static final String TAG = WidgetImageUtils.class.getSimpleName();

    public static Bitmap getLoacalBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 按不超过maxWidth×maxHeight的采样率解码本地图片
     */
    public static Bitmap getLoacalBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the size into options; no pixels are allocated and the call
        // returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = getSampleSize(options, maxWidth, maxHeight);
        // Must be reset before the second pass, or that decode would also return only bounds and a
        // null bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Same two-pass decode as the path version, but each pass opens a fresh stream, because the
     * first pass consumes its stream. Any IOException is logged and yields null.
     */
    public static Bitmap getDecodeStreamBitmapByUri(Context context, Uri uri, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decodeStream(context, uri, options);
            options.inSampleSize = getSampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            return decodeStream(context, uri, options);
        } catch (IOException e) {
            WidgetLogger.e(TAG, e);
            return null;
        }
    }

    private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream is = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            if (is != null) {
                // Closing in finally also covers the case where decodeStream throws.
                is.close();
            }
        }
    }

    /**
     * Doubles while half the next step still reaches the maximum on either side. For a 3000×2000
     * image with max 400×800 it goes 1→2 (1500≥400), then 2→4 (750≥400), and stops at 4 (375<400,
     * 250<800), so the decode is 750×500.
     */
    private static int getSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * 缩成不超过200×200的JPEG字节
     */
    public static byte[] compressBitmapToThumbnail(Bitmap bitmap) {
        // Fits the bitmap inside the BasicConstants thumbnail size, then encodes it at JPEG
        // quality 100; it expects a non-null bitmap.
        Bitmap thumbnail = scaleInside(bitmap, BasicConstants.BITMAP_THUMBNAIL_WIDTH, BasicConstants.BITMAP_THUMBNAIL_HEIGHT);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return bos.toByteArray();
    }

    private static Bitmap scaleInside(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The smaller ratio makes both sides fit, and the cap at 1 stops small images from
        // growing. For example, 800×400 into 200×200 gives min(0.25, 0.5) = 0.25 and a 200×100
        // result.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale == 1f) {
            // The very same instance is returned when it already fits, so callers may get their
            // input back.
            return bitmap;
        }
        // Each side is rounded and kept at least 1 pixel, since createScaledBitmap rejects zero
        // sizes.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * 以JPEG的quality质量保存到path
     */
    public static boolean compressBitmapQualityAndSave(Bitmap bitmap, int quality, String path) {
        if (bitmap == null) {
            // A null bitmap returns false and writes nothing.
            return false;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        // The result is whatever the file write reports.
        return WidgetFileUtils.writeFileTo(bos.toByteArray(), path);
    }

    /**
     * 为拍得或选中的图片生成压缩图（…compress.后缀）和缩略图（…thumbnail.后缀）
     */
    public static void pictureFactory(String path) {
        // A 400×800 bound limits memory; if the file cannot be decoded, neither output is written.
        Bitmap bitmap = getLoacalBitmap(path, 400, 800);
        if (bitmap == null) {
            return;
        }
        compressBitmapQualityAndSave(bitmap, BasicConstants.IMAGE_UPLOAD_COMPRESS, BasicConstants.getImageCompressPath(path));
        // The thumbnail is scaled from the already downsampled bitmap and saved at quality 100,
        // while the compressed copy uses the configured upload quality.
        compressBitmapQualityAndSave(scaleInside(bitmap, BasicConstants.BITMAP_THUMBNAIL_WIDTH, BasicConstants.BITMAP_THUMBNAIL_HEIGHT),
                100, BasicConstants.getImageThumbnailPath(path));
    }

    /**
     * 取视频的一帧作缩略图，存于视频旁（…thumbnail.后缀），返回其路径；取不到帧时不写文件，
     * 仍返回该路径（调用方把它当文件路径用，文件不存在时下次再取）
     */
    public static String getThumbnailOfVideo(Context context, String videoPath, int width, int height) {
        String thumbPath = BasicConstants.getImageThumbnailPath(videoPath);
        // Takes a MINI_KIND frame, which can be null; extractThumbnail then scales and
        // center-crops it to width×height.
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (frame != null) {
            compressBitmapQualityAndSave(ThumbnailUtils.extractThumbnail(frame, width, height), 100, thumbPath);
        }
        return thumbPath;
    }

    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        // This constructor takes no Resources, so the drawable does not use the screen density
        // from a context.
        return new BitmapDrawable(bitmap);
    }

    /**
     * 用Universal Image Loader加载网络或本地图片到imageView
     */
    public static void universalDisplayImageLoader(String url, ImageView imageView) {
        // The shared ImageLoader must have been configured with init beforehand; it loads and
        // shows the image asynchronously.
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}
