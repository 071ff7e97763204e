/*
 * Binds the story list's date column as a locale-formatted date. SimpleCursorAdapter calls
 * setViewValue for each bound view, and a false return lets the adapter fill every other column
 * itself.
 */
package com.garvafen.bedtimestory;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

class StoryListDateBinder implements SimpleCursorAdapter.ViewBinder {
	final ListFragmentStory fragment;

	StoryListDateBinder(ListFragmentStory fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean handled = false;
		if (columnIndex == cursor.getColumnIndex("date")) {
			DateFormat formatter = android.text.format.DateFormat.getDateFormat(fragment.getActivity().getApplicationContext());
			long elapsedSeconds = cursor.getLong(columnIndex);
			// The column holds seconds while Date takes milliseconds, so 86400 becomes 86400000,
			// one day past the epoch.
			Date date = new Date(elapsedSeconds * 1000);
			TextView textView = (TextView)view;
			textView.setText(formatter.format(date));
			handled = true;
		}
		return handled;
	}
}
