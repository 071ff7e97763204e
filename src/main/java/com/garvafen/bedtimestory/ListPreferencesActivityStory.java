/*
 * Preference screen that builds its entries from the settings XML and keeps their values in the
 * shared preferences file named PreferencesUtil.
 */
package com.garvafen.bedtimestory;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class ListPreferencesActivityStory extends SherlockPreferenceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceManager manager = getPreferenceManager();
		// The file name has to be set before addPreferencesFromResource binds the entries to it.
		manager.setSharedPreferencesName("PreferencesUtil");
		addPreferencesFromResource(R.xml.settings);
		
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}

}
