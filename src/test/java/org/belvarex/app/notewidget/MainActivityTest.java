/*
 * Robolectric tests of the note list screen. Each test builds MainActivity after storing notes
 * through the Notes helpers, then inspects rows made directly by the list adapter, the toolbar
 * menu, shared preferences and the intents the activity starts. Together they cover the empty
 * view, row contents, ordering by star and age, the sort toggle, opening the editor, and ticking
 * checklist rows in place.
 */
package org.belvarex.app.notewidget;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.belvarex.app.notewidget.utils.DbOperations;
import org.belvarex.app.notewidget.utils.MySharedPref;
import org.belvarex.app.notewidget.utils.Utils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.belvarex.app.notewidget.Notes.app;
import static org.belvarex.app.notewidget.Notes.store;
import static org.belvarex.app.notewidget.Notes.storeChecklist;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs create, start and resume, so the list is loaded from the database at the moment
     * of each call. Notes stored later only show after a fresh start().
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Asks the adapter for a fresh view with no recycled view, so the row reflects the adapter's
     * data even though no layout pass has run.
     */
    private static View row(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.note_list);
        return list.getAdapter().getView(position, null, list);
    }

    private static String header(MainActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.note_header)).getText().toString();
    }

    @Test
    public void startShowsTitleAndEmptyViewThenStoredNotes() {
        MainActivity activity = start();
        assertEquals("Notes", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.note_list).getVisibility());

        store("Milk", "two litres", 3, false, 0);
        activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.empty_layout).getVisibility());
        ListView list = activity.findViewById(R.id.note_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Milk", header(activity, 0));
        assertEquals("two litres", ((TextView) row(activity, 0).findViewById(R.id.note_text)).getText().toString());

        // A null body hides that row's text view. As the newest unstarred note it is row 0.
        store("No text", null, 0, false, 0);
        assertEquals(View.GONE, row(start(), 0).findViewById(R.id.note_text).getVisibility());
    }

    @Test
    public void starredFirstThenNewestAndSortToggleFlipsOrder() {
        // The notes are stored in this order, so "new" is the newest of the three.
        store("old", "", 0, false, 0);
        store("starred", "", 0, true, 0);
        store("new", "", 0, false, 0);
        MainActivity activity = start();
        assertEquals("starred", header(activity, 0));
        assertEquals("new", header(activity, 1));
        assertEquals("old", header(activity, 2));
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.note_star).getVisibility());
        // Unstarred rows keep their star view INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, row(activity, 1).findViewById(R.id.note_star).getVisibility());

        // The settings menu item turns the add-to-below preference on and swaps the first toolbar
        // icon to the active sort drawable. The starred note stays first, while the other rows
        // turn oldest first.
        shadowOf(activity).clickMenuItem(R.id.menu_item_settings);
        assertTrue(MySharedPref.getBooleanPref(activity, Utils.PREF_ADD_NEW_NOTE_TO_BELOW));
        assertEquals(R.drawable.ic_sort_list_active, Notes.drawableId(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(0).getIcon()));
        assertEquals("starred", header(activity, 0));
        assertEquals("old", header(activity, 1));
        assertEquals("new", header(activity, 2));

        // A second tap turns the preference off and puts the order back to newest first.
        shadowOf(activity).clickMenuItem(R.id.menu_item_settings);
        assertFalse(MySharedPref.getBooleanPref(activity, Utils.PREF_ADD_NEW_NOTE_TO_BELOW));
        assertEquals("new", header(activity, 1));
    }

    @Test
    public void tappingARowOrItsTextOpensTheEditorAndANoteIdExtraIsForwarded() {
        int id = store("a", "body", 0, false, 0);
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.note_list);
        // A tap on the row and a tap on its text view both start RichNoteActivity with the note's
        // id in the noteId extra.
        list.performItemClick(row(activity, 0), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RichNoteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("noteId", 0));

        row(activity, 0).findViewById(R.id.note_text).performClick();
        assertEquals(id, shadowOf(activity).getNextStartedActivity().getIntExtra("noteId", 0));

        // An outside intent carrying noteId makes MainActivity pass straight on to the editor for
        // that note. After recreate, no second editor is started, so the forward does not repeat.
        Intent outside = new Intent(app(), MainActivity.class).putExtra("noteId", id);
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, outside).setup();
        next = shadowOf(opened.get()).getNextStartedActivity();
        assertEquals(RichNoteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("noteId", 0));
        opened.recreate();
        assertNull(shadowOf(opened.get()).getNextStartedActivity());
    }

    @Test
    public void tickingAChecklistRowInTheListStoresItsStatus() {
        // Rows given as "x text" are checked and rows given as "  text" are unchecked, so milk
        // starts ticked and eggs does not.
        int id = storeChecklist("shop", 0, "x milk", "  eggs");
        View row = row(start(), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.note_todo_layout).getVisibility());
        LinearLayout rows = row.findViewById(R.id.todo_list_layout);
        assertEquals(2, rows.getChildCount());
        CheckBox milk = rows.getChildAt(0).findViewById(R.id.todo_item_check);
        CheckBox eggs = rows.getChildAt(1).findViewById(R.id.todo_item_check);
        assertTrue(milk.isChecked());
        assertFalse(eggs.isChecked());

        // Clicking the box in the list row writes the new status straight to the database, with no
        // editor involved, and leaves no cursor unclosed.
        eggs.performClick();
        assertEquals("x milk;x eggs;", Notes.todos(id));
        assertEquals(0, Notes.openCursors());
    }
}
