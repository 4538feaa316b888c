/*
 * Builds the settings screen in code rather than from XML. The switch is stored under "isEnabled"
 * and the action under "actionTypeString", both in the "AppSettings" file that the service tests
 * write to directly.
 */
package com.weldavel.menukeyremapper;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

/**
 * Switches the remap on or off and picks its long-press action in the "AppSettings" preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any preference is added, so their values land in "AppSettings" instead of the
        // default preferences file.
        getPreferenceManager().setSharedPreferencesName("AppSettings");
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        SwitchPreference isEnabled = new SwitchPreference(this);
        isEnabled.setKey("isEnabled");
        isEnabled.setTitle("Remap long press of Menu");
        screen.addPreference(isEnabled);
        String[] actionTypes = {"Notifications", "Quick Settings", "Recent Apps", "Power Options"};
        ListPreference actionTypeString = new ListPreference(this);
        actionTypeString.setKey("actionTypeString");
        actionTypeString.setTitle("Long-press action");
        actionTypeString.setEntries(actionTypes);
        // The values equal the labels, so the stored string is the label itself, for example
        // "Recent Apps".
        actionTypeString.setEntryValues(actionTypes);
        screen.addPreference(actionTypeString);
        setPreferenceScreen(screen);
    }
}
