/*
 * Static helpers that insert or update upload tasks and files through the shared upload session in
 * GreenDaoUtils. The first call loads GreenDaoUtils, whose static setup opens the databases.
 */
package com.library.android.widget.plug.upload.data;

import com.library.android.widget.plug.upload.db.GreenDaoUtils;
import com.library.android.widget.plug.upload.db.UploadFile;
import com.library.android.widget.plug.upload.db.UploadTask;

public class UploadDBManager {

    public static void insertUploadTask(UploadTask uploadTask) {
        GreenDaoUtils.getUploadDaoSession().getUploadTaskDao().insert(uploadTask);
    }

    public static void updateUploadTask(UploadTask uploadTask) {
        // update finds the row by the entity's key, so the task needs an id from an earlier insert
        // or load.
        GreenDaoUtils.getUploadDaoSession().getUploadTaskDao().update(uploadTask);
    }

    public static void insertUploadFile(UploadFile uploadFile) {
        // After the insert, UploadFileDao.updateKeyAfterInsert writes the new row id back into the
        // entity.
        GreenDaoUtils.getUploadDaoSession().getUploadFileDao().insert(uploadFile);
    }

    public static void updateUploadFile(UploadFile uploadFile) {
        GreenDaoUtils.getUploadDaoSession().getUploadFileDao().update(uploadFile);
    }
}
