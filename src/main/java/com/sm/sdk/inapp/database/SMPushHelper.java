/*
 * Stores scheduled push notifications in the SQLite table push, where each row belongs to one hour
 * and minute slot, and reads single columns of the row for a given slot. Every getter goes through
 * query, which orders by id ascending and limits to one row, so when several rows share a slot the
 * one with the lowest id wins. Text getters return "" when no row matches or the column is null,
 * and getIcon returns null in those cases. Each getter runs its own query, so reading a whole
 * notification takes one query per column.
 */
package com.sm.sdk.inapp.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class SMPushHelper extends SQLiteOpenHelper {
    public static final String TABLE = "push";

    public SMPushHelper(Context context) {
        // Version 1 with an empty onUpgrade, so raising this number would keep the old table as it
        // is.
        super(context, "sm_push.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows are matched on exact hour and minute, so a row with hour 9 and minute 5 is found
        // only by calls with (9, 5). hour is expected as 0 to 23, as Calendar.HOUR_OF_DAY gives.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, title TEXT, content TEXT, schema TEXT, type INTEGER, icon BLOB, hour INTEGER, minute INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public String getTitle(int hour, int minute) {
        return getString("title", hour, minute);
    }

    public String getContent(int hour, int minute) {
        return getString("content", hour, minute);
    }

    public String getSchema(int hour, int minute) {
        return getString("schema", hour, minute);
    }

    public String getPackageName(int hour, int minute) {
        return getString("package_name", hour, minute);
    }

    public int getType(int hour, int minute) {
        String type = getString("type", hour, minute);
        // The INTEGER column comes back as text through getString, for example 1 as "1". A missing
        // row or a null type gives "", which maps to 0.
        return type.isEmpty() ? 0 : Integer.parseInt(type);
    }

    public String getId(int hour, int minute) {
        return getString("id", hour, minute);
    }

    public Bitmap getIcon(int hour, int minute) {
        Cursor cursor = query("icon", hour, minute);
        try {
            // There is no row for the slot, or the row has no icon bytes.
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                return null;
            }
            byte[] icon = cursor.getBlob(0);
            // BitmapFactory returns null when the bytes are not a decodable image, so callers get
            // null then too.
            return BitmapFactory.decodeByteArray(icon, 0, icon.length);
        } finally {
            cursor.close();
        }
    }

    private String getString(String column, int hour, int minute) {
        Cursor cursor = query(column, hour, minute);
        try {
            // The cursor is closed in every case, including when moveToFirst finds no row.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    private Cursor query(String column, int hour, int minute) {
        // The order "id" and the limit "1" pick the oldest matching row. hour and minute are
        // passed as bound string arguments, which SQLite compares against the INTEGER columns.
        return getReadableDatabase().query(TABLE, new String[]{column}, "hour = ? AND minute = ?",
                new String[]{String.valueOf(hour), String.valueOf(minute)}, null, null, "id", "1");
    }
}
