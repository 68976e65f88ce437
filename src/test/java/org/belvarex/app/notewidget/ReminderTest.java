/*
 * Robolectric tests of reminders. A note's reminder time becomes an RTC_WAKEUP alarm whose
 * PendingIntent targets ReminderReceiver with the note's id, header and text, and the receiver
 * posts a notification on the reminders channel that opens the note. AsyncTask work runs inline
 * and the main looper is idled after broadcasts, so saving, scheduling and posting finish before
 * the shadow AlarmManager and NotificationManager are read. Boot broadcasts reschedule only
 * reminders that are still in the future.
 */
package org.belvarex.app.notewidget;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import org.belvarex.app.notewidget.service.ReminderReceiver;
import org.belvarex.app.notewidget.utils.DbOperations;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.List;

import static org.belvarex.app.notewidget.Notes.app;
import static org.belvarex.app.notewidget.Notes.store;
import static org.belvarex.app.notewidget.Notes.storeChecklist;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Shadow of the application's AlarmManager, read for the alarms that saving, booting and
     * setReminder schedule.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The intent saved inside an alarm's PendingIntent, which carries the id, header and text
     * extras.
     */
    private static Intent alarmIntent(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /**
     * The L suffix makes the product long. In int arithmetic, 1000 hours would be 3,600,000,000
     * ms, which is past the int limit of 2,147,483,647.
     */
    private static long inHours(int hours) {
        return System.currentTimeMillis() + hours * 3600_000L;
    }

    @Test
    public void savingAFutureReminderSchedulesItAndAPastOneIsOnlyStored() {
        RichNoteActivity editor = RichNoteActivityTest.open(null);
        RichNoteActivityTest.type(editor, R.id.note_header, "Call");
        RichNoteActivityTest.type(editor, R.id.note_edit, "mum\ndad");
        // Switching to checklist mode turns the two body lines into rows, which is why the alarm
        // text lists them as unchecked items.
        editor.findViewById(R.id.editor_todo).performClick();
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_YEAR, 2);
        editor.findViewById(R.id.editor_reminder).performClick();
        RichNoteActivityTest.pickReminder(editor, when);
        RichNoteActivityTest.back(editor);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).getType());
        // Compared in whole minutes, because the pickers set only date, hour and minute, so the
        // seconds of when differ from the stored time.
        assertEquals(when.getTimeInMillis() / 60_000, scheduled.get(0).getTriggerAtMs() / 60_000);
        Intent intent = alarmIntent(scheduled.get(0));
        assertEquals(ReminderReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("Call", intent.getStringExtra("header"));
        assertEquals("[ ] mum\n[ ] dad\n", intent.getStringExtra("text"));
        int id = intent.getIntExtra("id", 0);

        // Tapping the reminder button on a note that already has a reminder, then saving, leaves
        // no alarm scheduled.
        RichNoteActivity reopened = RichNoteActivityTest.open(id);
        reopened.findViewById(R.id.editor_reminder).performClick();
        RichNoteActivityTest.back(reopened);
        assertNull(alarms.peekNextScheduledAlarm());

        editor = RichNoteActivityTest.open(id);
        Calendar past = Calendar.getInstance();
        past.add(Calendar.HOUR_OF_DAY, -2);
        editor.findViewById(R.id.editor_reminder).performClick();
        // A time two hours back is stored on the note, but no alarm is scheduled for it.
        RichNoteActivityTest.pickReminder(editor, past);
        ((EditText) editor.findViewById(R.id.note_header)).setText("Called");
        RichNoteActivityTest.back(editor);
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(past.getTimeInMillis() / 60_000, DbOperations.getNote(app(), id).getReminderTime() / 60_000);
    }

    @Test
    public void theAlarmPostsANotificationThatOpensTheNote() throws Exception {
        int id = store("Dentist", "at ten", 0, false, inHours(1));
        // Sending the alarm's PendingIntent delivers it to ReminderReceiver. Idling the main
        // looper lets the receiver post before the checks.
        ReminderReceiver.setReminder(app(), DbOperations.getNote(app(), id));
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Reminders", manager.getNotificationChannel("reminders").getName());
        // The notification is posted under the note's id, and its title and text are the note's
        // header and body.
        Notification notification = shadowOf(manager).getNotification(id);
        assertEquals("reminders", notification.getChannelId());
        assertEquals("Dentist", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("at ten", notification.extras.getString(Notification.EXTRA_TEXT));

        // A second reminder for another note fires after the first is cancelled. The Dentist
        // notification's open intent still carries its own noteId, and building RichNoteActivity
        // from that intent loads the Dentist note.
        ReminderReceiver.cancelReminder(app(), id);
        ReminderReceiver.setReminder(app(), DbOperations.getNote(app(), store("Vet", "at two", 0, false, inHours(2))));
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(id, open.getIntExtra("noteId", 0));
        RichNoteActivity editor = Robolectric.buildActivity(RichNoteActivity.class, open).setup().get();
        assertEquals("Dentist", ((EditText) editor.findViewById(R.id.note_header)).getText().toString());
    }

    @Test
    public void bootSchedulesEveryFutureReminderAgainAndNoPastOne() {
        // Starting MainActivity leaves the ReminderReceiver component enabled.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app(), ReminderReceiver.class)));
        // Four notes are stored: one with a past reminder, one with none, and two with future
        // reminders, the last of which is a checklist.
        store("past", "gone", 0, false, inHours(-1));
        store("none", "", 0, false, 0);
        int plain = store("future", "soon", 0, false, inHours(3));
        int list = storeChecklist("list", inHours(5), "x a", "  b");

        // After boot, only the two future reminders are scheduled again. A checklist's alarm text
        // has one "[x] " or "[ ] " line per row.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            Intent intent = alarmIntent(alarm);
            int id = intent.getIntExtra("id", 0);
            assertTrue(id == plain || id == list);
            assertEquals(id == plain ? "soon" : "[x] a\n[ ] b\n", intent.getStringExtra("text"));
        }

        // Cancelling both alarms and then sending the locked-boot action schedules the same two
        // again.
        ReminderReceiver.cancelReminder(app(), plain);
        ReminderReceiver.cancelReminder(app(), list);
        app().sendBroadcast(new Intent("android.intent.action.LOCKED_BOOT_COMPLETED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, alarms.getScheduledAlarms().size());
    }
}
