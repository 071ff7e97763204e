/*
 * Exercises StoryProvider through the application's ContentResolver. The collection URI holds 40
 * stories, and item URIs end in a row id. Inserts are accepted only on the collection, and updates
 * and deletes need the item id and any selection to match. The collection and its items get
 * different MIME types, and an unknown path makes query throw but getType return null.
 */
package com.garvafen.bedtimestory.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StoryProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final Uri first = Uri.withAppendedPath(StoryProvider.contentUri, "1");

	/**
	 * Returns null when the cursor has no row, which is how a deleted id shows; the cursor is
	 * closed even if reading throws.
	 */
	private String title(Uri uri) {
		Cursor cursor = resolver.query(uri, new String[] {"title"}, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private static ContentValues titled(String title) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		return values;
	}

	@Test
	public void queriesAllStoriesOrOneById() {
		// All 40 seeded stories come back, sorted by the title column.
		Cursor all = resolver.query(StoryProvider.contentUri, null, null, null, "title");
		assertEquals(40, all.getCount());
		all.close();
		assertEquals("Alice in Wonderland", title(first));
		try {
			// An unmatched path under the provider's authority is rejected, so fail() runs only if
			// query returns normally.
			resolver.query(Uri.parse("content://com.garvafen.bedtimestory.data.storyprovider.authority/authors"), null, null, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void insertsOnlyIntoTheCollection() {
		Uri added = resolver.insert(StoryProvider.contentUri, titled("The Magic Porridge Pot"));
		assertEquals("The Magic Porridge Pot", title(added));
		try {
			resolver.insert(first, titled("Nowhere"));
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void updatesOneRowWithOrWithoutASelection() {
		// Order matters: the first update renames row 1 to Alice, so the selection for Peter Pan
		// then matches nothing and the one for Alice matches that row.
		assertEquals(1, resolver.update(first, titled("Alice"), null, null));
		assertEquals(0, resolver.update(first, titled("Alicia"), "title=?", new String[] {"Peter Pan"}));
		assertEquals(1, resolver.update(first, titled("Alicia"), "title=?", new String[] {"Alice"}));
		assertEquals("Alicia", title(first));
	}

	@Test
	public void deletesOneRowWithOrWithoutASelection() {
		Uri second = Uri.withAppendedPath(StoryProvider.contentUri, "2");
		assertEquals(0, resolver.delete(first, "title=?", new String[] {"Peter Pan"}));
		// Row 1 is deleted only when the selection matches its current title, while row 2 goes by
		// its id alone.
		assertEquals(1, resolver.delete(first, "title=?", new String[] {"Alice in Wonderland"}));
		assertEquals(1, resolver.delete(second, null, null));
		assertNull(title(first));
		assertNull(title(second));
	}

	@Test
	public void typesTheCollectionAndItsItems() {
		assertEquals("vnd.android.cursor.dir/bedtime", resolver.getType(StoryProvider.contentUri));
		assertEquals("vnd.android.cursor.item/bedtime", resolver.getType(first));
		assertNull(resolver.getType(Uri.parse("content://com.garvafen.bedtimestory.data.storyprovider.authority/authors")));
	}
}
