/*
 * Maps UploadTask objects to the UPLOAD_TASK SQLite table on top of greenDAO's AbstractDao. Four
 * places must agree on one column order: the CREATE TABLE text, the 1-based bind indexes in
 * bindValues, the cursor offsets in both readEntity methods and the ordinals in Properties. Column
 * k is therefore bind index k+1 and cursor offset+k. AbstractDao calls bindValues to write an
 * entity, readKey and readEntity to load rows, and updateKeyAfterInsert to copy a new row id back
 * into the entity, whose key is the Long id kept in the _id column.
 */
package com.library.android.widget.plug.upload.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "UPLOAD_TASK".
 */
public class UploadTaskDao extends AbstractDao<UploadTask, Long> {

    /**
     * Quoted with single quotes wherever the SQL here is built.
     */
    public static final String TABLENAME = "UPLOAD_TASK";

    public UploadTaskDao(DaoConfig config) {
        super(config);
    }

    /**
     * Also hands the session to AbstractDao, for DAOs created inside a session.
     */
    public UploadTaskDao(DaoConfig config, UploadDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table, so it can run on
        // every database open without failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Adding a column means appending it here and at the same position in bindValues, both
        // readEntity methods, Properties and the UploadTask constructor; a column inserted in the
        // middle shifts every later index. Because _id is INTEGER PRIMARY KEY, it aliases SQLite's
        // rowid, so an insert with a NULL id gets a new row id.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TASK_ID' TEXT," + // 1: taskId
                "'STATUS' INTEGER," + // 2: status
                "'UPLOAD_PARAMS' TEXT," + // 3: uploadParams
                "'FILE_PARAMS_KEY' TEXT," + // 4: fileParamsKey
                "'UPLOAD_URL' TEXT," + // 5: uploadURL
                "'JS_PARAMS' TEXT," + // 6: jsParams
                "'JS_CALLBACK' TEXT," + // 7: jsCallback
                "'LIST_FOR_SEARCH' TEXT," + // 8: listForSearch
                "'TOTAL' INTEGER," + // 9: total
                "'UPLOADED' INTEGER," + // 10: uploaded
                "'BREAKPOINT' INTEGER," + // 11: breakpoint
                "'ZIP' INTEGER," + // 12: zip
                "'DONE_TIME' TEXT," + // 13: doneTime
                "'VALID' INTEGER," + // 14: valid
                "'CREATED_TIME' TEXT," + // 15: createdTime
                "'UPDATED_TIME' TEXT);"); // 16: updatedTime
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UploadTask entity) {
        // Clears earlier bindings first, because a null field below binds nothing; without the
        // clear, a reused statement would keep the previous entity's value in that slot.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, that is NULL, so SQLite picks the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(2, taskId);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            // Integer fields are widened to long; status, at Properties ordinal 2, goes to bind
            // index 3.
            stmt.bindLong(3, status);
        }

        String uploadParams = entity.getUploadParams();
        if (uploadParams != null) {
            stmt.bindString(4, uploadParams);
        }

        String fileParamsKey = entity.getFileParamsKey();
        if (fileParamsKey != null) {
            stmt.bindString(5, fileParamsKey);
        }

        String uploadURL = entity.getUploadURL();
        if (uploadURL != null) {
            stmt.bindString(6, uploadURL);
        }

        String jsParams = entity.getJsParams();
        if (jsParams != null) {
            stmt.bindString(7, jsParams);
        }

        String jsCallback = entity.getJsCallback();
        if (jsCallback != null) {
            stmt.bindString(8, jsCallback);
        }

        String listForSearch = entity.getListForSearch();
        if (listForSearch != null) {
            stmt.bindString(9, listForSearch);
        }

        Long total = entity.getTotal();
        if (total != null) {
            // total and uploaded sit at bind indexes 10 and 11, one above their Properties
            // ordinals 9 and 10.
            stmt.bindLong(10, total);
        }

        Long uploaded = entity.getUploaded();
        if (uploaded != null) {
            stmt.bindLong(11, uploaded);
        }

        Integer breakpoint = entity.getBreakpoint();
        if (breakpoint != null) {
            stmt.bindLong(12, breakpoint);
        }

        Integer zip = entity.getZip();
        if (zip != null) {
            stmt.bindLong(13, zip);
        }

        String doneTime = entity.getDoneTime();
        if (doneTime != null) {
            stmt.bindString(14, doneTime);
        }

        Integer valid = entity.getValid();
        if (valid != null) {
            stmt.bindLong(15, valid);
        }

        String createdTime = entity.getCreatedTime();
        if (createdTime != null) {
            stmt.bindString(16, createdTime);
        }

        String updatedTime = entity.getUpdatedTime();
        if (updatedTime != null) {
            // Index 17 is the last one, matching the 17 columns created by createTable.
            stmt.bindString(17, updatedTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and is non-zero when the
        // query reads other columns first; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public UploadTask readEntity(Cursor cursor, int offset) {
        // Each isNull check keeps a NULL column as null in the entity instead of whatever number
        // or text the getter would give.
        UploadTask entity = new UploadTask(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // taskId
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // status
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uploadParams
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileParamsKey
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // uploadURL
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // jsParams
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // jsCallback
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // listForSearch
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // total
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // uploaded
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // breakpoint
                cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // zip
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // doneTime
                cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // valid
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // createdTime
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // updatedTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UploadTask entity, int offset) {
        // Fills an existing instance in place with the same offsets as the constructor form,
        // overwriting every field, with null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUploadParams(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileParamsKey(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUploadURL(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setJsParams(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setJsCallback(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setListForSearch(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTotal(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setUploaded(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setBreakpoint(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setZip(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setDoneTime(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setValid(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setCreatedTime(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUpdatedTime(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UploadTask entity, long rowId) {
        // rowId is the inserted row's id, which equals _id because that column aliases rowid;
        // writing it back lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(UploadTask entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True allows AbstractDao update calls for this entity.
        return true;
    }

    /**
     * Properties of entity UploadTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name.
         * Only Id has the flag set, and each ordinal must equal that column's cursor offset in
         * readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TaskId = new Property(1, String.class, "taskId", false, "TASK_ID");
        public final static Property Status = new Property(2, Integer.class, "status", false, "STATUS");
        public final static Property UploadParams = new Property(3, String.class, "uploadParams", false, "UPLOAD_PARAMS");
        public final static Property FileParamsKey = new Property(4, String.class, "fileParamsKey", false, "FILE_PARAMS_KEY");
        public final static Property UploadURL = new Property(5, String.class, "uploadURL", false, "UPLOAD_URL");
        public final static Property JsParams = new Property(6, String.class, "jsParams", false, "JS_PARAMS");
        public final static Property JsCallback = new Property(7, String.class, "jsCallback", false, "JS_CALLBACK");
        public final static Property ListForSearch = new Property(8, String.class, "listForSearch", false, "LIST_FOR_SEARCH");
        public final static Property Total = new Property(9, Long.class, "total", false, "TOTAL");
        public final static Property Uploaded = new Property(10, Long.class, "uploaded", false, "UPLOADED");
        public final static Property Breakpoint = new Property(11, Integer.class, "breakpoint", false, "BREAKPOINT");
        public final static Property Zip = new Property(12, Integer.class, "zip", false, "ZIP");
        public final static Property DoneTime = new Property(13, String.class, "doneTime", false, "DONE_TIME");
        public final static Property Valid = new Property(14, Integer.class, "valid", false, "VALID");
        public final static Property CreatedTime = new Property(15, String.class, "createdTime", false, "CREATED_TIME");
        /**
         * The last ordinal, 16, matches the 17th column and bind index 17.
         */
        public final static Property UpdatedTime = new Property(16, String.class, "updatedTime", false, "UPDATED_TIME");
    }

}
