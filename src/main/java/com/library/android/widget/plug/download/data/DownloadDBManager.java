/*
 * Static shortcuts over the download database: each call fetches the download DAO session from
 * GreenDaoUtils and delegates to the task-group DAO or the file DAO, with no caching or
 * transaction of its own.
 */
package com.library.android.widget.plug.download.data;

import com.library.android.widget.plug.download.db.CacheDownloadTask;
import com.library.android.widget.plug.download.db.DownloadFile;
import com.library.android.widget.plug.upload.db.GreenDaoUtils;

import java.util.List;

/**
 * Static helpers that read and write download groups and files through the shared download DAO
 * session.
 */
public class DownloadDBManager {

    public static List<CacheDownloadTask> getAllDownloadGroup() {
        return GreenDaoUtils.getDownloadDaoSession().getCacheDownloadTaskDao().loadAll();
    }

    public static void insertDownloadGroup(CacheDownloadTask cacheDownloadTask) {
        // The insert writes the generated row id back into the entity through
        // updateKeyAfterInsert.
        GreenDaoUtils.getDownloadDaoSession().getCacheDownloadTaskDao().insert(cacheDownloadTask);
    }

    public static void updateDownloadGroup(CacheDownloadTask cacheDownloadTask) {
        // The update finds the row by the entity's id, so pass an entity that was loaded or
        // inserted.
        GreenDaoUtils.getDownloadDaoSession().getCacheDownloadTaskDao().update(cacheDownloadTask);
    }

    public static void insertDownloadFile(DownloadFile downloadFile) {
        GreenDaoUtils.getDownloadDaoSession().getDownloadFileDao().insert(downloadFile);
    }
}
