/*
 * Starts MainActivity and interacts with it the way a user would. It waits for the story list,
 * which loads asynchronously, taps rows and options menu items, and turns the intents that
 * MainActivity started into new activities. The tests share these helpers. Every helper that
 * starts MainActivity waits for the list first, so the rows exist before they are used.
 */
package com.garvafen.bedtimestory;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.CursorAdapter;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a person would: starts MainActivity, waits for its list, taps rows and menu
 * items.
 */
final class AppTestSupport {

	/**
	 * setup runs create, start and resume. The wait that follows makes the returned activity's
	 * list usable at once.
	 */
	static ActivityController<MainActivity> startMain() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitForList(controller.get());
		return controller;
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** The CursorLoader loads on a background thread; its result is delivered on the main looper. */
	static void waitForList(Activity activity) {
		// Up to 200 rounds of 25 ms gives the loader about five seconds before the test fails.
		for (int i = 0; i < 200; i++) {
			// Runs the tasks posted to the main looper, which is how the loader's result reaches
			// the adapter.
			shadowOf(Looper.getMainLooper()).idle();
			if (((CursorAdapter) list(activity).getAdapter()).getCursor() != null) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("the story list did not load");
	}

	static void tapRow(Activity activity, int position) {
		ListView list = list(activity);
		// Passes a freshly built row view and the adapter's id for that position, as a real tap
		// would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	/** Taps a row of the list and opens the viewer with the intent that MainActivity started. */
	static ActivityController<ViewerActivityStory> openStory(int position) {
		MainActivity main = startMain().get();
		tapRow(main, position);
		// Taking the next started activity consumes it, so each tap's intent can be read once.
		Intent started = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ViewerActivityStory.class, started).setup();
	}

	/** The options menu as the window holds it, after pending menu rebuilds have run. */
	static Menu optionsMenu(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		return ReflectionHelpers.getField(panel, "menu");
	}

	static void tapMenuItem(Activity activity, int id) {
		// Flags of 0 run the item's action as a tap on it would.
		optionsMenu(activity).performIdentifierAction(id, 0);
	}
}
