/*
 * greenDAO mapping for cached download groups. It creates and drops the table, binds entity fields
 * to statement parameters 1 to 13, and reads them back from cursor columns offset+0 to offset+12,
 * all in Properties order. Beyond the generated CRUD, it looks up a group by task id, deletes by
 * exact task id, and deletes every group whose task id contains a given substring.
 * DownloadDaoSession builds it on a per-session config, and DownloadDaoMaster calls its
 * createTable and dropTable.
 */
package com.library.android.widget.plug.download.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.WhereCondition;

/**
 * DAO for table "CACHE_DOWNLOAD_TASK".
 */
public class CacheDownloadTaskDao extends AbstractDao<CacheDownloadTask, Long> {

    public static final String TABLENAME = "CACHE_DOWNLOAD_TASK";

    public CacheDownloadTaskDao(DaoConfig config) {
        super(config);
    }

    public CacheDownloadTaskDao(DaoConfig config, DownloadDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the call does nothing on an existing table; with false, as
        // OpenHelper.onCreate passes, it fails if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // '_id' INTEGER PRIMARY KEY makes the column an alias of SQLite's rowid, so an insert that
        // leaves it unbound gets the next rowid.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TASK_ID' TEXT," + // 1: taskId
                "'USER_ID' TEXT," + // 2: userId
                "'APP_ID' TEXT," + // 3: appId
                "'PRIMARY_ID' TEXT," + // 4: primaryId
                "'STATUS' INTEGER," + // 5: status
                "'DOWNLOADED' INTEGER," + // 6: downloaded
                "'TOTAL_LENGTH' INTEGER," + // 7: totalLength
                "'SPEED' REAL," + // 8: speed
                "'TARGET_PATH' TEXT," + // 9: targetPath
                "'DATA_INFO' TEXT," + // 10: dataInfo
                "'CREATED_TIME' TEXT," + // 11: createdTime
                "'UPDATED_TIME' TEXT);"); // 12: updatedTime
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true tolerates a missing table, which is how DevOpenHelper.onUpgrade calls it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CacheDownloadTask entity) {
        // Clearing first matters because the statement is reused: a null field is skipped below,
        // and without this step the parameter would keep the previous entity's value instead of
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(2, taskId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }

        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(4, appId);
        }

        String primaryId = entity.getPrimaryId();
        if (primaryId != null) {
            stmt.bindString(5, primaryId);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            // Integer fields are widened to long for bindLong; for example, status 3 binds as 3L.
            stmt.bindLong(6, status);
        }

        Integer downloaded = entity.getDownloaded();
        if (downloaded != null) {
            stmt.bindLong(7, downloaded);
        }

        Integer totalLength = entity.getTotalLength();
        if (totalLength != null) {
            stmt.bindLong(8, totalLength);
        }

        Float speed = entity.getSpeed();
        if (speed != null) {
            // The Float is widened to double for the REAL column, and readEntity narrows it back
            // with getFloat; for example, 1.5f round-trips exactly.
            stmt.bindDouble(9, speed);
        }

        String targetPath = entity.getTargetPath();
        if (targetPath != null) {
            stmt.bindString(10, targetPath);
        }

        String dataInfo = entity.getDataInfo();
        if (dataInfo != null) {
            stmt.bindString(11, dataInfo);
        }

        String createdTime = entity.getCreatedTime();
        if (createdTime != null) {
            stmt.bindString(12, createdTime);
        }

        String updatedTime = entity.getUpdatedTime();
        if (updatedTime != null) {
            stmt.bindString(13, updatedTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row slice starting at offset; a NULL key reads as
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public CacheDownloadTask readEntity(Cursor cursor, int offset) {
        // offset lets the mapping start at any cursor column; column offset+k becomes constructor
        // argument k.
        CacheDownloadTask entity = new CacheDownloadTask(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // taskId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // appId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // primaryId
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // status
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // downloaded
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // totalLength
                cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // speed
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // targetPath
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // dataInfo
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // createdTime
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // updatedTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CacheDownloadTask entity, int offset) {
        // Overwrites every field of an existing instance, nulls included, using the same column
        // order as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAppId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPrimaryId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDownloaded(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setTotalLength(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSpeed(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setTargetPath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDataInfo(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCreatedTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUpdatedTime(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CacheDownloadTask entity, long rowId) {
        // Copies the rowid SQLite generated into the entity, so later update or delete calls can
        // find the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(CacheDownloadTask entity) {
        // A null entity gives a null key rather than throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * 按任务组 ID 查询，有多条时取最新的，没有时返回 null
     */
    public CacheDownloadTask getTaskByTaskId(String taskId) {
        // Loads every row with this exact TASK_ID, sorted by _id ascending, and the last element
        // is the one with the largest _id; the whole match list is read to pick one.
        List<CacheDownloadTask> list = queryBuilder().where(Properties.TaskId.eq(taskId))
                .orderAsc(Properties.Id).list();
        // No match returns null, so callers must null-check.
        if (list.isEmpty()) {
            return null;
        }
        return list.get(list.size() - 1);
    }

    public void deleteByTaskId(String taskId) {
        // Deletes rows with this exact TASK_ID in SQL only; entities already cached in the
        // session's identity scope stay there, so a later load by id can still return a deleted
        // group.
        queryBuilder().where(Properties.TaskId.eq(taskId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除任务组 ID 含有 taskId 的全部任务组（与 CacheDownloadManager.deleteLikeTask 一样按包含匹配，区分大小写）
     */
    public void deleteAllLikeTaskId(String taskId) {
        // instr returns the 1-based position of the argument in TASK_ID, or 0 when it is absent,
        // so > 0 means contains; with "u1_a2", rows "u1_a2_p3" and "x_u1_a2" both go. Unlike LIKE,
        // '%' and '_' in the argument match literally, and rows with a NULL TASK_ID give NULL, not
        // > 0, so they stay.
        queryBuilder().where(new WhereCondition.StringCondition("instr(" + Properties.TaskId.columnName + ", ?) > 0", taskId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Properties of entity CacheDownloadTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each entry holds ordinal, field name, primary-key flag and column name. Ordinals equal
         * the cursor offsets and the bind indexes minus one, so this list, createTable, bindValues
         * and readEntity must change together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * TaskId is the column matched by getTaskByTaskId and by both deletes.
         */
        public final static Property TaskId = new Property(1, String.class, "taskId", false, "TASK_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property AppId = new Property(3, String.class, "appId", false, "APP_ID");
        public final static Property PrimaryId = new Property(4, String.class, "primaryId", false, "PRIMARY_ID");
        public final static Property Status = new Property(5, Integer.class, "status", false, "STATUS");
        public final static Property Downloaded = new Property(6, Integer.class, "downloaded", false, "DOWNLOADED");
        public final static Property TotalLength = new Property(7, Integer.class, "totalLength", false, "TOTAL_LENGTH");
        public final static Property Speed = new Property(8, Float.class, "speed", false, "SPEED");
        public final static Property TargetPath = new Property(9, String.class, "targetPath", false, "TARGET_PATH");
        public final static Property DataInfo = new Property(10, String.class, "dataInfo", false, "DATA_INFO");
        public final static Property CreatedTime = new Property(11, String.class, "createdTime", false, "CREATED_TIME");
        public final static Property UpdatedTime = new Property(12, String.class, "updatedTime", false, "UPDATED_TIME");
    }

}
