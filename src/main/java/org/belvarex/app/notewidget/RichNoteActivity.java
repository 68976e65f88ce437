package org.belvarex.app.notewidget;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jmedeisis.draglinearlayout.DragLinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.belvarex.app.notewidget.pojo.Note;
import org.belvarex.app.notewidget.pojo.Todo;
import org.belvarex.app.notewidget.service.MyWidgetProvider;
import org.belvarex.app.notewidget.service.ReminderReceiver;
import org.belvarex.app.notewidget.utils.DbOperations;
import org.belvarex.app.notewidget.utils.Utils;

public class RichNoteActivity extends AppCompatActivity {

    /**
     * Receives the background color of the chosen palette entry in loadSelectedColor.
     */
    private RelativeLayout rootView;

    private Toolbar toolbar;
    private AppCompatEditText noteHeader;
    private AppCompatEditText noteEdit;
    private ScrollView todoScroll;
    private DragLinearLayout todoLayout;
    private AppCompatImageView editorTodo;
    private AppCompatImageView editorReminder;
    private AppCompatImageView editorStar;
    private AppCompatImageView editorShare;
    /**
     * Card shown only while a reminder time has been picked; tapping it reopens the date dialog to
     * change an existing time.
     */
    private CardView reminderTimeLayout;
    private TextView reminderTimeText;

    /*COLOR BUTTONS*/
    private RelativeLayout colorSelectLayout0;
    /**
     * Each palette button is expected to carry a numeric view tag, which colorClick parses as the
     * color index 0 to 5.
     */
    private RelativeLayout colorSelectLayout1;
    private RelativeLayout colorSelectLayout2;
    private RelativeLayout colorSelectLayout3;
    private RelativeLayout colorSelectLayout4;
    private RelativeLayout colorSelectLayout5;

    /**
     * Check marks matching the palette buttons; loadSelectedColor keeps exactly one of them
     * visible.
     */
    private ImageView colorSelectCheck0;
    private ImageView colorSelectCheck1;
    private ImageView colorSelectCheck2;
    private ImageView colorSelectCheck3;
    private ImageView colorSelectCheck4;
    private ImageView colorSelectCheck5;

    /**
     * In edit mode this holds the record loaded in onCreate; onPreExecute replaces it with a fresh
     * Note built from the views before any write.
     */
    private Note note;
    /**
     * Starts at the current time and is overwritten with the stored reminder time if there is one.
     * The date and time dialogs write their fields into it directly, so a date confirmed before
     * the time dialog is cancelled stays changed.
     */
    private Calendar reminderCalendar;

    /**
     * Palette index 0 to 5; loadSelectedColor maps any other value to 0.
     */
    private Integer selectedColor = 0;
    /**
     * 0 marks a new note; save() uses it to choose between save and update, or between delete and
     * doing nothing.
     */
    private Integer noteId = 0;

    private Boolean isTodoNote = false;
    private Boolean isReminderActive = false;
    /**
     * True when the reminder was just switched on from the reminder button, so cancelling the date
     * dialog switches it off again; false when an existing time is re-edited through the card.
     */
    private Boolean isReminderNew = false;
    private Boolean isStarNote = false;
    /**
     * Gate for onBackPressed: while false, back runs save() instead of leaving; it is set only
     * after the save finishes or when there is nothing to save.
     */
    private Boolean isProcessDone = false;

    private View.OnClickListener colorClick;

    /**
     * Created in showProgressDialog when a save starts and dismissed in onPostExecute.
     */
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rich_note);

        rootView = findViewById(R.id.root);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        noteHeader = findViewById(R.id.note_header);
        noteEdit = findViewById(R.id.note_edit);
        todoScroll = findViewById(R.id.todo_list_scroll);
        todoLayout = findViewById(R.id.todo_list_layout);
        editorTodo = findViewById(R.id.editor_todo);
        editorReminder = findViewById(R.id.editor_reminder);
        editorStar = findViewById(R.id.editor_star);
        editorShare = findViewById(R.id.editor_share);
        reminderTimeLayout = findViewById(R.id.reminder_time_layout);
        reminderTimeText = findViewById(R.id.reminder_time);

        reminderCalendar = Calendar.getInstance();

        // Links the drag layout to its enclosing scroll view, so rows can be dragged inside the
        // scrolling list.
        todoLayout.setContainerScrollView(todoScroll);

        // Must run before the loading branch below, because loadSelectedColor uses the check views
        // that are looked up here.
        initColorButtons();

        /*gelen not id'sini al*/
        if (getIntent().getExtras() != null) {
            // A missing extra leaves noteId at 0, so the activity opens in new-note mode.
            noteId = getIntent().getExtras().getInt("noteId", 0);
        }

        if (noteId != 0) {
            /*db den notu al*/
            note = DbOperations.getNote(this, noteId);

            noteHeader.setText(note.getHeader());
            noteEdit.setText(note.getText());
            loadSelectedColor(note.getColor(), true);

            getSupportActionBar().setTitle(getResources().getString(R.string.app_title_edit_note));

            /*todo not mu degil mi*/
            isTodoNote = note.getIsTodo();
            checkTodoLayout(isTodoNote);

            if (isTodoNote) fillTodo(noteId);

            /*yıldız notu*/
            isStarNote = note.getStar();
            if (isStarNote) {
                editorStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_active));
            } else {
                editorStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_passive));
            }

            /*hatırlatıcı var mı*/
            isReminderActive = note.getReminderTime() != 0;
            if (isReminderActive) {
                editorReminder.setImageDrawable(getResources().getDrawable(R.drawable.ic_remember_active));
                reminderCalendar.setTime(new Date(note.getReminderTime()));
                reminderTimeText.setText(Utils.dateText(this, reminderCalendar.getTime()));
                reminderTimeLayout.setVisibility(View.VISIBLE);
                // compareTo is positive when now is later than the reminder, so a reminder that
                // has already passed is drawn in the expired color.
                if (Calendar.getInstance().compareTo(reminderCalendar) > 0) {
                    reminderTimeText.setTextColor(getResources().getColor(R.color.reminder_expired));
                } else {
                    reminderTimeText.setTextColor(getResources().getColor(R.color.note_text));
                }
            } else {
                editorReminder.setImageDrawable(getResources().getDrawable(R.drawable.ic_remember_passive));
                reminderTimeText.setText("");
                reminderTimeLayout.setVisibility(View.GONE);
                // A note without a reminder time has any reminder scheduled for its id cancelled
                // when it is opened.
                ReminderReceiver.cancelReminder(this, noteId);
            }
        } else {
            getSupportActionBar().setTitle(getResources().getString(R.string.app_title_add_note));
        }

        /*todo butonu*/
        editorTodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTodoNote) {
                    isTodoNote = false;
                    noteEdit.setText(getTextFromTodoLineList());
                } else {
                    isTodoNote = true;
                    fillTodoEditText(noteEdit.getText().toString());
                }
                checkTodoLayout(isTodoNote);
            }
        });

        /*yıldız buttonu*/
        editorStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStarNote) {
                    isStarNote = false;
                    editorStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_passive));
                } else {
                    isStarNote = true;
                    editorStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_active));
                }
            }
        });

        /*hatırlatıcı buttonu*/
        editorReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching off only clears the UI; at save the reminder time is written as 0
                // because isReminderActive is false, and the update cancels the alarm.
                if (isReminderActive) {
                    isReminderActive = false;
                    editorReminder.setImageDrawable(getResources().getDrawable(R.drawable.ic_remember_passive));
                    reminderTimeText.setText("");
                    reminderTimeLayout.setVisibility(View.GONE);
                } else {
                    isReminderActive = true;
                    editorReminder.setImageDrawable(getResources().getDrawable(R.drawable.ic_remember_active));
                    // Marks the reminder as new, so cancelling the date dialog reverts the button
                    // to off.
                    isReminderNew = true;
                    showDatePickerDialog();
                }
            }
        });

        /*hatırlatıcı tekrar ayarlama*/
        reminderTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-editing an existing time: cancelling the date dialog keeps the reminder
                // active.
                isReminderNew = false;
                showDatePickerDialog();
            }
        });

        /*paylaş*/
        editorShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    /**
     * Finds the six palette buttons and their check marks and gives all six buttons one shared
     * listener.
     */
    private void initColorButtons() {
        colorSelectLayout0 = findViewById(R.id.color_0);
        colorSelectLayout1 = findViewById(R.id.color_1);
        colorSelectLayout2 = findViewById(R.id.color_2);
        colorSelectLayout3 = findViewById(R.id.color_3);
        colorSelectLayout4 = findViewById(R.id.color_4);
        colorSelectLayout5 = findViewById(R.id.color_5);

        colorSelectCheck0 = findViewById(R.id.color_check_0);
        colorSelectCheck1 = findViewById(R.id.color_check_1);
        colorSelectCheck2 = findViewById(R.id.color_check_2);
        colorSelectCheck3 = findViewById(R.id.color_check_3);
        colorSelectCheck4 = findViewById(R.id.color_check_4);
        colorSelectCheck5 = findViewById(R.id.color_check_5);

        colorClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag string is parsed as the color index; for example, a tag of "3" selects
                // case 3 and note_bg_3.
                loadSelectedColor(Integer.valueOf(v.getTag().toString()), false);
            }
        };

        colorSelectLayout0.setOnClickListener(colorClick);
        colorSelectLayout1.setOnClickListener(colorClick);
        colorSelectLayout2.setOnClickListener(colorClick);
        colorSelectLayout3.setOnClickListener(colorClick);
        colorSelectLayout4.setOnClickListener(colorClick);
        colorSelectLayout5.setOnClickListener(colorClick);
    }

    /**
     * Stores the index, hides all six check marks and then shows only the matching one while
     * painting rootView with the matching color. onCreate calls it with the stored color, and the
     * palette buttons call it on each tap.
     */
    public void loadSelectedColor(Integer selectedColor, Boolean initColorSelection) {
        this.selectedColor = selectedColor;

        colorSelectCheck0.setVisibility(View.GONE);
        colorSelectCheck1.setVisibility(View.GONE);
        colorSelectCheck2.setVisibility(View.GONE);
        colorSelectCheck3.setVisibility(View.GONE);
        colorSelectCheck4.setVisibility(View.GONE);
        colorSelectCheck5.setVisibility(View.GONE);

        switch (this.selectedColor) {
            case 0:
                colorSelectCheck0.setVisibility(View.VISIBLE);
                rootView.setBackgroundColor(getResources().getColor(R.color.note_bg_0));
                break;

            case 1:
                colorSelectCheck1.setVisibility(View.VISIBLE);
                rootView.setBackgroundColor(getResources().getColor(R.color.note_bg_1));
                break;

            case 2:
                colorSelectCheck2.setVisibility(View.VISIBLE);
                rootView.setBackgroundColor(getResources().getColor(R.color.note_bg_2));
                break;

            case 3:
                colorSelectCheck3.setVisibility(View.VISIBLE);
                rootView.setBackgroundColor(getResources().getColor(R.color.note_bg_3));
                break;

            case 4:
                colorSelectCheck4.setVisibility(View.VISIBLE);
                rootView.setBackgroundColor(getResources().getColor(R.color.note_bg_4));
                break;

            case 5:
                colorSelectCheck5.setVisibility(View.VISIBLE);
                rootView.setBackgroundColor(getResources().getColor(R.color.note_bg_5));
                break;

            // Any stored value outside 0 to 5, for example 7, is reset to 0 both on screen and in
            // the field, so the next save writes 0.
            default:
                this.selectedColor = 0;
                colorSelectCheck0.setVisibility(View.VISIBLE);
                rootView.setBackgroundColor(getResources().getColor(R.color.note_bg_0));
                break;
        }
    }

    private void checkTodoLayout(boolean checked) {
        if (checked) {
            noteEdit.setVisibility(View.GONE);
            todoScroll.setVisibility(View.VISIBLE);
            editorTodo.setImageDrawable(getResources().getDrawable(R.drawable.ic_todo_active));
        } else {
            noteEdit.setVisibility(View.VISIBLE);
            todoScroll.setVisibility(View.GONE);
            editorTodo.setImageDrawable(getResources().getDrawable(R.drawable.ic_todo_passive));
        }
    }

    private void fillTodo(Integer noteId) {
        final Cursor cursorSavedTodos = DbOperations.getTodos(this, noteId);
        if (cursorSavedTodos.getCount() < 1) {
            addTodoLine("", false);
        }

        while (cursorSavedTodos.moveToNext()) {
            addTodoLine(cursorSavedTodos.getString(cursorSavedTodos.getColumnIndex("text")), cursorSavedTodos.getInt(cursorSavedTodos.getColumnIndex("status")) == 1);
        }
        cursorSavedTodos.close();
    }

    private void addTodoLine(String text, Boolean status) {
        final View view = getLayoutInflater().inflate(R.layout.layout_todo, null);

        final AppCompatCheckBox todoCheck = view.findViewById(R.id.todo_check);
        final AppCompatEditText todoText = view.findViewById(R.id.todo_text);

        todoText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // The keyboard is told to use capitalized plain text so it offers the Next action;
        // setRawInputType leaves the view's own line handling from the layout unchanged.
        todoText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        todoText.setText(text);
        todoCheck.setChecked(status);
        todoText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    gotoNextTodoLine(view);
                    return true;
                }
                return false;
            }
        });

        todoText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false lets the key event continue to the text field. On an empty row,
                // DEL removes the row through gotoPreviousTodoLine, which does nothing on the
                // first row.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (todoText.getText().toString().isEmpty()) {
                        gotoPreviousTodoLine(view);
                    }
                }

                return false;
            }
        });

        todoLayout.addView(view);

        // Every child is registered as draggable again each time a row is added, with the whole
        // row as its own drag handle.
        for (int i = 0; i < todoLayout.getChildCount(); i++) {
            View child = todoLayout.getChildAt(i);
            todoLayout.setViewDraggable(child, child);
        }

        todoText.requestFocus();
    }

    /**
     * On the last row: if it is empty and not the only row, it is removed; if it has text, a new
     * empty row is appended. On any other row: an empty row is removed when more than one row
     * exists, and focus passes to the row that slid into its index. Otherwise focus moves to the
     * next row. Example: with rows "A", "", "C" and focus on the empty row, Next removes it and
     * focuses "C", now at index 1.
     */
    private void gotoNextTodoLine(View view) {
        int currentIndex = todoLayout.indexOfChild(view);
        AppCompatEditText todoText = view.findViewById(R.id.todo_text);

        if (todoLayout.getChildCount() == currentIndex + 1) {
            if (todoText.getText().toString().isEmpty()) {
                if (currentIndex > 0) {
                    todoLayout.removeViewAt(currentIndex);
                }
            } else {
                addTodoLine("", false);
            }
        } else {
            if (todoText.getText().toString().isEmpty() && todoLayout.getChildCount() > 1) {
                todoLayout.removeViewAt(currentIndex);
                todoLayout.getChildAt(currentIndex).findViewById(R.id.todo_layout).requestFocus();
            } else {
                todoLayout.getChildAt(currentIndex + 1).findViewById(R.id.todo_layout).requestFocus();
            }
        }
    }

    /**
     * Removes the current row and focuses the one above it; the first row is never removed this
     * way.
     */
    private void gotoPreviousTodoLine(View view) {
        int currentIndex = todoLayout.indexOfChild(view);

        if (currentIndex > 0) {
            todoLayout.removeViewAt(currentIndex);
            todoLayout.getChildAt(currentIndex - 1).findViewById(R.id.todo_layout).requestFocus();
        }
    }

    /**
     * Puts "\n" before every non-empty row text and then strips the first character. Example: "a",
     * "", "b" gives "\na\nb" and then "a\nb"; if all rows are empty, the result is "".
     */
    private String getTextFromTodoLineList() {
        String noteText = "";

        for (int i = 0; i < todoLayout.getChildCount(); i++) {
            AppCompatEditText todoText = todoLayout.getChildAt(i).findViewById(R.id.todo_text);
            if (!todoText.getText().toString().isEmpty()) {
                noteText += "\n" + todoText.getText().toString();
            }
        }
        return !noteText.isEmpty() ? noteText.substring(1) : noteText;
    }

    /**
     * Rebuilds the list from plain text, one unchecked row per line. String.split drops trailing
     * empty pieces but keeps inner ones: "a\n\nb" gives three rows and "a\n\n" gives one. Empty
     * text gives a single empty row.
     */
    private void fillTodoEditText(String text) {
        todoLayout.removeAllViews();
        String[] todoTexts = text.split("\n");
        for (int i = 0; i < todoTexts.length; i++) {
            addTodoLine(todoTexts[i], false);
        }
    }

    private List<Todo> getTodoLineList(Note note) {
        List<Todo> todoList = new ArrayList<>();

        for (int i = 0; i < todoLayout.getChildCount(); i++) {
            AppCompatEditText todoText = todoLayout.getChildAt(i).findViewById(R.id.todo_text);
            AppCompatCheckBox todoCheck = todoLayout.getChildAt(i).findViewById(R.id.todo_check);

            if (!todoText.getText().toString().isEmpty()) {
                Todo todo = new Todo();
                todo.setText(todoText.getText().toString());
                todo.setStatus(todoCheck.isChecked());
                todo.setNote(note);
                todoList.add(todo);
            }
        }

        note.setTodoList(todoList);

        return todoList;
    }

    /**
     * Formats the non-empty rows as checklist lines and trims the final newline; for example, "[x]
     * milk\n[ ] eggs".
     */
    private String getMarkedTodoText() {
        String noteText = "";

        for (int i = 0; i < todoLayout.getChildCount(); i++) {
            AppCompatEditText todoText = todoLayout.getChildAt(i).findViewById(R.id.todo_text);
            AppCompatCheckBox todoCheck = todoLayout.getChildAt(i).findViewById(R.id.todo_check);

            if (!todoText.getText().toString().isEmpty()) {
                noteText += "[" + (todoCheck.isChecked() ? "x" : " ") + "] " + todoText.getText().toString() + "\n";
            }
        }
        return !noteText.isEmpty() ? noteText.substring(0, noteText.length() - 1) : noteText;
    }

    private void share() {
        // The shared text is the header, a newline, and then either the checklist or the plain
        // body, depending on the current mode.
        String shareText = noteHeader.getText().toString() + "\n" + (isTodoNote ? getMarkedTodoText() : noteEdit.getText().toString());

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");
        // Passing a null title gives the chooser no custom heading.
        startActivity(Intent.createChooser(intent, null));
    }

    private void save() {
        int action = 0;

        if (!noteHeader.getText().toString().isEmpty()) {
            action = noteId == 0 ? Utils.DB_ACTION_TYPE_SAVE : Utils.DB_ACTION_TYPE_UPDATE;
        } else {
            if (noteEdit.getText().toString() != null && !noteEdit.getText().toString().isEmpty()) {
                action = noteId == 0 ? Utils.DB_ACTION_TYPE_SAVE : Utils.DB_ACTION_TYPE_UPDATE;
            } else {
                if (isTodoNote && !getTextFromTodoLineList().isEmpty()) {
                    action = noteId == 0 ? Utils.DB_ACTION_TYPE_SAVE : Utils.DB_ACTION_TYPE_UPDATE;
                } else {
                    action = noteId != 0 ? Utils.DB_ACTION_TYPE_DELETE : 0;
                }
            }
        }

        if (action != 0) {
            SaveAsyncTask saveAsyncTask = new SaveAsyncTask(this, action);
            saveAsyncTask.execute();
        } else {
            // isProcessDone is set first, so this onBackPressed call leaves the screen instead of
            // calling save() again.
            isProcessDone = true;
            onBackPressed();
        }
    }

    /**
     * Shows a dialog with a progress layout and keeps it in progressDialog so onPostExecute can
     * dismiss it.
     */
    private void showProgressDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View progressView = getLayoutInflater().inflate(R.layout.layout_progress_dialog, null);
        dialogBuilder.setView(progressView);
        dialogBuilder.setCancelable(false);
        progressDialog = dialogBuilder.create();
        progressDialog.show();
    }

    /**
     * Runs one save, update or delete, as chosen by type from the Utils action constants. The
     * result is not used, and the activity always closes afterwards.
     */
    private class SaveAsyncTask extends AsyncTask<Void, Void, Integer> {

        Context context;
        int type;

        public SaveAsyncTask(Context context, int type) {
            this.context = context;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();

            // A new Note is built on the UI thread from the current views. Its reminder time is 0
            // when the reminder is off.
            note = new Note();
            note.setHeader(noteHeader.getText().toString());
            note.setText(noteEdit.getText().toString());
            note.setColor(selectedColor);
            note.setIsTodo(isTodoNote);
            note.setStar(isStarNote);
            note.setReminderTime(isReminderActive ? reminderCalendar.getTimeInMillis() : 0L);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (type == Utils.DB_ACTION_TYPE_SAVE) {
                Integer result = (int) DbOperations.saveNote(context, note);

                if (result == -1) return -1;

                /*id set et*/
                note.setId(result);

                /*todo save*/
                if (isTodoNote) {
                    DbOperations.saveTodos(context, getTodoLineList(note));
                }

                /*hatırlatıcı save*/
                if (isReminderActive && note.getReminderTime() > Calendar.getInstance().getTimeInMillis()) {
                    // Only a reminder time in the future is scheduled; a time that has already
                    // passed is stored with the note but never scheduled.
                    ReminderReceiver.setReminder(context, note);
                }
                return result;

            } else if (type == Utils.DB_ACTION_TYPE_UPDATE) {
                // An update reuses the id the activity was opened with, because the fresh Note has
                // no id of its own.
                note.setId(noteId);

                Integer result = (int) DbOperations.updateNote(context, note);

                /*todo update*/
                if (isTodoNote) {
                    DbOperations.removeTodos(context, note.getId());
                    DbOperations.saveTodos(context, getTodoLineList(note));
                }

                /*hatırlatıcı update*/
                if (isReminderActive && note.getReminderTime() > Calendar.getInstance().getTimeInMillis()) {
                    ReminderReceiver.setReminder(context, note);
                } else {
                    ReminderReceiver.cancelReminder(context, note.getId());
                }
                return result;

            } else if (type == Utils.DB_ACTION_TYPE_DELETE) {
                DbOperations.removeTodos(context, noteId);
                ReminderReceiver.cancelReminder(context, noteId);
                return DbOperations.removeNote(RichNoteActivity.this, noteId);
            }
            // Any other type value does nothing and returns 0.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer o) {
            updateWidget();
            if (progressDialog.isShowing()) progressDialog.dismiss();
            isProcessDone = true;
            onBackPressed();
        }
    }

    /**
     * Confirming removes the note directly and calls finish(), not onBackPressed, so save() does
     * not run for the removed note.
     */
    private void openRemoveDialog(final Integer noteId) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(R.string.remove_note_title));
        dialogBuilder.setMessage(getResources().getString(R.string.remove_note_message));
        dialogBuilder.setPositiveButton(getResources().getString(R.string.remove), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DbOperations.removeNote(RichNoteActivity.this, noteId);
                ReminderReceiver.cancelReminder(RichNoteActivity.this, noteId);
                updateWidget();
                finish();
            }
        });
        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), null);
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * The inflated layout's own buttons only get labels here; the actions are bound to the dialog
     * builder's positive and negative buttons.
     */
    public void showDatePickerDialog() {
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_date_picker, null);

        TextView title = view.findViewById(R.id.title);
        final DatePicker datePicker = view.findViewById(R.id.date_picker);
        AppCompatButton negativeButton = view.findViewById(R.id.negative_button);
        AppCompatButton positiveButton = view.findViewById(R.id.positive_button);

        positiveButton.setText(getResources().getString(R.string.ok));
        negativeButton.setText(getResources().getString(R.string.cancel));

        // Starts from reminderCalendar, which holds the current time for a note without a
        // reminder, or the reminder last picked or loaded.
        datePicker.updateDate(reminderCalendar.get(Calendar.YEAR), reminderCalendar.get(Calendar.MONTH), reminderCalendar.get(Calendar.DAY_OF_MONTH));

        dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the date fields change here; hour and minute keep their old values until
                // the time dialog is confirmed.
                reminderCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                reminderCalendar.set(Calendar.MONTH, datePicker.getMonth());
                reminderCalendar.set(Calendar.YEAR, datePicker.getYear());
                showTimePickerDialog();
            }
        });

        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling a new reminder switches the flag and icon back off; the card was
                // never shown for it, so it needs no change.
                if (isReminderNew) {
                    isReminderActive = false;
                    editorReminder.setImageDrawable(getResources().getDrawable(R.drawable.ic_remember_passive));
                }
            }
        });

        dialogBuilder.setView(view);
        // Back and outside taps cannot close the dialog, so every path ends in one of the two
        // button handlers.
        dialogBuilder.setCancelable(false);
        dialogBuilder.create().show();
    }

    /**
     * Second step of picking a reminder, in 24-hour format. Confirming sets hour and minute and
     * shows the result on the reminder card; cancelling returns to the date dialog.
     */
    public void showTimePickerDialog() {
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_time_picker, null);

        final TimePicker timePicker = view.findViewById(R.id.time_picker);
        final AppCompatButton negativeButton = view.findViewById(R.id.negative_button);
        final AppCompatButton positiveButton = view.findViewById(R.id.positive_button);
        timePicker.setIs24HourView(true);

        positiveButton.setText(getResources().getString(R.string.ok));
        negativeButton.setText(getResources().getString(R.string.cancel));

        timePicker.setCurrentHour(reminderCalendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(reminderCalendar.get(Calendar.MINUTE));

        final RichNoteActivity activity = this;
        dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only hour and minute are set; seconds and milliseconds keep whatever
                // reminderCalendar already held.
                reminderCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                reminderCalendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());

                reminderTimeText.setText(Utils.dateText(activity, reminderCalendar.getTime()));

                reminderTimeLayout.setVisibility(View.VISIBLE);

                // A time in the past is shown in the expired color but stays active; at save it is
                // stored but not scheduled.
                if (reminderCalendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
                    reminderTimeText.setTextColor(getResources().getColor(R.color.reminder_expired));
                } else {
                    reminderTimeText.setTextColor(getResources().getColor(R.color.note_text));
                }
            }
        });

        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling goes back to the date step instead of ending the flow. Cancelling
                // that step too disables a reminder that was new.
                showDatePickerDialog();
            }
        });

        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(false);
        dialogBuilder.create().show();
    }

    @Override
    public void onBackPressed() {
        // The first back press goes to save(), which finishes by setting isProcessDone and calling
        // this method again to leave the screen.
        if (isProcessDone) {
            super.onBackPressed();
        } else {
            save();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_note, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow uses the same save-then-leave path as the back button.
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_item_remove:
                openRemoveDialog(noteId);
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends an explicit ACTION_APPWIDGET_UPDATE broadcast to MyWidgetProvider, with no widget id
     * extras, so the home-screen widget can redraw after a change.
     */
    private void updateWidget() {
        Intent appIntent = new Intent(this, MyWidgetProvider.class);
        appIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        sendBroadcast(appIntent);
    }
}
