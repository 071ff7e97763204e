/*
 * Opens the BedTimeStory.db SQLite file at schema version 15 through ORMLite, creating the stories
 * and preferences tables and seeding 40 built-in stories when the file is first created. An
 * upgrade clears the stories and reseeds them, leaving the preferences table as it is. The two
 * DAOs are built on first use and cached per helper instance, and getPreference and setPreference
 * read and write name/value rows through the preferences DAO.
 */
package com.garvafen.bedtimestory.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garvafen.bedtimestory.dao.Preferences;
import com.garvafen.bedtimestory.dao.Stories;
import com.garvafen.common.util.UncheckedException;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Date;

/**
 * Database helper which creates and upgrades the database and provides the getters for the access
 * objects.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private Dao storiesDao = null;
	private Dao preferencesDao = null;

	public DatabaseHelper(Context context) {
		// Raising this version number makes onUpgrade run on existing installs, which replaces the
		// story list.
		super(context, "BedTimeStory.db", null, 15);
		Log.v("DatabaseHelper", "DatabaseHelper ctr");
	}

	/**
	 * This is called when the database is first created. Usually you should create tables here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// Tables are created before seeding because addDefaultStories writes through the
			// stories DAO; a seeding error is rethrown unchecked out of onCreate.
			createTables(connectionSource);
			addDefaultStories(connectionSource);
		} 
		catch (Exception e) {
			throw new UncheckedException(e);
		}
	}

	private void createTables(ConnectionSource connectionSource) {
		try {
			Log.v("DatabaseHelper", "createTables");
	        TableUtils.createTable(connectionSource, Stories.class);
	        TableUtils.createTable(connectionSource, Preferences.class);
		} 
		catch (Exception e) {
			// Errors here are only logged, so creation continues and a missing table surfaces as
			// the insert error in addDefaultStories.
			Log.e("DatabaseHelper", "createTableCategory with error:" + e.getMessage());
		}
	}

	private void addDefaultStories(ConnectionSource connectionSource) {
		try {
			Log.d("DatabaseHelper", "addDefaultStories");
			// Each addStory call reads the clock anew, so every story gets its own creation time
			// as its date.
			Dao dao = getStoriesDao();
			addStory(dao, "Alice in Wonderland","alice_in_wonderland.html");
			addStory(dao, "Hansel and Gretel","hansel_and_gretel.html");
			addStory(dao, "Goldilocks and the three bears","goldilocks_and_the_three_bears.html");
			addStory(dao, "Jack and the beanstalk","jack_and_the_beanstalk.html");
			addStory(dao, "Jack the giant killer","jack_the_giant_killer.html");
			addStory(dao, "Peter Pan","peter_pan.html");
			addStory(dao, "Pinocchio","pinocchio.html");
			addStory(dao, "Puss in boots","puss_in_boots.html");
			addStory(dao, "Rapunzel","rapunzel.html");
			addStory(dao, "Sleeping beauty","sleeping_beauty.html");
			addStory(dao, "Snow white and the seven dwarfs","snow_white_and_the_seven_dwarfs.html");
			addStory(dao, "The gingerbread man","the_gingerbread_man.html");
			addStory(dao, "The little red hen","the_little_red_hen.html");
			addStory(dao, "The ugly duckling","the_ugly_duckling.html");
			addStory(dao, "Three little pigs","three_little_pigs.html");
			addStory(dao, "Rumpelstiltskin","rumpelstiltskin.html");
			addStory(dao, "Cinderella","cinderella.html");
			addStory(dao, "St George of Merrie England","st_george_of_merrie_england.html");
			addStory(dao, "The hare and the tortoise","the_hare_and_the_tortoise.html");
			addStory(dao, "Tom Tit Tot","tom_tit_tot.html");
			addStory(dao, "Little Red Riding Hood","little_red_riding_hood.html");
			addStory(dao, "The Cat and Mouse in Partnership","cat_and_mouse_in_partnership.html");
			addStory(dao, "The Frog King","the_frog_king.html");
			addStory(dao, "The Wolf and the Seven Young Kids","the_wolf_and_the_seven_young_kids.html");
			addStory(dao, "The Strange Musician","the_strange_musician.html");
			addStory(dao, "The Twelve Huntsmen","the_twelve_huntsmen.html");
			addStory(dao, "Little Brother and Little Sister","little_brother_and_little_sister.html");
			addStory(dao, "Beauty and the Beast","beauty_and_the_beast.html");
			addStory(dao, "Mary and the Snow Giant","mary_mary_and_the_snow_giant.html");
			addStory(dao, "Sweet Porridge","sweet_porridge.html");
			addStory(dao, "The Hare and the Hedgehog","the_hare_and_the_hedgehog.html");
			addStory(dao, "The Little Mermaid","the_little_mermaid.html");
			addStory(dao, "Danny Fox Steals Some Fish","danny_fox-steals_some_fish.html");
			addStory(dao, "Never Kick a Slipper at the Moon","never_kick_a_slipper_at_the_moon.html");
			addStory(dao, "The Six Swans","the_six_swans.html");
			addStory(dao, "The Elves and the Shoemaker","the_elves_and_the_shoemaker.html");
			addStory(dao, "The Emperor's new clothes","the_emperors_new_clothes.html");
			addStory(dao, "The Enormous Turnip","the_enormous_turnip.html");
			addStory(dao, "The Princess and the pea","the_princess_on_the_pea.html");
			addStory(dao, "The Three Billy Goats Gruff","the_three_billy_goats_gruff.html");

		} 
		catch (Exception e) {
			throw new UncheckedException(e);
		}
	}

	private void addStory(Dao dao, String title, String url) throws SQLException {
		// Creating through the DAO lets ORMLite fill in the generated _id on insert.
		dao.create(new Stories(title, url, currentDate()));
	}
	
	private Date currentDate() {
		return new Date(System.currentTimeMillis());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		Log.d("DatabaseHelper", "onUpgrade oldVersion:" + oldVersion + " newVersion" + newVersion);
		// Only story rows are replaced; neither table's schema is altered and preferences keep
		// their rows.
		deleteAllStories();
		addDefaultStories(connectionSource);
	}

	/**
	 * Returns the Database Access Object (DAO) for our Stories class. It will create it or just give the cached
	 * value.
	 */
	public Dao getStoriesDao() {
		// Built once per helper instance and then reused; a failure to build it is rethrown
		// unchecked.
		if (storiesDao == null) {
			try {
				storiesDao = getDao(Stories.class);
			} 
			catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
		return storiesDao;
	}

	/**
	 * Returns the Database Access Object (DAO) for our Preferences class. It will create it or just give the cached
	 * value.
	 */
	public Dao getPreferencesDao() {
		if (preferencesDao == null) {
			try {
				preferencesDao = getDao(Preferences.class);
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
		return preferencesDao;
	}

	/**
	 * delete all Stories
	 */
	public void deleteAllStories() {
		try {
			Log.v("DatabaseHelper", "deleteAllStories");
			Dao dao = getStoriesDao();
			DeleteBuilder deleter = dao.deleteBuilder();
			// A delete builder with no where clause matches every row, so this empties the stories
			// table.
			dao.delete(deleter.prepare());
		} 
		catch (Exception e) {
			throw new UncheckedException(e);
		}
	}

	public Preferences getPreference(String name) {
		Preferences preference = null;
		try {
			Dao dao = getPreferencesDao();
			QueryBuilder<Preferences, Integer> queryBuilder = dao.queryBuilder();
			// Rows are matched on name equal to the argument, and only the first one in descending
			// name order is returned.
			queryBuilder.orderBy("name", false);
			Where where = queryBuilder.where();
			where.eq("name", name);
			PreparedQuery<Preferences> prepareStmt = queryBuilder.prepare();
			preference = (Preferences)dao.queryForFirst(prepareStmt);
		} 
		catch (Exception e) {
			Log.e("DatabaseHelper", "get getWeatherStationByStationId failed with error:" + e.toString());
		}
		// Null means either no row with that name or a failed query, which was only logged.
		return preference;
	}

	public void setPreference(String name, String value) {
		// The lookup runs before the transaction opens; a null result leads to creating a row,
		// otherwise the existing row is updated in place.
		Preferences preference = getPreference(name);

		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		Dao dao = getPreferencesDao();
		if (preference == null) {
			preference = new Preferences(name, value);
			try {
				dao.create(preference);
			} 
			catch (SQLException e) {
				Log.e("DatabaseHelper", "SQLException", e);
			}
		}
		else {
			try {
				preference.setValue(value);
				dao.update(preference);
			} 
			catch (SQLException e) {
				Log.e("DatabaseHelper", "SQLException", e);
			}
		}
		// A caught SQLException is only logged, so the transaction is still marked successful and
		// then ended.
		db.setTransactionSuccessful();
		db.endTransaction();
	}
}
