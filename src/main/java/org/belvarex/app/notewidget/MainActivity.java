/*
 * Shows the notes stored in the database as a list and reloads them on every resume, so changes
 * made in the note editor appear when the user returns. The new-note button opens RichNoteActivity
 * with no id, and a list row opens it with that row's note id. An incoming "noteId" extra is
 * passed on to the editor in the same way when the activity is created. Each load refills the list
 * that the adapter displays and switches between the list and the empty view. When the count has
 * grown, the load also scrolls toward the end a saved preference selects, and the first toolbar
 * item flips that preference.
 */
package org.belvarex.app.notewidget;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.belvarex.app.notewidget.adapter.NoteAdapter;
import org.belvarex.app.notewidget.pojo.Note;
import org.belvarex.app.notewidget.pojo.Todo;
import org.belvarex.app.notewidget.service.ReminderReceiver;
import org.belvarex.app.notewidget.utils.DbOperations;
import org.belvarex.app.notewidget.utils.MySharedPref;
import org.belvarex.app.notewidget.utils.Utils;

public class MainActivity extends AppCompatActivity {

    /**
     * getNotes clears and refills this same instance, the one handed to the adapter, then notifies
     * the adapter so the rows are redrawn.
     */
    private List<Note> noteList = new ArrayList<>();
    private NoteAdapter noteAdapter;

    private ListView noteListView;
    private Toolbar toolbar;
    private Menu toolbarMenu;
    private RelativeLayout emptyLayout;

    private Button newNoteButton;

    private Integer noteSize = 0; // note count of the last load, used to change list position
    private Boolean isFirstOpen = true; // change list postion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // This runs on every creation, so the receiver is enabled again even if something disabled
        // it since the last launch.
        initReceiver();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_title_notes));

        noteListView = findViewById(R.id.note_list);
        newNoteButton = findViewById(R.id.new_note);
        emptyLayout = findViewById(R.id.empty_layout);

        noteAdapter = new NoteAdapter(this, noteList);
        noteListView.setAdapter(noteAdapter);

        newNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, RichNoteActivity.class);
                startActivity(intent);
            }
        });

        noteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, RichNoteActivity.class);
                // The position indexes noteList directly, which matches the rows because the
                // adapter was built on this list.
                intent.putExtra("noteId", noteList.get(position).getId());
                startActivity(intent);
            }
        });

        // Any extras at all trigger the forward, once: a recreated activity has a saved state and
        // skips it. If "noteId" is missing, id falls back to 0 and that 0 is still sent to the editor.
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            Integer id = getIntent().getExtras().getInt("noteId", 0);
            Intent intent = new Intent(this, RichNoteActivity.class);
            intent.putExtra("noteId", id);
            startActivity(intent);
        }

    }

    // enable the reminder receiver component
    private void initReceiver() {
        ComponentName componentName = new ComponentName(this, ReminderReceiver.class);
        PackageManager packageManager = getPackageManager();

        // DONT_KILL_APP changes the component state without stopping the running process. The
        // setting persists until it is changed again.
        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than only in onCreate makes notes added or edited in
        // RichNoteActivity show up on return.
        getNotes();
    }

    public void getNotes() {
        noteList.clear();
        Cursor cursor = DbOperations.getNotes(this);
        while (cursor.moveToNext()) {
            Note note = new Note();
            note.setId(cursor.getInt(cursor.getColumnIndex("id")));
            note.setHeader(cursor.getString(cursor.getColumnIndex("header")));
            note.setText(cursor.getString(cursor.getColumnIndex("text")));
            note.setColor(cursor.getInt(cursor.getColumnIndex("color")));
            note.setStar(cursor.getInt(cursor.getColumnIndex("isStar")) == 1);
            note.setReminderTime(cursor.getLong(cursor.getColumnIndex("reminder")));
            if (cursor.getInt(cursor.getColumnIndex("isTodo")) == 1) {
                note.setIsTodo(true);
                Cursor todoCursor = DbOperations.getTodos(this, note.getId());
                List<Todo> todoList = new ArrayList<>();
                while (todoCursor.moveToNext()) {
                    Todo todo = new Todo();
                    todo.setId(todoCursor.getInt(todoCursor.getColumnIndex("id")));
                    todo.setText(todoCursor.getString(todoCursor.getColumnIndex("text")));
                    todo.setStatus(todoCursor.getInt(todoCursor.getColumnIndex("status")) == 1);
                    todo.setNote(note);
                    todoList.add(todo);
                }
                note.setTodoList(todoList);
                todoCursor.close();
            } else {
                note.setIsTodo(false);
            }
            noteList.add(note);
        }
        cursor.close();
        noteAdapter.notifyDataSetChanged();

        if (noteList.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            noteListView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            noteListView.setVisibility(View.VISIBLE);
        }

        // Scrolling happens only when the count rose since the last load, as in returning from the
        // editor with 4 notes after 3. The first load is skipped because a count above the initial
        // 0 would always scroll. Deletions and unchanged counts never scroll.
        if (!isFirstOpen && noteList.size() > noteSize) {
            if (MySharedPref.getBooleanPref(MainActivity.this, Utils.PREF_ADD_NEW_NOTE_TO_BELOW)) {
                noteListView.smoothScrollToPosition(noteList.size()); // scroll to the last item.
            } else {
                noteListView.smoothScrollToPosition(0); // scroll to the first item.
            }
        }
        isFirstOpen = false;
        noteSize = noteList.size();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        toolbarMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The first menu item's icon is chosen by position to show the current preference each
        // time the menu is built.
        if(MySharedPref.getBooleanPref(this, Utils.PREF_ADD_NEW_NOTE_TO_BELOW)) {
            toolbarMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_sort_list_active));
        } else {
            toolbarMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_sort_list_passive));
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The menu stored in onCreateOptionsMenu is used to swap the icon. The reload that follows
        // keeps the same count, so it refreshes the list without scrolling.
        if(item.getItemId() == R.id.menu_item_settings) {
            if(MySharedPref.getBooleanPref(this, Utils.PREF_ADD_NEW_NOTE_TO_BELOW)) {
                MySharedPref.setBooleanPref(this, Utils.PREF_ADD_NEW_NOTE_TO_BELOW, false);
                toolbarMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_sort_list_passive));
            } else {
                MySharedPref.setBooleanPref(this, Utils.PREF_ADD_NEW_NOTE_TO_BELOW, true);
                toolbarMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_sort_list_active));
            }
            getNotes();
        }

        return super.onOptionsItemSelected(item);
    }

}
