/*
 * Wraps one SQLite table of the app's database, named by the subclass, behind a builder for column
 * values and thin insert, update, delete and query calls. All instances share one static
 * connection: constructing any instance closes the previous connection and opens a new one, and
 * dispose on any instance closes it for all of them. Values set with keyvalue build up in a
 * per-instance ContentValues, which append and update send as a whole. JsonAdapter drives the same
 * calls from a JSON command and returns a string result, closing the shared connection when it is
 * done.
 */
package com.obsalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DataBase extends SqliteHelper {

    /**
     * Because this is static, the instance most recently constructed or disposed decides whether
     * the connection is open.
     */
    static public SQLiteDatabase database;
    /**
     * Holds the last cursor returned by query or rawQuery. Only this one is closed by dispose;
     * earlier cursors must be closed by the caller.
     */
    public Cursor rs;
    /**
     * Column definitions keyed by table name; only LaunchConfig and LoginUser have an entry.
     */
    public HashMap<String, String> tableDict = new HashMap<>();
    /**
     * Column values collected by keyvalue. Nothing in this class clears them, so every later
     * append or update on this instance repeats all keys set earlier.
     */
    ContentValues values = new ContentValues();
    public String tablename;

    public DataBase(Context context, String table) {
        // The database file is named after the package, for example com.example.app.db.
        super(context, context.getPackageName() + ".db");


        // Closes any connection left open by an earlier instance before opening this one.
        if (database != null && database.isOpen()) {
            database.close();
            database = null;
        }
        database = this.getReadableDatabase();
        tablename = table;
        tableDict.put("LaunchConfig", "id integer");
        tableDict.put("LoginUser", "myid integer,usertoken text,account");
        // Creates the table from its tableDict definition if it does not exist yet; an existing
        // table keeps its columns.
        database.execSQL("create table if not exists " + tablename + "(" +
                tableDict.get(tablename) + ")");
    }

    public DataBase keyvalue(String key, Boolean value) {
        values.put(key, value);
        return this;
    }

    public DataBase keyvalue(String key, Float value) {
        values.put(key, value);
        return this;
    }

    public DataBase keyvalue(String key, Long value) {
        values.put(key, value);
        return this;
    }

    public DataBase keyvalue(String key, Double value) {
        values.put(key, value);
        return this;
    }


    public DataBase keyvalue(String key, int value) {
        values.put(key, value);
        return this;
    }

    public DataBase keyvalue(String key, String value) {
        values.put(key, value);
        return this;
    }

    /**
     * Every value is stored in its string form, so 5 becomes "5". A JSONException stops the loop
     * but keeps the pairs already added.
     */
    public DataBase keyvalue(JSONObject jsonObject) {
        Iterator<?> it = jsonObject.keys();
        try {
            while (it.hasNext()) {
                String key = (String) it.next();
                keyvalue(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Expects an object such as
     * {"keyvalue":{...},"where":"id=1","action":"select","fields":"id,name"}. keyvalue must be
     * present, even if empty, or nothing runs and "" is returned; the same happens for a missing
     * or unknown action. A parse error returns the exception message.
     */
    public String JsonAdapter(String jsonStr) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("keyvalue")) {
                JSONObject keyvalue = jsonObject.getJSONObject("keyvalue");
                Iterator<String> it = keyvalue.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    keyvalue(key, keyvalue.getString(key));
                }
                String where = null;
                if (jsonObject.has("where")) {
                    where = jsonObject.getString("where");
                }
                if (jsonObject.has("action")) {
                    String action = jsonObject.getString("action");
                    if (action.equals("append")) {

                        append();
                        // Selecting last_insert_rowid() from the table yields one row per table
                        // row, all with the same id, so only the first is read. mid stays 0 if the
                        // table has no rows.
                        Cursor c = database.rawQuery("select last_insert_rowid() from " + tablename, null);
                        int mid = 0;
                        if (c.moveToFirst()) {
                            mid = c.getInt(0);
                        }
                        c.close();

                        // Each action ends by closing the shared connection, which only the
                        // constructor opens again.
                        database.close();
                        return mid + "";
                    } else if (action.equals("select")) {
                        // A fields value of one character or less, such as "*" or "", becomes
                        // null, which selects all columns. A missing fields key throws, and its
                        // message is returned.
                        String[] fields = jsonObject.getString("fields").length() > 1 ? jsonObject.getString
                                ("fields").split
                                (",") : null;
                        Cursor data = this.query(fields, where);
                        int count = data.getColumnCount();
                        ArrayList<String> list = new ArrayList<>();
                        while (data.moveToNext()) {
                            ArrayList<String> row = new ArrayList<>();
                            for (int i = 0; i < count; i++) {
                                // Each row is written as {name:"value", ...}, with the column name
                                // unquoted and the value quoted; a SQL NULL becomes the text
                                // "null". Example: id 3 and name Ann give {id:"3", name:"Ann"},
                                // and list.toString wraps all rows as [{...}, {...}].
                                row.add(data.getColumnName(i) + ":" + JSONObject.quote(String.valueOf(data.getString(i))));
                            }
                            list.add("{" + TextUtils.join(", ", row) + "}");
                        }
                        data.close();
                        database.close();
                        return list.toString();
                    } else if (action.equals("update")) {
                        // Updates the rows matching the raw where text with all accumulated
                        // values; a null where changes every row.
                        this.update(where, null);
                        database.close();
                        return "{}";
                    } else if (action.equals("delete")) {
                        // Deletes the rows matching the raw where text; a null where deletes every
                        // row.
                        this.delete(where, null);
                        database.close();
                        return "{}";
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = e.getMessage();
        }
        return result;
    }

    public void append() {
        database.insert(tablename, null, values);
    }

    public void update(String where, String[] args) {
        database.update(tablename, values, where, args);
    }

    public void delete(String where, String[] args) {
        database.delete(tablename, where, args);
    }

    /**
     * Each query and rawQuery overload stores its cursor in rs before returning it, replacing any
     * earlier one.
     */
    public Cursor query(String[] fields) {
        rs = database.query(tablename, fields, null, null, null, null, null);

        return rs;
    }

    public Cursor query(String[] fields, String where) {
        rs = database.query(tablename, fields, where, null, null, null, null);
        return rs;
    }

    public Cursor query(String[] fields, String where, String[] args, String group, String
            having, String order) {
        rs = database.query(tablename, fields, where, args, group, having, order);
        return rs;
    }

    public Cursor query(String[] fields, String where, String[] args, String group, String
            having, String order, String limit) {
        rs = database.query(tablename, fields, where, args, group, having, order, limit);
        return rs;
    }

    public Cursor rawQuery(String sql) {
        rs = database.rawQuery(sql, null);
        return rs;
    }

    public Cursor rawQuery(String sql, String[] args) {
        rs = database.rawQuery(sql, args);
        return rs;
    }

    /**
     * Closes the last cursor, then the shared static connection, which affects every instance, and
     * finally the helper itself.
     */
    public void dispose() {
        if (rs != null) {
            rs.close();
        }
        if (database != null) {
            database.close();
            database = null;
        }
        this.close();
    }
}
