/*
 * Holds one UploadTaskDao and one UploadFileDao bound to one database and identity scope. The
 * constructor clones each DAO's config from the master's map, so this session has its own scope,
 * then registers each DAO against its entity class. clear empties both scopes.
 */
package com.library.android.widget.plug.upload.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class UploadDaoSession extends AbstractDaoSession {

    private final DaoConfig uploadTaskDaoConfig;
    private final DaoConfig uploadFileDaoConfig;

    private final UploadTaskDao uploadTaskDao;
    private final UploadFileDao uploadFileDao;

    public UploadDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning leaves the master's shared config untouched; without it, every session would
        // share one identity cache. The constructor fails here if UploadTaskDao was never
        // registered.
        uploadTaskDaoConfig = daoConfigMap.get(UploadTaskDao.class).clone();
        uploadTaskDaoConfig.initIdentityScope(type);

        uploadFileDaoConfig = daoConfigMap.get(UploadFileDao.class).clone();
        uploadFileDaoConfig.initIdentityScope(type);

        uploadTaskDao = new UploadTaskDao(uploadTaskDaoConfig, this);
        uploadFileDao = new UploadFileDao(uploadFileDaoConfig, this);

        // Registering by entity class lets generic session calls pick the right DAO for an
        // UploadTask or UploadFile.
        registerDao(UploadTask.class, uploadTaskDao);
        registerDao(UploadFile.class, uploadFileDao);
    }

    /**
     * Drops cached entities only; rows stay in the database, and later loads build fresh objects.
     */
    public void clear() {
        uploadTaskDaoConfig.getIdentityScope().clear();
        uploadFileDaoConfig.getIdentityScope().clear();
    }

    public UploadTaskDao getUploadTaskDao() {
        return uploadTaskDao;
    }

    public UploadFileDao getUploadFileDao() {
        return uploadFileDao;
    }

}
