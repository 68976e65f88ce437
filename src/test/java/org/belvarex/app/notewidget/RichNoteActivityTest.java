/*
 * Robolectric tests of RichNoteActivity, the editor that stores its note when back is pressed
 * rather than through a save button. Each test opens it through an intent with or without a noteId
 * extra, and drives its fields, swatches, star, checklist rows and reminder dialogs. It then
 * presses back and reads what DbOperations stored. Background work runs inline and the main looper
 * is idled after back, so the save and its dialog finish before the assertions. DbTest and
 * ReminderTest reuse the static helpers open, type, back and pickReminder.
 */
package org.belvarex.app.notewidget;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import org.belvarex.app.notewidget.pojo.Note;
import org.belvarex.app.notewidget.service.MyWidgetProvider;
import org.belvarex.app.notewidget.service.ReminderReceiver;
import org.belvarex.app.notewidget.utils.DbOperations;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

import static org.belvarex.app.notewidget.Notes.app;
import static org.belvarex.app.notewidget.Notes.store;
import static org.belvarex.app.notewidget.Notes.storeChecklist;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RichNoteActivityTest {

    /**
     * Makes AsyncTask work run on the calling thread, so the save started by back has ended once
     * the looper is idled.
     */
    @Before
    public void runBackgroundWorkInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Passing null opens the editor for a new note; passing an id opens that stored note.
     */
    static RichNoteActivity open(Integer noteId) {
        Intent intent = new Intent(app(), RichNoteActivity.class);
        if (noteId != null) intent.putExtra("noteId", noteId);
        return Robolectric.buildActivity(RichNoteActivity.class, intent).setup().get();
    }

    static void type(RichNoteActivity editor, int id, String text) {
        ((EditText) editor.findViewById(id)).setText(text);
    }

    /**
     * Back starts the save, and idling the main looper runs what it posts. When this returns, the
     * note is stored and the editor is finishing.
     */
    static void back(RichNoteActivity editor) {
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LinearLayout rows(RichNoteActivity editor) {
        return editor.findViewById(R.id.todo_list_layout);
    }

    private static EditText rowText(RichNoteActivity editor, int row) {
        return rows(editor).getChildAt(row).findViewById(R.id.todo_text);
    }

    /**
     * Reads the root view's colour, which follows the selected swatch.
     */
    private static int background(RichNoteActivity editor) {
        return ((ColorDrawable) editor.findViewById(R.id.root).getBackground()).getColor();
    }

    /**
     * Resolves a colour resource to its int value so it can be compared with view colours.
     */
    private static int color(int id) {
        return app().getResources().getColor(id);
    }

    @Test
    public void newNoteFromTheListIsSavedOnBackAndListed() {
        // The new-note button on the list starts the editor. The test builds the editor from that
        // very intent, and it opens titled as a new note.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.new_note).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        RichNoteActivity editor = Robolectric.buildActivity(RichNoteActivity.class, intent).setup().get();
        assertEquals("New note", editor.getSupportActionBar().getTitle());

        type(editor, R.id.note_header, "Groceries");
        type(editor, R.id.note_edit, "bread");
        editor.findViewById(R.id.color_2).performClick();
        // The star button marks the note starred and swaps its icon to the active drawable.
        editor.findViewById(R.id.editor_star).performClick();
        assertEquals(R.drawable.ic_star_active, Notes.drawableId(((android.widget.ImageView) editor.findViewById(R.id.editor_star)).getDrawable()));
        // Back shows a dialog while the save runs. After the looper idles, the dialog is dismissed
        // and the editor finishes.
        editor.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(editor.isFinishing());
        // The save broadcasts an appwidget update addressed to MyWidgetProvider.
        Intent broadcast = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, broadcast.getAction());
        assertEquals(MyWidgetProvider.class.getName(), broadcast.getComponent().getClassName());

        // Pausing and resuming the list reloads it, so the new note appears with its text, colour
        // and star.
        main.pause().resume();
        View row = ((android.widget.ListView) main.get().findViewById(R.id.note_list)).getAdapter().getView(0, null, null);
        assertEquals("Groceries", ((TextView) row.findViewById(R.id.note_header)).getText().toString());
        assertEquals("bread", ((TextView) row.findViewById(R.id.note_text)).getText().toString());
        assertEquals(color(R.color.note_bg_2), ((CardView) row.findViewById(R.id.note_card)).getCardBackgroundColor().getDefaultColor());
        assertEquals(View.VISIBLE, row.findViewById(R.id.note_star).getVisibility());
    }

    @Test
    public void storedNoteOpensFilledAndAnEditIsStoredOnBack() {
        // Colour 4 and the star flag are stored with the note. Reopening it checks swatch 4 and
        // paints the background note_bg_4, and saving an edited body keeps both values.
        int id = store("Title", "old body", 4, true, 0);
        RichNoteActivity editor = open(id);
        assertEquals("Edit note", editor.getSupportActionBar().getTitle());
        assertEquals("Title", ((EditText) editor.findViewById(R.id.note_header)).getText().toString());
        assertEquals("old body", ((EditText) editor.findViewById(R.id.note_edit)).getText().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.color_check_4).getVisibility());
        assertEquals(color(R.color.note_bg_4), background(editor));

        type(editor, R.id.note_edit, "new body");
        back(editor);
        Note stored = DbOperations.getNote(app(), id);
        assertEquals("new body", stored.getText());
        assertEquals(4, (int) stored.getColor());
        assertTrue(stored.getStar());
    }

    @Test
    public void saveChoosesBetweenNothingSaveUpdateAndDelete() {
        // Back on an untouched new note finishes without storing a row.
        RichNoteActivity editor = open(null);
        back(editor);
        assertTrue(editor.isFinishing());
        assertEquals(0, DbOperations.getNotes(app()).getCount());

        // A body with no header is enough to store a new note.
        editor = open(null);
        type(editor, R.id.note_edit, "body only");
        back(editor);
        assertEquals(1, DbOperations.getNotes(app()).getCount());

        int id = storeChecklist("list", 0, "  a");
        editor = open(id);
        type(editor, R.id.note_header, "");
        rowText(editor, 0).setText("");
        back(editor);
        assertNull(DbOperations.getNote(app(), id));
        assertEquals(0, DbOperations.getTodos(app(), id).getCount());
    }

    @Test
    public void removeFromTheMenuAsksThenDeletesTheNoteAndItsTodos() {
        // The note has a reminder an hour ahead and a scheduled alarm, so the test can check that
        // deleting it also cancels the alarm.
        int id = storeChecklist("list", System.currentTimeMillis() + 3600_000L, "  a", "x b");
        ReminderReceiver.setReminder(app(), DbOperations.getNote(app(), id));
        RichNoteActivity editor = open(id);
        shadowOf(editor).clickMenuItem(R.id.menu_item_remove);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative answer keeps the editor open and the note stored.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        assertEquals("list", DbOperations.getNote(app(), id).getHeader());

        shadowOf(editor).clickMenuItem(R.id.menu_item_remove);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        assertNull(DbOperations.getNote(app(), id));
        assertEquals(0, DbOperations.getTodos(app(), id).getCount());
        assertNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void checklistRowsFollowTheTodoButtonNextAndDelAndAreSavedInOrder() {
        RichNoteActivity editor = open(null);
        type(editor, R.id.note_header, "Trip");
        type(editor, R.id.note_edit, "tent\nmap");
        editor.findViewById(R.id.editor_todo).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.note_edit).getVisibility());
        assertEquals(2, rows(editor).getChildCount());
        assertEquals("map", rowText(editor, 1).getText().toString());

        // A second tap joins the rows back into the body with newlines, and a third tap returns to
        // the rows.
        editor.findViewById(R.id.editor_todo).performClick();
        assertEquals("tent\nmap", ((EditText) editor.findViewById(R.id.note_edit)).getText().toString());
        editor.findViewById(R.id.editor_todo).performClick();

        // NEXT on the last row appends an empty row and focuses it. DEL on that empty row removes
        // it and moves focus back to the row above.
        rowText(editor, 1).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals(3, rows(editor).getChildCount());
        assertTrue(rowText(editor, 2).isFocused());
        rowText(editor, 2).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(2, rows(editor).getChildCount());
        assertTrue(rowText(editor, 1).isFocused());

        rowText(editor, 1).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        rowText(editor, 2).setText("stove");
        ((CheckBox) rows(editor).getChildAt(0).findViewById(R.id.todo_check)).setChecked(true);
        rowText(editor, 1).setText("");
        back(editor);

        Cursor notes = DbOperations.getNotes(app());
        notes.moveToFirst();
        assertEquals(1, notes.getInt(notes.getColumnIndex("isTodo")));
        assertEquals("x tent;  stove;", Notes.todos(notes.getInt(notes.getColumnIndex("id"))));
    }

    @Test
    public void eachSwatchChecksItselfAloneAndAnUnknownColourOpensAsTheFirst() {
        RichNoteActivity editor = open(null);
        int[] swatches = {R.id.color_0, R.id.color_1, R.id.color_2, R.id.color_3, R.id.color_4, R.id.color_5};
        int[] checks = {R.id.color_check_0, R.id.color_check_1, R.id.color_check_2, R.id.color_check_3, R.id.color_check_4, R.id.color_check_5};
        int[] colors = {R.color.note_bg_0, R.color.note_bg_1, R.color.note_bg_2, R.color.note_bg_3, R.color.note_bg_4, R.color.note_bg_5};
        // For each of the six swatches, clicking swatch i shows only check mark i and paints the
        // background with colour i.
        for (int i = 0; i < 6; i++) {
            editor.findViewById(swatches[i]).performClick();
            for (int j = 0; j < 6; j++) {
                assertEquals(i == j ? View.VISIBLE : View.GONE, editor.findViewById(checks[j]).getVisibility());
            }
            assertEquals(color(colors[i]), background(editor));
        }

        // Colour 7 matches no swatch, so the editor checks swatch 0, and an edited save stores 0
        // in place of 7.
        int id = store("odd", "", 7, false, 0);
        editor = open(id);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.color_check_0).getVisibility());
        type(editor, R.id.note_edit, "changed");
        back(editor);
        assertEquals(0, (int) DbOperations.getNote(app(), id).getColor());
    }

    @Test
    public void shareSendsHeaderAndBodyOrChecklistLines() {
        // Share opens a chooser wrapped around an ACTION_SEND intent whose text is the header, a
        // newline and the body.
        RichNoteActivity editor = open(store("Plan", "walk", 0, false, 0));
        editor.findViewById(R.id.editor_share).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Plan\nwalk", send.getStringExtra(Intent.EXTRA_TEXT));

        // For a checklist, the body is replaced by one line per row, "[x] " for checked and "[ ] "
        // for unchecked, with no trailing newline.
        editor = open(storeChecklist("List", 0, "x a", "  b"));
        editor.findViewById(R.id.editor_share).performClick();
        send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("List\n[x] a\n[ ] b", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Answers the two reminder dialogs in turn. The date picker is set and confirmed, the looper
     * is idled so the time dialog opens, and then hour and minute are set and confirmed. Seconds
     * are never set, which is why callers compare times in whole minutes.
     */
    static void pickReminder(RichNoteActivity editor, Calendar when) {
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.date_picker)).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        ((android.support.v7.app.AlertDialog) date).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog time = ShadowDialog.getLatestDialog();
        TimePicker picker = time.findViewById(R.id.time_picker);
        picker.setCurrentHour(when.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(when.get(Calendar.MINUTE));
        ((android.support.v7.app.AlertDialog) time).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reminderDialogsShowThePickedTimeAndCancelSwitchesANewReminderOff() {
        RichNoteActivity editor = open(null);
        TextView card = editor.findViewById(R.id.reminder_time);
        // Tomorrow at 09:30 is shown on the reminder card as "Tomorrow, 09:30" in the normal note
        // text colour.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 9);
        tomorrow.set(Calendar.MINUTE, 30);
        editor.findViewById(R.id.editor_reminder).performClick();
        pickReminder(editor, tomorrow);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.reminder_time_layout).getVisibility());
        assertEquals("Tomorrow, 09:30", card.getText().toString());
        assertEquals(color(R.color.note_text), card.getCurrentTextColor());

        // Tapping the card reopens the pickers, and a time an hour back turns the card text to the
        // expired colour.
        Calendar past = Calendar.getInstance();
        past.add(Calendar.HOUR_OF_DAY, -1);
        editor.findViewById(R.id.reminder_time_layout).performClick();
        pickReminder(editor, past);
        assertEquals(color(R.color.reminder_expired), card.getCurrentTextColor());

        editor = open(null);
        // Cancelling the date dialog of a new reminder switches the reminder off. The button shows
        // its passive icon, and the saved note stores 0 in its reminder column.
        editor.findViewById(R.id.editor_reminder).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_remember_passive, Notes.drawableId(((android.widget.ImageView) editor.findViewById(R.id.editor_reminder)).getDrawable()));
        type(editor, R.id.note_edit, "x");
        back(editor);
        Cursor notes = DbOperations.getNotes(app());
        notes.moveToFirst();
        assertEquals(0, notes.getLong(notes.getColumnIndex("reminder")));
    }
}
