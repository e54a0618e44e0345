/*
 * Opens maki.db at schema version 1 through SQLiteOpenHelper and creates the single table the
 * first time the file is made. BL has no unique constraint, so the same word can be stored twice.
 */
package com.peldevia.makilite.newnotifies;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The words that mute a message or notification during quiet hours: one word a row, in column BL
 * of maki_table.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "maki.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE maki_table (ID INTEGER PRIMARY KEY AUTOINCREMENT, BL TEXT)");
    }

    /**
     * Does nothing, so raising the version number leaves the table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
