/*
 * Wraps SQLite access to the single file pb.db in the app home folder. Each helper opens the
 * database with getDB, runs one statement or query, then closes it, so no connection stays open
 * between calls. Queries return every column as a string in fastjson objects keyed by column name,
 * and return null instead of an empty result.
 */
package com.rennoren.qss.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

public class DBUtil {

    private static final String DB_NAME = "pb.db";

    /**
     * Returns false both when the file is missing and when deletion fails.
     */
    public static boolean deleteDB() {
        String dbPath = FileUtil.getAppHomeName() + "/" + DB_NAME;
        File file = new File(dbPath);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Returns the new row id, or -1 when the platform insert reports an error.
     */
    public static long insert(String table, String nullColumnHack, ContentValues values) {
        SQLiteDatabase db = DBUtil.getDB();
        long id = db.insert(table, nullColumnHack, values);
        db.close();
        return id;
    }

    public static void insert(String sql, String[] bindArgs) {
        SQLiteDatabase db = DBUtil.getDB();
        db.execSQL(sql, bindArgs);
        db.close();
    }

    public static void exec(String sql, String[] bindArgs) {
        SQLiteDatabase db = DBUtil.getDB();
        db.execSQL(sql, bindArgs);
        db.close();
    }

    public static int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = DBUtil.getDB();
        int updated = db.update(table, values, whereClause, whereArgs);
        db.close();
        return updated;
    }

    public static int delete(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = DBUtil.getDB();
        int count = db.delete(table, whereClause, whereArgs);
        db.close();
        return count;
    }

    /**
     * Only the first row is read, because the loop breaks after one pass. With no rows,
     * isAfterLast is true at once, the object stays empty and null is returned.
     */
    public static JSONObject selectOne(String sql, String[] selectionArgs) {
        JSONObject json = new JSONObject();
        SQLiteDatabase db = DBUtil.getDB();
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        cursor.moveToFirst();
        String[] columns = cursor.getColumnNames();
        while (!cursor.isAfterLast()) {
            for (int i = 0; i < columns.length; i++) {
                try {
                    // Values are read with getString, so an integer id 5 comes back as "5".
                    json.put(columns[i], cursor.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
        cursor.close();
        db.close();
        return json.size() == 0 ? null : json;
    }

    public static JSONArray select(String sql, String[] selectionArgs) {
        JSONArray array = new JSONArray();
        SQLiteDatabase db = DBUtil.getDB();
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        cursor.moveToFirst();
        String[] columns = cursor.getColumnNames();
        while (!cursor.isAfterLast()) {
            JSONObject row = new JSONObject();
            for (int i = 0; i < columns.length; i++) {
                try {
                    row.put(columns[i], cursor.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            array.add(row);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        // An empty result set gives null, not an empty array, so callers must check for null.
        return array.size() == 0 ? null : array;
    }

    public static SQLiteDatabase getDB() {
        String dbPath = FileUtil.getAppHomeName() + "/" + DB_NAME;
        return SQLiteDatabase.openOrCreateDatabase(dbPath, null);
    }

    public static SQLiteDatabase getDB(String dbPath) {
        return SQLiteDatabase.openOrCreateDatabase(dbPath, null);
    }

    public static void createTable(String table, String sql) {
        SQLiteDatabase db = DBUtil.getDB();
        // Names and definitions are concatenated: table "log" with sql "msg text" runs create
        // table if not exists log(id integer primary key autoincrement, msg text).
        db.execSQL("create table if not exists " + table + "(id integer primary key autoincrement, " + sql + ")");
        db.close();
    }

    /**
     * Lets a caller reuse an open database for several statements and choose whether it is closed
     * afterwards.
     */
    public static void createTable(SQLiteDatabase db, String table, String sql, boolean close) {
        db.execSQL("create table if not exists " + table + "(id integer primary key autoincrement, " + sql + ")");
        if (close)
            db.close();
    }

}
