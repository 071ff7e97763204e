/*
 * Reads a boolean setting by name from the preferences table, falling back to the caller's default
 * when no row or no value exists.
 */
package com.garvafen.bedtimestory.data;

import android.content.Context;

import com.garvafen.bedtimestory.ApplicationContext;
import com.garvafen.bedtimestory.dao.Preferences;

/**
 * Reads preference values from the database.
 */
public class PreferencesReader {
	
	public boolean getBooleanPreference(String preferenceName, boolean defaultValue) {

		Preferences preference = getPreference(preferenceName);
		if (preference != null && preference.getValue() != null) {
			// Boolean.valueOf yields true only for true in any letter case, so TRUE gives true and
			// yes gives false.
			defaultValue = Boolean.valueOf(preference.getValue());
		}
		return defaultValue;
	}
	
	private Preferences getPreference(String preferenceName) {
		Context context = ApplicationContext.getAppContext();
		// A new helper is built on the application context for each lookup.
		return new DatabaseHelper(context).getPreference(preferenceName);
	}
}
