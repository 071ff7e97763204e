/*
 * Drives ViewerActivityStory under Robolectric through ActivityControllers from AppTestSupport's
 * openStory. The tests check the reader's text size and its day or night background, that a
 * ViewerFragmentStory shows the same text, that scroll position survives save and recreate, and
 * that the record menu writes a MediaStore audio entry. The night_mode preference and the emulated
 * storage state are set before a story is opened.
 */
package com.garvafen.bedtimestory;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garvafen.bedtimestory.data.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

import static com.garvafen.bedtimestory.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewerActivityStoryTest {

	private static TextView storyText(ViewerActivityStory viewer) {
		return (TextView) viewer.findViewById(R.id.story_view_text_view);
	}

	/**
	 * Casts the scroll view's background to ColorDrawable, so a layout without a plain color
	 * background fails here with ClassCastException; the ARGB int is compared with opaque white or
	 * opaque black.
	 */
	private static int background(ViewerActivityStory viewer) {
		return ((ColorDrawable) viewer.findViewById(R.id.story_view_scroll_view).getBackground()).getColor();
	}

	@Test
	public void readerShowsTheDefaultSizeLessThreeInDayLayout() {
		ViewerActivityStory viewer = openStory(0).get();
		assertEquals(15f, storyText(viewer).getTextSize(), 0f);
		assertEquals(0xFFFFFFFF, background(viewer));
	}

	@Test
	public void nightModeUsesTheDarkLayout() {
		// The preference is written before openStory, so the activity already finds night_mode set
		// when it builds its layout.
		new DatabaseHelper(RuntimeEnvironment.getApplication()).setPreference("night_mode", "true");
		assertEquals(0xFF000000, background(openStory(0).get()));
	}

	@Test
	public void viewerFragmentAddedToAContainerShowsTheStory() {
		ViewerActivityStory viewer = openStory(0).get();
		ViewerFragmentStory fragment = new ViewerFragmentStory();
		viewer.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// commit only queues the transaction; running it now gives the fragment its view, and
		// without that getView would be null below.
		viewer.getSupportFragmentManager().executePendingTransactions();
		fragment.loadStoryText("alice_in_wonderland.html");
		// Both layouts use the same text view id, and storyText searches from the activity's own
		// layout, which comes first in the content container.
		assertEquals(storyText(viewer).getText(), ((TextView) fragment.getView().findViewById(R.id.story_view_text_view)).getText());
	}

	@Test
	public void scrollPositionIsKeptWhenRecreated() {
		ActivityController<ViewerActivityStory> first = openStory(0);
		ScrollView scroll = (ScrollView) first.get().findViewById(R.id.story_view_scroll_view);
		// A story long enough to scroll.
		storyText(first.get()).setMinHeight(2000);
		// measure(0, 0) passes UNSPECIFIED specs and layout fixes a 300 by 300 viewport, so the
		// scroll range is 2000 - 300 = 1700 and scrollTo(0, 40) keeps 40 instead of clamping it to
		// 0.
		scroll.measure(0, 0);
		scroll.layout(0, 0, 300, 300);
		scroll.scrollTo(0, 40);
		Bundle state = new Bundle();
		// The state must be saved before destroy; the activity stores the scroll as an {x, y} int
		// array, here {0, 40}.
		first.saveInstanceState(state).pause().stop().destroy();
		assertArrayEquals(new int[] {0, 40}, state.getIntArray("ARTICLE_SCROLL_POSITION"));

		ActivityController<ViewerActivityStory> second = Robolectric.buildActivity(ViewerActivityStory.class, first.getIntent()).create(state);
		// The recreated activity has a new text view, so it needs the same minimum height before
		// restore, or 40 could lie outside its scroll range.
		storyText(second.get()).setMinHeight(2000);
		second.start().restoreInstanceState(state).resume().visible();
		// Runs whatever is still queued on the main looper, so work posted while restoring has
		// finished before getScrollY is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(40, second.get().findViewById(R.id.story_view_scroll_view).getScrollY());
	}

	/**
	 * The recording tests expect story index 2 to be titled Cinderella; the storage state is set
	 * before the record tap reads it.
	 */
	private static ViewerActivityStory openCinderellaWithStorage(String storageState) {
		ShadowEnvironment.setExternalStorageState(storageState);
		return openStory(2).get();
	}

	@Test
	public void recordThenSaveAddsTheReadingToTheMediaLibrary() {
		ViewerActivityStory viewer = openCinderellaWithStorage(Environment.MEDIA_MOUNTED);
		tapMenuItem(viewer, R.id.story_menu_record);
		assertNotNull(viewer.recorder);
		// The file sits in a BedtimeStory folder under external storage and is named after the
		// story title; recording must already have created that folder.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BedtimeStory/Cinderella.3gp";
		assertTrue(new File(path).getParentFile().isDirectory());

		tapMenuItem(viewer, R.id.story_menu_save);
		// Saving releases the recorder without an error dialog, then its first insert is the row
		// checked below, followed by a media scan broadcast and the music player.
		assertNull(viewer.recorder);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(viewer.getContentResolver()).getInsertStatements();
		assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
		ContentValues values = inserts.get(0).getContentValues();
		assertEquals("Cinderella", values.getAsString(MediaStore.Audio.Media.TITLE));
		assertEquals(path, values.getAsString(MediaStore.Audio.Media.DATA));
		assertEquals("audio/3gpp", values.getAsString(MediaStore.Audio.Media.MIME_TYPE));
		assertEquals("BedtimeStory", values.getAsString(MediaStore.Audio.Media.ALBUM));
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(viewer).getBroadcastIntents().get(0).getAction());
		assertEquals(MediaStore.INTENT_ACTION_MUSIC_PLAYER, shadowOf(viewer).getNextStartedActivity().getAction());
	}

	@Test
	public void recordWithoutStorageShowsTheErrorAndStartsNoRecorder() {
		ViewerActivityStory viewer = openCinderellaWithStorage(Environment.MEDIA_UNMOUNTED);
		tapMenuItem(viewer, R.id.story_menu_record);
		assertNull(viewer.recorder);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("record failed with SD Card is not mounted.  It is unmounted.", shadowOf(dialog).getMessage().toString());
		assertTrue(optionsMenu(viewer).findItem(R.id.story_menu_record).isVisible());
	}

	@Test
	public void leavingWhileRecordingStopsTheRecorder() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<ViewerActivityStory> controller = openStory(2);
		tapMenuItem(controller.get(), R.id.story_menu_record);
		controller.pause().stop().destroy();
		assertNull(controller.get().recorder);
	}

	@Test
	public void menuOffersRecordWhileIdleAndSaveWhileRecording() {
		ViewerActivityStory viewer = openCinderellaWithStorage(Environment.MEDIA_MOUNTED);
		Menu menu = optionsMenu(viewer);
		assertTrue(menu.findItem(R.id.story_menu_record).isVisible());
		assertFalse(menu.findItem(R.id.story_menu_save).isVisible());

		tapMenuItem(viewer, R.id.story_menu_record);
		menu = optionsMenu(viewer);
		assertFalse(menu.findItem(R.id.story_menu_record).isVisible());
		assertTrue(menu.findItem(R.id.story_menu_save).isVisible());

		tapMenuItem(viewer, R.id.story_menu_save);
		assertTrue(optionsMenu(viewer).findItem(R.id.story_menu_record).isVisible());
	}
}
