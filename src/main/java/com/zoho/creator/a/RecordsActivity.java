/*
 * Lets the user check rows in a multi-select list, then applies one bulk operation to them:
 * delete, duplicate, export, bulk edit or a header custom action; it can also remove subform
 * entries or group-by columns. Each piece of work goes to a fresh ZCAsyncTask built with this
 * activity as its ZCTaskInvoker. The doInBackground and onPostExecute methods here both branch on
 * the int field state, so state must be set before every execute. Data is shared through the
 * current view and component held statically on ZOHOCreator and through MobileUtil user objects.
 * Outcomes reach the caller through setResult before finish.
 */
package com.zoho.creator.a;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCCustomAction;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCGroup;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCResponse;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The same instance is the task invoker and the list's scroll listener, so loading, paging and
 * bulk actions all run through the state field.
 */
public class RecordsActivity extends ZCActionBarActivity implements ZCTaskInvoker, AbsListView.OnScrollListener
{
	/**
	 * Built in doInBackground as one of four adapter classes, picked by state and by whether the
	 * view is grouped. Every later use casts it to the class that matches the current state, so
	 * the two must stay in step.
	 */
	private BaseAdapter viewAdap = null;
	/**
	 * Taken from the adapter's checked items when the option item is tapped; read by the ACTION
	 * and BULKEDIT branches of doInBackground.
	 */
	private List<ZCRecord> selectedRecords = null;
	/**
	 * A new task is created before each execute, since an AsyncTask runs only once. Its status
	 * gates cancel, back and scroll paging.
	 */
	private ZCAsyncTask recordsTask = null;
	/**
	 * Values for state. LOAD is the default for a normal launch; REMOVE_SELECTED_GROUP and
	 * REMOVE_SUBFORM_RECORD come from intent extras in onCreate.
	 */
	private static final int LOAD = 1000;
	private static final int LOADMORE = 1001;
	private static final int ACTION = 1002;
	private static final int BULKEDIT = 1003;
	private static final int OPEN_URL_CODE = 1004;
	private static final int REMOVE_GROUP_RECORD = 1005;
	private static final int REMOVE_SUBFORM_RECORD = 1006;
	private static final int REMOVE_SELECTED_GROUP = 1007;
	/**
	 * Also the request code that openUrl passes to MobileUtil.openUrl; onActivityResult checks it
	 * to restore the saved component and view.
	 */
	public static final int OPEN_URL_CUSTOM_ACTION = 1008;
	
	/**
	 * Chooses the branch taken by doInBackground, onPostExecute and the row click listener.
	 */
	private int state = LOAD;
	private int progressBarId;
	private List<ZCRecord> zcRecords;
	/**
	 * Starts false so the option item stays disabled until a row is checked; the row click
	 * listener updates it and onPrepareOptionsMenu applies it.
	 */
	private boolean menuItemEnabledState = false;

	/**
	 * Written by the ACTION branch of doInBackground and read afterwards in onPostExecute and its
	 * dialog click handler.
	 */
	private ZCResponse response = null;
	/**
	 * Loading footer shown under the list while the view still has pages to load.
	 */
	private RelativeLayout footer;
	private ListView listForAction;
	private ZOHOUser zohoUser;
	/**
	 * This field and the four after it are set through the package-private setters below and read
	 * by the OPEN_URL_CODE branches.
	 */
	private boolean isOpenUrlContainsPage = false;
	private String compLinkName = null;
	private String queryString = null;
	private String appLinkName = null;
	private String appOwnerName = null;
	/**
	 * Loaded in the OPEN_URL_CODE background step and searched in onPostExecute for the component
	 * to open.
	 */
	private List<ZCSection> zcSections = null;
	
	/**
	 * Saved by openUrl and put back on ZOHOCreator when the OPEN_URL_CUSTOM_ACTION result arrives.
	 */
	private ZCComponent currentComponentBeforeOpenUrl;
	private ZCView currentViewBeforeOpenUrl;
	private boolean isRemoveSelectedGroup = false;
	/**
	 * Filled only on export with a non-empty selection, then passed to ViewActivity.downloadFile.
	 */
	private List<Long> selectedRecordsID = null;
	private String openUrlOtherAppWindowType;
	/**
	 * -1 means unset; MobileUtil.startOpenUrlIntent is used only when both this and the window
	 * type are set.
	 */
	private int openUrlOtherAppRequestCode = -1;
	private boolean isOpenUrlIsOpenRecordSummary = false;
	/**
	 * True when the launching custom action has criteria; then only rows whose record meets that
	 * action's criteria can be toggled.
	 */
	private boolean isCustomActionWithCriteriaRecordSelection = false;
	private ZCCustomAction zcCustomActionForCustomActionWithCriteria = null;
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_records);
		if(MobileUtil.getIsStandAloneApp())
		{
			getSupportActionBar().setDisplayShowHomeEnabled(false);
		}	
		
		// Passed on in the extras of any activity opened from an open-URL result.
		zohoUser = getIntent().getParcelableExtra("ZOHOUSER");
		setProgressBarId(R.id.relativelayout_progressbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setElevation(0);
		
		// Group-removal mode lists the view's group-by columns instead of records and disables
		// paging.
		isRemoveSelectedGroup = getIntent().getBooleanExtra("REMOVE_GROUP_SELECTED", false);
		if(isRemoveSelectedGroup)
		{
			state = REMOVE_SELECTED_GROUP;
			if((ZOHOCreator.getCurrentView() != null) && ZOHOCreator.getCurrentView().isShowingOfflineView()){
				getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_offline));
			}
		}
		LayoutInflater inflator = getLayoutInflater();
		View v = inflator.inflate(R.layout.actionbar_layout_reportslisting, null);
		ProximaNovaTextView textView = (ProximaNovaTextView)v.findViewById(R.id.actionBarTitleReportListing);
		textView.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
		// Title is menuItemName followed by the records label; getExtras() is expected to be
		// non-null here.
		textView.setText(getIntent().getExtras().getString("menuItemName", "") + " "+ getResources().getString(R.string.ui_label_records));
		
		// An explicit title from the caller replaces the built one.
		String title = getIntent().getStringExtra("TitleForRemoveSelectedGroup");
		if(title != null)
		{
			textView.setText(title);
		}
		getSupportActionBar().setCustomView(v);
		
		setShowCrouton(true);
		// Without a current view only subform removal can go ahead; any other launch ends at once
		// with RESULT_CANCELED.
		if(ZOHOCreator.getCurrentView() == null)
		{
			if(getIntent().getBooleanExtra("REMOVE_SUBFORM_RECORD", false))
			{
				state = REMOVE_SUBFORM_RECORD;
				// The task starts before the list and footer are looked up. That works because
				// onPostExecute is posted to the UI thread and runs only after onCreate returns.
				recordsTask = new ZCAsyncTask(this);
				recordsTask.execute();
				listForAction = (ListView)findViewById(R.id.list_view_recordsaction);
				footer = (RelativeLayout)((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer, null);	
			}else {
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
		}else {
			if(getIntent().getBooleanExtra("REMOVE_SUBFORM_RECORD", false))
			{
				state = REMOVE_SUBFORM_RECORD;
			}
			// Finds the header custom action whose id equals the customId extra (default 0) and
			// has criteria set. The loop does not break, so the last match is kept.
			if(getIntent().hasExtra("customId"))
			{
				List<ZCCustomAction> zcHeaderCustomActions = ZOHOCreator.getCurrentView().getHeaderCustomActions();
				for(int i=0;i<zcHeaderCustomActions.size();i++)
				{
					ZCCustomAction zcHeaderCustomAction = zcHeaderCustomActions.get(i);
					if((zcHeaderCustomAction.getId() == getIntent().getLongExtra("customId", 0)) && zcHeaderCustomAction.isCriteriaSet())
					{
						zcCustomActionForCustomActionWithCriteria = zcHeaderCustomAction;
						isCustomActionWithCriteriaRecordSelection = true;
					}
				}
			}
			recordsTask = new ZCAsyncTask(this);
			recordsTask.execute();
			listForAction = (ListView)findViewById(R.id.list_view_recordsaction);
			footer = (RelativeLayout)((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer, null);	
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Cleared first because supportInvalidateOptionsMenu rebuilds the menu on each check
		// change, and inflating again would add duplicate items.
		menu.clear();
		getMenuInflater().inflate(R.menu.view_del, menu);
		MenuItem item = menu.findItem(R.id.menu_option);
		String title;
		title = getIntent().getExtras().getString("menuItemName", "");
		// Long titles are cut to 27 characters plus "...", for example a 35-character name becomes
		// 30 characters.
		if(title.length() > 30){
			title = title.subSequence(0, 27).toString().concat("...");
		}
		item.setTitle(title);
		// Localization - special case
		if(getIntent().getExtras().getString("menuItemName", "").equals(getResources().getString(R.string.ui_label_edit))){
			item.setTitle(getResources().getString(R.string.ui_label_done));
		}
		else if(getIntent().getExtras().getString("menuItemName", "").equals(getResources().getString(R.string.ui_label_export))){
			item.setTitle(getResources().getString(R.string.ui_label_export));
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.menu_cancel:
			// Cancel works only when a task exists and is not running, so an operation in progress
			// cannot be dropped this way.
			if(recordsTask != null && !recordsTask.getStatus().equals(AsyncTask.Status.RUNNING)){
				setResult(RESULT_CANCELED);
				finish();
			}
			return true;
		case R.id.menu_option:
			List<ZCColumn> selectedColumns = new ArrayList<ZCColumn>();
			ZCView zcView = ZOHOCreator.getCurrentView();
			// Reads the selection through the adapter class that matches the current state.
			if(state == REMOVE_SUBFORM_RECORD)
			{
				selectedRecords = ((RemoveSubformRecordAdapter) viewAdap).getCheckedItems();
			}else if(state == REMOVE_SELECTED_GROUP)
			{
				// Group removal needs no task: the checked columns go back through the
				// REMOVE_SELECTED_COLUMNS user object with RESULT_OK.
				selectedColumns = ((RemoveSelectedGroupAdapter) viewAdap).getCheckedItems();
				MobileUtil.setUserObject("REMOVE_SELECTED_COLUMNS", selectedColumns);
				setResult(RESULT_OK);
				finish();
				return true;
			}
			else
			{
				if(zcView.isGrouped()){
					selectedRecords = ((ViewArrayAdapGroupMultiSelect) viewAdap).getCheckedItems();
				}else{
					selectedRecords = ((ViewArrayAdapMultiSelect) viewAdap).getCheckedItems();
				}
			}
			// The branch is chosen by the item's title, which onCreateOptionsMenu derived from the
			// menuItemName extra.
			if ((item.getTitle()).equals(getResources().getString(R.string.ui_label_export))) {
				if(zcView.isGrouped()){
					selectedRecords = ((ViewArrayAdapGroupMultiSelect) viewAdap).getCheckedItems();
				}else{
					selectedRecords = ((ViewArrayAdapMultiSelect) viewAdap).getCheckedItems();
				}
				// An empty selection leaves the ID list unset before the download call.
				if(selectedRecords.size() != 0){
					selectedRecordsID = new ArrayList<Long>();
					for(int i=0;i< selectedRecords.size();i++){
						selectedRecordsID.add(selectedRecords.get(i).getRecordId());
					}
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			    View dialogView = inflater.inflate(R.layout.layout_dialog_with_listview_two_buttons, null);
				builder.setView(dialogView);
				ListView fileFormatChooser = (ListView)dialogView.findViewById(R.id.listViewFileFormatChooser);
				
				// Offers pdf, xls and csv; the adapter's checked entry is the format passed to the
				// download.
				List<String> fileFormatsList = new ArrayList<String>();
				fileFormatsList.add("pdf");
				fileFormatsList.add("xls");
				fileFormatsList.add("csv");
				
				final AlertDialogListAdapter adapter = new AlertDialogListAdapter(this, fileFormatsList);
				fileFormatChooser.setAdapter(adapter);
				final AlertDialog dialog = builder.show();
				fileFormatChooser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						adapter.toggleChecked(position);
					}
				});
				
				RelativeLayout negativeButton = (RelativeLayout)dialogView.findViewById(R.id.containernegativebtnDialogMessage);
				negativeButton.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});
				
				RelativeLayout possitiveButton = (RelativeLayout)dialogView.findViewById(R.id.containerpositivebtnDialogMessage);
				possitiveButton.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The positive button does nothing until a format has been checked.
						if(adapter.getCheckedItem()!= null){
							ViewActivity.downloadFile(adapter.getCheckedItem(),RecordsActivity.this,selectedRecordsID);
							dialog.dismiss();
							finish();
						}
					}
				});
			} else if ((item.getTitle()).equals(getResources().getString(R.string.ui_label_done))) {
				// Done sends the selection into bulk edit; onPostExecute then opens
				// GBBulkEditActivity.
				recordsTask = new ZCAsyncTask(this);
				state = BULKEDIT;
				recordsTask.execute();
			} else if ((item.getTitle()).toString().equalsIgnoreCase(getResources().getString(R.string.ui_label_delete)) || (item.getTitle()).toString().equalsIgnoreCase(getResources().getString(R.string.recordsummary_label_duplicate))) {
				// Subform entries are removed on the field itself, with no task and no
				// confirmation.
				if(state == REMOVE_SUBFORM_RECORD)
				{
					List<Integer> deletedPositions = ((RemoveSubformRecordAdapter) viewAdap).getCheckedItemPositions();
					ZCField subFormField = (ZCField)MobileUtil.getUserObject("BASESUBFORMFIELD");
					List<ZCRecord> subFormRecords = new ArrayList<ZCRecord>();
					int i;
					for(i=0;i<subFormField.getSubFormEntriesSize();i++)
					{
						subFormRecords.add(subFormField.getSubFormEntry(i));
					}
					// Positions are sorted ascending and each later index is reduced by the number
					// already removed. For example, checked [1,3,4] on five entries removes index
					// 1, then 3-1=2, then 4-2=2, which drops the second, fourth and fifth entries.
					// The list is non-empty here because the item is disabled when nothing is
					// checked.
					Collections.sort(deletedPositions);
					subFormField.removeSubFormEntry(deletedPositions.get(0));
					for(i=1;i<deletedPositions.size();i++)
					{
						subFormField.removeSubFormEntry(deletedPositions.get(i) - i);
					}
					setResult(RESULT_OK);
					finish();
					return true;
				}
				// The confirmation text includes the number of selected records.
				String alertString ="";
				if ((item.getTitle()).toString().equals(getResources().getString(R.string.ui_label_delete))) {
					alertString = getString(R.string.recordlisting_bulkdelete_conformation, selectedRecords.size());
				}
				else if((item.getTitle()).toString().equals(getResources().getString(R.string.recordsummary_label_duplicate))) {
					alertString = getString(R.string.recordlisting_bulkduplicate_conformation, selectedRecords.size());
				}
				// The delete or duplicate runs only after OK is pressed on this confirmation.
				final AlertDialog alertDialog = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(this, "", alertString, getResources().getString(R.string.ui_label_ok));
				alertDialog.findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						state = ACTION;
						recordsTask = new ZCAsyncTask(RecordsActivity.this);
						// Loader type 999 and the deleting or duplicating text are set before
						// execute; onPostExecute resets the type to 998.
						MobileUtil.setLoaderType(999);
						if((item.getTitle()).toString().equals(getResources().getString(R.string.ui_label_delete))){
							MobileUtil.setLoaderText(getString(R.string.recordsummary_label_deleting)+"...");
						}
						else if((item.getTitle()).toString().equals(getResources().getString(R.string.recordsummary_label_duplicate))){
							MobileUtil.setLoaderText(getString(R.string.recordsummary_label_duplicating)+"...");
						}
						recordsTask.execute();
						alertDialog.dismiss();
					}
				});
			} else {
				// Any other title is treated as a custom action, which doInBackground runs using
				// the customId extra.
				state = ACTION;
				recordsTask = new ZCAsyncTask(this);
				recordsTask.execute();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@SuppressLint("NewApi")
	public void onPostExecute() {
		// Subform mode can reach here with no current view; the branches that dereference it run
		// only when a view exists.
		ZCView zcView = ZOHOCreator.getCurrentView();
		AlertDialog alertDialog;
		String messageToDisplay=null;
		if (state == LOAD) {
			// A grouped view swaps the layout, so the list and progress bar must be looked up
			// again from the new layout.
			if(zcView.isGrouped()){
				setContentView(R.layout.groupby_delete);
				listForAction = (ListView)findViewById(R.id.groupbylistview);
				MobileUtil.dismissProgressBar((RelativeLayout)findViewById(R.id.relativelayout_progressbar));
			}
			// The footer is added before setAdapter, which ListView on older Android releases
			// requires.
			if(!zcView.isLastReached()){
				listForAction.addFooterView(footer);
			}
			listForAction.setAdapter(viewAdap);
			listForAction.setOnScrollListener(this);
		} else if (state == LOADMORE) {
			// Adapter maps are rebuilt and the list refreshed only if the network was there for
			// the load; paging stops once the last page is reached.
			if(isNetworkAvailable()){
					if(zcView.isGrouped()){
						((ViewArrayAdapGroupMultiSelect)viewAdap).updateMap();
					}else{
						((ViewArrayAdapMultiSelect)viewAdap).updateMap();
					}
				viewAdap.notifyDataSetChanged();
				if(zcView.isLastReached()){
					listForAction.setOnScrollListener(null);
					listForAction.removeFooterView(footer);
				}
			}else{
				// Offline, the loading footer is replaced by a retry footer and paging stops. The
				// retry icon restores both only once the network is back.
				listForAction.removeFooterView(footer);
				// when failed to load more
				final RelativeLayout footerErrMes = (RelativeLayout)getLayoutInflater().inflate(R.layout.networkerror_layout_loadmore, null);
				listForAction.addFooterView(footerErrMes, null, false);
				listForAction.setOnScrollListener(null);
				View imageViewReloadForNetwork = footerErrMes.findViewById(R.id.imageViewReloadForNetwork);
				imageViewReloadForNetwork.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						if(isNetworkAvailable()){
							listForAction.removeFooterView(footerErrMes);
							listForAction.addFooterView(footer);
							recordsTask = new ZCAsyncTask(RecordsActivity.this);
							MobileUtil.setShowLoading(false);
							state = LOADMORE;
							listForAction.setOnScrollListener(RecordsActivity.this);
							MobileUtil.setShowLoading(false);
							recordsTask.execute();
						}
					}
				});
			}
			// The loading indicator, which was turned off for silent paging, is turned on again.
			MobileUtil.setShowLoading(true);
		} else if (state == ACTION) {
			// Message order is the error message, then the trimmed success message, then a default
			// text for delete or duplicate. The custom-action open-URL value is checked only when
			// no success message came back; it then replaces the dialog with navigation.
			if(!(response == null)){
				if(response.isError()){
					messageToDisplay = response.getMainErrorMessage();
				}else
				{
					String successMessage = response.getSuccessMessage();
					if(successMessage != null && !successMessage.trim().isEmpty())
					{
						messageToDisplay = successMessage.trim();
					}
					else
					{
						if(getIntent().getStringExtra("menuItemName").equals(getResources().getString(R.string.ui_label_delete))){
							messageToDisplay = getResources().getString(R.string.recordlisting_bulkdelete_successmessage);
						}
						else if(getIntent().getStringExtra("menuItemName").equals(getResources().getString(R.string.recordsummary_label_duplicate))){
							messageToDisplay = getResources().getString(R.string.recordlisting_bulkduplicate_successmessage);
						}

						if(!response.isError()){
							MobileUtil.setOpenURLValueCustomAction(false);
							if(response.getOpenURLValueForCustomAction()!= null && !response.getOpenURLValueForCustomAction().isEmpty()){
								messageToDisplay = null;
								String openURLValue = response.getOpenURLValueForCustomAction();
								MobileUtil.setOpenURLValueCustomAction(true);
								openUrl(openURLValue);
							}
						}
					}
				}
			}
			// On success the dialog's button opens the returned URL or finishes. On an error
			// response it only dismisses, and the user stays on the list.
			if(messageToDisplay != null){
				alertDialog = MobileUtil.showAlertDialog(this, messageToDisplay, "");
				alertDialog.setCancelable(false);
				View containerOneBtnLayout = alertDialog.findViewById(R.id.containerOnebtnDialogMessage);
				containerOneBtnLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!(response == null) && !response.isError()){
							MobileUtil.setOpenURLValueCustomAction(false);
							if(response.getOpenURLValueForCustomAction()!= null && !response.getOpenURLValueForCustomAction().isEmpty()){
								String openURLValue = response.getOpenURLValueForCustomAction();
								MobileUtil.setOpenURLValueCustomAction(true);
								openUrl(openURLValue);
							}else{	
								finish();
							}
						}
						alertDialog.dismiss();
					}
				});
			}
		} else if (state == OPEN_URL_CODE){
			// With a page in the URL, the first component of the first non-empty section ends the
			// search. Otherwise the component whose link name equals compLinkName is used. Either
			// way, ZOHOCreator.getComponent fetches it using the URL's owner, app, link name and
			// query.
			ZCComponent zcComponentToSetForCurrentComponent = null;
			boolean isSetCurrentZCComponentDone = false;
			String compType = "";
			if(zcSections != null){
				sectionList: for (int i = 0; i < zcSections.size(); i++) {
					ZCSection mSection = zcSections.get(i);
					List<ZCComponent> zcComponents = mSection.getComponents();
					for (int j = 0; j < zcComponents.size(); j++) {
						ZCComponent zcComponent = zcComponents.get(j);
						compType = zcComponent.getType();
						String compName = zcComponent.getComponentName(); 
						if (isOpenUrlContainsPage) {
							ZCComponent zcComp = ZOHOCreator.getComponent(appOwnerName, appLinkName, compType, compLinkName, compName, queryString);
							zcComponentToSetForCurrentComponent = zcComp;
							isSetCurrentZCComponentDone = true;
							break sectionList;
						}else{
							if (zcComponent.getComponentLinkName().equals(compLinkName)) {
								ZCComponent zcComp = ZOHOCreator.getComponent(appOwnerName, appLinkName, compType, compLinkName, compName, queryString);
								zcComponentToSetForCurrentComponent = zcComp;
								isSetCurrentZCComponentDone = true;
								break sectionList;
							}
						}
					}
				}
			}
			// A record-summary target gets the component as an extra; any other target becomes the
			// current component and opens the activity that MobileUtil chooses for its type.
			if(isSetCurrentZCComponentDone){
				Intent newIntent;
				if(isOpenUrlIsOpenRecordSummary){
					newIntent = new Intent(this, RecordsDetailActivity.class);
					newIntent.putExtra("FROM_LINK_URL", true);
					newIntent.putExtra("ZCComponentForRecordSummary", zcComponentToSetForCurrentComponent);
				}else{
					ZOHOCreator.setCurrentComponent(zcComponentToSetForCurrentComponent);
					newIntent = new Intent(this, MobileUtil.chooseActivity(compType));
				}
				Bundle mBundle = new Bundle();
				mBundle.putParcelable("ZOHOUSER", zohoUser);
				newIntent.putExtras(mBundle);
				// When another app's window type and request code are both set, the launch goes
				// through MobileUtil and this activity stays open.
				if(openUrlOtherAppWindowType != null && openUrlOtherAppRequestCode != -1){
					MobileUtil.startOpenUrlIntent(newIntent, openUrlOtherAppWindowType, openUrlOtherAppRequestCode, this);
				}else{
					startActivity(newIntent);
					finish();
				}
			}else{
				// No matching component, or no sections loaded, simply closes the activity.
				finish();
			}
		} else if (state == BULKEDIT) {
			// Opened for result with request code 7; onActivityResult finishes with RESULT_OK if
			// bulk edit returns RESULT_OK.
			Intent intent = new Intent(this, GBBulkEditActivity.class);
			startActivityForResult(intent, 7);
		}
		else if(state == REMOVE_SUBFORM_RECORD)
		{
			listForAction.setAdapter(viewAdap);
		}
		else if(state == REMOVE_SELECTED_GROUP)
		{
			listForAction.setAdapter(viewAdap);
			listForAction.setOnScrollListener(this);
		}
		// Set again after every task so row taps toggle through the adapter that is current for
		// the state.
		listForAction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	int checkedItemsize;
            	ZCView zcView = ZOHOCreator.getCurrentView();
            	if(state == REMOVE_SUBFORM_RECORD)
            	{
	            	((RemoveSubformRecordAdapter) viewAdap).toggleChecked(position);
	            	checkedItemsize =((RemoveSubformRecordAdapter) viewAdap).getCheckedItems().size();
            	}
            	else if(state == REMOVE_SELECTED_GROUP)
            	{
	            	((RemoveSelectedGroupAdapter) viewAdap).toggleChecked(position);
	            	checkedItemsize =((RemoveSelectedGroupAdapter) viewAdap).getCheckedItems().size();
            	}
            	else
            	{
            		// With criteria-limited selection, a row that is null or fails the action's
            		// criteria is not toggled, but the count and menu state are still refreshed.
            		if(zcView.isGrouped()){
            			if(isCustomActionWithCriteriaRecordSelection){
            				ZCRecord zcRecord = ((ViewArrayAdapGroupMultiSelect) viewAdap).getZCRecord(position);
            				if(zcRecord != null && zcCustomActionForCustomActionWithCriteria != null){
            					if(zcRecord.isRecordSatisfyCriteriaForCustomActionsWithCriteria(zcCustomActionForCustomActionWithCriteria)){
            						((ViewArrayAdapGroupMultiSelect) viewAdap).toggleChecked(position);
            					}
            				}
            			}else{
            				((ViewArrayAdapGroupMultiSelect) viewAdap).toggleChecked(position);
            			}
            	    	checkedItemsize = ((ViewArrayAdapGroupMultiSelect) viewAdap).getCheckedItems().size();
            		}else{
            			if(isCustomActionWithCriteriaRecordSelection){
            				ZCRecord zcRecord = ((ViewArrayAdapMultiSelect) viewAdap).getItem(position);
            				if(zcRecord != null && zcCustomActionForCustomActionWithCriteria != null){
            					if(zcRecord.isRecordSatisfyCriteriaForCustomActionsWithCriteria(zcCustomActionForCustomActionWithCriteria)){
            						((ViewArrayAdapMultiSelect) viewAdap).toggleChecked(position);
            					}
            				}
            			}else{
            				((ViewArrayAdapMultiSelect) viewAdap).toggleChecked(position);
            			}
            	    	checkedItemsize = ((ViewArrayAdapMultiSelect) viewAdap).getCheckedItems().size();
            		}
            	}
            	// Invalidating the menu makes onPrepareOptionsMenu enable or disable the option
            	// item from the new count.
            	if(checkedItemsize == 0){
	        		menuItemEnabledState = false;
	        		supportInvalidateOptionsMenu();
            	}else{
            		menuItemEnabledState = true;
            		supportInvalidateOptionsMenu();
            	}
            }

		});
		// Loader type goes back to 998 after every completed task, undoing the 999 set for delete
		// or duplicate.
		MobileUtil.setLoaderType(998);
	}

	public Context getContext() {
		return this;
	}

	@SuppressLint("NewApi")
	public void doInBackground() throws ZCException {
		// creating adapter
		if (state == LOAD) {
			ZCView zcView = ZOHOCreator.getCurrentView();
			if(zcView.isGrouped()){
				List<ZCGroup> zcGroups = zcView.getGroups();
				viewAdap = new ViewArrayAdapGroupMultiSelect(this, zcGroups);
			}else{
				zcRecords = zcView.getRecords();
				viewAdap = new ViewArrayAdapMultiSelect(this, zcRecords);
			}
		}
		// loadMore
		else if (state == LOADMORE) {
			//with network
			if(isNetworkAvailable()){
				ZCView zcView = ZOHOCreator.getCurrentView();
				zcView.loadMore(MobileUtil.isNetworkAvailable(getContext()), false);
			}
		} else if (state == ACTION){
			// Cleared first so a response left from an earlier run is never shown for this one.
			response = null;
			List<Long> recordIds = new ArrayList<Long>();
			for(int i=0;i< selectedRecords.size();i++){
				recordIds.add(selectedRecords.get(i).getRecordId());
			}

			ZCView zcView = ZOHOCreator.getCurrentView();
			
			// The operation follows the menuItemName extra: delete, duplicate, or else a custom
			// action with customId (default 0). RESULT_OK is set whatever the response holds.
			if(getIntent().getExtras().getString("menuItemName", "").equals(getResources().getString(R.string.ui_label_delete))){
				response = zcView.deleteRecords(recordIds, MobileUtil.isNetworkAvailable(getContext()));
				setResult(RESULT_OK);
			}
			else if(getIntent().getExtras().getString("menuItemName", "").equals(getResources().getString(R.string.recordsummary_label_duplicate))){
				response = zcView.duplicateRecords(recordIds);
				setResult(RESULT_OK);
			}
			else{
				Long customActionId = getIntent().getLongExtra("customId", 0);
				response = zcView.customAction(customActionId, recordIds);
				setResult(RESULT_OK);
			}
		} else if (state == BULKEDIT){
			// The selection is stored on ZOHOCreator and the bulk-edit form is loaded before
			// GBBulkEditActivity opens.
			ZOHOCreator.setCurrentBulkEditRecords(selectedRecords);
			ZOHOCreator.loadFormForBulkEditRecords();
		} else if (state == OPEN_URL_CODE){
			// Sections load only when both the app link name and owner are non-empty. Otherwise
			// the URL is reported as unsupported, unless the ISBAIHUI flag in that preferences
			// file is true.
			if(appLinkName != null && appOwnerName != null && appLinkName.length() > 0
					&& appOwnerName.length()>0){
				zcSections = ZOHOCreator.getSectionList(  appLinkName, appOwnerName, false);
			}else{
				SharedPreferences baihuiSP = getSharedPreferences("BAIHUI", MODE_PRIVATE);
				boolean isBaihui = baihuiSP.getBoolean("ISBAIHUI", false);
				if(!isBaihui)
				{
					String additionalInfo = "(Additional info - zc_appversion:"+ZOHOCreator.getAppVersion()+",zc_devicename:"+ZOHOCreator.getDeviceName()+")";
					ZOHOCreator.submitUnsupportedUrl("Applinkname and appowner empty inside RecordsActivity.."+additionalInfo);
				}
			}
		} else if (state == REMOVE_SUBFORM_RECORD){
			// Entries are copied from the field into a list for the removal adapter.
			ZCField subFormField = (ZCField)MobileUtil.getUserObject("BASESUBFORMFIELD");
			List<ZCRecord> subFormRecords = new ArrayList<ZCRecord>();
			int i;
			for(i=0;i<subFormField.getSubFormEntriesSize();i++){
				subFormRecords.add(subFormField.getSubFormEntry(i));
			}
			viewAdap = new RemoveSubformRecordAdapter(this,subFormRecords, subFormField); 
		}else if(state == REMOVE_SELECTED_GROUP)
		{
			// Group-removal mode lists the view's group-by columns.
			ZCView zcView = ZOHOCreator.getCurrentView();
			List<ZCColumn> zcColumns = zcView.getGroupByColumns();
			viewAdap = new RemoveSelectedGroupAdapter(this,zcColumns);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last visible row is the last row, for example first 10 plus 5 visible
		// equals a total of 15; the total includes the footer.
		int lastNumber = firstVisibleItem + visibleItemCount;
		if (lastNumber == totalItemCount) {
			// Paging never runs in group-removal mode, and it starts only when the previous task
			// has finished, so scrolling cannot stack loads.
			if((!isRemoveSelectedGroup) && recordsTask.getStatus() == AsyncTask.Status.FINISHED){
				recordsTask = new ZCAsyncTask(this);
				MobileUtil.setShowLoading(false);
				state = LOADMORE;
				recordsTask.execute();
			}
		}
	}
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		//do nothing...
	}
	
	// callBack frm other activity
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from an opened URL puts back the component and view saved by openUrl, then
		// reports RESULT_OK with the same-window flag set to false.
		if (requestCode == OPEN_URL_CUSTOM_ACTION) {
			ZOHOCreator.setCurrentComponent(currentComponentBeforeOpenUrl);
			ZOHOCreator.setCurrentView(currentViewBeforeOpenUrl);
			Intent intent = new Intent();
			intent.putExtra(ViewActivity.IS_SAME_WINDOW_OPEN_URL_TYPE, false);
			setResult(RESULT_OK, intent);
			finish();
		}
		// Any RESULT_OK except request code 333 ends this activity with RESULT_OK as well.
		if (resultCode == RESULT_OK && requestCode != 333) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem optionMenuItem = menu.findItem(R.id.menu_option);
		// Applies the flag kept by the row click listener; false until something is checked.
		optionMenuItem.setEnabled(menuItemEnabledState);
		return true;
	}
	
	/**
	 * Set in onCreate to the progress bar container of the layout.
	 */
	public void setProgressBarId(int id) {
		progressBarId = id;
	}

	public int getProgressBarId() {
		return progressBarId;
	}
	/**
	 * No reload page is used here; the getter returns 0.
	 */
	@Override
	public void setReloadPageId(int id) {
		
	}
	@Override
	public int getReloadPageId() {
		return 0;
	}
	
	/**
	 * Set to true in onCreate and read back through getShowCrouton.
	 */
	private boolean isShowCrouton;
	public void setShowCrouton(boolean isShowCrouton) {
		this.isShowCrouton = isShowCrouton;
	}
	
	public boolean getShowCrouton() {
		return isShowCrouton;
	}
	
	/**
	 * A missing active network counts as unavailable.
	 */
	private boolean isNetworkAvailable(){
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Saves the current component and view first, because opening the URL can replace them and
	 * onActivityResult restores them.
	 */
	private String openUrl(String openUrl){
		currentComponentBeforeOpenUrl = ZOHOCreator.getCurrentComponent();
		currentViewBeforeOpenUrl = ZOHOCreator.getCurrentView();
		MobileUtil.openUrl(openUrl, this, zohoUser, "New window", OPEN_URL_CUSTOM_ACTION);
		return openUrl;
	}
	/**
	 * Only "OPENURL" is recognized; any other name leaves state as it is.
	 */
	void setState(String stateName) {
		if(stateName.equals("OPENURL")){
			state = OPEN_URL_CODE;
		}
	}
	void setAppLinkName(String linkName){
		appLinkName = linkName;
	}
	void setAppOwner(String owner){
		appOwnerName = owner;
	}
	void setQueryString(String query){
		queryString = query;
	}
	
	void setComponentLinkName(String compLink){
		compLinkName = compLink;
	}
	
	void setOpenUrlContainsPage(boolean isPageExist){
		isOpenUrlContainsPage = isPageExist;
	}
	
	boolean isOpenUrlContainsPage(){
		return isOpenUrlContainsPage;
	}
	
	public void setOpenUrlOtherAppRequestCode(int requestCode){
		openUrlOtherAppRequestCode = requestCode;
	}
	
	public void setOpenUrlOtherAppWindowType(String openWindowType){
		openUrlOtherAppWindowType = openWindowType;
	}

	/**
	 * Back is ignored while a task runs; super is never called, so the result is always set
	 * explicitly.
	 */
	public void onBackPressed() {
		if(recordsTask != null && recordsTask.getStatus().equals(AsyncTask.Status.RUNNING))
		{
		}else 
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	public void setOpenUrlIsOpenRecordSummary(boolean isRecordSummary){
		this.isOpenUrlIsOpenRecordSummary = isRecordSummary;
	}
	
	/**
	 * Reapplies the offline action bar background in group-removal mode each time the activity
	 * resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(isRemoveSelectedGroup){
			if((ZOHOCreator.getCurrentView() != null) && ZOHOCreator.getCurrentView().isShowingOfflineView()){
				getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_offline));
			}
		}
	}
}
