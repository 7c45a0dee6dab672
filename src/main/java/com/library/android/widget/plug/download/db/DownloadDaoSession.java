/*
 * Per-session holder of the two download DAOs. The constructor copies each DAO's registered
 * config, gives the copy its own identity scope of the requested type, builds the DAO on it and
 * registers it by entity class. clear empties both caches.
 */
package com.library.android.widget.plug.download.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DownloadDaoSession extends AbstractDaoSession {

    private final DaoConfig cacheDownloadTaskDaoConfig;
    private final DaoConfig downloadFileDaoConfig;

    private final CacheDownloadTaskDao cacheDownloadTaskDao;
    private final DownloadFileDao downloadFileDao;

    public DownloadDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // clone keeps this session's identity scope apart from other sessions built from the same
        // master map.
        cacheDownloadTaskDaoConfig = daoConfigMap.get(CacheDownloadTaskDao.class).clone();
        cacheDownloadTaskDaoConfig.initIdentityScope(type);

        downloadFileDaoConfig = daoConfigMap.get(DownloadFileDao.class).clone();
        downloadFileDaoConfig.initIdentityScope(type);

        cacheDownloadTaskDao = new CacheDownloadTaskDao(cacheDownloadTaskDaoConfig, this);
        downloadFileDao = new DownloadFileDao(downloadFileDaoConfig, this);

        // Registering by entity class lets the base session's generic entity methods route to the
        // right DAO.
        registerDao(CacheDownloadTask.class, cacheDownloadTaskDao);
        registerDao(DownloadFile.class, downloadFileDao);
    }

    public void clear() {
        // After clearing, loads read rows from the database again instead of returning cached
        // objects.
        cacheDownloadTaskDaoConfig.getIdentityScope().clear();
        downloadFileDaoConfig.getIdentityScope().clear();
    }

    public CacheDownloadTaskDao getCacheDownloadTaskDao() {
        return cacheDownloadTaskDao;
    }

    public DownloadFileDao getDownloadFileDao() {
        return downloadFileDao;
    }

}
