/*
 * Checks RecordsDataBaseStorage's schema upgrades and its criteria text parser on SQLite files the
 * tests create themselves. The first test builds a version 1 database by hand and lets the storage
 * open it at version 2, expecting three new columns in both details tables. The existing row gets
 * the defaults "false" and "-1", and a repeated upgrade leaves it alone, after which
 * RecordsDBHelper still finds its table. The second runs only the 2-to-3 step on a separate file,
 * and the third feeds search criteria text to parseSearchCriterias.
 */
package com.zoho.creator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordsDataBaseStorageTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aVersionOneDatabaseGainsItsColumnsAndARepeatedUpgradeIsHarmless() {
		// Named zohocreator so that the storage constructed below opens this file and upgrades it
		// from version 1.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("zohocreator"), null);
		for (String table : new String[] {"view_details", "auto_cache_view_details"}) {
			old.execSQL("CREATE TABLE " + table + " (TABLE_NAME text, APP_OWNER text, APP_LINK_NAME text, COMP_LINK_NAME text, STATUS text)");
		}
		old.execSQL("INSERT INTO view_details VALUES ('zc_t', 'demo', 'tasks', 'All_Tasks', '1')");
		old.setVersion(1);
		old.close();

		RecordsDataBaseStorage storage = new RecordsDataBaseStorage(context);
		SQLiteDatabase db = storage.getWritableDatabase();
		assertEquals(2, db.getVersion());
		for (String table : new String[] {"view_details", "auto_cache_view_details"}) {
			assertTrue(storage.isColumnAvailable(db, table, "IS_COMPLETION_VIEWED_BY_USER"));
			assertTrue(storage.isColumnAvailable(db, table, "IS_USER_VIEWING_OFFLINE_VIEW"));
			assertTrue(storage.isColumnAvailable(db, table, "ONE_DOWNLOAD_REQUEST_TIME"));
		}
		// Running the 1-to-2 step again on the upgraded database must not throw, and must leave
		// one row with its defaults.
		storage.onUpgrade(db, 1, 2);
		Cursor cursor = db.rawQuery("SELECT IS_COMPLETION_VIEWED_BY_USER, ONE_DOWNLOAD_REQUEST_TIME FROM view_details", null);
		assertTrue(cursor.moveToFirst());
		assertEquals("false", cursor.getString(0));
		assertEquals("-1", cursor.getString(1));
		assertFalse(cursor.moveToNext());
		cursor.close();

		RecordsDBHelper helper = new RecordsDBHelper(context);
		// Arguments go app link name, owner, report link name, and still find the row inserted at
		// version 1.
		assertEquals("zc_t", helper.getSavedViewTableName("tasks", "demo", "All_Tasks"));
	}

	@Test
	public void theVersionThreeStepKeepsAnUnfilteredViewWithNoCriteriaUnderItsOwnName() {
		// A separate file opened directly, so only onUpgrade from 2 to 3 touches it.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("v2"), null);
		db.execSQL("CREATE TABLE view_details (TABLE_NAME text, APP_OWNER text, APP_LINK_NAME text, COMP_LINK_NAME text, TIME_ZONE text,"
				+ " SEARCH_CRITERIA text, FILTER_CRITERIA text, TIME_STAMP text, DOWNLOADED_COUNT text, TOTAL_RECORDS_COUNT text, IS_COMPLETION_VIEWED_BY_USER text)");
		db.execSQL("CREATE TABLE auto_cache_view_details (TABLE_NAME text)");
		db.execSQL("CREATE TABLE zc_t (Title text)");
		db.execSQL("INSERT INTO view_details (TABLE_NAME, APP_OWNER, APP_LINK_NAME, COMP_LINK_NAME, TIME_STAMP, DOWNLOADED_COUNT)"
				+ " VALUES ('zc_t', 'demo', 'tasks', 'All_Tasks', '1', '5')");
		// The saved view has no search or filter criteria and a downloaded count of 5; the step
		// renames it to zcViewOffline_demo_tasks_All_Tasks and fills TOTAL_RECORDS_COUNT with that
		// 5.
		new RecordsDataBaseStorage(context).onUpgrade(db, 2, 3);
		Cursor cursor = db.rawQuery("SELECT TABLE_NAME, TOTAL_RECORDS_COUNT FROM view_details", null);
		assertTrue(cursor.moveToFirst());
		assertEquals("zcViewOffline_demo_tasks_All_Tasks", cursor.getString(0));
		assertEquals("5", cursor.getString(1));
		cursor.close();
		db.close();
	}

	@Test
	public void criteriaTextIsSplitBeforeItsCondition() {
		RecordsDataBaseStorage storage = new RecordsDataBaseStorage(context);
		// Each line splits before its condition word, not at the first space, so "First Name
		// Contains "Jo"" becomes "First Name", a tab, then "Contains "Jo"", ending in a newline. A
		// line without a condition and an empty line produce nothing.
		assertEquals("First Name\tContains \"Jo\"\nDue Date\tToday\n",
				storage.parseSearchCriterias("First Name Contains \"Jo\"\nno condition here\n\nDue Date Today"));
		// Quotes inside the value are kept as they are, and empty input gives an empty string.
		assertEquals("Title\tContains \"a \"quoted\" word\"\n",
				storage.parseSearchCriterias("Title Contains \"a \"quoted\" word\""));
		assertEquals("", storage.parseSearchCriterias(""));
	}
}
