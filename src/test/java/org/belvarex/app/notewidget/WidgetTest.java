/*
 * Drives the widget end to end under Robolectric. It creates a widget through the shadow
 * AppWidgetManager and checks its empty view, its item-click template and its new-note button. It
 * then reads the adapter intent out of the widget's last RemoteViews and builds the list factory
 * from it directly. Notes are added through the store helper and by typing in a RichNoteActivity,
 * and each item is inflated as a host would, so header, text, star, reminder, background,
 * checklist rows and fill-in noteId can be compared.
 */
package org.belvarex.app.notewidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.belvarex.app.notewidget.service.MyWidgetProvider;
import org.belvarex.app.notewidget.service.MyWidgetService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import static org.belvarex.app.notewidget.Notes.app;
import static org.belvarex.app.notewidget.Notes.store;
import static org.belvarex.app.notewidget.Notes.storeChecklist;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /** The intent that onUpdate hands to setRemoteAdapter, read from the widget's RemoteViews. */
    private static Intent remoteAdapterIntent(ShadowAppWidgetManager widgets, int id) {
        // Reads private Robolectric and framework fields by reflection, so these field names must
        // match the running library; it returns null when no adapter action was recorded.
        Object info = ((Map<?, ?>) ReflectionHelpers.getField(widgets, "widgetInfos")).get(id);
        RemoteViews views = ReflectionHelpers.getField(info, "lastRemoteViews");
        for (Object action : (List<?>) ReflectionHelpers.getField(views, "mActions")) {
            if (action.getClass().getSimpleName().equals("SetRemoteViewsAdapterIntent")) {
                return ReflectionHelpers.getField(action, "mIntent");
            }
        }
        return null;
    }

    /** An item as the host shows it, and the noteId of its fill-in intent. */
    private static View item(RemoteViewsService.RemoteViewsFactory factory, int position) {
        // Applying into a throwaway FrameLayout inflates the RemoteViews into a real View, so
        // findViewById and visibility checks work.
        return views(factory, position).apply(app(), new FrameLayout(app()));
    }

    private static RemoteViews views(RemoteViewsService.RemoteViewsFactory factory, int position) {
        RemoteViews views = factory.getViewAt(position);
        // Marks the views as a collection child, as a host does for list items; the fill-in click
        // intent that fillInNoteId reads is attached to items carrying this flag.
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return views;
    }

    private static int fillInNoteId(View view) {
        // The click response sits in a tag under an internal framework id; the noteId comes from
        // its fill intent, with 0 when the extra is absent.
        Object response = view.getTag(com.android.internal.R.id.fillInIntent);
        return ((Intent) ReflectionHelpers.getField(response, "mFillIntent")).getIntExtra("noteId", 0);
    }

    @Test
    public void theWidgetShowsOneItemPerNoteAndFollowsTheEditor() {
        // Runs any AsyncTask inline on the calling thread, so loads finish before the next
        // assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_stack_notes);
        View view = widgets.getViewFor(id);
        AdapterView<?> stack = view.findViewById(R.id.viewflipper);
        assertEquals(view.findViewById(R.id.empty_layout), stack.getEmptyView());
        // The list's click template is kept as the AdapterView's tag and must target
        // RichNoteActivity.
        Intent template = shadowOf((android.app.PendingIntent) stack.getTag()).getSavedIntent();
        assertEquals(RichNoteActivity.class.getName(), template.getComponent().getClassName());
        view.findViewById(R.id.new_note).performClick();
        Intent newNote = shadowOf(app()).getNextStartedActivity();
        assertEquals(RichNoteActivity.class.getName(), newNote.getComponent().getClassName());
        assertEquals(0, newNote.getIntExtra("noteId", 0));

        Intent adapter = remoteAdapterIntent(widgets, id);
        assertEquals(MyWidgetService.class.getName(), adapter.getComponent().getClassName());
        // Built from the same intent the provider gave the host; with nothing stored it has no
        // items.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(MyWidgetService.class).onGetViewFactory(adapter);
        factory.onCreate();
        assertEquals(0, factory.getCount());

        // The asserts below tie these values to the item: colour 3 gives note_stack_bg_3, true
        // shows the star, and a reminder one hour ahead (3,600,000 ms) shows the reminder time.
        int plain = store("Plain", "text", 3, true, System.currentTimeMillis() + 3600_000L);
        RichNoteActivity editor = RichNoteActivityTest.open(null);
        RichNoteActivityTest.type(editor, R.id.note_header, "List");
        RichNoteActivityTest.type(editor, R.id.note_edit, "a\nb");
        // To-do mode turns the typed "a\nb" into two rows, and the first is checked before leaving
        // saves the note.
        editor.findViewById(R.id.editor_todo).performClick();
        ((android.widget.CheckBox) ((LinearLayout) editor.findViewById(R.id.todo_list_layout)).getChildAt(0).findViewById(R.id.todo_check)).setChecked(true);
        RichNoteActivityTest.back(editor);
        // Without this call the factory keeps its old count of 0.
        factory.onDataSetChanged();
        assertEquals(2, factory.getCount());

        View first = item(factory, 0);
        assertEquals("Plain", ((TextView) first.findViewById(R.id.note_header)).getText().toString());
        assertEquals("text", ((TextView) first.findViewById(R.id.note_text)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.note_star).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.reminder_time_layout).getVisibility());
        assertEquals(R.drawable.note_stack_bg_3, Notes.drawableId(first.getBackground()));
        assertEquals(plain, fillInNoteId(first));

        View second = item(factory, 1);
        // The unstarred checklist note hides its plain text, and its star is INVISIBLE rather than
        // GONE.
        assertEquals(View.GONE, second.findViewById(R.id.note_text).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.note_star).getVisibility());
        LinearLayout rows = second.findViewById(R.id.todo_list_layout);
        assertEquals(2, rows.getChildCount());
        assertEquals("a", ((TextView) rows.getChildAt(0).findViewById(R.id.todo_item_text)).getText().toString());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.todo_item_check).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.todo_item_check_out).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.todo_item_check_out).getVisibility());
        // The note saved by the editor gets the id right after the stored one.
        assertEquals(plain + 1, fillInNoteId(second));

        store("", "untitled", 0, false, 0);
        factory.onDataSetChanged();
        View recycled = item(factory, 1);
        assertEquals(View.GONE, recycled.findViewById(R.id.note_header).getVisibility());
        // Position 1 now shows a header-less item. Reapplying position 2's views onto it twice
        // must show the header again and still give two rows, so rows are replaced, not appended.
        views(factory, 2).reapply(app(), recycled);
        views(factory, 2).reapply(app(), recycled);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.note_header).getVisibility());
        assertEquals(2, ((LinearLayout) recycled.findViewById(R.id.todo_list_layout)).getChildCount());
    }
}
