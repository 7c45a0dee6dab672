/*
 * Maps UploadFile entities to the 21 columns of the UPLOAD_FILE table. createTable defines the
 * columns, bindValues writes an entity's fields into an insert or update statement, and readEntity
 * builds or refills an entity from a cursor row. All of them, and Properties, use one column
 * order: index 0 is the _id key and index 20 is updatedTime. Statement positions are 1-based, one
 * above the 0-based cursor index. A null field stays unbound when written and reads back as null.
 */
package com.library.android.widget.plug.upload.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "UPLOAD_FILE".
 */
public class UploadFileDao extends AbstractDao<UploadFile, Long> {

    /**
     * Quoted in the SQL below as 'UPLOAD_FILE'.
     */
    public static final String TABLENAME = "UPLOAD_FILE";

    /**
     * Builds the DAO without a session; the two-argument form below ties it to an
     * UploadDaoSession.
     */
    public UploadFileDao(DaoConfig config) {
        super(config);
    }

    public UploadFileDao(DaoConfig config, UploadDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true the SQL starts CREATE TABLE IF NOT EXISTS 'UPLOAD_FILE', so running it on an
        // existing table does nothing; with false it throws when the table exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY makes that column an alias for SQLite's rowid, so a row inserted
        // without an id gets a new one. The column order here must match bindValues, readEntity
        // and Properties.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TASK_ID' TEXT," + // 1: taskId
                "'FILE_ID' TEXT," + // 2: fileId
                "'STATUS' INTEGER," + // 3: status
                "'RESPONSE' TEXT," + // 4: response
                "'UPLOAD_PARAMS' TEXT," + // 5: uploadParams
                "'FILE_PARAMS_KEY' TEXT," + // 6: fileParamsKey
                "'UPLOAD_URL' TEXT," + // 7: uploadURL
                "'JS_PARAMS' TEXT," + // 8: jsParams
                "'JS_CALLBACK' TEXT," + // 9: jsCallback
                "'TYPE' INTEGER," + // 10: type
                "'LOCAL_PATH' TEXT," + // 11: localPath
                "'FILE_SIZE' INTEGER," + // 12: fileSize
                "'START_TIME' TEXT," + // 13: startTime
                "'DONE_TIME' TEXT," + // 14: doneTime
                "'PART' INTEGER," + // 15: part
                "'PART_ORDER' INTEGER," + // 16: partOrder
                "'PART_AMOUNT' INTEGER," + // 17: partAmount
                "'VALID' INTEGER," + // 18: valid
                "'CREATED_TIME' TEXT," + // 19: createdTime
                "'UPDATED_TIME' TEXT);"); // 20: updatedTime
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With true this is DROP TABLE IF EXISTS 'UPLOAD_FILE'; with false it throws when the
        // table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UploadFile entity) {
        // Resets every position to NULL first, so each field skipped below is written as NULL
        // rather than keeping a value from an earlier entity bound to the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves position 1 NULL, so SQLite assigns the rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(2, taskId);
        }

        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(3, fileId);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            // Integer fields widen to long for bindLong and are stored as INTEGER.
            stmt.bindLong(4, status);
        }

        String response = entity.getResponse();
        if (response != null) {
            // Strings are bound as parameters, so the response text goes in unchanged, quotes
            // included.
            stmt.bindString(5, response);
        }

        String uploadParams = entity.getUploadParams();
        if (uploadParams != null) {
            stmt.bindString(6, uploadParams);
        }

        String fileParamsKey = entity.getFileParamsKey();
        if (fileParamsKey != null) {
            stmt.bindString(7, fileParamsKey);
        }

        String uploadURL = entity.getUploadURL();
        if (uploadURL != null) {
            stmt.bindString(8, uploadURL);
        }

        String jsParams = entity.getJsParams();
        if (jsParams != null) {
            stmt.bindString(9, jsParams);
        }

        String jsCallback = entity.getJsCallback();
        if (jsCallback != null) {
            stmt.bindString(10, jsCallback);
        }

        Integer type = entity.getType();
        if (type != null) {
            // Cursor index 10; readEntity reads it back with getInt.
            stmt.bindLong(11, type);
        }

        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(12, localPath);
        }

        Long fileSize = entity.getFileSize();
        if (fileSize != null) {
            // Kept as a Long end to end, so sizes beyond int range survive the round trip.
            stmt.bindLong(13, fileSize);
        }

        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(14, startTime);
        }

        String doneTime = entity.getDoneTime();
        if (doneTime != null) {
            stmt.bindString(15, doneTime);
        }

        Integer part = entity.getPart();
        if (part != null) {
            // Positions 16 to 18 hold the part fields, matching cursor indices 15 to 17.
            stmt.bindLong(16, part);
        }

        Integer partOrder = entity.getPartOrder();
        if (partOrder != null) {
            stmt.bindLong(17, partOrder);
        }

        Integer partAmount = entity.getPartAmount();
        if (partAmount != null) {
            stmt.bindLong(18, partAmount);
        }

        Integer valid = entity.getValid();
        if (valid != null) {
            // Integer column, stored through bindLong like the other Integer fields.
            stmt.bindLong(19, valid);
        }

        String createdTime = entity.getCreatedTime();
        if (createdTime != null) {
            stmt.bindString(20, createdTime);
        }

        String updatedTime = entity.getUpdatedTime();
        if (updatedTime != null) {
            // Position 21 is the last column and matches cursor index 20, so the position count
            // equals the 21 columns.
            stmt.bindString(21, updatedTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index where this entity's columns begin, 0 for a plain query on
        // this table; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public UploadFile readEntity(Cursor cursor, int offset) {
        // Arguments follow column order and must match the parameter order of the UploadFile
        // constructor. isNull is checked first because getInt or getLong on a NULL column returns
        // 0, which would turn a missing status or size into a real zero.
        UploadFile entity = new UploadFile(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // taskId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), //fileId
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // status
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // response
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // uploadParams
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fileParamsKey
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // uploadURL
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // jsParams
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // jsCallback
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // type
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // local_path
                cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // file_size
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // start_time
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // done_time
                cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // part
                cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // part_order
                cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // part_amount
                cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // valid
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // createdTime
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20) // updatedTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UploadFile entity, int offset) {
        // Refills an existing entity in place with the same mapping as the constructor form, so an
        // object already held by the identity scope can be refreshed instead of replaced.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setResponse(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUploadParams(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFileParamsKey(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUploadURL(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setJsParams(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setJsCallback(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setType(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setLocalPath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFileSize(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setStartTime(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDoneTime(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPart(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setPartOrder(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setPartAmount(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setValid(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setCreatedTime(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setUpdatedTime(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UploadFile entity, long rowId) {
        // rowId is the id SQLite returned for the insert; a new row 42 sets the entity's id to 42
        // and returns 42 as its key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(UploadFile entity) {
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
        // true allows update calls on UploadFile, which UploadDBManager.updateUploadFile relies
        // on.
        return true;
    }

    /**
     * Properties of entity UploadFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds the column ordinal, Java type, field name, primary-key flag and
         * column name. The ordinals must match the column order in createTable, and Id is the only
         * key, mapped to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TaskId = new Property(1, String.class, "taskId", false, "TASK_ID");
        public final static Property FileId = new Property(2, String.class, "fileId", false, "FILE_ID");
        public final static Property Status = new Property(3, Integer.class, "status", false, "STATUS");
        public final static Property Response = new Property(4, String.class, "response", false, "RESPONSE");
        public final static Property UploadParams = new Property(5, String.class, "uploadParams", false, "UPLOAD_PARAMS");
        public final static Property FileParamsKey = new Property(6, String.class, "fileParamsKey", false, "FILE_PARAMS_KEY");
        public final static Property UploadURL = new Property(7, String.class, "uploadURL", false, "UPLOAD_URL");
        public final static Property JsParams = new Property(8, String.class, "jsParams", false, "JS_PARAMS");
        public final static Property JsCallback = new Property(9, String.class, "jsCallback", false, "JS_CALLBACK");
        public final static Property Type = new Property(10, Integer.class, "type", false, "TYPE");
        public final static Property LocalPath = new Property(11, String.class, "localPath", false, "LOCAL_PATH");
        /**
         * Long, matching bindLong at position 13 and getLong at index 12.
         */
        public final static Property FileSize = new Property(12, Long.class, "fileSize", false, "FILE_SIZE");
        public final static Property StartTime = new Property(13, String.class, "startTime", false, "START_TIME");
        public final static Property DoneTime = new Property(14, String.class, "doneTime", false, "DONE_TIME");
        public final static Property Part = new Property(15, Integer.class, "part", false, "PART");
        public final static Property PartOrder = new Property(16, Integer.class, "partOrder", false, "PART_ORDER");
        public final static Property PartAmount = new Property(17, Integer.class, "partAmount", false, "PART_AMOUNT");
        /**
         * Ordinal 18, the third-to-last column.
         */
        public final static Property Valid = new Property(18, Integer.class, "valid", false, "VALID");
        public final static Property CreatedTime = new Property(19, String.class, "createdTime", false, "CREATED_TIME");
        /**
         * Ordinal 20 is the last column; a new column would take ordinal 21 and position 22
         * everywhere above.
         */
        public final static Property UpdatedTime = new Property(20, String.class, "updatedTime", false, "UPDATED_TIME");
    }

}
