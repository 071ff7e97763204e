/*
 * Exercises the story list end to end under Robolectric: the seeded contents and their order, the
 * empty state, and opening a story by tap. In portrait the tap starts the viewer, and in landscape
 * it fills the side pane. The tests also cover the menu's Settings and Exit items and the night
 * mode colours. Each test starts MainActivity through AppTestSupport, which waits for the
 * background list load before any assertion.
 */
package com.garvafen.bedtimestory;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvafen.bedtimestory.data.DatabaseHelper;
import com.garvafen.bedtimestory.data.StoryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.text.DateFormat;
import java.util.Date;

import static com.garvafen.bedtimestory.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoryListTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsSeededStoriesByTitleWithTheirDate() {
		MainActivity main = startMain().get();
		ListView list = list(main);
		// 40 seeded stories sorted by title, from "Alice in Wonderland" at row 0 to "Tom Tit Tot"
		// at row 39.
		assertEquals(40, list.getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Alice in Wonderland", text(first, R.id.title));
		// The seeded date is expected to be today, in the default locale's short format.
		assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()), text(first, R.id.date));
		assertEquals("Tom Tit Tot", text(list.getAdapter().getView(39, null, list), R.id.title));
		// The ad view is expected to have logged at least once while the list activity started.
		assertFalse(ShadowLog.getLogsForTag("AdView").isEmpty());
	}

	@Test
	public void emptyListShowsTheEmptyLabel() {
		// Deleting every row through the provider before the activity starts leaves the loader an
		// empty cursor.
		RuntimeEnvironment.getApplication().getContentResolver().delete(StoryProvider.contentUri, null, null);
		MainActivity main = startMain().get();
		TextView empty = (TextView) list(main).getEmptyView();
		assertEquals(main.getString(R.string.empty_list_label), empty.getText().toString());
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	@Test
	public void tappingARowOpensTheViewerWithThatStory() {
		MainActivity main = startMain().get();
		tapRow(main, 2);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ViewerActivityStory.class.getName(), started.getComponent().getClassName());
		// The story travels as the intent's data, which is its asset file name, with the title as
		// an extra.
		assertEquals("cinderella.html", started.getDataString());
		assertEquals("Cinderella", started.getStringExtra("KEY_STORY_TITLE"));
		// The tapped row stays checked in the list.
		assertTrue(list(main).isItemChecked(2));

		tapRow(main, 2);
		// A second tap on the already checked row starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());

		ViewerActivityStory viewer = Robolectric.buildActivity(ViewerActivityStory.class, started).setup().get();
		String shown = ((TextView) viewer.findViewById(R.id.story_view_text_view)).getText().toString();
		assertTrue(shown, shown.startsWith("Cinderella. Cinderella worked all day"));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsTheStoryBesideTheListAndKeepsItOnATurn() {
		ActivityController<MainActivity> controller = startMain();
		tapRow(controller.get(), 2);
		// In landscape the tap fills the pane inside MainActivity instead of starting the viewer.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		assertTrue(storyPane(controller.get()).startsWith("Cinderella."));

		// recreate acts like a rotation. The list reloads asynchronously, so the wait is needed
		// again before checking that the pane and the checked row survived.
		controller.recreate();
		waitForList(controller.get());
		assertTrue(storyPane(controller.get()).startsWith("Cinderella."));
		assertTrue(list(controller.get()).isItemChecked(2));
	}

	private static String storyPane(MainActivity main) {
		return ((TextView) main.findViewById(R.id.story_view_text_view)).getText().toString();
	}

	@Test
	@Config(qualifiers = "land")
	public void viewerOpenedInLandscapeClosesItself() {
		Intent intent = new Intent().setData(android.net.Uri.parse("cinderella.html"));
		// create alone is enough, because the viewer finishes itself during creation in landscape.
		assertTrue(Robolectric.buildActivity(ViewerActivityStory.class, intent).create().get().isFinishing());
	}

	@Test
	public void settingsItemOpensPreferences() {
		MainActivity main = startMain().get();
		tapMenuItem(main, R.id.settings_option_item);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(PreferencesCustom.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void exitItemEndsTheProcess() {
		MainActivity main = startMain().get();
		SecurityManager before = System.getSecurityManager();
		// A security manager whose checkExit throws turns System.exit into an exception the test
		// can catch. checkPermission is left empty so that nothing else is blocked.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			tapMenuItem(main, R.id.mainMenuExit);
			fail("the app did not exit");
		} catch (SecurityException e) {
			// The message carries the exit status, so the item must call exit with 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restoring the previous manager keeps the override from reaching other tests.
			System.setSecurityManager(before);
		}
	}

	@Test
	public void nightModeDarkensTheScreenAndKeepsTheRowsReadable() {
		// Written straight to the database before MainActivity is built, so the setting is already
		// stored when the activity starts.
		new DatabaseHelper(RuntimeEnvironment.getApplication()).setPreference("night_mode", "true");
		MainActivity main = startMain().get();
		TypedValue windowBackground = new TypedValue();
		main.getTheme().resolveAttribute(android.R.attr.colorBackground, windowBackground, true);
		// A dark background means a luminance below 0.2.
		assertTrue(Color.luminance(windowBackground.data) < 0.2f);
		ListView list = list(main);
		View row = list.getAdapter().getView(0, null, list);
		int title = ((TextView) row.findViewById(R.id.title)).getCurrentTextColor();
		// Row titles must stay light, above 0.6 luminance, to be readable on the dark background.
		assertTrue(Color.luminance(title) > 0.6f);
	}
}
