/*
 * Schedules reminder alarms for notes and turns fired alarms into notifications. setReminder packs
 * a note's id, header and text into a broadcast intent keyed by the note id and hands it to
 * AlarmManager. When that alarm fires, onReceive builds a notification from those extras that
 * opens the note. After a boot broadcast, setAllReminder reads the active reminders from the
 * database and schedules each one again through setReminder.
 */
package org.belvarex.app.notewidget.service;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.belvarex.app.notewidget.R;
import org.belvarex.app.notewidget.RichNoteActivity;
import org.belvarex.app.notewidget.pojo.Note;
import org.belvarex.app.notewidget.pojo.Todo;
import org.belvarex.app.notewidget.utils.DbOperations;

public class ReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ReminderReceiver", "[START] onReceive()... ");
        // Alarm intents from setReminder carry no action, so they skip this block and fall through
        // to the notification code.
        if ((intent.getAction() != null) && (context != null)) {
            Log.d("ReminderReceiver", intent.getAction());
            /*Device BootUp Reminder set*/
            if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED") || intent.getAction().equalsIgnoreCase("android.intent.action.LOCKED_BOOT_COMPLETED")) {
                ReminderReceiver.setAllReminder(context);
                return;
            }
        }

        String CHANNEL_ID = context.getResources().getString(R.string.channel_id);
        String CHANNEL_NAME = context.getResources().getString(R.string.channel_name);

        // The extras come from setReminder: "header" becomes the title, and "text" becomes both
        // the short and the expanded body.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(intent.getExtras().getString("header"))
                .setContentText(intent.getExtras().getString("text"))
                .setVibrate(new long[]{2000, 1000, 2000})
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setLights(Color.GREEN, 2000, 2000)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(intent.getExtras().getString("text")));
        mBuilder.setAutoCancel(true);

        Intent openNoteIntent = new Intent(context, RichNoteActivity.class);
        openNoteIntent.putExtra("noteId", intent.getExtras().getInt("id"));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // The parent stack makes Back from the opened note go to the parent activity declared for
        // RichNoteActivity.
        stackBuilder.addNextIntentWithParentStack(openNoteIntent);
        // The note id as request code gives each note its own PendingIntent, so a later reminder
        // does not replace the noteId of an earlier one.
        mBuilder.setContentIntent(stackBuilder.getPendingIntent(intent.getExtras().getInt("id"), PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From API 26 a notification needs a channel. Creating it on each alarm works because
        // creating a channel whose id already exists keeps the existing one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            mChannel.setVibrationPattern(new long[]{2000, 1000, 2000});
            mChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // The note id is the notification id, so a later reminder for the same note replaces its
        // notification.
        mNotificationManager.notify(intent.getExtras().getInt("id"), mBuilder.build());
    }

    /**
     * Schedules a single RTC_WAKEUP alarm at the note's reminder time. The note id as request code
     * plus FLAG_UPDATE_CURRENT means a second call for the same note replaces the extras, and
     * AlarmManager replaces the earlier alarm for that PendingIntent.
     */
    public static void setReminder(Context context, Note note) {

        Intent alarmIntent = new Intent(context, ReminderReceiver.class);
        alarmIntent.putExtra("id", note.getId());
        alarmIntent.putExtra("header", note.getHeader());

        String noteText = note.getText();

        if (note.getIsTodo() && note.getTodoList() != null) {
            noteText = "";
            for (Todo todoItem : note.getTodoList()) {
                noteText += "[" + (todoItem.getStatus() ? "x" : " " ) + "] " + todoItem.getText() + "\n";
            }
        }
        alarmIntent.putExtra("text", noteText);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, note.getId(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC_WAKEUP, note.getReminderTime(), pendingIntent);
    }

    public static void cancelReminder(Context context, Integer noteId) {
        // PendingIntent matching ignores extras, so an intent with the same target and request
        // code finds the alarm set by setReminder.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, noteId, new Intent(context, ReminderReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public static void setAllReminder(Context context){

        Cursor cursor = DbOperations.activeReminderList(context);
        while (cursor.moveToNext()){
            Note note = new Note();

            note.setId(cursor.getInt(cursor.getColumnIndex("id")));
            note.setHeader(cursor.getString(cursor.getColumnIndex("header")));
            note.setText(cursor.getString(cursor.getColumnIndex("text")));
            note.setColor(cursor.getInt(cursor.getColumnIndex("color")));
            note.setStar(cursor.getInt(cursor.getColumnIndex("isStar")) == 1);
            note.setReminderTime(cursor.getLong(cursor.getColumnIndex("reminder")));

            if (cursor.getInt(cursor.getColumnIndex("isTodo")) != 1){
                note.setIsTodo(false);
            }else{
                note.setIsTodo(true);

                Cursor todoCursor = DbOperations.getTodos(context, note.getId());
                List<Todo> todoList = new ArrayList<>();

                while (todoCursor.moveToNext()){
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

            setReminder(context, note);
        }
        cursor.close();
    }
}
