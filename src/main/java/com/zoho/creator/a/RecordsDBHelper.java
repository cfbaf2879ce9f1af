/*
 * Reads and writes the app's local SQLite tables through one writable database opened at
 * construction. Two tables with the same columns hold one row per stored report, keyed by the name
 * of the table that holds its records. A third keeps search and filter history per report. Each
 * form gets its own "zc_" table of entries kept for later submission. Rows come back as
 * column-name-to-string maps built by readRow, and any table name passed in is wrapped in square
 * brackets so it is used as an identifier.
 */
package com.zoho.creator.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zoho.creator.jframework.ZCForm;
import com.zoho.creator.jframework.ZCRecordsDBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's local store over the "zohocreator" database that RecordsDataBaseStorage opens and
 * upgrades: the details of reports saved offline and cached (view_details,
 * auto_cache_view_details), the search and filter history, and form entries submitted offline.
 */
public class RecordsDBHelper implements ZCRecordsDBHelper {

	/**
	 * Shared by view_details and auto_cache_view_details. TABLE_NAME is the key each row is found
	 * and updated by, and the flag columns hold the text 'true' or 'false', defaulting to 'false'.
	 */
	private static final String VIEW_DETAILS_COLUMNS = "(TABLE_NAME text PRIMARY KEY, APP_OWNER text, APP_LINK_NAME text, "
			+ "COMP_LINK_NAME text, TIME_ZONE text, SEARCH_CRITERIA text, FILTER_CRITERIA text, TIME_STAMP text, "
			+ "DOWNLOADED_COUNT text, TOTAL_RECORDS_COUNT text, STATUS text, IS_COMPLETION_VIEWED_BY_USER text DEFAULT 'false', "
			+ "IS_USER_VIEWING_OFFLINE_VIEW text DEFAULT 'false', ONE_DOWNLOAD_REQUEST_TIME text DEFAULT '-1')";

	private final RecordsDataBaseStorage storage;
	private final SQLiteDatabase database;

	/**
	 * CREATE TABLE IF NOT EXISTS means every method can rely on the three tables existing, while
	 * tables already present keep their columns unchanged.
	 */
	public RecordsDBHelper(Context context) {
		storage = new RecordsDataBaseStorage(context);
		database = storage.getWritableDatabase();
		database.execSQL("CREATE TABLE IF NOT EXISTS view_details " + VIEW_DETAILS_COLUMNS);
		database.execSQL("CREATE TABLE IF NOT EXISTS auto_cache_view_details " + VIEW_DETAILS_COLUMNS);
		database.execSQL("CREATE TABLE IF NOT EXISTS search_filter_history (ID integer PRIMARY KEY AUTOINCREMENT, "
				+ "APP_LINK_NAME text, APP_OWNER text, COMP_LINK_NAME text, TIME_ZONE text, SEARCH_CRITERIA text, "
				+ "FILTER_CRITERIA text, TIME_STAMP text)");
	}

	@Override
	public String getSavedViewTableName(String appLinkName, String appOwner, String viewLinkName) {
		// Only rows with STATUS "1" match; it returns the first match's TABLE_NAME, or null when
		// there is none.
		Cursor cursor = database.query("view_details", new String[] {"TABLE_NAME"},
				"APP_LINK_NAME=? AND APP_OWNER=? AND COMP_LINK_NAME=? AND STATUS=?",
				new String[] {appLinkName, appOwner, viewLinkName, "1"}, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	@Override
	public HashMap<String, HashMap<String, String>> getDownloadedViewDetails(String detailsTableName) {
		HashMap<String, HashMap<String, String>> views = new HashMap<String, HashMap<String, String>>();
		// Each row is keyed by its TABLE_NAME, which is the primary key, so no row overwrites
		// another.
		Cursor cursor = database.query("[" + detailsTableName + "]", null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			HashMap<String, String> row = readRow(cursor);
			views.put(row.get("TABLE_NAME"), row);
		}
		cursor.close();
		return views;
	}

	@Override
	public void updateValuesInOfflineViewsDetailTable(String detailsTableName, String value, String columnName,
			String viewTableName) {
		ContentValues values = new ContentValues();
		values.put(columnName, value);
		// Sets columnName on the row whose TABLE_NAME equals viewTableName; if no row matches,
		// nothing changes.
		database.update("[" + detailsTableName + "]", values, "TABLE_NAME=?", new String[] {viewTableName});
	}

	@Override
	public void setIsDownloadCompletionViewedByUserInViewTable(String viewTableName, boolean isViewed) {
		// Stored as the text "true" or "false", the same form as the column's default.
		updateValuesInOfflineViewsDetailTable("view_details", String.valueOf(isViewed), "IS_COMPLETION_VIEWED_BY_USER",
				viewTableName);
	}

	/** The history of one report, newest first, by position. */
	@Override
	public HashMap<Integer, HashMap<String, String>> getSearchFilterHistoryInTable(String appLinkName, String appOwner,
			String viewLinkName) {
		HashMap<Integer, HashMap<String, String>> history = new HashMap<Integer, HashMap<String, String>>();
		Cursor cursor = database.query("search_filter_history", null, "APP_LINK_NAME=? AND APP_OWNER=? AND COMP_LINK_NAME=?",
				new String[] {appLinkName, appOwner, viewLinkName}, null, null, "ID DESC");
		while (cursor.moveToNext()) {
			// Keys run 0, 1, 2… in descending ID order, so key 0 is the newest entry; for example,
			// IDs 3, 7 and 9 give 0→9, 1→7 and 2→3.
			history.put(history.size(), readRow(cursor));
		}
		cursor.close();
		return history;
	}

	@Override
	public void insertSearchFilterHistoryInTable(String appLinkName, String appOwner, String viewLinkName,
			String searchCriteria, String filterCriteria, String time) {
		storage.insertSearchFilterHistoryInTable(database, appLinkName, appOwner, viewLinkName, searchCriteria,
				filterCriteria, time);
	}

	@Override
	public void deleteOldEntry(HashMap<String, String> historyDetails) {
		// Expects a map read from search_filter_history, whose "ID" column identifies the row to
		// delete.
		database.delete("search_filter_history", "ID=?", new String[] {historyDetails.get("ID")});
	}

	/** The first entry of an offline submissions table, or an empty map when there is none. */
	@Override
	public HashMap<String, String> readValuesFromOfflineSubmissionsTable(String tableName) {
		HashMap<String, String> values = new HashMap<String, String>();
		// Checking sqlite_master first turns a missing table into an empty result instead of a
		// failed query.
		Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
				new String[] {tableName});
		boolean exists = cursor.moveToFirst();
		cursor.close();
		if (exists) {
			// The limit "1" reads a single row, and with no ORDER BY it is whichever row SQLite
			// returns first.
			cursor = database.query("[" + tableName + "]", null, null, null, null, null, null, "1");
			if (cursor.moveToFirst()) {
				values = readRow(cursor);
			}
			cursor.close();
		}
		return values;
	}

	@Override
	public List<HashMap<String, String>> getRecordsFromTable(String tableName) {
		List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// Ordered by RECORD_ID, so the table must have that column, as the tables made by
		// storeOfflineEntry do.
		Cursor cursor = database.query("[" + tableName + "]", null, null, null, null, null, "RECORD_ID");
		while (cursor.moveToNext()) {
			rows.add(readRow(cursor));
		}
		cursor.close();
		return rows;
	}

	private static HashMap<String, String> readRow(Cursor cursor) {
		// A LinkedHashMap keeps the cursor's column order, and getString gives null for SQL NULL
		// values.
		HashMap<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			row.put(cursor.getColumnName(i), cursor.getString(i));
		}
		return row;
	}

	@Override
	public void deleteTable(String tableName) {
		// IF EXISTS makes dropping a table that is not there a no-op.
		database.execSQL("DROP TABLE IF EXISTS [" + tableName + "]");
	}

	/**
	 * Keeps a form entry made without network in the form's offline submissions table ("zc_" and
	 * the form's link name) with its application, owner, FORM_TYPE and SUBMIT_STATUS: "0" to be
	 * submitted, "1" failed. An entry id replaces that entry.
	 */
	public void storeOfflineEntry(ZCForm form, int formType, long id, Map<String, String> values, String status) {
		String table = "[zc_" + form.getComponentLinkName() + "]";
		StringBuilder columns = new StringBuilder("RECORD_ID integer PRIMARY KEY AUTOINCREMENT, APP_LINK_NAME text, "
				+ "APP_OWNER text, FORM_TYPE text, SUBMIT_STATUS text");
		// The table's columns are fixed by the first entry that creates it, so later entries for
		// the same form must use field names among those columns.
		for (String field : values.keySet()) {
			columns.append(", [").append(field).append("] text");
		}
		database.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
		ContentValues row = new ContentValues();
		// A negative id leaves RECORD_ID out so AUTOINCREMENT assigns one; a non-negative id, with
		// CONFLICT_REPLACE below, replaces the entry stored under that id.
		if (id >= 0) {
			row.put("RECORD_ID", id);
		}
		row.put("APP_LINK_NAME", form.getAppLinkName());
		row.put("APP_OWNER", form.getAppOwner());
		row.put("FORM_TYPE", String.valueOf(formType));
		row.put("SUBMIT_STATUS", status);
		for (Map.Entry<String, String> value : values.entrySet()) {
			row.put(value.getKey(), value.getValue());
		}
		database.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteOfflineEntry(String tableName, long id) {
		database.delete("[" + tableName + "]", "RECORD_ID=?", new String[] {String.valueOf(id)});
	}

	/** Each offline submissions table with its entries (the cache tables share the prefix, not the columns). */
	public LinkedHashMap<String, List<HashMap<String, String>>> getOfflineEntries() {
		LinkedHashMap<String, List<HashMap<String, String>>> entries = new LinkedHashMap<String, List<HashMap<String, String>>>();
		// In LIKE, "_" matches any single character, so it is escaped with "!" to match a literal
		// "zc_". The second condition keeps only tables whose CREATE statement mentions FORM_TYPE,
		// as those made by storeOfflineEntry do.
		Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE 'zc!_%' ESCAPE '!' "
				+ "AND sql LIKE '%FORM_TYPE%'", null);
		while (cursor.moveToNext()) {
			entries.put(cursor.getString(0), getRecordsFromTable(cursor.getString(0)));
		}
		cursor.close();
		return entries;
	}
}
