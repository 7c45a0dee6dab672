/*
 * Finishes file-chooser requests on Android 5.0 and later once the launched activity returns:
 * onActivityResult routes by request code to a handler that compresses photos, checks file size or
 * starts a crop, then passes a Uri array to the chrome client's upload callback and the single Uri
 * to the bridge's fileChooserClosed; a null array is sent when nothing usable was produced.
 * Cropping takes two results: the first launches the crop activity with request code 4 and keeps
 * its output Uri in a static field, and the later code-4 result delivers that Uri, so
 * startCropActivity must run before afterCrop.
 */
package com.library.android.ui.browser.chrome;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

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
 * <p>
 * 类名称: XWebChromeAboveAndroid5
 * </p>
 * <p>
 * 包名称: com.library.android.ui.browser.chrome.XWebChromeAboveAndroid5
 * </p>
 */
public class XWebChromeAboveAndroid5 {

    /**裁剪输出文件：裁剪应用返回(请求码4)后才交给页面*/
    private static Uri cropOutputUri;

    /**
     * 结果回调
     *
     * @param bridge 桥
     * @param requestCode 请求代码
     * @param resultCode  结果代码
     * @param intent      意图
     */
    public static void onActivityResult(UIJsBridge bridge, int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_OK, including a cancelled crop on code 4, cancels the
        // chooser before the request code is looked at.
        if (Activity.RESULT_OK != resultCode) {
            bridge.fileChooserCancel();
            return;
        }
        switch (requestCode) {
            case UIBridge.REQ_CAMERA: //相机拍照
                Intent callBackIntent = new Intent();
                // The returned intent is not used for the camera: a fresh intent carrying the file
                // Uri of getTokenPicPath() is built, and since it has no ClipData,
                // afterCameraPicture takes its data-string branch.
                callBackIntent.setData(Uri.fromFile(new File(bridge
                        .getTokenPicPath())));
                afterCameraPicture(bridge, callBackIntent);
                break;
            case UIBridge.REQ_CHOOSE: //相册选择照片
                // 100 is the compression quality for a plain gallery pick; afterPictureCrop passes
                // 20 for pictures that are about to be cropped.
                afterChoosePicture(bridge, intent, 100);
                break;
            case UIBridge.REQ_FILE: //选择文件
                afterChooseFile(bridge, intent);
                break;
            case UIBridge.REQ_CAMERA_CROP: //相机拍照剪切
                afterCameraCrop(bridge, intent);
                break;
            case UIBridge.REQ_PICTURE_CROP: //剪切选择的图片
                afterPictureCrop(bridge, intent);
                break;
            // 4 is the request code startCropActivity launches the crop activity with.
            case 4: //裁剪完成
                afterCrop(bridge);
                break;
            default:
                break;
        }
    }

    /**
     * 相机拍照后
     *
     * @param jsBridge
     * @param intent
     */
    public static void afterCameraPicture(UIJsBridge jsBridge, Intent intent) {
        Uri[] callBackUris = null;
        String uriStr = intent.getDataString();
        ClipData clipData = intent.getClipData();
        Uri uri = null;
        //拍照结果可能以ClipData返回
        if (clipData != null) {
            // Each clip item gets its own slot; an item whose compression returns null leaves a
            // null slot in the array.
            callBackUris = new Uri[clipData.getItemCount()];
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uri = afterCameraPictureCompress(jsBridge, clipData
                        .getItemAt(i).getUri().toString());
                if (uri != null) {
                    callBackUris[i] = uri;
                }
            }
        }
        // When the intent also has a data string, its single result replaces the ClipData array;
        // uri ends as the last compression result and is what fileChooserClosed receives.
        if (uriStr != null) {
            uri = afterCameraPictureCompress(jsBridge, uriStr);
            if (uri != null) {
                callBackUris = new Uri[]{uri};
            }
        }
        if (jsBridge.getXActivity().getxWebChromeClient()
                .getUploadCallbackAboveL() != null) {
            jsBridge.getXActivity().getxWebChromeClient()
                    .getUploadCallbackAboveL()
                    .onReceiveValue(callBackUris);
        }
        jsBridge.fileChooserClosed(uri);
    }

    /**
     * 拍照后图片压缩
     *
     * @param jsBridge
     * @param uriStr
     */
    private static Uri afterCameraPictureCompress(UIJsBridge jsBridge, String uriStr) {
        // The picture is always read from getTokenPicPath() and uriStr is not read here; it is
        // decoded with 400 and 800 and later written at quality 100 to the compress path derived
        // from the same file.
        Bitmap bitmap = WidgetImageUtils.getLoacalBitmap(
                jsBridge.getTokenPicPath(), 400, 800);
        String cutCompressPath = BasicConstants
                .getImageCompressPath(jsBridge.getTokenPicPath());
        Uri picType = XWebUtils.checkPictureType(jsBridge.getXActivity(),
                cutCompressPath);
        // When checkPictureType returns null for the compress path, nothing is saved or added to
        // the gallery and the caller gets null.
        if (picType == null) {
            return null;
        }
        WidgetImageUtils.compressBitmapQualityAndSave(bitmap, 100,
                cutCompressPath);

        // Both the original photo and its compressed copy are added to the gallery.
        XWebUtils.addImageGallery(jsBridge.getXActivity(),
                jsBridge.getTokenPicPath());
        XWebUtils.addImageGallery(jsBridge.getXActivity(), cutCompressPath);

        return Uri.fromFile(new File(cutCompressPath));
    }

    /**
     * 相册选择照片后
     *
     * @param jsBridge
     * @param intent
     */
    public static void afterChoosePicture(UIJsBridge jsBridge, Intent intent, int quality) {
        Uri[] callBackUris = null;
        Uri uri = afterChoosePicCompress(jsBridge.getXActivity(), intent.getData(), quality);
        if (uri != null) {
            callBackUris = new Uri[]{uri};
        }
        if (jsBridge.getXActivity().getxWebChromeClient()
                .getUploadCallbackAboveL() != null) {
            jsBridge.getXActivity().getxWebChromeClient()
                    .getUploadCallbackAboveL()
                    .onReceiveValue(callBackUris);
        }
        jsBridge.fileChooserClosed(uri);
    }

    /**
     * 压缩选择照片
     *
     * @param jsActivity
     * @param realUri
     */
    private static Uri afterChoosePicCompress(JsActivity jsActivity, Uri realUri, int quality) {
        // Without write permission to external storage the user is told and no picture is
        // returned, so the web callback receives null.
        if (WidgetPermissionsChecker.lacksPermissions(jsActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            WidgetDialogUtils.showToastText(jsActivity, "您已取消文件权限，请手动开启文件权限");
            return null;
        }
        String uriPath = realUri.getPath();
        // A content Uri's path is not a real file, so the DATA column is read from the media store
        // instead; no cursor, or no row (a picture the provider no longer has), gives no picture.
        if (!new File(uriPath).exists()) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor actualimagecursor = jsActivity.managedQuery(realUri, proj,
                    null, null, null);
            if (actualimagecursor == null || !actualimagecursor.moveToFirst()) {
                return null;
            }
            int actual_image_column_index = actualimagecursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            uriPath = actualimagecursor
                    .getString(actual_image_column_index);
        }
        // The compressed copy goes to a new jpeg path from getTakePicPath; the returned file Uri
        // points there, not at the picked picture.
        String cutCompressUri = WidgetFileUtils.getTakePicPath(jsActivity, "jpeg");
        // A blank DATA value leaves no file path, so the picture is compressed straight from the
        // Uri, without the type check the path branch makes.
        if (StringUtils.isBlank(uriPath)) {
            XWebUtils.compressPicture(jsActivity, realUri,
                    cutCompressUri);
            return Uri.fromFile(new File(cutCompressUri));
        } else {
            Uri chooseType = XWebUtils.checkPictureType(jsActivity,
                    uriPath);
            if (chooseType == null) {
                return null;
            }
            XWebUtils.compressPicture(uriPath,
                    cutCompressUri, quality);
            return Uri.fromFile(new File(cutCompressUri));
        }
    }

    /**
     * 选择文件后
     *
     * @param jsBridge
     * @param intent
     */
    public static void afterChooseFile(UIJsBridge jsBridge, Intent intent) {
        Uri[] callBackUris = null;
        Uri uri = intent.getData();

        if (uri != null) {
            long fileLength = 0;
            // Content Uris are resolved to a file path first; other Uris use their own path, so
            // the length is always read from a file path.
            if (XWebUtils.isSchemaUri(uri, ContentResolver.SCHEME_CONTENT)) {
                fileLength = WidgetFileUtils.getFileLengthB(XWebUtils.getUriPath(jsBridge.getXActivity(), uri));
            } else {
                fileLength = WidgetFileUtils.getFileLengthB(uri.getPath());
            }
            long maxChooseLength = 0;
            try {
                maxChooseLength = Long.parseLong(WidgetPropertiesUtils
                        .getProperty("widgets/widgets-config.properties",
                                "choose.file.length.max"));
            } catch (Exception e) {
                WidgetLogger
                        .e("choose.file.length.max", e);
                // A missing or non-numeric choose.file.length.max falls back to 50 * 1024 * 1024 =
                // 52,428,800 bytes; a 60,000,000-byte file is then refused and a 1-byte file is
                // accepted.
                maxChooseLength = 50 * 1024 * 1024;
            }
            // An oversized or empty file is refused: the web callback and fileChooserClosed both
            // get null.
            if (fileLength > maxChooseLength) {
                uri = null;
                WidgetDialogUtils.showToastText(jsBridge.getXActivity(),
                        "选择文件超过最大"
                                + WidgetFileUtils.sizeFormatFileSize(maxChooseLength)
                                + "，重新选择。");
            } else if (fileLength <= 0) {
                WidgetDialogUtils.showToastText(jsBridge.getXActivity(), "选择文件是空文件，重新选择。");
                uri = null;
            } else {
                callBackUris = new Uri[]{uri};
            }
        }

        if (jsBridge.getXActivity().getxWebChromeClient()
                .getUploadCallbackAboveL() != null) {
            jsBridge.getXActivity().getxWebChromeClient()
                    .getUploadCallbackAboveL()
                    .onReceiveValue(callBackUris);
        }
        // fileChooserClosed receives null for a refused file, the same as when the intent carried
        // no Uri.
        jsBridge.fileChooserClosed(uri);
    }

    /**
     * 相机拍照剪切后
     *
     * @param jsBridge
     * @param intent
     */
    public static void afterCameraCrop(UIJsBridge jsBridge, Intent intent) {
        Uri[] callBackUris = null;
        Intent callBackIntent = new Intent();
        // The crop starts from the camera's token picture file, not from the returned intent's
        // data.
        Uri uri = Uri.fromFile(new File(jsBridge.getTokenPicPath()));
        callBackIntent.setData(uri);
        // The data string of a file Uri is never blank, so the crop always starts here; the page
        // gets the crop output when the crop app answers (request code 4, afterCrop).
        if (StringUtils.isNotBlank(callBackIntent.getDataString())) {
            cropOutputUri = startCropActivity(jsBridge, uri);
            return;
        }
        if (jsBridge.getXActivity().getxWebChromeClient()
                .getUploadCallbackAboveL() != null) {
            jsBridge.getXActivity().getxWebChromeClient()
                    .getUploadCallbackAboveL()
                    .onReceiveValue(callBackUris);
        }
        jsBridge.fileChooserClosed(uri);
    }

    /**
     * 剪切选择的图片
     *
     * @param jsBridge
     * @param intent
     */
    public static void afterPictureCrop(UIJsBridge jsBridge, Intent intent) {
        try {
            // The picked picture is first compressed at quality 20 into a new file, and that copy
            // is what gets cropped. If no picture comes back, startCropActivity fails on the null
            // Uri and the catch cancels the chooser.
            Uri uri = afterChoosePicCompress(jsBridge.getXActivity(), intent.getData(), 20);
            // The page gets the crop output when the crop app answers (request code 4, afterCrop).
            cropOutputUri = startCropActivity(jsBridge, uri);
        } catch (Exception e) {
            jsBridge.fileChooserCancel();
        }
    }

    /**
     * 裁剪完成后(请求码4)：把裁剪输出文件交给页面
     *
     * @param jsBridge
     */
    public static void afterCrop(UIJsBridge jsBridge) {
        // cropOutputUri holds the value set by the last startCropActivity call; the page gets it
        // as a one-element array.
        if (jsBridge.getXActivity().getxWebChromeClient()
                .getUploadCallbackAboveL() != null) {
            jsBridge.getXActivity().getxWebChromeClient()
                    .getUploadCallbackAboveL()
                    .onReceiveValue(new Uri[]{cropOutputUri});
        }
        jsBridge.fileChooserClosed(cropOutputUri);
    }

    /**
     * ACTION_CROP
     *
     * @param jsBridge  jsBridge
     * @param cutUri cutUri
     */
    public static Uri startCropActivity(UIJsBridge jsBridge, Uri cutUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri tempUri = null;
        // From API 24 a file Uri handed to another app throws FileUriExposedException, so the
        // source is shared through the FileProvider with read and write grants; older versions
        // pass the file Uri unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tempUri = FileProvider.getUriForFile(jsBridge.getXActivity(),
                    WidgetConstantUtils
                            .getFileProviderAuthority(jsBridge.getXActivity()),
                    new File(cutUri.getPath()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            tempUri = cutUri;
        }
        intent.setDataAndType(tempUri, "image/*");
        intent.putExtra("crop", "true");
        // The extras ask for a square crop scaled to 100 by 100, without face detection, saved as
        // PNG.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        // The output file path is derived from the source file's path by getImageCompressPath and
        // passed as a file Uri in EXTRA_OUTPUT.
        String cutCompressPath = BasicConstants
                .getImageCompressPath(cutUri.getPath());
        Uri uriCut = Uri.fromFile(new File(cutCompressPath));
        try {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCut);
        } catch (Exception e) {
            WidgetLogger.e("", e.getMessage());
        }
        intent.putExtra("return-data", true);
        // The returned Uri points to the output file the crop app will write; its result comes
        // back with request code 4 (afterCrop), a cancelled or failed crop cancels the chooser.
        jsBridge.getXActivity().startActivityForResult(intent, 4);
        return uriCut;
    }

}
