/*
 * Settings screen with a night-mode checkbox and a font-size spinner. The checkbox starts from
 * DisplaySettings, and the spinner is filled from the font_entries array. The close and save
 * buttons get click listeners built around this activity. saveSettings writes the checkbox state
 * through DatabaseHelper under the night-mode preference key.
 */
package com.garvafen.bedtimestory;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.garvafen.bedtimestory.data.DatabaseHelper;
import com.garvafen.bedtimestory.data.DisplaySettings;

public class PreferencesCustom extends Activity implements AdapterView.OnItemSelectedListener {

	private CheckBox nightModeCheckBox;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_pref);
		nightModeCheckBox = (CheckBox) findViewById(R.id.custom_pref_checkBox1);
		
        boolean nm = DisplaySettings.isNightModeEnabled();
        Log.d("PreferencesCustom", "isNightModeEnabled:" + nm);
        // The checkbox reflects the stored setting when the screen opens.
        nightModeCheckBox.setChecked(nm);
		Spinner spinner = (Spinner) findViewById(R.id.font_size_spinner);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
		        R.array.font_entries, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
		Button closeB = (Button) (findViewById(R.id.custom_pref_close));
		closeB.setOnClickListener(new FinishClickListener(this));
		Button saveB = (Button) (findViewById(R.id.custom_pref_save));
		saveB.setOnClickListener(new SaveAndFinishClickListener(this));
		
	}
	
	final void saveSettings() {
		// do the save!
		Log.d("PreferencesCustom", "Night Mode: " + nightModeCheckBox.isChecked());
		
		Context context = ApplicationContext.getAppContext();
		DatabaseHelper db = new DatabaseHelper(context);
		// The state is stored as the string "true" or "false", keyed by the pref_key_night_mode
		// resource string.
		db.setPreference(context.getString(R.string.pref_key_night_mode), String.valueOf(nightModeCheckBox.isChecked()));

	}


	@Override
	public void onItemSelected(AdapterView parent, View v, int pos, long id) {
		// getItemAtPosition returns the font_entries text at that index; for example, pos 0 gives
		// the array's first label.
		Log.d("PreferencesCustom","pos:" + parent.getItemAtPosition(pos));
		
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		
	}

	
}
