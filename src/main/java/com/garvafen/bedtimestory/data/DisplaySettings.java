/*
 * Reads the display settings through the application-wide context on every call, so each result
 * reflects the latest saved value and nothing is cached between calls.
 */
package com.garvafen.bedtimestory.data;

import android.content.Context;

import com.garvafen.bedtimestory.ApplicationContext;
import com.garvafen.bedtimestory.R;

/**
 * How stories are shown: night mode, as saved by PreferencesCustom in the database, and the font
 * size that ListPreferencesActivityStory stores in the "PreferencesUtil" shared preferences.
 */
public class DisplaySettings {

	/**
	 * False when night mode was never saved.
	 */
	public static boolean isNightModeEnabled() {
		Context context = ApplicationContext.getAppContext();
		return new PreferencesReader().getBooleanPreference(context.getString(R.string.pref_key_night_mode), false);
	}

	/**
	 * 18 when no font size was chosen.
	 */
	public static int getTextSize() {
		Context context = ApplicationContext.getAppContext();
		String size = context.getSharedPreferences("PreferencesUtil", Context.MODE_PRIVATE)
				.getString(context.getString(R.string.pref_key_font_size), "18");
		// The default "18" parses to 18. A stored string that is not a plain integer makes
		// Integer.parseInt throw NumberFormatException.
		return Integer.parseInt(size);
	}
}
