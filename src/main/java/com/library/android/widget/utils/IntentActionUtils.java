/*
 * Helpers that start camera, gallery and file-picker activities, build the temporary photo path,
 * check an image path's extension, check external storage and empty the cache folder.
 * cameraPicture gets a fresh path from getTakePicPath, hands the camera a Uri for it and returns
 * the path, so the caller can read the photo when the result for its request code arrives.
 * checkPictureType and checkSDcard show a toast when they reject input.
 */
package com.library.android.widget.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.library.android.widget.config.WidgetConfigProperties;
import com.library.android.widget.outlet.OutletCenter;
import com.library.android.widget.utils.basic.WidgetConstantUtils;
import com.library.android.widget.utils.basic.WidgetFileUtils;

import java.io.File;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class IntentActionUtils {

    /**
     * @param context Context
     * @return String
     * @explain 获取相机拍摄照片保存的临时目录
     */
    public static String getTakePicPath(Context context, String suffix) {
        // The file name is the current time in milliseconds plus "." and the suffix, so two calls
        // within the same millisecond return the same path.
        File cDir = WidgetFileUtils.getOwnCacheDirectory(context, WidgetConfigProperties.PICS_DIR);
        if (cDir == null) {
            // 外部存储不可用时放在应用私有缓存目录（相机写入前目录须已存在）
            cDir = new File(WidgetFileUtils.getPrivateCacheDirectory(context), WidgetConfigProperties.PICS_DIR);
            cDir.mkdirs();
        }
        StringBuilder sb = new StringBuilder(cDir.getAbsolutePath());
        sb.append("/");
        sb.append(new Date().getTime());
        sb.append(".");
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * @param activity    Activity
     * @param requestCode int
     * @explain 跳转数码相机取景
     */
    public static String cameraPicture(Activity activity, int requestCode) {
        String strPath = getTakePicPath(activity, "jpeg");
        File file = new File(strPath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
            uri = FileProvider.getUriForFile(activity, WidgetConstantUtils.getFileProviderAuthority(activity), file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加读取权限
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//添加写入权限
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        activity.startActivityForResult(intent, requestCode);
        return strPath;
    }

    /**
     * @param context Context
     * @return String
     * 获取FileProvider
     */
    public static final String getFileProviderName(Context context) {
        // For the package com.example.app, this returns "com.example.app.widget.fileProvider".
        return context.getPackageName() + ".widget.fileProvider";
    }

    /**
     * @param activity    Activity
     * @param requestCode int
     * @explain 选取系统相册中的照片
     */
    public static void choosePicture(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Wrapping the intent in createChooser with a null title lets the user pick the handling
        // app each time.
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }

    /**
     * @param activity    Activity
     * @param requestCode int
     * @explain 选取手机文件
     */
    public static void chooseFile(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }

    /**
     * @param context  Context
     * @param filePath String
     * @return Uri
     * 检测上传的图片类型
     */
    public static Uri checkPictureType(Context context, String filePath) {
        Uri uri = null;
        // Only these six spellings are accepted. For example, ".Jpg" falls through to the toast,
        // and the method returns null.
        if (filePath != null && (filePath.endsWith(".png") || filePath.endsWith(".PNG")
                || filePath.endsWith(".jpg") || filePath.endsWith(".JPG")
                || filePath.endsWith(".jpeg") || filePath.endsWith(".JPEG"))) {
            if (StringUtils.startsWithIgnoreCase(filePath, "file:///")) {//path
                uri = Uri.parse(filePath);
            } else {//file
                uri = Uri.fromFile(new File(filePath));
            }
        } else {
            Toast.makeText(context, "上传的图片仅支持png/jpg/jpeg格式", Toast.LENGTH_SHORT).show();
        }
        return uri;
    }


    /**
     * 检测SDCard是否存在
     */
    public static final boolean checkSDcard(Context context) {
        boolean flag;
        String state = Environment.getExternalStorageState();
        // Any state other than mounted, read-only included, counts as no card.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            flag = true;
        } else {
            flag = false;
            // The toast uses the application from OutletCenter rather than the context that was
            // passed in.
            Toast.makeText(OutletCenter.getHappOutlet().getApplication(), "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    public static int clearCacheFolder(Activity activity) {
        File cache = activity.getCacheDir();
        // Using the current time as the cutoff makes every entry modified before this call
        // eligible for deletion.
        return clearCacheFolder(cache, System.currentTimeMillis());
    }

    private static int clearCacheFolder(File dir, long curTime) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                // Subfolders are emptied first, so their own delete can then succeed. The count
                // includes files and folders. Example: a folder holding two files gives 2 from the
                // recursion plus 1 for the folder, so 3. An exception stops this folder's loop but
                // keeps the count reached so far.
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, curTime);
                    }
                    if (child.lastModified() < curTime) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

}
