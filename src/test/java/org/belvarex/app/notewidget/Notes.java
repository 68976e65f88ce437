package org.belvarex.app.notewidget;

import android.app.Application;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import org.belvarex.app.notewidget.pojo.Note;
import org.belvarex.app.notewidget.pojo.Todo;
import org.belvarex.app.notewidget.utils.DbOperations;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: notes stored through the app's own DbOperations. */
final class Notes {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static int store(String header, String text, int color, boolean star, long reminder) {
        Note note = new Note();
        note.setHeader(header);
        note.setText(text);
        note.setColor(color);
        note.setIsTodo(false);
        note.setStar(star);
        note.setReminderTime(reminder);
        return (int) DbOperations.saveNote(app(), note);
    }

    /** A checklist note; each row is "x text" (checked) or "  text". */
    static int storeChecklist(String header, long reminder, String... rows) {
        int id = store(header, "", 0, false, reminder);
        Note note = DbOperations.getNote(app(), id);
        note.setIsTodo(true);
        DbOperations.updateNote(app(), note);
        List<Todo> todos = new ArrayList<>();
        for (String row : rows) {
            Todo todo = new Todo();
            todo.setText(row.substring(2));
            todo.setStatus(row.startsWith("x"));
            todo.setNote(note);
            todos.add(todo);
        }
        DbOperations.saveTodos(app(), todos);
        return id;
    }

    /** The stored todos of a note as "x text" (checked) or "  text", each ended by ';', in order. */
    static String todos(int noteId) {
        Cursor cursor = DbOperations.getTodos(app(), noteId);
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            rows.append(cursor.getInt(cursor.getColumnIndex("status")) == 1 ? "x " : "  ")
                    .append(cursor.getString(cursor.getColumnIndex("text"))).append(';');
        }
        cursor.close();
        return rows.toString();
    }

    /** Cursors opened in this test and never closed, counted by their close guards. */
    static long openCursors() {
        return ShadowCloseGuard.getErrors().stream().filter(e -> String.valueOf(e.getMessage()).contains("Cursor")).count();
    }

    static int drawableId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}
