/*
 * Schema step for version 2, loaded by name in GreenDaoUpgradeUtils.upgradeDB.
 */
package com.library.android.widget.plug.upload.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 升级版本差异
 */
public class GreenDaoUpgrade2 {

    /**
     * Name, public access and the single SQLiteDatabase parameter must stay, because getMethod
     * looks them up.
     */
    public void upgradeTable(SQLiteDatabase db) {
    }

}
