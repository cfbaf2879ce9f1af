package com.zoho.creator.a;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Saves a report for offline use: loads all its records page by page into a table of the local
 * database, its definition into <table>.xml, and keeps the table's row in view_details, STATUS "0" while it runs, "1" when done and
 * "2" when it was broken off. Progress shows in the report's DownloadingView (user object
 * "DOWNLOADING_VIEWS", by table name), which the floating downloads button lists.
 */
public class StoreRecordsInDBService extends IntentService {

	public StoreRecordsInDBService() {
		super("StoreRecordsInDBService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				MobileUtil.showDownloadsButton(getApplicationContext());
			}
		});
		ZCView view = (ZCView) MobileUtil.getUserObject("ZCVIEW");
		String appOwner = intent.getStringExtra("APP_OWNER");
		String appLinkName = intent.getStringExtra("APP_LINK_NAME");
		String componentLinkName = intent.getStringExtra("COMP_LINK_NAME");
		if (appOwner == null && view != null) {
			appOwner = view.getAppOwner();
			appLinkName = view.getAppLinkName();
			componentLinkName = view.getComponentLinkName();
		}
		if (appOwner == null) {
			return;
		}
		String componentName = view != null ? view.getComponentName() : componentLinkName;
		ZCView toStore = new ZCView(appOwner, appLinkName, "view", componentName, componentLinkName);
		String tableName = intent.getStringExtra("TABLE_NAME");
		tableName = tableName != null ? tableName : ZOHOCreator.getSavedViewTableName(toStore);
		// Download asks for the rows START to END, Save Offline for TOTAL_RECORDS_COUNT rows.
		int limit = Integer.MAX_VALUE;
		if (intent.hasExtra("END")) {
			limit = Integer.parseInt(intent.getStringExtra("END")) - Integer.parseInt(intent.getStringExtra("START"));
		} else if (intent.hasExtra("TOTAL_RECORDS_COUNT")) {
			limit = Integer.parseInt(intent.getStringExtra("TOTAL_RECORDS_COUNT"));
		}
		storeRecords(this, toStore, tableName, "view_details", limit);
		ZCComponent current = ZOHOCreator.getCurrentComponent();
		if (!intent.hasExtra("END") && ZOHOCreator.getStatusOfDownloadedView(tableName) == 1 && current != null
				&& current.getAppLinkName().equals(appLinkName) && current.getComponentLinkName().equals(componentLinkName)) {
			// A report saved offline (not a Download) opens again, on its saved copy.
			startActivity(new Intent(this, ViewActivity.class).putExtra("FROM_SAVE_OFFLINE", true)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	@SuppressWarnings("unchecked")
	static void storeRecords(Context context, ZCView view, String tableName, String detailsTable, int limit) {
		ZCApplication application = ZOHOCreator.getCurrentApplication();
		DownloadingView downloading = new DownloadingView(application != null && view.getAppLinkName().equals(application.getAppLinkName())
				? application.getAppName() : view.getAppLinkName(), view.getComponentName());
		// Downloads and saves are listed in the downloads dialog; cache runs are not.
		if (detailsTable.equals("view_details")) {
			HashMap<String, DownloadingView> downloads = (HashMap<String, DownloadingView>) MobileUtil.getUserObject("DOWNLOADING_VIEWS");
			if (downloads == null) {
				downloads = new HashMap<String, DownloadingView>();
				MobileUtil.setUserObject("DOWNLOADING_VIEWS", downloads);
			}
			downloads.put(tableName, downloading);
		}
		new RecordsDBHelper(context);
		SQLiteDatabase database = new RecordsDataBaseStorage(context).getWritableDatabase();
		ContentValues details = new ContentValues();
		details.put("TABLE_NAME", tableName);
		details.put("APP_OWNER", view.getAppOwner());
		details.put("APP_LINK_NAME", view.getAppLinkName());
		details.put("COMP_LINK_NAME", view.getComponentLinkName());
		details.put("TIME_STAMP", String.valueOf(System.currentTimeMillis()));
		details.put("STATUS", "0");
		database.insertWithOnConflict(detailsTable, null, details, SQLiteDatabase.CONFLICT_REPLACE);
		String status = "2";
		try {
			while (!view.isLastReached() && view.getRecords().size() < limit) {
				long start = System.currentTimeMillis();
				view.loadMore(true, false);
				float progress = view.getTotalNoOfRecords() == 0 ? 100 : 100f * view.getRecords().size() / view.getTotalNoOfRecords();
				downloading.setProgress(progress, 2 * progress - downloading.getCurrentProgress(), System.currentTimeMillis() - start);
				if (downloading.isCancelled()) {
					break;
				}
			}
			if (!downloading.isCancelled()) {
				ZOHOCreator.storeViewDefinition(view, tableName);
				writeRecords(database, tableName, view.getRecords().subList(0, Math.min(limit, view.getRecords().size())));
				downloading.setProgress(100, 100, 0);
				status = "1";
			}
		} catch (ZCException e) {
			e.printStackTrace();
		}
		ContentValues done = new ContentValues();
		done.put("STATUS", status);
		done.put("DOWNLOADED_COUNT", String.valueOf(Math.min(limit, view.getRecords().size())));
		done.put("TOTAL_RECORDS_COUNT", String.valueOf(view.getTotalNoOfRecords()));
		database.update(detailsTable, done, "TABLE_NAME=?", new String[] {tableName});
	}

	private static void writeRecords(SQLiteDatabase database, String tableName, List<ZCRecord> records) {
		Set<String> fields = new LinkedHashSet<String>();
		for (ZCRecord record : records) {
			fields.addAll(record.getValues().keySet());
		}
		StringBuilder columns = new StringBuilder("RECORD_ID integer");
		for (String field : fields) {
			columns.append(", [").append(field).append("] text");
		}
		database.execSQL("DROP TABLE IF EXISTS [" + tableName + "]");
		database.execSQL("CREATE TABLE [" + tableName + "] (" + columns + ")");
		for (ZCRecord record : records) {
			ContentValues row = new ContentValues();
			row.put("RECORD_ID", record.getRecordId());
			for (Map.Entry<String, String> value : record.getValues().entrySet()) {
				row.put(value.getKey(), value.getValue());
			}
			database.insert("[" + tableName + "]", null, row);
		}
	}
}
