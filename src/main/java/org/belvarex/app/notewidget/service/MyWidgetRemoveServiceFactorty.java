package org.belvarex.app.notewidget.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.belvarex.app.notewidget.R;
import org.belvarex.app.notewidget.RichNoteActivity;
import org.belvarex.app.notewidget.pojo.Note;
import org.belvarex.app.notewidget.pojo.Todo;
import org.belvarex.app.notewidget.utils.DbOperations;
import org.belvarex.app.notewidget.utils.Utils;

class MyWidgetRemoveServiceFactorty implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Filled by getNotes and read by getCount and getViewAt; it is emptied and rebuilt on every
     * reload.
     */
    List<Note> noteList = new ArrayList<>();
    Context context;

    public MyWidgetRemoveServiceFactorty(Context applicationContext, Intent intent) {
        this.context = applicationContext;
    }

    @Override
    public void onCreate() {
        getNotes();
    }

    @Override
    public void onDataSetChanged() {
        getNotes();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return noteList.size();
    }

    @Override
    public RemoteViews getViewAt(int i) {

        // Every call builds a fresh RemoteViews. When noteList is empty, it is returned with only
        // the layout's defaults.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_item);

        if(noteList.size() > 0) {

            remoteViews.setTextViewText(R.id.note_header, noteList.get(i).getHeader());

            // The colour value indexes Utils.noteStackDrawable and is applied through
            // setBackgroundResource, since RemoteViews can only call setters by name.
            remoteViews.setInt(R.id.stack, "setBackgroundResource", Utils.noteStackDrawable[noteList.get(i).getColor()]);

            if (!noteList.get(i).getIsTodo()) {
                if (noteList.get(i).getText() != null) {
                    remoteViews.setTextViewText(R.id.note_text, noteList.get(i).getText());
                }
                // View Visible
                remoteViews.setInt(R.id.note_text, "setVisibility", View.VISIBLE);
                // Todo View Gone
                remoteViews.setInt(R.id.note_todo_layout, "setVisibility", View.GONE);
            } else {
                // A recycled item view still holds the rows of the note it showed before.
                remoteViews.removeAllViews(R.id.todo_list_layout);
                for (int k = 0; k < noteList.get(i).getTodoList().size(); k++) {
                    addTodoItem(remoteViews, noteList.get(i).getTodoList().get(k));
                }
                // View Gone
                remoteViews.setInt(R.id.note_text, "setVisibility", View.GONE);
                // Todo View Visible
                remoteViews.setInt(R.id.note_todo_layout, "setVisibility", View.VISIBLE);
            }


            // Set both ways, as a recycled item view keeps the visibility of the note it showed.
            if (noteList.get(i).getHeader().isEmpty())
                remoteViews.setInt(R.id.note_header, "setVisibility", View.GONE);
            else
                remoteViews.setInt(R.id.note_header, "setVisibility", View.VISIBLE);

            if (noteList.get(i).getStar()) {
                remoteViews.setInt(R.id.note_star, "setVisibility", View.VISIBLE);
            } else {
                remoteViews.setInt(R.id.note_star, "setVisibility", View.INVISIBLE);
            }

            // A zero reminder time means none. A past time gets the reminder_expired colour,
            // passed as a resolved colour int through setTextColor.
            if (noteList.get(i).getReminderTime() == 0) {
                remoteViews.setTextViewText(R.id.reminder_time, "");
                remoteViews.setInt(R.id.reminder_time_layout, "setVisibility", View.GONE);
            } else {
                remoteViews.setTextViewText(R.id.reminder_time, Utils.dateText(context,
                        new Date(noteList.get(i).getReminderTime())));
                remoteViews.setInt(R.id.reminder_time_layout, "setVisibility", View.VISIBLE);
                if (noteList.get(i).getReminderTime() < Calendar.getInstance().getTimeInMillis()) {
                    remoteViews.setInt(R.id.reminder_time, "setTextColor", context.getResources().getColor(R.color.reminder_expired));
                } else {

                    remoteViews.setInt(R.id.reminder_time, "setTextColor", context.getResources().getColor(R.color.note_text));
                }
            }


            // The fill-in intent carries only the "noteId" extra and is set on both the card and
            // the text view. On a tap it is merged into the provider's template.
            Bundle bundle = new Bundle();
            bundle.putInt("noteId", noteList.get(i).getId());
            Intent intent = new Intent(context, RichNoteActivity.class);
            intent.putExtras(bundle);
            remoteViews.setOnClickFillInIntent(R.id.stack, intent);
            remoteViews.setOnClickFillInIntent(R.id.note_text, intent);
        }

        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every item uses widget_item, so there is one view type.
        return 1;
    }

    @Override
    public long getItemId(int i) {
        // The note id, as hasStableIds is true: an item keeps its id when notes are reordered or
        // removed.
        return i < noteList.size() ? noteList.get(i).getId() : i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void getNotes() {
        noteList.clear();
        Cursor cursor = DbOperations.getNotes(context);
        while (cursor.moveToNext()) {
            Note note = new Note();
            note.setId(cursor.getInt(cursor.getColumnIndex("id")));
            note.setHeader(cursor.getString(cursor.getColumnIndex("header")));
            note.setText(cursor.getString(cursor.getColumnIndex("text")));
            note.setColor(cursor.getInt(cursor.getColumnIndex("color")));
            note.setStar(cursor.getInt(cursor.getColumnIndex("isStar")) == 1);
            note.setReminderTime(cursor.getLong(cursor.getColumnIndex("reminder")));

            // Any isTodo value other than 1 counts as a plain note.
            if (cursor.getInt(cursor.getColumnIndex("isTodo")) != 1) {
                note.setIsTodo(false);
            } else {
                note.setIsTodo(true);
                Cursor todoCursor = DbOperations.getTodos(context, note.getId());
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
            }
            noteList.add(note);
        }
        cursor.close();
    }


    public void addTodoItem(RemoteViews remoteViews, final Todo todo) {
        RemoteViews todoRemoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_note_todo_item);

        todoRemoteViews.setTextViewText(R.id.todo_item_text, todo.getText());
        if (todo.getStatus()) {
            todoRemoteViews.setInt(R.id.todo_item_check, "setVisibility", View.VISIBLE);
            todoRemoteViews.setInt(R.id.todo_item_check_out, "setVisibility", View.GONE);
        } else {
            todoRemoteViews.setInt(R.id.todo_item_check, "setVisibility", View.GONE);
            todoRemoteViews.setInt(R.id.todo_item_check_out, "setVisibility", View.VISIBLE);
        }

        Bundle bundle = new Bundle();
        bundle.putInt("noteId", todo.getNote().getId());
        Intent intent = new Intent(context, RichNoteActivity.class);
        intent.putExtras(bundle);
        // The row text and the whole list layout carry the same note intent, so tapping either
        // opens the parent note.
        todoRemoteViews.setOnClickFillInIntent(R.id.todo_item_text, intent);


        remoteViews.addView(R.id.todo_list_layout, todoRemoteViews);
        remoteViews.setOnClickFillInIntent(R.id.todo_list_layout, intent);
    }

}
