/*
 * Robolectric tests of NoteActivity, an editor with an explicit save button, a title row shown by
 * preference, colour swatches and a checklist mode. Each test opens the activity through an intent
 * with or without a noteId extra, drives its views, and checks the rows stored through
 * DbOperations, the widget broadcast and whether the activity finishes. Dialogs are answered
 * through the latest AlertDialog, with the main looper idled so their handlers run first.
 */
package org.belvarex.app.notewidget;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.belvarex.app.notewidget.service.MyWidgetProvider;
import org.belvarex.app.notewidget.utils.DbOperations;
import org.belvarex.app.notewidget.utils.MySharedPref;
import org.belvarex.app.notewidget.utils.Utils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.belvarex.app.notewidget.Notes.app;
import static org.belvarex.app.notewidget.Notes.store;
import static org.belvarex.app.notewidget.Notes.storeChecklist;
import static org.belvarex.app.notewidget.Notes.todos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {

    /**
     * A null id opens the editor for a new note; otherwise the noteId extra selects the stored
     * note to edit.
     */
    private static NoteActivity open(Integer noteId) {
        Intent intent = new Intent(app(), NoteActivity.class);
        if (noteId != null) intent.putExtra("noteId", noteId);
        return Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
    }

    private static EditText field(NoteActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static LinearLayout rows(NoteActivity activity) {
        return activity.findViewById(R.id.todo_list_layout);
    }

    private static EditText rowText(NoteActivity activity, int row) {
        return rows(activity).getChildAt(row).findViewById(R.id.todo_item_text);
    }

    /**
     * Back on an edited note shows a dialog. Clicking the chosen button and then idling the main
     * looper lets the click's work finish before the test checks the result.
     */
    private static void answerBackPrompt(NoteActivity activity, int button) {
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newPlainNoteIsSavedWithTheSaveButtonAndNothingTypedStoresNothing() {
        // The show-title preference decides whether the header row is visible at all.
        MySharedPref.setBooleanPref(app(), Utils.PREF_SHOW_NOTE_TITLE, true);
        NoteActivity activity = open(null);
        assertEquals("New note", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.note_title_layout).getVisibility());
        field(activity, R.id.note_header).setText("Head");
        field(activity, R.id.note_edit).setText("body");
        // The swatch id ends in the colour index that lands in the color column, so color_5 saves
        // 5.
        activity.findViewById(R.id.color_5).performClick();
        activity.findViewById(R.id.save_button).performClick();
        assertTrue(activity.isFinishing());
        // Saving sends a broadcast addressed to the widget provider, checked here as the first
        // broadcast of the test.
        assertEquals(MyWidgetProvider.class.getName(), shadowOf(app()).getBroadcastIntents().get(0).getComponent().getClassName());
        Cursor notes = DbOperations.getNotes(app());
        assertEquals(1, notes.getCount());
        notes.moveToFirst();
        assertEquals("body", notes.getString(notes.getColumnIndex("text")));
        assertEquals(5, notes.getInt(notes.getColumnIndex("color")));
        assertEquals(0, notes.getInt(notes.getColumnIndex("isTodo")));

        // With the title hidden and nothing typed, the save button stores no row, so the count
        // stays at the one note from before.
        MySharedPref.setBooleanPref(app(), Utils.PREF_SHOW_NOTE_TITLE, false);
        activity = open(null);
        assertEquals(View.GONE, activity.findViewById(R.id.note_title_layout).getVisibility());
        activity.findViewById(R.id.save_button).performClick();
        assertEquals(1, DbOperations.getNotes(app()).getCount());
    }

    @Test
    public void checklistModeAddsAndRemovesRowsAndSavesThemReplacingTheOldOnes() {
        NoteActivity activity = open(null);
        activity.findViewById(R.id.todo_layout).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.note_todo_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.note_edit).getVisibility());
        assertEquals(R.drawable.todo_photo_selected_bg, Notes.drawableId(activity.findViewById(R.id.todo_layout).getBackground()));
        assertEquals(R.drawable.ic_list_white_36dp, Notes.drawableId(((ImageView) activity.findViewById(R.id.todo_img)).getDrawable()));
        assertEquals(1, rows(activity).getChildCount());
        // Cancelling the only row leaves it in place, so the list keeps one row.
        rows(activity).getChildAt(0).findViewById(R.id.todo_item_cancel).performClick();
        assertEquals(1, rows(activity).getChildCount());

        // GO on an empty row adds nothing, while GO on a row with text adds a new empty row after
        // it.
        rowText(activity, 0).onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(1, rows(activity).getChildCount());
        rowText(activity, 0).setText("a");
        rowText(activity, 0).onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(2, rows(activity).getChildCount());
        rowText(activity, 1).setText("c");
        // GO on row 0 inserts a row at index 1 and pushes "c" to index 2, so the rows read a, b, c
        // once the new row is filled.
        rowText(activity, 0).onEditorAction(EditorInfo.IME_ACTION_GO);
        rowText(activity, 1).setText("b");
        ((CheckBox) rows(activity).getChildAt(1).findViewById(R.id.todo_item_check)).setChecked(true);
        // The add button appends an empty row, giving 4. Cancelling the row at index 2 then
        // removes "c", leaving a, a checked b, and the empty row.
        activity.findViewById(R.id.add_todo_item).performClick();
        assertEquals(4, rows(activity).getChildCount());
        rows(activity).getChildAt(2).findViewById(R.id.todo_item_cancel).performClick();
        assertEquals("b", rowText(activity, 1).getText().toString());
        assertEquals("", rowText(activity, 2).getText().toString());
        activity.findViewById(R.id.save_button).performClick();
        // This is the only note stored in this test, and SQLite gives the first row of an integer
        // primary key id 1, so the count doubles as its id.
        int id = DbOperations.getNotes(app()).getCount();
        assertTrue(DbOperations.getNote(app(), id).getIsTodo());
        // The empty row is stored too, as "  ;".
        assertEquals("  a;x b;  ;", todos(id));

        // Reopening a checklist note restores checklist mode with all three stored rows. Saving
        // after an edit replaces the old rows rather than adding to them, so there are still
        // three.
        activity = open(id);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.note_todo_layout).getVisibility());
        assertEquals(3, rows(activity).getChildCount());
        rowText(activity, 0).setText("z");
        activity.findViewById(R.id.save_button).performClick();
        assertEquals("  z;x b;  ;", todos(id));
    }

    @Test
    public void anEditedNoteAsksOnBackToSaveDiscardOrStay() {
        int id = store("Head", "body", 1, false, 0);
        NoteActivity activity = open(id);
        // A stored note opens with its header, its body and its colour's check mark shown.
        assertEquals("Edit note", activity.getSupportActionBar().getTitle());
        assertEquals("Head", field(activity, R.id.note_header).getText().toString());
        assertEquals("body", field(activity, R.id.note_edit).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.color_check_1).getVisibility());

        field(activity, R.id.note_edit).setText("edited");
        // The neutral button keeps the editor open, the negative one closes it without storing the
        // edit, and the positive one stores the edit.
        answerBackPrompt(activity, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(activity.isFinishing());
        answerBackPrompt(activity, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertEquals("body", DbOperations.getNote(app(), id).getText());

        activity = open(id);
        field(activity, R.id.note_edit).setText("edited");
        answerBackPrompt(activity, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals("edited", DbOperations.getNote(app(), id).getText());

        // Saving a checklist note after only renaming it keeps isTodo set and leaves its single
        // checked row as it was.
        int list = storeChecklist("List", 0, "x a");
        activity = open(list);
        field(activity, R.id.note_header).setText("Renamed");
        answerBackPrompt(activity, DialogInterface.BUTTON_POSITIVE);
        assertTrue(DbOperations.getNote(app(), list).getIsTodo());
        assertEquals("x a;", todos(list));
    }

    @Test
    public void aSwatchChecksItselfAndWithSaveOnColourATapSavesAndCloses() {
        int id = store("Head", "body", 0, false, 0);
        NoteActivity activity = open(id);
        // Without the save-on-colour preference, a swatch tap only moves the check mark, and the
        // editor stays open.
        activity.findViewById(R.id.color_3).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.color_check_3).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.color_check_0).getVisibility());
        assertFalse(activity.isFinishing());

        // With the preference set, the save button is hidden, and a swatch tap stores that colour
        // and closes the editor.
        MySharedPref.setBooleanPref(app(), Utils.PREF_SAVE_AS_COLOR_SELECTION, true);
        activity = open(id);
        assertEquals(View.GONE, activity.findViewById(R.id.save_button).getVisibility());
        activity.findViewById(R.id.color_4).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(4, (int) DbOperations.getNote(app(), id).getColor());
    }

    @Test
    public void removeInTheMenuDeletesTheNoteAndItsTodos() {
        int id = storeChecklist("List", 0, "x a");
        NoteActivity activity = open(id);
        shadowOf(activity).clickMenuItem(R.id.menu_item_remove);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(DbOperations.getNote(app(), id));
        assertEquals("", todos(id));
    }
}
