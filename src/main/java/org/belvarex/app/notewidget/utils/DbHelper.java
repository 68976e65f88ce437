package org.belvarex.app.notewidget.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes the framework run onUpgrade on existing installs, so each bump
     * needs a matching oldVersion branch below.
     */
    public static final int DATABASE_VERSION = 4;
    public static final String DATABASE_NAME = "nw5.db";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE notes (" +
                "id INTEGER PRIMARY KEY, " +
                "header TEXT," +
                "text TEXT," +
                "color TEXT," +
                "isTodo INTEGER," +
                "isStar INTEGER," +
                "reminder INTEGER," +
                "date TEXT" +
                ")");

        sqLiteDatabase.execSQL("CREATE TABLE todos (" +
                "id INTEGER PRIMARY KEY, " +
                "note INTEGER," +
                "text TEXT," +
                "status INTEGER," +
                "date TEXT, " +
                "FOREIGN KEY (note) REFERENCES notes(id)" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The steps are separate ifs, not else-if, so they add up: a version 1 database runs all
        // three blocks in order, while oldVersion 2 skips this block and runs only the isStar and
        // reminder steps.
        if (oldVersion < 2) {
            sqLiteDatabase.execSQL("ALTER TABLE notes ADD COLUMN isTodo INTEGER;");
            sqLiteDatabase.execSQL("CREATE TABLE todos (" +
                    "id INTEGER PRIMARY KEY, " +
                    "note INTEGER," +
                    "text TEXT," +
                    "status INTEGER," +
                    "date TEXT, " +
                    "FOREIGN KEY (note) REFERENCES notes(id)" +
                    ")");
        }

        if (oldVersion < 3) {
            sqLiteDatabase.execSQL("ALTER TABLE notes ADD COLUMN isStar INTEGER;");
        }

        if (oldVersion < 4) {
            sqLiteDatabase.execSQL("ALTER TABLE notes ADD COLUMN reminder INTEGER;");
        }
    }
}
