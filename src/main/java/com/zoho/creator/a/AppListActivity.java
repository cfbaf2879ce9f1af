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
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's applications. The drawer switches between the user's own applications, those shared
 * with the user, and all of them; choosing one opens its sections.
 */
public class AppListActivity extends ZCActionBarActivity implements ZCTaskInvoker {

	private ZOHOUser zohoUser;
	private List<ZCApplication> applications = new ArrayList<ZCApplication>();
	private final List<ZCApplication> shown = new ArrayList<ZCApplication>();
	private int listShown = 0;
	private DrawerLayout drawerLayout;
	private ListView appListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_list);
		zohoUser = getIntent().getParcelableExtra("ZOHOUSER");
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_app_list);
		final String[] lists = getResources().getStringArray(R.array.app_list_drawer_items);
		ListView drawerList = (ListView) findViewById(R.id.app_list_drawer);
		drawerList.setAdapter(new DrawerLayoutArrayAdapter(this, lists));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
				ZOHOCreator.setCurrentApplication(shown.get(position));
				Intent intent = new Intent(AppListActivity.this, SectionListActivity.class);
				intent.putExtra("ZOHOUSER", zohoUser);
				startActivity(intent);
			}
		});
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
			if (listShown == 2 || application.isShared() == (listShown == 1)) {
				shown.add(application);
				names.add(application.getAppName());
			}
		}
		setTitle(getResources().getStringArray(R.array.app_list_drawer_items)[listShown]);
		appListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void doInBackground() throws ZCException {
		applications = ZOHOCreator.getApplicationList(MobileUtil.isNetworkAvailable(this));
	}

	@Override
	public void onPostExecute() {
		showApplications();
	}
}
