/*
 * Handles the activity results of the pre-5.0 WebView file chooser and passes the picked file's
 * Uri to the page. onActivityResult turns any non-OK result into a cancel and sends each request
 * code to its handler. Camera and gallery pictures are recompressed into new files, and chosen
 * files are checked against a size limit. Crop requests first compress the picture, then launch
 * the system crop activity with request code 4. The crop output Uri sits in the static
 * cropOutputUri from startCropActivity until afterCrop, so a crop must be started before its
 * result arrives.
 */
package com.library.android.ui.browser.chrome;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;

import androidx.core.content.FileProvider;

import com.library.android.ui.activity.basic.JsActivity;
import com.library.android.ui.browser.bridge.UIBridge;
import com.library.android.ui.browser.bridge.UIJsBridge;
import com.library.android.ui.utils.XWebUtils;
import com.library.android.widget.utils.BasicConstants;
import com.library.android.widget.utils.basic.WidgetConstantUtils;
import com.library.android.widget.utils.basic.WidgetFileUtils;
import com.library.android.widget.utils.basic.WidgetImageUtils;
import com.library.android.widget.utils.log.WidgetLogger;
import com.library.android.widget.utils.natives.WidgetDialogUtils;
import com.library.android.widget.utils.properties.WidgetPropertiesUtils;
import com.library.android.widget.utils.settings.WidgetPermissionsChecker;

import java.io.File;

import org.apache.commons.lang.StringUtils;

/**
 * 5.0以下系统 webview 下所需处理的回调接口
 */
public class XWebChromeBelowAndroid5 {

    /**裁剪输出文件：裁剪应用返回(请求码4)后才交给页面*/
    private static Uri cropOutputUri;

    /**
     * A result other than RESULT_OK cancels the chooser whatever the request code. An OK result
     * with a code not listed below does nothing, so neither the upload callback nor
     * fileChooserClosed is called.
     */
    public static void onActivityResult(UIJsBridge uiJsBridge, int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode) {
            uiJsBridge.fileChooserCancel();
            return;
        }

        switch (requestCode) {
            case UIBridge.REQ_CHOOSE: {
                afterChoosePicture(uiJsBridge, data);
            }
            break;
            case UIBridge.REQ_PICTURE_CROP: {
                afterPictureCrop(uiJsBridge, data);
            }
            break;
            case UIBridge.REQ_CAMERA: {
                afterCameraPicture(uiJsBridge, data);
            }
            break;
            case UIBridge.REQ_CAMERA_CROP: {
                afterCameraCrop(uiJsBridge, data);
            }
            break;
            case UIBridge.REQ_FILE: {
                afterChooseFile(uiJsBridge, data);
            }
            break;
            case 4: {
                afterCrop(uiJsBridge);
            }
            break;
        }
    }

    /**
     * Reads the picture the camera wrote to the token path and saves a quality-100 copy at the
     * derived compress path. It then adds both files to the gallery and delivers the copy's file
     * Uri. When checkPictureType rejects the compress path, null is delivered and nothing is
     * written.
     */
    public static void afterCameraPicture(UIJsBridge uiJsBridge, Intent intent) {
        //获取拍摄图片,压缩处理(只做质量压缩)
        String originPicPath = uiJsBridge.getTokenPicPath();
        Bitmap bitmap = WidgetImageUtils.getLoacalBitmap(originPicPath, 400, 800);

        String compressPicPath = BasicConstants.getImageCompressPath(originPicPath);
        Uri uri;
        if (XWebUtils.checkPictureType(uiJsBridge.getXActivity(), compressPicPath) == null) {
            uri = null;
        } else {
            WidgetImageUtils.compressBitmapQualityAndSave(bitmap, 100, compressPicPath);
            XWebUtils.addImageGallery(uiJsBridge.getXActivity(), originPicPath);
            XWebUtils.addImageGallery(uiJsBridge.getXActivity(), compressPicPath);
            uri = Uri.fromFile(new File(compressPicPath));
        }

        // The upload callback is optional, but fileChooserClosed runs in both outcomes, including
        // a null Uri.
        if (uiJsBridge.getXActivity().getxWebChromeClient().getUploadMessage() != null) {
            uiJsBridge.getXActivity().getxWebChromeClient().getUploadMessage().onReceiveValue(uri);
        }
        uiJsBridge.fileChooserClosed(uri);
    }

    /**
     * Prepares the picture the same way as afterCameraPicture, but an accepted picture goes on to
     * the crop activity instead of being delivered, and nothing is added to the gallery. Only the
     * rejected case delivers null here.
     */
    public static void afterCameraCrop(UIJsBridge uiJsBridge, Intent intent) {
        //获取拍摄图片,压缩处理(只做质量压缩)
        String originPicPath = uiJsBridge.getTokenPicPath();
        Bitmap bitmap = WidgetImageUtils.getLoacalBitmap(originPicPath, 400, 800);

        String compressPicPath = BasicConstants.getImageCompressPath(originPicPath);
        Uri uri;
        if (XWebUtils.checkPictureType(uiJsBridge.getXActivity(), compressPicPath) == null) {
            uri = null;
        } else {
            WidgetImageUtils.compressBitmapQualityAndSave(bitmap, 100, compressPicPath);
            // The page gets the crop output when the crop app answers (request code 4, afterCrop).
            cropOutputUri = startCropActivity(uiJsBridge.getXActivity(), Uri.fromFile(new File(compressPicPath)));
            // Returning here leaves the chooser open until afterCrop answers with the crop output.
            return;
        }

        if (uiJsBridge.getXActivity().getxWebChromeClient().getUploadMessage() != null) {
            uiJsBridge.getXActivity().getxWebChromeClient().getUploadMessage().onReceiveValue(uri);
        }
        uiJsBridge.fileChooserClosed(uri);
    }

    public static void afterChoosePicture(UIJsBridge uiJsBridge, Intent intent) {
        // Gallery picks are compressed with outsize 100, against 20 before a crop. A null from the
        // compressor (missing storage permission, failed type check, empty provider query) is
        // delivered as is.
        Uri uri = afterChoosePicCompress(uiJsBridge.getXActivity(), intent.getData(), 100);
        if (uiJsBridge.getXActivity().getxWebChromeClient().getUploadMessage() != null) {
            uiJsBridge.getXActivity().getxWebChromeClient().getUploadMessage().onReceiveValue(uri);
        }
        uiJsBridge.fileChooserClosed(uri);
    }

    public static void afterPictureCrop(UIJsBridge uiJsBridge, Intent intent) {
        Uri cropUri = intent.getData();
        // A missing Uri cancels the chooser, so the page's callback still gets its answer.
        if (cropUri == null) {
            uiJsBridge.fileChooserCancel();
            return;
        }

        try {
            // A null from afterChoosePicCompress makes startCropActivity throw on
            // srcuri.getPath(), and this catch turns that into a cancel.
            cropUri = afterChoosePicCompress(uiJsBridge.getXActivity(), cropUri, 20);
            // The page gets the crop output when the crop app answers (request code 4, afterCrop).
            cropOutputUri = startCropActivity(uiJsBridge.getXActivity(), cropUri);
        } catch (Exception e) {
            uiJsBridge.fileChooserCancel();
        }
    }

    /**
     * 裁剪完成后(请求码4)：把裁剪输出文件交给页面
     */
    public static void afterCrop(UIJsBridge uiJsBridge) {
        // cropOutputUri still holds whatever the last startCropActivity call stored, so this
        // relies on that call having run for the current chooser.
        if (uiJsBridge.getXActivity().getxWebChromeClient().getUploadMessage() != null) {
            uiJsBridge.getXActivity().getxWebChromeClient().getUploadMessage().onReceiveValue(cropOutputUri);
        }
        uiJsBridge.fileChooserClosed(cropOutputUri);
    }

    /**
     * 选中图片之后压缩
     *
     * @param xactivity 上下文
     * @param srcuri    图片路径地址
     * @param outsize   压缩参数
     * @return 压缩后的图片 Uri，失败返回 null
     */
    private static Uri afterChoosePicCompress(JsActivity xactivity, Uri srcuri, int outsize) {
        // Without write-storage permission the user is asked to grant it, and null is returned
        // before any path is read.
        if (WidgetPermissionsChecker.lacksPermissions(xactivity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            WidgetDialogUtils.showToastText(xactivity, "您已取消文件权限，请手动开启文件权限");
            return null;
        }

        String uriPath = srcuri.getPath();

        // A Uri whose path is not an existing file, such as a content Uri, is resolved to a file
        // path through the media provider's DATA column.
        File file = new File(uriPath);
        if (!file.exists()) {
            String[] proj = {Media._ID, Media.DATA, Media.MIME_TYPE, Media.MINI_THUMB_MAGIC};
            WidgetLogger.e("ImageColumns", ImageColumns.DATA);
            WidgetLogger.e("Media", Media.DATA);
            Cursor cursor = xactivity.managedQuery(srcuri, proj, null, null, null);
            // No cursor, or no row (a picture the provider no longer has), gives no picture.
            if (cursor == null || !cursor.moveToFirst()) return null;
            int column_index = cursor.getColumnIndexOrThrow(ImageColumns.DATA);
            uriPath = cursor.getString(column_index);
        }

        // Both branches below write to a fresh jpeg path from getTakePicPath rather than to the
        // source path.
        String filePath = WidgetFileUtils.getTakePicPath(xactivity, "jpeg");
        Uri uri = null;
        // A blank path, such as a provider row with no DATA value, falls back to compressing
        // straight from the Uri. That branch skips the type check and always returns a Uri.
        if (StringUtils.isBlank(uriPath)) {
            XWebUtils.compressPicture(xactivity, srcuri, filePath);
            uri = Uri.fromFile(new File(filePath));
        } else {
            // A path that checkPictureType rejects leaves uri null.
            if (XWebUtils.checkPictureType(xactivity, uriPath) != null) {
                XWebUtils.compressPicture(uriPath, filePath, outsize);
                uri = Uri.fromFile(new File(filePath));
            }
        }
        return uri;
    }

    /**
     * 选中文件之后
     */
    public static void afterChooseFile(UIJsBridge uiJsBridge, Intent intent) {
        // A result without data skips every check and delivers null.
        Uri uri = intent.getData();
        if (uri != null) {
            long size = 0;
            // Content Uris are first resolved to a file path so the size can be read from disk.
            if (XWebUtils.isSchemaUri(uri, "content")) {
                size = WidgetFileUtils.getFileLengthB(XWebUtils.getUriPath(uiJsBridge.getXActivity(), uri));
            } else {
                size = WidgetFileUtils.getFileLengthB(uri.getPath());
            }

            final long kb = 1024L;
            // This is the default limit when the property can't be read as a long: 50 * 1024 *
            // 1024 = 52,428,800 bytes.
            final long maxSize = 50 * kb * kb;
            long maxChooseLength = 0;
            try {
                maxChooseLength = Long.parseLong(WidgetPropertiesUtils.getProperty("widgets/widgets-config.properties", "choose.file.length.max"));
            } catch (Exception e) {
                maxChooseLength = maxSize;
                WidgetLogger.e("choose.file.length.max", e);
            }

            // For example, with the property set to 1048576, a 2,097,152-byte file is refused with
            // a toast showing the limit. A size of 0 or less is refused as a missing file.
            if (size > maxChooseLength) {
                uri = null;
                WidgetDialogUtils.showToastText(uiJsBridge.getXActivity(),
                        "选择文件超过最大" + WidgetFileUtils.sizeFormatFileSize(maxChooseLength) + ",重新选择。");
            } else if (size <= 0) {
                uri = null;
                WidgetDialogUtils.showToastText(uiJsBridge.getXActivity(), "选择文件不存在");
            }
        }

        if (uiJsBridge.getXActivity().getxWebChromeClient().getUploadMessage() != null) {
            uiJsBridge.getXActivity().getxWebChromeClient().getUploadMessage().onReceiveValue(uri);
        }
        uiJsBridge.fileChooserClosed(uri);
    }

    /**
     * Launches the system crop action on srcuri and returns the file Uri the crop is told to write
     * to. Callers store that Uri for afterCrop.
     */
    public static Uri startCropActivity(final JsActivity activity, Uri srcuri) {
        //裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri cropuri = srcuri;
        // From Android 7.0 a file Uri handed to another app throws FileUriExposedException. The
        // source is therefore wrapped in a FileProvider content Uri, with read and write grants
        // for the crop app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cropuri = FileProvider.getUriForFile(activity,
                    WidgetConstantUtils.getFileProviderAuthority(activity), new File(srcuri.getPath()));

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(cropuri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

        // The output location comes from compressPicture on the source path, and srcuri is reused
        // to hold it. The returned Uri is this output, not the source.
        String cropPath = XWebUtils.compressPicture(srcuri.getPath());
        srcuri = Uri.fromFile(new File(cropPath));
        try {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, srcuri);
        } catch (Exception e) {
            WidgetLogger.e("", e.getMessage());
        }
        intent.putExtra("return-data", true);
        // The crop result comes back with request code 4, which onActivityResult hands to
        // afterCrop; a cancelled or failed crop cancels the chooser there.
        activity.startActivityForResult(intent, 4);
        return srcuri;
    }
}
