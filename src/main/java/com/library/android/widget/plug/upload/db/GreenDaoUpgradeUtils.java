/*
 * Runs stepwise schema upgrades and checks whether a column exists in an SQLite database.
 * upgradeDB moves from oldVersion to newVersion one version at a time. For each version it loads
 * the class GreenDaoUpgrade plus that version number from this package and calls its public
 * upgradeTable(SQLiteDatabase). A missing class, constructor or method stops the loop and the
 * exception goes to the caller.
 */
package com.library.android.widget.plug.upload.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.library.android.widget.utils.log.WidgetLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GreenDaoUpgradeUtils {

    public static void upgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) throws Exception {
        Class<?> lowerUpdateClass;
        Object lowerUpdateObject;
        Method lowerUpdateMethod;
        try {
            // Versions are applied in order: going from 1 to 3 runs GreenDaoUpgrade2, then
            // GreenDaoUpgrade3. If oldVersion is not below newVersion, no step runs.
            for (int i = oldVersion; i < newVersion; i++) {
                int upgradeVersion = i + 1;
                lowerUpdateClass = Class.forName("com.library.android.widget.plug.upload.db.GreenDaoUpgrade" + upgradeVersion);
                // newInstance needs a public no-argument constructor on each step class.
                lowerUpdateObject = lowerUpdateClass.newInstance();
                lowerUpdateMethod = lowerUpdateClass.getMethod("upgradeTable", SQLiteDatabase.class);
                // An exception thrown inside upgradeTable arrives here wrapped in
                // InvocationTargetException.
                lowerUpdateMethod.invoke(lowerUpdateObject, db);
            }
        } catch (ClassNotFoundException e) {
            // Each catch rethrows the exception unchanged. Any step that ran before the failing
            // one has already been applied.
            throw e;
        } catch (InstantiationException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw e;
        }
    }

    /**
     * Returns true only when the query succeeds and the column is present; a query error is logged
     * and rethrown.
     */
    public static boolean checkColumnExist(SQLiteDatabase db, String table, String field) throws Exception {
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows, but the cursor still carries the column names, so the check
            // reads no data. The table name is concatenated into the SQL as given.
            cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            // getColumnIndex gives -1 for an absent column.
            return !(cursor == null || cursor.getColumnIndex(field) == -1);
        } catch (Exception e) {
            WidgetLogger.e("DBControler", "checkColumnExists..." + e.getMessage());
            throw e;
        } finally {
            // Runs on return and on throw alike, so the cursor never stays open after the check.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
