/*
 * Opens upload.db and download.db in a static initializer and keeps one session for each in static
 * fields. The initializer runs once, on the first use of the class. Both databases open writable
 * at that moment, so OutletCenter must already return the Application. If that fails, class
 * initialization fails and the getters cannot be reached.
 */
package com.library.android.widget.plug.upload.db;

import android.database.sqlite.SQLiteDatabase;

import com.library.android.widget.outlet.OutletCenter;
import com.library.android.widget.plug.download.db.DownloadDaoMaster;
import com.library.android.widget.plug.download.db.DownloadDaoSession;

public class GreenDaoUtils {

    private static UploadDaoSession uploadDaoSession;
    private static DownloadDaoSession downloadDaoSession;

    static {
        //上传初始化数据库
        UploadDaoMaster.DevOpenHelper uploadHelper = new UploadDaoMaster.DevOpenHelper(OutletCenter.getHappOutlet().
                getApplication(), "upload.db", null);
        // getWritableDatabase creates or upgrades the file, running the helper's onCreate or
        // onUpgrade before it returns.
        SQLiteDatabase uploadDB = uploadHelper.getWritableDatabase();
        UploadDaoMaster uploadDaoMaster = new UploadDaoMaster(uploadDB);
        // The session uses session identity scope, so the same row loaded twice yields the same
        // object.
        uploadDaoSession = uploadDaoMaster.newSession();

        //下载初始化数据库
        DownloadDaoMaster.DevOpenHelper downloadHelper = new DownloadDaoMaster.DevOpenHelper(OutletCenter.getHappOutlet().
                getApplication(), "download.db", null);
        SQLiteDatabase downloadDB = downloadHelper.getWritableDatabase();
        DownloadDaoMaster downloadDaoMaster = new DownloadDaoMaster(downloadDB);
        downloadDaoSession = downloadDaoMaster.newSession();
    }

    public static UploadDaoSession getUploadDaoSession() {
        return uploadDaoSession;
    }

    public static DownloadDaoSession getDownloadDaoSession() {
        return downloadDaoSession;
    }
}
