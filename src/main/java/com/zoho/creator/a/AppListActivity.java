/*
 * Lists the user's applications and the form entries stored offline, and opens a section list or
 * an entry screen from them. onCreate wires the drawer and both lists, shows the stored entries at
 * once, then starts a ZCAsyncTask that calls doInBackground and then onPostExecute on this
 * activity. doInBackground replaces applications and, with network, submits pending entries;
 * onPostExecute redraws both lists from that new state. listShown and shown are shared between the
 * drawer, showApplications and the click handlers, and listShown keeps its value across reloads,
 * so onRestart redraws under the same drawer choice.
 */
package com.zoho.creator.a;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's applications. The drawer switches between the user's own applications, those shared
 * with the user, and all of them; choosing one opens its sections. Above them, the form entries
 * kept offline, which are submitted here once the network is back.
 */
public class AppListActivity extends ZCActionBarActivity implements ZCTaskInvoker {

	private ZOHOUser zohoUser;
	private List<ZCApplication> applications = new ArrayList<ZCApplication>();
	/**
	 * Holds exactly the applications in the list view, in the same order, so a click position
	 * indexes it directly; showApplications rebuilds it on each redraw.
	 */
	private final List<ZCApplication> shown = new ArrayList<ZCApplication>();
	/**
	 * Starts at 0, so the first load shows the user's own applications; it also indexes the title
	 * array.
	 */
	private int listShown = 0;
	private DrawerLayout drawerLayout;
	private ListView appListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_list);
		// The same user object is put into every intent this activity starts.
		zohoUser = getIntent().getParcelableExtra("ZOHOUSER");
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_app_list);
		final String[] lists = getResources().getStringArray(R.array.app_list_drawer_items);
		ListView drawerList = (ListView) findViewById(R.id.app_list_drawer);
		drawerList.setAdapter(new DrawerLayoutArrayAdapter(this, lists));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The drawer row's position is used directly as the filter index, so the drawer
				// items must stay in the order showApplications expects.
				listShown = position;
				showApplications();
				drawerLayout.closeDrawer(GravityCompat.START);
			}
		});
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		appListView = (ListView) findViewById(R.id.app_list);
		appListView.setEmptyView(findViewById(R.id.app_list_empty));
		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen application becomes the library's current application; only the user
				// travels in the intent.
				ZOHOCreator.setCurrentApplication(shown.get(position));
				Intent intent = new Intent(AppListActivity.this, SectionListActivity.class);
				intent.putExtra("ZOHOUSER", zohoUser);
				startActivity(intent);
			}
		});
		// Stored entries come from the local database, so they appear before the network task
		// finishes.
		showOfflineEntries();
		new ZCAsyncTask(this).execute();
	}

	/** Back in front: the list again, and the pending entries submitted where the network is back. */
	@Override
	protected void onRestart() {
		super.onRestart();
		new ZCAsyncTask(this).execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
				drawerLayout.closeDrawer(GravityCompat.START);
			} else {
				drawerLayout.openDrawer(GravityCompat.START);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** 0: the user's own applications, 1: those shared with the user, 2: all. */
	private void showApplications() {
		shown.clear();
		List<String> names = new ArrayList<String>();
		for (ZCApplication application : applications) {
			// With listShown 1 a shared app passes (true == true); with 0 an unshared one passes
			// (false == false); with 2 every app passes.
			if (listShown == 2 || application.isShared() == (listShown == 1)) {
				shown.add(application);
				names.add(application.getAppName());
			}
		}
		setTitle(getResources().getStringArray(R.array.app_list_drawer_items)[listShown]);
		appListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	/**
	 * The form entries kept offline, to be submitted (section 0) and failed (section 1). Choosing
	 * one opens its form's offline entries; a failed one opens them as unsynced entries, to edit.
	 */
	private void showOfflineEntries() {
		// Two parallel maps keyed by section 0 and 1: sections feeds the adapter as records, rows
		// keeps the database rows in the same order so a click can find its table and ids.
		final HashMap<Integer, List<ZCRecord>> sections = new HashMap<Integer, List<ZCRecord>>();
		final HashMap<Integer, List<HashMap<String, String>>> rows = new HashMap<Integer, List<HashMap<String, String>>>();
		for (int section = 0; section < 2; section++) {
			sections.put(section, new ArrayList<ZCRecord>());
			rows.put(section, new ArrayList<HashMap<String, String>>());
		}
		for (Map.Entry<String, List<HashMap<String, String>>> table : ((RecordsDBHelper) ZOHOCreator.getRecordDBHelper()).getOfflineEntries().entrySet()) {
			for (HashMap<String, String> row : table.getValue()) {
				// Any status other than "0", including a missing one, puts the entry in the failed
				// section.
				int section = "0".equals(row.get("SUBMIT_STATUS")) ? 0 : 1;
				sections.get(section).add(ZOHOCreator.offlineEntryRecord(row));
				// The table name is added after the record is built, for the click handler to take
				// the form link name from.
				row.put("TABLE_NAME", table.getKey());
				rows.get(section).add(row);
			}
		}
		ListView entriesView = (ListView) findViewById(R.id.offline_entries_list);
		// The whole list is hidden when both sections are empty.
		entriesView.setVisibility(sections.get(0).size() + sections.get(1).size() > 0 ? View.VISIBLE : View.GONE);
		entriesView.setAdapter(new GroupedOfflineFormArrayAdapter(this, sections));
		entriesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The arithmetic treats position 0 and position n0+1 as section headers, where n0
				// is section 0's size. With 2 pending entries, positions 1 and 2 give indices 0
				// and 1, position 3 gives -1, and position 4 gives 4-2-2 = 0 in section 1.
				int section = position <= sections.get(0).size() ? 0 : 1;
				int index = section == 0 ? position - 1 : position - sections.get(0).size() - 2;
				// Header positions give -1 and do nothing.
				if (index < 0) {
					return;
				}
				HashMap<String, String> row = rows.get(section).get(index);
				// Drops the three-character table prefix; FormActivity names these tables "zc_"
				// plus the form link name.
				String formLinkName = row.get("TABLE_NAME").substring(3);
				Intent intent = new Intent(AppListActivity.this, ViewActivity.class);
				intent.putExtra("ZOHOUSER", zohoUser);
				if (section == 0) {
					intent.putExtra("OFFLINE_ENTRIES", true);
					intent.putExtra("ISFROMAPPLISTACTIVITY", true);
					intent.putExtra("TOCONSTRUCTCOMP", row.get("APP_LINK_NAME") + "_split_" + row.get("APP_OWNER") + "_split_"
							+ formLinkName + "_split_" + formLinkName);
				} else {
					intent.putExtra("UNSYNCED_ENTRIES", true);
					intent.putExtra("UNSYNCED_COMP_ID", formLinkName);
					intent.putExtra("UNSYNCED_COMP_LINK_NAME", formLinkName);
				}
				startActivity(intent);
			}
		});
	}

	@Override
	public void doInBackground() throws ZCException {
		applications = ZOHOCreator.getApplicationList(MobileUtil.isNetworkAvailable(this));
		if (MobileUtil.isNetworkAvailable(this)) {
			// Refused entries are re-stored as failed and counted, for the crouton in
			// onPostExecute.
			FormActivity.submitOfflineEntries();
		}
	}

	@Override
	public void onPostExecute() {
		// Both lists are redrawn, since submitting may have removed entries or moved them to the
		// failed section.
		showApplications();
		showOfflineEntries();
		MobileUtil.showCroutonForFailedEntries(this);
	}
}
