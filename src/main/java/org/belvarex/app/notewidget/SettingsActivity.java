/*
 * Shows three switches that mirror boolean preferences kept through MySharedPref. onCreate finds
 * the switches, sets them from the stored values and only then attaches the listeners. Every
 * toggle stores the new value at once; there is no separate save step. NoteActivity reads the
 * show-title and save-on-color values when it builds its screen.
 */
package org.belvarex.app.notewidget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;

import org.belvarex.app.notewidget.utils.MySharedPref;
import org.belvarex.app.notewidget.utils.Utils;

public class SettingsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private SwitchCompat saveAsColorSelecton, showNoteTitle, addNewNoteToBelow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_title_settings));

        // Viewreferences
        saveAsColorSelecton = findViewById(R.id.save_as_color_selecton);
        showNoteTitle = findViewById(R.id.show_note_title);
        addNewNoteToBelow = findViewById(R.id.add_new_note_to_below);

        // Load and set values
        loadSettingPref();
        // Listeners are attached after the values are loaded, because setChecked would otherwise
        // fire them and write the same values back.
        setSettingPrefClickListeners();
    }


    /*
    *
    * Load Setting Preferences
    *
    * */
    public void loadSettingPref(){

        // Is save as color selection ?
        if (MySharedPref.getBooleanPref(this, Utils.PREF_SAVE_AS_COLOR_SELECTION)){
            // Switches are only turned on here; a false preference relies on the switch starting
            // unchecked.
            saveAsColorSelecton.setChecked(true);
        }

        // add new note to below ?
        if (MySharedPref.getBooleanPref(this, Utils.PREF_ADD_NEW_NOTE_TO_BELOW)){
            addNewNoteToBelow.setChecked(true);
        }


        // Is show note header ?
        if (MySharedPref.getBooleanPref(this, Utils.PREF_SHOW_NOTE_TITLE)){
            showNoteTitle.setChecked(true);
        }

    }

    /*
    *
    * Click Listener For Preferences
    *
    * */

    public void setSettingPrefClickListeners(){

        // Save As Color Selection
        saveAsColorSelecton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Each listener writes the switch's new checked state to its preference key as soon as
            // it changes.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    MySharedPref.setBooleanPref(SettingsActivity.this, Utils.PREF_SAVE_AS_COLOR_SELECTION, true);
                }else {
                    MySharedPref.setBooleanPref(SettingsActivity.this, Utils.PREF_SAVE_AS_COLOR_SELECTION, false);
                }

            }
        });

        // Add New Note To Below
        addNewNoteToBelow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    MySharedPref.setBooleanPref(SettingsActivity.this, Utils.PREF_ADD_NEW_NOTE_TO_BELOW, true);
                }else {
                    MySharedPref.setBooleanPref(SettingsActivity.this, Utils.PREF_ADD_NEW_NOTE_TO_BELOW, false);
                }
            }
        });


        // Show Note Title
        showNoteTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    MySharedPref.setBooleanPref(SettingsActivity.this, Utils.PREF_SHOW_NOTE_TITLE, true);
                }else {
                    MySharedPref.setBooleanPref(SettingsActivity.this, Utils.PREF_SHOW_NOTE_TITLE, false);
                }

            }
        });
    }

    /**
     * Home in the toolbar behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home :
                onBackPressed();

                break;

        }
        return super.onOptionsItemSelected(item);
    }
}
