package org.belvarex.app.notewidget.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.List;

import org.belvarex.app.notewidget.pojo.Note;
import org.belvarex.app.notewidget.pojo.Todo;

public class DbOperations {
    /**
     * These are overwritten on every call and hold only the handle from the most recent operation.
     */
    private static DbHelper dbHelper;
    private static SQLiteDatabase databaseW, databaseR;

    /**
     * Inserts a new note row and returns its id from SQLiteDatabase.insert, or -1 if the insert
     * fails; the date column is never set here.
     */
    public static long saveNote(Context context, Note note) {
        dbHelper = new DbHelper(context);
        databaseW = dbHelper.getWritableDatabase();

        ContentValues noteContentValues = new ContentValues();
        noteContentValues.put("header", note.getHeader());
        noteContentValues.put("text", note.getText());
        noteContentValues.put("color", note.getColor());
        noteContentValues.put("isTodo", note.getIsTodo() ? 1 : 0);
        noteContentValues.put("isStar", note.getStar() ? 1 : 0);
        noteContentValues.put("reminder", note.getReminderTime());
        return databaseW.insert("notes", "null", noteContentValues);
    }

    /**
     * Writes the same fields as saveNote to the row matching note.getId() and returns the number
     * of rows changed, which is 0 when no row has that id.
     */
    public static long updateNote(Context context, Note note) {
        dbHelper = new DbHelper(context);
        databaseW = dbHelper.getWritableDatabase();

        ContentValues noteContentValues = new ContentValues();
        noteContentValues.put("header", note.getHeader());
        noteContentValues.put("text", note.getText());
        noteContentValues.put("color", note.getColor());
        noteContentValues.put("isTodo", note.getIsTodo() ? 1 : 0);
        noteContentValues.put("isStar", note.getStar() ? 1 : 0);
        noteContentValues.put("reminder", note.getReminderTime());
        return databaseW.update("notes", noteContentValues, "id = ?", new String[]{String.valueOf(note.getId())});
    }

    public static int removeNote(Context context, Integer id) {
        dbHelper = new DbHelper(context);
        databaseW = dbHelper.getWritableDatabase();

        databaseW.delete("todos", "note = ?", new String[]{String.valueOf(id)});
        return databaseW.delete("notes", "id = ?", new String[]{String.valueOf(id)});
    }

    public static Cursor getNotes(Context context) {
        String sql;
        dbHelper = new DbHelper(context);
        databaseR = dbHelper.getReadableDatabase();
        // Starred notes (isStar 1) sort first in both cases. With the preference set, SQLite
        // decides the order inside each group; otherwise the highest, newest ids come first within
        // each group.
        if (MySharedPref.getBooleanPref(context, Utils.PREF_ADD_NEW_NOTE_TO_BELOW)) {
            sql = "SELECT * FROM notes ORDER BY isStar DESC";
        } else {
            sql = "SELECT * FROM notes ORDER BY isStar DESC, id DESC";
        }
        return databaseR.rawQuery(sql, null);
    }

    /**
     * Returns the mapped Note for id, or null when no row matches; the cursor is closed on both
     * paths.
     */
    public static Note getNote(Context context, Integer id) {
        Cursor cursor;
        Note note;
        dbHelper = new DbHelper(context);
        databaseR = dbHelper.getReadableDatabase();
        note = new Note();

        cursor = databaseR.rawQuery("SELECT * FROM notes WHERE id = ?", new String[]{String.valueOf(id)});
        //seek to 0 position; fails when no note has this id
        if (cursor.getColumnCount() > 0 && cursor.moveToFirst()) {
            note.setId(cursor.getInt(cursor.getColumnIndex("id")));
            note.setHeader(cursor.getString(cursor.getColumnIndex("header")));
            note.setText(cursor.getString(cursor.getColumnIndex("text")));
            note.setColor(cursor.getInt(cursor.getColumnIndex("color")));
            note.setIsTodo(cursor.getInt(cursor.getColumnIndex("isTodo")) == 1);
            note.setStar(cursor.getInt(cursor.getColumnIndex("isStar")) == 1);
            note.setReminderTime(cursor.getLong(cursor.getColumnIndex("reminder")));
            cursor.close();
            return note;
        } else {
            cursor.close();
            return null;
        }
    }

    public static void saveTodos(Context context, List<Todo> todoList) {
        dbHelper = new DbHelper(context);
        databaseW = dbHelper.getWritableDatabase();

        for (int i = 0; i < todoList.size(); i++) {
            //ContentValues class is used to store a set of values that the ContentResolver can process.
            ContentValues todoContentValues = new ContentValues();
            todoContentValues.put("text", todoList.get(i).getText());
            todoContentValues.put("note", todoList.get(i).getNote().getId());
            todoContentValues.put("status", todoList.get(i).getStatus() ? 1 : 0);
            databaseW.insert("todos", "null", todoContentValues);
        }
    }

    public static Cursor getTodos(Context context, Integer note) {
        String sql;
        dbHelper = new DbHelper(context);
        databaseR = dbHelper.getReadableDatabase();

        // The note id is concatenated into the SQL text instead of being bound. A null note
        // produces "note = null", which matches no rows.
        sql = "SELECT * FROM todos WHERE note = " + note;
        return databaseR.rawQuery(sql, null);
    }

    public static long checkTodoItem(Context context, Integer id, Boolean check) {
        dbHelper = new DbHelper(context);
        databaseW = dbHelper.getWritableDatabase();

        ContentValues noteContentValues = new ContentValues();
        noteContentValues.put("status", check ? 1 : 0);

        return databaseW.update("todos", noteContentValues, "id = ?", new String[]{String.valueOf(id)});
    }

    public static void removeTodos(Context context, Integer note) {
        dbHelper = new DbHelper(context);
        databaseW = dbHelper.getWritableDatabase();

        databaseW.delete("todos", "note = ?", new String[]{String.valueOf(note)});
    }

    /**
     * Compares reminder with the current time in milliseconds, so only future reminders match; a
     * reminder of 0 or NULL never does.
     */
    public static Cursor activeReminderList(Context context) {
        dbHelper = new DbHelper(context);
        databaseR = dbHelper.getReadableDatabase();

        String sql = "SELECT * FROM notes WHERE reminder > ?";
        return databaseR.rawQuery(sql, new String[]{String.valueOf(new Date().getTime())});
    }
}
