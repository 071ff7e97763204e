/*
 * Closes the given PreferencesCustom activity when the view is clicked, without calling
 * saveSettings first.
 */
package com.garvafen.bedtimestory;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final PreferencesCustom activity;

    FinishClickListener(PreferencesCustom activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
