/*
 * Finds the launcher activity at run time instead of naming it, and runs it through Robolectric's
 * full lifecycle. It waits for the list's background load, then builds each row through the
 * adapter and prints the row's title and date text.
 */
package com.garvafen.bedtimestory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as a launcher would, through the manifest's launcher entry, and
 * prints the rows of the story list it shows. Outside the default test run; the README names the
 * command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Without a launcher entry in the manifest this would be null, and the next line would
		// fail.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		AppTestSupport.waitForList(activity);
		ListView list = AppTestSupport.list(activity);
		for (int i = 0; i < list.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so the output does not
			// depend on which rows are on screen.
			View row = list.getAdapter().getView(i, null, list);
			System.out.println(((TextView) row.findViewById(R.id.title)).getText() + "  "
					+ ((TextView) row.findViewById(R.id.date)).getText());
		}
	}
}
