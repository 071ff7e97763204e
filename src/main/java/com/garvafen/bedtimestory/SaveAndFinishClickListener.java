/*
 * On click, calls saveSettings on the PreferencesCustom activity and then finishes it, so saving
 * runs before the activity closes.
 */
package com.garvafen.bedtimestory;

import android.view.View;

class SaveAndFinishClickListener implements View.OnClickListener {
    final PreferencesCustom activity;

    SaveAndFinishClickListener(PreferencesCustom activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    	activity.saveSettings();
        activity.finish();
    }
}
