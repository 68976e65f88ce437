/*
 * Checks under Robolectric that the settings screen shows stored switch preferences when it is
 * created and writes each toggle straight back to shared preferences. It then checks that a
 * NoteActivity built afterwards shows its title layout and save button, and that the home item
 * closes the settings screen.
 */
package org.belvarex.app.notewidget;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

import org.belvarex.app.notewidget.utils.MySharedPref;
import org.belvarex.app.notewidget.utils.Utils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.belvarex.app.notewidget.Notes.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void switchesShowAndStoreThePreferencesThatTheOlderEditorFollows() {
        // Only save-as-colour is seeded, before the activity is built, so its checked switch shows
        // the screen reads stored values at creation; the other two are expected unchecked.
        MySharedPref.setBooleanPref(app(), Utils.PREF_SAVE_AS_COLOR_SELECTION, true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Settings", settings.getSupportActionBar().getTitle());
        SwitchCompat saveOnColour = settings.findViewById(R.id.save_as_color_selecton);
        SwitchCompat showTitle = settings.findViewById(R.id.show_note_title);
        SwitchCompat below = settings.findViewById(R.id.add_new_note_to_below);
        assertTrue(saveOnColour.isChecked());
        assertFalse(showTitle.isChecked());
        assertFalse(below.isChecked());

        // Each click flips one switch, and the asserts below run without leaving the screen, so
        // every change must be stored at once: title and below become true, save-as-colour becomes
        // false.
        showTitle.performClick();
        below.performClick();
        saveOnColour.performClick();
        assertTrue(MySharedPref.getBooleanPref(app(), Utils.PREF_SHOW_NOTE_TITLE));
        assertTrue(MySharedPref.getBooleanPref(app(), Utils.PREF_ADD_NEW_NOTE_TO_BELOW));
        assertFalse(MySharedPref.getBooleanPref(app(), Utils.PREF_SAVE_AS_COLOR_SELECTION));

        // The editor is built only after the preferences changed, so it starts with the new
        // values.
        NoteActivity editor = Robolectric.buildActivity(NoteActivity.class).setup().get();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.note_title_layout).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.save_button).getVisibility());

        // The action bar's home item must finish the settings screen.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
    }
}
