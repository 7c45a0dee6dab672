/*
 * greenDAO mapping for the files of cached download groups. It holds the table DDL, binds to
 * statement parameters 1 to 9 and reads from cursor columns offset+0 to offset+8, all in
 * Properties order. Extra queries look files up by file task id, either alone or within one group,
 * and list a group's files. Others delete a group's files by exact parent id and delete all files
 * whose parent id contains a substring.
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
 * DAO for table "DOWNLOAD_FILE".
 */
public class DownloadFileDao extends AbstractDao<DownloadFile, Long> {

    public static final String TABLENAME = "DOWNLOAD_FILE";

    public DownloadFileDao(DaoConfig config) {
        super(config);
    }

    public DownloadFileDao(DaoConfig config, DownloadDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creation is skipped when the table exists; OpenHelper.onCreate
        // passes false.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, an alias for the rowid, so inserts with a null id get a
        // generated key.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TASK_ID' TEXT," + // 1: taskId
                "'PARENT_ID' TEXT," + // 2: parentId
                "'STATUS' INTEGER," + // 3: status
                "'DOWNLOAD_URL' TEXT," + // 4: downloadURL
                "'TARGET_PATH' TEXT," + // 5: targetPath
                "'E_TAG' TEXT," + // 6: eTag
                "'CREATED_TIME' TEXT," + // 7: createdTime
                "'UPDATED_TIME' TEXT);"); // 8: updatedTime
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // DevOpenHelper drops with ifExists true, so upgrades survive a missing table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadFile entity) {
        // The compiled statement is reused between entities, so bindings are cleared first;
        // otherwise a null field skipped below would insert the previous entity's value instead of
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // An unbound id stays NULL, and SQLite assigns the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(2, taskId);
        }

        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(3, parentId);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            // Status widens from Integer to long for bindLong.
            stmt.bindLong(4, status);
        }

        String downloadURL = entity.getDownloadURL();
        if (downloadURL != null) {
            stmt.bindString(5, downloadURL);
        }

        String targetPath = entity.getTargetPath();
        if (targetPath != null) {
            stmt.bindString(6, targetPath);
        }

        String eTag = entity.getETag();
        if (eTag != null) {
            stmt.bindString(7, eTag);
        }

        String createdTime = entity.getCreatedTime();
        if (createdTime != null) {
            stmt.bindString(8, createdTime);
        }

        String updatedTime = entity.getUpdatedTime();
        if (updatedTime != null) {
            stmt.bindString(9, updatedTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DownloadFile readEntity(Cursor cursor, int offset) {
        // Constructor argument k takes column offset+k, and NULL columns become null fields.
        DownloadFile entity = new DownloadFile(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // taskId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // parentId
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // status
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // downloadURL
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // targetPath
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // eTag
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // createdTime
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // updatedTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DownloadFile entity, int offset) {
        // Refreshes an existing instance in place, overwriting fields with nulls where the row
        // holds NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDownloadURL(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTargetPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setETag(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreatedTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUpdatedTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DownloadFile entity, long rowId) {
        // Writes the generated rowid back, so the entity can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DownloadFile entity) {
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
     * 按文件任务 ID（下载地址）查询，按 id 升序，最后一条为最新
     */
    public List<DownloadFile> getDownloadFileByTaskId(String taskId) {
        // Matches across all groups, so the same download address in two groups yields two rows,
        // lowest _id first.
        return queryBuilder().where(Properties.TaskId.eq(taskId)).orderAsc(Properties.Id).list();
    }

    /**
     * 任务组内按文件任务 ID 查询一条，有多条时取最新的，没有时返回 null
     */
    public DownloadFile getDownloadFileByTaskId(String taskId, String parentId) {
        // Both conditions are ANDed, and after the ascending sort the last element is the match
        // with the largest _id.
        List<DownloadFile> list = queryBuilder()
                .where(Properties.TaskId.eq(taskId), Properties.ParentId.eq(parentId))
                .orderAsc(Properties.Id).list();
        // No match returns null.
        if (list.isEmpty()) {
            return null;
        }
        return list.get(list.size() - 1);
    }

    /**
     * 任务组内全部文件，按 id 升序；返回的列表可修改
     */
    public List<DownloadFile> getDownloadFilesByParentId(String parentId) {
        // Exact match on PARENT_ID; a group with no files gives an empty list.
        return queryBuilder().where(Properties.ParentId.eq(parentId)).orderAsc(Properties.Id).list();
    }

    public void deleteByParentId(String parentId) {
        // Bulk delete in SQL without detaching cached entities, so the session's identity scope
        // may still hold the removed files until it is cleared.
        queryBuilder().where(Properties.ParentId.eq(parentId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除任务组 ID 含有 parentId 的全部文件（与 CacheDownloadManager.deleteLikeTask 一样按包含匹配，区分大小写）
     */
    public void deleteAllLikeParentId(String parentId) {
        // instr gives the 1-based position of the argument in PARENT_ID, or 0 if it is absent; for
        // example, "u1_a2" removes the files of "u1_a2_p3" and "u1_a2_p4". '%' and '_' are literal
        // here, and rows with a NULL PARENT_ID yield NULL and are kept.
        queryBuilder().where(new WhereCondition.StringCondition("instr(" + Properties.ParentId.columnName + ", ?) > 0", parentId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Properties of entity DownloadFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals equal the cursor offsets and the bind indexes minus one, so createTable,
         * bindValues, readEntity and this list must change together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TaskId = new Property(1, String.class, "taskId", false, "TASK_ID");
        /**
         * ParentId is the column matched by the group lookup and by both parent deletes.
         */
        public final static Property ParentId = new Property(2, String.class, "parentId", false, "PARENT_ID");
        public final static Property Status = new Property(3, Integer.class, "status", false, "STATUS");
        public final static Property DownloadURL = new Property(4, String.class, "downloadURL", false, "DOWNLOAD_URL");
        public final static Property TargetPath = new Property(5, String.class, "targetPath", false, "TARGET_PATH");
        public final static Property ETag = new Property(6, String.class, "eTag", false, "E_TAG");
        public final static Property CreatedTime = new Property(7, String.class, "createdTime", false, "CREATED_TIME");
        public final static Property UpdatedTime = new Property(8, String.class, "updatedTime", false, "UPDATED_TIME");
    }

}
