/*
 * Robolectric tests of the database layer. One builds older schemas by hand and checks that
 * reading through DbOperations upgrades them without losing rows. The other edits a stored
 * checklist in RichNoteActivity and checks that its stored rows are replaced.
 */
package org.belvarex.app.notewidget;

import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.belvarex.app.notewidget.pojo.Note;
import org.belvarex.app.notewidget.utils.DbHelper;
import org.belvarex.app.notewidget.utils.DbOperations;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.belvarex.app.notewidget.Notes.app;
import static org.belvarex.app.notewidget.Notes.storeChecklist;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DbTest {

    @Test
    public void olderDatabasesGainTheMissingColumnsAndTodosKeepingTheirRows() {
        for (int version = 1; version <= 3; version += 2) {
            app().deleteDatabase(DbHelper.DATABASE_NAME);
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath(DbHelper.DATABASE_NAME), null);
            db.execSQL("CREATE TABLE notes (id INTEGER PRIMARY KEY, header TEXT, text TEXT, color TEXT, date TEXT"
                    + (version == 3 ? ", isTodo INTEGER, isStar INTEGER" : "") + ")");
            if (version == 3) {
                db.execSQL("CREATE TABLE todos (id INTEGER PRIMARY KEY, note INTEGER, text TEXT, status INTEGER, date TEXT)");
            }
            db.execSQL("INSERT INTO notes (header, text, color) VALUES ('kept', 'body', '2')");
            // Recording the old version before closing makes the app's helper see an older
            // database when DbOperations next opens it.
            db.setVersion(version);
            db.close();

            Note kept = DbOperations.getNote(app(), 1);
            assertEquals("kept", kept.getHeader());
            assertEquals(2, (int) kept.getColor());
            assertFalse(kept.getStar());
            // The hand-made schema had no reminder column, so 0 here shows that the upgraded row
            // reads as having no reminder.
            assertEquals(0, kept.getReminderTime());
            int list = storeChecklist("new", System.currentTimeMillis() + 60_000, "x a");
            assertEquals(1, DbOperations.getTodos(app(), list).getCount());
            assertEquals(1, DbOperations.activeReminderList(app()).getCount());
        }
    }

    @Test
    public void editingAChecklistReplacesItsStoredRows() {
        // Runs AsyncTask work on the calling thread, so the save started by back has ended before
        // the assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        int id = storeChecklist("list", 0, "  a", "x b");
        RichNoteActivity editor = RichNoteActivityTest.open(id);
        LinearLayout rows = editor.findViewById(R.id.todo_list_layout);
        ((EditText) rows.getChildAt(0).findViewById(R.id.todo_text)).setText("c");
        RichNoteActivityTest.back(editor);
        assertEquals("  c;x b;", Notes.todos(id));
    }
}
