/*
 * Opens a named local SQLite database at schema version 1 with the default cursor factory; the
 * create and upgrade hooks do nothing.
 */
package com.obsalin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//本地数据库，数据表由DataBase创建
public class SqliteHelper extends SQLiteOpenHelper {

    public SqliteHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
