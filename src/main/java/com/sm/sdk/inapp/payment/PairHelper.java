/*
 * Records the host's paid-for items in the table pair of sm_pair.db, one row per add call. Nothing
 * in this class reads the rows back.
 */
package com.sm.sdk.inapp.payment;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The host's items paid for. */
public class PairHelper extends SQLiteOpenHelper {

    public PairHelper(Context context) {
        super(context, "sm_pair.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // package_current is not unique, so adding the same item twice stores two rows.
        db.execSQL("CREATE TABLE pair (id INTEGER PRIMARY KEY AUTOINCREMENT, package_current TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void add(String package_current) {
        ContentValues values = new ContentValues();
        values.put("package_current", package_current);
        // getWritableDatabase opens the file and creates it through onCreate on first use.
        getWritableDatabase().insert("pair", null, values);
    }
}
