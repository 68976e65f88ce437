package org.belvarex.app.notewidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.belvarex.app.notewidget.pojo.Note;
import org.belvarex.app.notewidget.pojo.Todo;
import org.belvarex.app.notewidget.service.MyWidgetProvider;
import org.belvarex.app.notewidget.utils.DbOperations;
import org.belvarex.app.notewidget.utils.MySharedPref;
import org.belvarex.app.notewidget.utils.Utils;

public class NoteActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private EditText noteHeader, noteEdit;
    private Button saveButton;
    private RelativeLayout rootView;
    private LinearLayout noteTitleLayout;
    private RelativeLayout colorSelectLayout0, colorSelectLayout1, colorSelectLayout2, colorSelectLayout3, colorSelectLayout4, colorSelectLayout5;
    private ImageView colorSelectCheck0, colorSelectCheck1, colorSelectCheck2, colorSelectCheck3, colorSelectCheck4, colorSelectCheck5;

    private RelativeLayout todoLayout, noteTodoLayout;
    private LinearLayout todoListLayout, addTodoItem;
    private ImageView todoImage;




    /**
     * Scratch reference reused by loadTodos for each row it reads from the cursor.
     */
    private Todo todo;

    /**
     * noteId 0 means the screen is creating a new note. selectedColor holds the swatch index 0 to
     * 5 and starts at the first swatch.
     */
    private Integer noteId, selectedColor = 0;

    /**
     * Loaded in onCreate for an existing note and created by the first save of a new one. The
     * update branches of both save methods rely on it being set.
     */
    private Note note;

    /**
     * isNoteChanged turns true on any edit or color tap and is never reset here; it only decides
     * whether back press shows the save prompt. isTodoNote starts false, is flipped by every
     * doActiveTodoLayout call and picks the save path.
     */
    private Boolean isNoteChanged = false,isTodoNote = false;

    private View.OnClickListener colorClick;

    private List<Todo> todoList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);

        // Toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Getting View References
        rootView = findViewById(R.id.root);
        noteHeader = findViewById(R.id.note_header);
        noteEdit = findViewById(R.id.note_edit);
        saveButton = findViewById(R.id.save_button);
        noteTitleLayout = findViewById(R.id.note_title_layout);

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

        todoLayout = findViewById(R.id.todo_layout);
        noteTodoLayout = findViewById(R.id.note_todo_layout);
        todoListLayout = findViewById(R.id.todo_list_layout);
        addTodoItem = findViewById(R.id.add_todo_item);

        todoImage = findViewById(R.id.todo_img);

        // Loading saving preferences
        loadSettingPref();


        // Note id control
        noteId = 0;

        // Without extras, or without a noteId extra, getInt falls back to 0 and the screen opens
        // in create mode.
        if(getIntent().getExtras() != null){
            noteId = getIntent().getExtras().getInt("noteId", 0);

        }

        // DbOperations.getNote must return a note here, since its fields are read straight away.
        if (noteId != 0){
            // LOADING NOTE

            note = DbOperations.getNote(this, noteId);

            // Note text
            noteHeader.setText(note.getHeader());
            // These setText calls run before the TextWatchers are registered below, so filling the
            // fields does not set isNoteChanged.
            noteEdit.setText(note.getText());

            // Selected color
            loadSelectedColor(note.getColor(), true);

            getSupportActionBar().setTitle(getResources().getString(R.string.app_title_edit_note));

            // Active todo layout
            if (note.getIsTodo()){
                loadTodos(note);
                doActiveTodoLayout();
            }


        }else {
            getSupportActionBar().setTitle(getResources().getString(R.string.app_title_add_note));
        }


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag picks the path: saveOrUpdate stores header and body as plain text, and
                // saveOrUpdateToDo stores the header plus the checklist rows. Both finish the
                // activity.
                if (!isTodoNote){
                    saveOrUpdate();

                }else {
                    saveOrUpdateToDo();

                }

            }
        });


        // If edits is changed
        noteHeader.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any keystroke counts as a change, even one that restores the original text.
                isNoteChanged = true;

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        noteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isNoteChanged = true;

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Click Listener For Color View

        colorClick = new View.OnClickListener() {
            // Each swatch layout must carry its index 0 to 5 as a tag whose text parses as an
            // integer; Integer.valueOf throws on anything else. With the save-on-color preference
            // on, loadSelectedColor saves and finishes before isNoteChanged is set.
            @Override
            public void onClick(View v) {
                // Selected Color
                loadSelectedColor(Integer.valueOf(v.getTag().toString()), false);

                isNoteChanged = true;

            }
        };


        // All six swatches share one listener and are told apart only by their tags.
        colorSelectLayout0.setOnClickListener(colorClick);
        colorSelectLayout1.setOnClickListener(colorClick);
        colorSelectLayout2.setOnClickListener(colorClick);
        colorSelectLayout3.setOnClickListener(colorClick);
        colorSelectLayout4.setOnClickListener(colorClick);
        colorSelectLayout5.setOnClickListener(colorClick);


        todoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doActiveTodoLayout();

            }
        });


        addTodoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTodoItem(todoListLayout.getChildCount());
            }
        });
    }


    /**
     * Writes header, body and color as a plain note. It inserts when noteId is 0 and updates the
     * loaded note otherwise. When both fields are empty nothing is written, but the widget update
     * and finish still run, so an empty note just closes the screen. It is also reached from the
     * back dialog and from an instant color save, which save a checklist note as its rows.
     */
    private void saveOrUpdate(){
        Log.v("selectedColor", String.valueOf(selectedColor));
        if (isTodoNote) {
            saveOrUpdateToDo();
            return;
        }

            if(noteId == 0){
                note = new Note();
                note.setHeader(noteHeader.getText().toString());
                note.setText(noteEdit.getText().toString());
                note.setColor(selectedColor);
                note.setIsTodo(false);

                // Save operations
                if(!noteHeader.getText().toString().isEmpty() || !noteEdit.getText().toString().isEmpty()){
                    DbOperations.saveNote(this, note);


                }
            }else {
                // An empty header and body skip the update, which leaves the stored note as it
                // was.
                note.setHeader(noteHeader.getText().toString());
                note.setText(noteEdit.getText().toString());
                note.setColor(selectedColor);
                note.setIsTodo(false);

                // Update operations
                if(!noteHeader.getText().toString().isEmpty() || !noteEdit.getText().toString().isEmpty()){
                    DbOperations.updateNote(this, note);

                }

            }


            // Update Widget
            updateWidget();
            // Self finish
            finish();



    }

    public void saveOrUpdateToDo(){


        if (noteId == 0){
            // If Note not saved yet
            note = new Note();
            note.setHeader(noteHeader.getText().toString());
            note.setColor(selectedColor);
             //Note TODO true
             note.setIsTodo(true);

            // Save operations
            long id = DbOperations.saveNote(this, note);
            // saveNote returns a long row id. Going through a string makes Integer.valueOf throw
            // NumberFormatException for an id beyond the int range, e.g. 2147483648.
            note.setId(Integer.valueOf(String.valueOf(id)));



        }else {

            note.setHeader(noteHeader.getText().toString());
            note.setColor(selectedColor);
            note.setIsTodo(true);

            // Update operations
            DbOperations.updateNote(this, note);
        }

        todoList = new ArrayList<>();
        for (int i = 0; i < todoListLayout.getChildCount(); i++){
            // Add all items to list;
            Todo t = new Todo();
            t.setText(((EditText)todoListLayout.getChildAt(i).findViewById(R.id.todo_item_text)).getText().toString());
            t.setStatus(((CheckBox)todoListLayout.getChildAt(i).findViewById(R.id.todo_item_check)).isChecked());
            t.setNote(note);
            todoList.add(t);


        }

        // Replace the saved items with the current ones
        DbOperations.removeTodos(this, note.getId());
        DbOperations.saveTodos(this, todoList);


        // Update Widget
        updateWidget();
        // Self finish
        finish();

    }


    public void doActiveTodoLayout(){
        if(isTodoNote){


            // If now a note
            todoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.todo_photo_bg));

            todoImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_list_black_36dp));


            noteTodoLayout.setVisibility(View.GONE);

            noteEdit.setVisibility(View.VISIBLE);


            isTodoNote = false;

        }else {
            // If now a todo list
            todoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.todo_photo_selected_bg));

            todoImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_list_white_36dp));


            noteTodoLayout.setVisibility(View.VISIBLE);
            noteEdit.setVisibility(View.GONE);


            isTodoNote = true;

            if(todoListLayout.getChildCount() < 1){
                addTodoItem(0);

            }

        }

    }

    public void loadTodos(Note note){

        Cursor cursor = DbOperations.getTodos(this, note.getId());
        todoList = new ArrayList<>();

        while (cursor.moveToNext()){
            todo = new Todo();
            todo.setId(cursor.getInt(cursor.getColumnIndex("id")));
            todo.setText(cursor.getString(cursor.getColumnIndex("text")));
            todo.setStatus(cursor.getInt(cursor.getColumnIndex("status")) == 1);
            todo.setNote(note);
            todoList.add(todo);

            loadTodoItem(todo);


        }
        cursor.close();
        note.setTodoList(todoList);

    }

    public void loadTodoItem(Todo todo){

        // Item view
        final View v = getLayoutInflater().inflate(R.layout.todo_item, null);
        EditText todoText = v.findViewById(R.id.todo_item_text);
        ImageView todoCancel = v.findViewById(R.id.todo_item_cancel);
        CheckBox todoCheck = v.findViewById(R.id.todo_item_check);


        // Todo values
        todoText.setText(todo.getText());
        todoCheck.setChecked(todo.getStatus());

        todoText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Go on the keyboard adds a new row below this one if this one has text. Returning
                // true consumes every editor action, so the default handling of other actions is
                // skipped.
                if (actionId == EditorInfo.IME_ACTION_GO){
                    checkTodoItem(v);
                }


                return true;
            }
        });


        todoCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last remaining row can never be removed, so the checklist always keeps one
                // field. The icon's parent is taken as the row, so the cancel icon must be a
                // direct child of the row root.
                if(todoListLayout.getChildCount() > 1){

                    int cancelPos = todoListLayout.indexOfChild((View)v.getParent());

                    // If the row being removed holds focus and is not the first, focus and the
                    // keyboard move to the row above. For example, removing the row at index 2
                    // focuses index 1.
                    if (cancelPos > 0 && todoListLayout.getChildAt(cancelPos).findViewById(R.id.todo_item_text).isFocused()){
                        // If is focused
                        todoListLayout.getChildAt(cancelPos-1).findViewById(R.id.todo_item_text).requestFocus();
                        showKeyboard(todoListLayout.getChildAt(cancelPos-1).findViewById(R.id.todo_item_text));



                    }

                    // Remove the item
                    todoListLayout.removeView((View)v.getParent());
                }

            }
        });


        todoListLayout.addView(v);

    }

    /**
     * The title row is shown only when the show-title preference is on. The save button is hidden
     * when saving happens on color selection instead. This must run after the views are looked up.
     */
    public void loadSettingPref(){


        // Is show note header ?
        if (MySharedPref.getBooleanPref(this, Utils.PREF_SHOW_NOTE_TITLE)){
            noteTitleLayout.setVisibility(View.VISIBLE);

        }else{
            noteTitleLayout.setVisibility(View.GONE);
        }


        // Is save as color selection ?
        if (MySharedPref.getBooleanPref(this, Utils.PREF_SAVE_AS_COLOR_SELECTION)){
            saveButton.setVisibility(View.GONE);
        }else {
            saveButton.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Called from a row's Go action with that row's text field. It inserts a blank row right after
     * the row holding the field; e.g. Go in the row at index 1 adds a row at index 2. An empty
     * field adds nothing. The field's parent is taken as the row, so the text view must be a
     * direct child of the row root.
     */
    public void checkTodoItem(View v){

        String text = "";
        Integer todoPosition = 0;

        // With no rows the text stays empty, so nothing is added.
        if(todoListLayout.getChildCount() > 0){
            // if there is another todo item
            text = ((EditText)v).getText().toString();
            todoPosition = todoListLayout.indexOfChild((View)v.getParent()) + 1;

        }


        if(!text.isEmpty())
            // if there is text in editText
            addTodoItem(todoPosition);

    }


    /**
     * Inserts a blank row at the given index, which must lie between 0 and the current row count.
     * It then focuses the new row and raises the keyboard. The checkbox state is not set here.
     */
    public void addTodoItem(Integer position){

        // Item view
        final View v = getLayoutInflater().inflate(R.layout.todo_item, null);
        EditText todoText = v.findViewById(R.id.todo_item_text);
        ImageView todoCancel = v.findViewById(R.id.todo_item_cancel);


        // Todo values
        todoText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_GO){
                    checkTodoItem(v);
                }


                return true;
            }
        });


        // Remove Listener

        todoCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as in loadTodoItem: the last row always stays.
                if(todoListLayout.getChildCount() > 1){
                    // More one child

                    int cancelPos = todoListLayout.indexOfChild((View)v.getParent());

                    if (cancelPos > 0 && todoListLayout.getChildAt(cancelPos).findViewById(R.id.todo_item_text).isFocused()){
                        // If is focused
                        todoListLayout.getChildAt(cancelPos-1).findViewById(R.id.todo_item_text).requestFocus();
                        showKeyboard(todoListLayout.getChildAt(cancelPos-1).findViewById(R.id.todo_item_text));



                    }

                    // Remove the item
                    todoListLayout.removeView((View)v.getParent());
                }

            }
        });


        todoListLayout.addView(v, position);

        // Focusing the new row lets typing continue straight into it.
        todoText.requestFocus();
        // Show keyboard
        showKeyboard(todoText);

    }


    /**
     * SHOW_FORCED keeps the keyboard open until it is explicitly hidden, so it stays up as focus
     * moves between rows.
     */
    public void showKeyboard(View v){
        ((InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_FORCED);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_note, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow goes through onBackPressed so it gets the same unsaved-changes prompt.
        // Remove opens a confirm dialog for the current noteId, which is 0 for a note not yet
        // saved.
        switch (item.getItemId()){
            case android.R.id.home :
                onBackPressed();

                break;

            case R.id.menu_item_remove :
                openRemoveDialog(noteId);

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Only a pending change triggers the prompt; with no changes, back leaves right away.
        if (isNoteChanged){
            openBackButtonDialog();

        }else {
            super.onBackPressed();

        }
    }

    /**
     * Records a swatch index and shows the check mark on that swatch only. isNote is true when the
     * value comes from a loaded note and false for a user tap. Only a tap triggers the instant
     * save when the save-on-color preference is on, and that save finishes the activity. Values
     * outside 0 to 5 fall to default and become 0, e.g. 7 shows the first swatch.
     */
    public void loadSelectedColor(Integer color, Boolean isNote){

        // Selected Color
        selectedColor = color;


        // Save instantly on color selection
        if (!isNote && MySharedPref.getBooleanPref(this, Utils.PREF_SAVE_AS_COLOR_SELECTION))
            saveOrUpdate();

        // Reset all check
        colorSelectCheck0.setVisibility(View.GONE);
        colorSelectCheck1.setVisibility(View.GONE);
        colorSelectCheck2.setVisibility(View.GONE);
        colorSelectCheck3.setVisibility(View.GONE);
        colorSelectCheck4.setVisibility(View.GONE);
        colorSelectCheck5.setVisibility(View.GONE);

        // Set just selected
        switch (selectedColor){
            case 0 :
                colorSelectCheck0.setVisibility(View.VISIBLE);

                break;

            case 1 :
                colorSelectCheck1.setVisibility(View.VISIBLE);

                break;

            case 2 :
                colorSelectCheck2.setVisibility(View.VISIBLE);

                break;

            case 3 :
                colorSelectCheck3.setVisibility(View.VISIBLE);

                break;

            case 4 :
                colorSelectCheck4.setVisibility(View.VISIBLE);

                break;

            case 5 :
                colorSelectCheck5.setVisibility(View.VISIBLE);

                break;

            default:
                selectedColor = 0;
                colorSelectCheck0.setVisibility(View.VISIBLE);

        }


    }

    private void openColorSelectPopup(View v){
        // Creating popup view
        final PopupWindow popup = new PopupWindow(this);
        View popupView = getLayoutInflater().inflate(R.layout.popup_color_select, null);

        colorSelectLayout0 = popupView.findViewById(R.id.color_0);
        colorSelectLayout1 = popupView.findViewById(R.id.color_1);
        colorSelectLayout2 = popupView.findViewById(R.id.color_2);
        colorSelectLayout3 = popupView.findViewById(R.id.color_3);
        colorSelectLayout4 = popupView.findViewById(R.id.color_4);
        colorSelectLayout5 = popupView.findViewById(R.id.color_5);

        colorClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected Color
                loadSelectedColor(Integer.valueOf(v.getTag().toString()), false);

                isNoteChanged = true;

                // Close popup
                popup.dismiss();

            }
        };


        colorSelectLayout0.setOnClickListener(colorClick);
        colorSelectLayout1.setOnClickListener(colorClick);
        colorSelectLayout2.setOnClickListener(colorClick);
        colorSelectLayout3.setOnClickListener(colorClick);
        colorSelectLayout4.setOnClickListener(colorClick);
        colorSelectLayout5.setOnClickListener(colorClick);

        popup.setContentView(popupView);
        popup.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ActionBar.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.showAsDropDown(v);

    }

    /**
     * Asks for confirmation, then deletes the note by id, refreshes the widgets and closes. The
     * cancel button only dismisses the dialog.
     */
    private void openRemoveDialog(final Integer noteId){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(R.string.remove_note_title));
        builder.setMessage(getResources().getString(R.string.remove_note_message));
        builder.setPositiveButton(getResources().getString(R.string.remove), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DbOperations.removeNote(NoteActivity.this, noteId);

                // Update Widget
                updateWidget();

                // Self finish
                finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);

        builder.create();
        builder.show();
    }


    /**
     * Shown on back press after edits. Save goes through saveOrUpdate, which also closes the
     * screen. The negative button closes without saving, and the neutral button dismisses the
     * dialog so editing continues.
     */
    private void openBackButtonDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        builder.setMessage(getResources().getString(R.string.back_message));
        builder.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveOrUpdate();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.unsave), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setNeutralButton(getResources().getString(R.string.cancel), null);

        builder.create();
        builder.show();
    }


    /**
     * Sends an explicit ACTION_APPWIDGET_UPDATE broadcast to MyWidgetProvider so the widgets
     * redraw from the stored data, then finishes this activity.
     */
    private void updateWidget(){
        Intent intent = new Intent(this, MyWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        // Update the widgets via the widget provider
        sendBroadcast(intent);

        // Finishing activity
        finish();
    }
}
