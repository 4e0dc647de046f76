/*
 * Keeps offer rows in a table named apps, in sm_open.db by default. Through the protected
 * constructor a subclass can use another file, as ClickHelper does. add inserts one row per call,
 * getData counts the rows for a package, and get reads one column of the newest matching row. Each
 * file has its own copy of the same schema, so rows added through one helper never appear in the
 * other.
 */
package com.sm.sdk.inapp.payment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The offers whose app was opened after install. ClickHelper keeps the offers tapped in the same form. */
public class OpenHelper extends SQLiteOpenHelper {
    /**
     * This is protected so that subclasses query the same table name inside their own file.
     */
    protected static final String TABLE = "apps";

    public OpenHelper(Context context) {
        this(context, "sm_open.db");
    }

    protected OpenHelper(Context context, String database) {
        // Version 1 with an empty onUpgrade, so a schema change would need a new version and
        // upgrade code.
        super(context, database, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column is unique, so adding the same package twice stores two rows, and getData
        // counts both.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, name TEXT, link TEXT, icon TEXT, package_current TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void add(String package_name, String name, String link, String icon, String package_current) {
        ContentValues values = new ContentValues();
        values.put("package_name", package_name);
        values.put("name", name);
        values.put("link", link);
        values.put("icon", icon);
        values.put("package_current", package_current);
        // Each insert gets a higher id, and get relies on that order to find the newest row.
        getWritableDatabase().insert(TABLE, null, values);
    }

    public int getData(String package_name) {
        // Returns the number of matching rows, with the long result narrowed to int. For example,
        // after two add calls for com.example.x this returns 2, and for a package never added it
        // returns 0.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "package_name = ?", new String[]{package_name});
    }

    /** The newest row's column where the key column has that value, or "" when there is none. */
    protected String get(String column, String key, String value) {
        // key is joined into the selection text, so it must be a column name; callers pass fixed
        // names. value is bound as an argument. "id DESC" with limit "1" keeps only the newest
        // match.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{column}, key + " = ?", new String[]{value}, null, null, "id DESC", "1");
        try {
            // A matching row whose column is null gives null here, not "".
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }
}
