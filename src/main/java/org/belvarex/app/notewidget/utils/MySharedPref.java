/*
 * Reads and writes boolean flags in the app's default shared preferences, such as the sort flag
 * read by DbOperations.getNotes.
 */
package org.belvarex.app.notewidget.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MySharedPref {
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    public static Boolean setBooleanPref(Context context, String name, Boolean value) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();

        editor.putBoolean(name, value);
        return editor.commit();
    }

    public static Boolean getBooleanPref(Context context, String name) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A key that was never set reads as false.
        return sharedPreferences.getBoolean(name, false);
    }
}
