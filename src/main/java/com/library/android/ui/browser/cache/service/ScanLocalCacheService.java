/*
 * Builds an index of offline resources from the app's assets on a background worker. Each file
 * under the configured asset path whose name has a usable extension becomes an OfflineRes of type
 * packageRes, keyed by its asset path with a leading slash. onHandleIntent runs the recursive scan
 * into the instance list, then calls CacheDbHelper's delAllPackageResources before insertResInTx,
 * with loadDbResources called both before the scan and after the insert.
 */
package com.library.android.ui.browser.cache.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import com.library.android.ui.browser.cache.db.CacheDbHelper;
import com.library.android.ui.browser.cache.db.OfflineRes;
import com.library.android.widget.utils.log.WidgetLogger;
import com.library.android.widget.utils.properties.WidgetPropertiesUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * 类名称: ScanLocalCacheService
 * </p>
 * <p>
 * 包名称: com.library.android.ui.browser.cache.service.ScanLocalCacheService
 * </p>
 */
public class ScanLocalCacheService extends IntentService {

    private static String                TAG = "ScanLocalCacheService";

    /**
     * Filled only by scanOfflineResource during onHandleIntent and handed whole to insertResInTx.
     */
    private ArrayList<OfflineRes>        mOfflineResList;

    /**
     * 构造函数
     */
    public ScanLocalCacheService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
        mOfflineResList = new ArrayList<>();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        CacheDbHelper.getInstance(getApplicationContext())
                .loadDbResources();
        String assetsPath = WidgetPropertiesUtils.getProperty(
                "widgets/widgets-config.properties",
                "local.cache.path");
        // 扫描assets目录资源
        scanOfflineResource(getApplicationContext(), assetsPath);

        CacheDbHelper.getInstance(getApplicationContext())
                .delAllPackageResources();
        CacheDbHelper.getInstance(getApplicationContext())
                .insertResInTx(mOfflineResList);

        CacheDbHelper.getInstance(getApplicationContext())
                .loadDbResources();
    }

    /**
     * 扫描目录下文件
     *
     * @param context
     * @param assetsPath
     */
    public void scanOfflineResource(Context context, String assetsPath) {
        AssetManager assetManager = context.getAssets();
        try {
            String strList[] = assetManager.list(assetsPath);
            // AssetManager.list gives an empty array for a file, so an empty result is treated as
            // a leaf; an empty folder therefore also reaches the extension check below.
            if (strList.length > 0) {// 如果是目录。
                // 遍历目录
                for (String file : strList) {
                    scanOfflineResource(context, assetsPath + "/" + file);
                }
            } else {
                // Example: "www/index.html" splits into "www/index" and "html", so it is kept with
                // key "/www/index.html"; "www/v1.0/readme" ends in "0/readme", which holds a slash
                // and is skipped, as is a one-letter extension such as "a.c".
                String[] tempPath = StringUtils.split(assetsPath, ".");
                if (tempPath.length > 1) {
                    String fileType = tempPath[tempPath.length - 1];
                    if (fileType.length() > 1
                            && !StringUtils.contains(fileType, "/")) {
                        //文件目录不全添加“／”
                        OfflineRes res = new OfflineRes();
                        res.setKey("/"+assetsPath);
                        res.setVal(assetsPath);
                        res.setType("packageRes");

                        mOfflineResList.add(res);
                    }
                }
            }
        } catch (IOException e) {
            WidgetLogger
                    .e(TAG, "扫描资源文件IO异常，检查权限及路径");
            e.printStackTrace();
        }
    }

}
