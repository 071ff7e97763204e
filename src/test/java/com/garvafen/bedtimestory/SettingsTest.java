/*
 * Tests the two settings screens. PreferencesCustom's Save writes night mode to the database, and
 * its Close leaves the database untouched. ListPreferencesActivityStory's font size choice reaches
 * the story viewer. The last test fixes how PreferencesReader turns stored text into a boolean.
 * The tests read the database the app writes by building their own DatabaseHelper on the
 * application context.
 */
package com.garvafen.bedtimestory;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.garvafen.bedtimestory.data.DatabaseHelper;
import com.garvafen.bedtimestory.data.PreferencesReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.garvafen.bedtimestory.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Built on the same application context as the app, so it sees the rows that the screens save.
	 */
	private final DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());

	/** Opens PreferencesCustom from the list's Settings item. */
	private static PreferencesCustom openSettings() {
		MainActivity main = startMain().get();
		tapMenuItem(main, R.id.settings_option_item);
		Intent started = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(PreferencesCustom.class, started).setup().get();
	}

	private static String nightMode(DatabaseHelper database) {
		return database.getPreference("night_mode").getValue();
	}

	@Test
	public void saveStoresNightModeAndCloses() throws Exception {
		PreferencesCustom settings = openSettings();
		// No night mode row exists yet, so the box starts unchecked.
		assertFalse(((CheckBox) settings.findViewById(R.id.custom_pref_checkBox1)).isChecked());
		String[] sizes = settings.getResources().getStringArray(R.array.font_entries);
		// The spinner offers exactly the entries of the font_entries array.
		assertEquals(sizes.length, ((Spinner) settings.findViewById(R.id.font_size_spinner)).getCount());

		((CheckBox) settings.findViewById(R.id.custom_pref_checkBox1)).setChecked(true);
		settings.findViewById(R.id.custom_pref_save).performClick();
		// Save also closes the screen.
		assertTrue(settings.isFinishing());
		assertEquals("true", nightMode(database));

		settings = openSettings();
		// Reopening shows the saved value, which shows that the screen reads back what it wrote.
		assertTrue(((CheckBox) settings.findViewById(R.id.custom_pref_checkBox1)).isChecked());
		((CheckBox) settings.findViewById(R.id.custom_pref_checkBox1)).setChecked(false);
		settings.findViewById(R.id.custom_pref_save).performClick();
		assertEquals("false", nightMode(database));
		// A second save updates the existing row rather than adding one.
		assertEquals(1, database.getPreferencesDao().countOf());
	}

	@Test
	public void closeLeavesNightModeUnsaved() {
		PreferencesCustom settings = openSettings();
		((CheckBox) settings.findViewById(R.id.custom_pref_checkBox1)).setChecked(true);
		settings.findViewById(R.id.custom_pref_close).performClick();
		assertTrue(settings.isFinishing());
		// No row at all, not even one holding "false", after Close.
		assertNull(database.getPreference("night_mode"));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void fontSizeChosenInThePreferencesListIsTheReadersLessThree() {
		Activity list = Robolectric.buildActivity(ListPreferencesActivityStory.class,
				new Intent(RuntimeEnvironment.getApplication(), ListPreferencesActivityStory.class)).setup().get();
		ListPreference fontSize = (ListPreference) ((ListPreferencesActivityStory) list).findPreference("font_size");
		assertEquals(Arrays.asList(list.getResources().getStringArray(R.array.font_entries)), Arrays.asList(fontSize.getEntries()));
		// setValue stores the choice as picking it in the list would, before any story is opened.
		fontSize.setValue("24");

		android.widget.TextView text = (android.widget.TextView) openStory(0).get().findViewById(R.id.story_view_text_view);
		// 24 less 3 gives the asserted 21.
		assertEquals(21f, text.getTextSize(), 0f);
	}

	@Test
	public void booleanPreferenceFallsBackToTheDefaultWithoutRowOrValue() {
		PreferencesReader reader = new PreferencesReader();
		// No row yet, so the default is returned.
		assertTrue(reader.getBooleanPreference("night_mode", true));
		database.setPreference("night_mode", null);
		// A row whose value is null still falls back to the default.
		assertTrue(reader.getBooleanPreference("night_mode", true));
		database.setPreference("night_mode", "TRUE");
		// Matching is case-insensitive, so "TRUE" beats a false default.
		assertTrue(reader.getBooleanPreference("night_mode", false));
		database.setPreference("night_mode", "yes");
		// Any other text reads as false, even when the default is true.
		assertFalse(reader.getBooleanPreference("night_mode", true));
	}
}
