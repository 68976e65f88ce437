/*
 * Shared helpers and constants. Date formatting and parsing turn null or unparsable input into an
 * empty string or null instead of throwing. Other helpers build a today/tomorrow label for
 * reminder times, show the soft keyboard and pick a random integer. The class also holds
 * preference keys, database action codes and matching arrays of note color and stack drawable
 * resources.
 */
package org.belvarex.app.notewidget.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.belvarex.app.notewidget.R;

public class Utils {
    public static final String FORMAT_DATE_TIME_SQLITE = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_DATE_SQLITE = "yyyy-MM-dd";
    public static final String FORMAT_DATE = "dd MMMM yyyy";
    public static final String FORMAT_DATE_TIME = "dd MMMM yyyy HH:mm";
    public static final String FORMAT_TIME = "HH:mm";

    /**
     * Formats using the default locale; a null date or pattern produces an empty string instead of
     * an exception.
     */
    public static String date(Date date, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.format(date);
        } catch (NullPointerException npe) {
            return "";
        }
    }

    /**
     * Returns null when parsing fails or either argument is null, so callers must check the
     * result.
     */
    public static Date date(String date, String format) {
        Date temp = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            temp = sdf.parse(date);
        } catch (ParseException e) {
            temp = null;
        } catch (NullPointerException npe) {
            temp = null;
        }
        return temp;
    }

    /**
     * Labels follow local calendar days, not elapsed hours: at 23:00, a reminder two hours later
     * gets the tomorrow label, while one 25 hours later falls through to the full date.
     */
    public static String dateText(Context context, Date date) {
        Calendar today, reminderDate;
        SimpleDateFormat sdf;
        today = Calendar.getInstance();
        reminderDate = Calendar.getInstance();
        reminderDate.setTime(date);
        sdf = new SimpleDateFormat(Utils.FORMAT_TIME);
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);

        // when its same year and same day, it is today
        if (reminderDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) && reminderDate.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            return context.getResources().getString(R.string.today) + ", " + sdf.format(reminderDate.getTime());
        }
        // when it is the day after today (in the next year on 31 December), it is tomorrow
        else if (reminderDate.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR) &&
                reminderDate.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR)) {
            return context.getResources().getString(R.string.tomorrow) + ", " + sdf.format(reminderDate.getTime());
        }
        // else return whole date time
        else {
            // Past days also take this path, so yesterday prints as a full date and time.
            return Utils.date(date, Utils.FORMAT_DATE_TIME);
        }
    }

    /**
     * SHOW_IMPLICIT only requests the keyboard, and the input method may decline to show it.
     */
    public static void showKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Both bounds are inclusive: min 0 and max 5 gives nextInt(6) + 0, so a value from 0 to 5,
     * which covers the indexes of the six-entry arrays below.
     */
    public static int getRandomNumberInRange(int min, int max) {
        // Equal bounds are rejected as well as reversed ones.
        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }
        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }

    /**
     * Keys for MySharedPref boolean flags; PREF_ADD_NEW_NOTE_TO_BELOW selects the note sort order
     * in DbOperations.getNotes.
     */
    public static String PREF_SAVE_AS_COLOR_SELECTION = "saveAsColorSelection";
    public static String PREF_SHOW_NOTE_TITLE = "showNoteTitle";
    public static String PREF_ADD_NEW_NOTE_TO_BELOW = "addNewNoteToBelow";

    public static int DB_ACTION_TYPE_SAVE = 1;
    public static int DB_ACTION_TYPE_UPDATE = 2;
    public static int DB_ACTION_TYPE_DELETE = 3;

    /**
     * Six color resources in the same count and order as the six stack drawables below; keep both
     * arrays aligned when adding or removing a color.
     */
    public static Integer[] noteColors = new Integer[]{
            R.color.note_bg_0,
            R.color.note_bg_1,
            R.color.note_bg_2,
            R.color.note_bg_3,
            R.color.note_bg_4,
            R.color.note_bg_5
    };

    public static Integer[] noteStackDrawable = new Integer[]{
            R.drawable.note_stack_bg_0,
            R.drawable.note_stack_bg_1,
            R.drawable.note_stack_bg_2,
            R.drawable.note_stack_bg_3,
            R.drawable.note_stack_bg_4,
            R.drawable.note_stack_bg_5
    };
}
