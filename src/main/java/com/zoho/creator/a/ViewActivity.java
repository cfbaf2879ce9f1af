/*
 * Shows the records of one report, held in ZOHOCreator's shared current view, as a flat list, a
 * grouped list or global search results. It adds paging, search, filter and group buttons,
 * custom-filter switching, an overflow menu of record actions, export, and saving or showing the
 * report offline. Every load goes through the `state` field: a caller sets it, creates a new
 * ZCAsyncTask and executes it, and the task's data step runs doInBackground before onPostExecute
 * renders the matching branch. onCreate picks the first state from intent extras. Later states
 * come from scrolling, menu choices, title popups and results of started screens, and the general
 * render branch sets state back to EMPTY when it is done.
 */
package com.zoho.creator.a;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.agimind.widget.SlideHolder;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCCustomAction;
import com.zoho.creator.jframework.ZCCustomFilter;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCFilter;
import com.zoho.creator.jframework.ZCFilterValue;
import com.zoho.creator.jframework.ZCForm;
import com.zoho.creator.jframework.ZCGroup;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Passed to each ZCAsyncTask as its invoker, supplying doInBackground and onPostExecute; as the
 * list's scroll listener it asks for the next page once the last row comes into view.
 */
public class ViewActivity extends ZCActionBarActivity implements ZCTaskInvoker, AbsListView.OnScrollListener, ActionBar.OnNavigationListener {
	/**
	 * Values of `state`, each selecting one branch in doInBackground and in onPostExecute;
	 * REQUEST_CODE_UNSYNCED among them is a request code, matched only in onActivityResult.
	 */
	private static final int LOAD 					= 1000;
	private static final int LOADMORE 				= 1001;
	private static final int LINK_NAME_ERROR 		= 1002;
	private static final int STORE_RECORDS_CODE 	= 1003;
	private static final int LOAD_OFFLINE_ENTRIES 	= 1004;
	private static final int LOAD_UNSYNCED_ENTRIES 	= 1005;
	private static final int REQUEST_CODE_UNSYNCED 	= 1006;
	private static final int LOAD_STORED_RECORDS_CODE	 = 1007;
	private static final int SAVE_OFFLINE = 1008;

	
	/**
	 * GROUPED is another state value; the REQUEST_CODE_ values tag screens started for a result,
	 * and onActivityResult tells them apart by these numbers.
	 */
	private static final int GROUPED = 998;
	private static final int REQUEST_CODE_SEARCH = 11;
	private static final int REQUEST_CODE_GROUP = 14;
	private static final int REQUEST_CODE_FILTER = 13;
	private static final int REQUEST_CODE_ACTION = 12;
	private static final int REQUEST_CODE = 10;
	private static final int REQUEST_CODE_ADDRECORD = 15;

	/**
	 * Fixed ids for overflow entries. Header custom actions use their list index as id, so
	 * onOptionsMenuItemAction treats any id below EDIT as such an index; ACTION is also reused as
	 * the state for reloading after an action.
	 */
	private static final int ADD = 10001;   
	private static final int EDIT = 10000;
	private static final int ACTION = 10002;

	/**
	 * Ids of the export submenu entries and of the two offline entries, which addMenuOptions
	 * places in the overflow submenu and onOptionsMenuItemAction handles.
	 */
	private static final int EXPORT = 11000;
	private static final int EXPORT_WHOLE_REPORT = 11001;
	private static final int EXPORT_SELECTED_RECORD = 11002;
	private static final int SAVE_OR_REMOVE_OFFLINE = 11003;
	private static final int GO_OFFLINE_OR_GO_ONLINE = 11004;

	/**
	 * GLOBAL_SEARCH_RESULT, LOADMORE_GLOBAL_SEARCH_RESULT and CUSTOMFILTER are further state
	 * values; the two TITLE_ values select the mode of setTitleView.
	 */
	private static final int 	LOADMORE_GLOBAL_SEARCH_RESULT  					= 2;
	private static final int 	GLOBAL_SEARCH_RESULT  						= 1;
	private static final int 	CUSTOMFILTER 								= 9999;
	private static final int 	TITLE_WITHOUT_CUSTOMFILTER 					= 99;
	private static final int 	TITLE_WITH_CUSTOMFILTER 					= 100;
	
	/**
	 * Side drawer of the current layout; it is looked up again after each setContentView, and
	 * onBackPressed closes it before anything else.
	 */
	private SlideHolder mSlideHolder;
	public static final String LINKED_VIEW_APP_LINKNAME = "LINKED_VIEW_APP_LINKNAME";
	public static final String LINKED_VIEW_LINK_NAME = "LINKED_VIEW_LINK_NAME";
	public static final String LINK_SUB_VIEW_COMPONENT_ID = "LINK_SUB_VIEW_COMPONENT_ID";
	public static final String IS_LINKED_SUBFORM = "IS_LINKED_SUBFORM";
	public static final String SUBFORM_REC_ID = "SUBFORM_REC_ID";
	public static final String IS_SUBFORM_RECORD_SUMMAR = "IS_SUBFORM_RECORD_SUMMAR";
	public static final String SUBFORM_SUMMARY_TITLE = "SUBFORM_SUMMARY_TITLE";
	
	/**
	 * Positions from the launching intent; groupPosition is handed to MobileUtil.getHamburger each
	 * time the drawer is built.
	 */
	private int childPosition = 0;
	private int groupPosition = 0;
	private boolean isGlobalSearchResult;
	public static final String IS_GLOBAL_SEARCH_RESULT = "isGlobalSearchResult";
	public static final String IS_SAME_WINDOW_OPEN_URL_TYPE = "IS_SAME_WINDOW_OPEN_URL_TYPE"; 
	/**
	 * Options menu captured in onCreateOptionsMenu and null until then; addMenuOptions, the
	 * overflow popup and the hardware menu key all work through it.
	 */
	private Menu menu;

	/**
	 * Submenu of the first menu item; addMenuOptions clears and refills it every time it runs.
	 */
	private SubMenu subMenu;
	private ListView recordsListView;
	private RelativeLayout footer;
	private LinearLayout layoutButton;
	private RelativeLayout btnSearch;
	private RelativeLayout btnFilter;
	private RelativeLayout btnGroup;
	private ZOHOUser zohoUser;
	private LayoutInflater inflater;
	/**
	 * Either a ViewArrayAdapter over zcRecords or a GroupByArrayAdapter over zcGroups; the item
	 * click handler casts it to GroupByArrayAdapter whenever the view is grouped.
	 */
	private BaseAdapter viewAdap=null;
	private int progressBarId;
	private int reloadPageId;
	/**
	 * Taken from currentView after each load; the adapters are built over these lists.
	 */
	private List<ZCRecord> zcRecords;
	private List<ZCGroup> zcGroups;
	/**
	 * Filled by doInBackground for reloads and page loads and passed to currentView.addRecords in
	 * onPostExecute; it is replaced with a new list at the start of each background run.
	 */
	private List<ZCRecord> resultRecords = new ArrayList<ZCRecord>();
	/**
	 * Task of the current load. A new ZCAsyncTask is created for every run because an AsyncTask
	 * instance can execute only once; menu actions and scrolling do nothing while this one has not
	 * finished.
	 */
	private ZCAsyncTask viewTask;
	/**
	 * Set to -1 before add and delete so an empty reload shows the empty-list layout, to 1 once a
	 * custom filter is chosen, and to 0 for other actions. The custom-filter popups reload only
	 * when it is nonzero, so choosing the unfiltered entry first reloads nothing.
	 */
	private int actionsFlag = 0;
	/**
	 * Whether the overflow item should show; cleared when a load comes back empty and set by
	 * addMenuOptions for each entry it adds.
	 */
	private boolean menuVisibility;
	private TextView noRecordstextView;
	private ZCView currentView;
	private boolean isZCComponentObtained;
	/**
	 * Next or current load step; set before each viewTask.execute and read by both task callbacks.
	 */
	private int state = LOAD;
	private static final int EMPTY = 999;
	/**
	 * Static so the static downloadFile methods can enqueue through it; each onCreate assigns it
	 * again.
	 */
	private static DownloadManager downloadManager = null;
	private boolean isAccessedComponent;
	/**
	 * Name of the custom filter picked in the title popup; while nonempty, setTitleView shows it
	 * instead of the component name.
	 */
	private String titleString = ""; 
	/**
	 * Row read from the offline submissions table for LOAD_UNSYNCED_ENTRIES; when it comes back
	 * empty, onPostExecute closes the screen with RESULT_OK.
	 */
	private HashMap<String, String> offlineMap = new HashMap<String, String>();
	/**
	 * To status whether the data is from cache or not.
	 */
	private boolean isFromCached;
	private boolean doSync;
	private boolean isOfflineEntries;
	/**
	 * Opened on a stored copy of the report: the overflow is hidden, the navigation icon is
	 * removed and reloads read the local database.
	 */
	private boolean isStoredView;
	/**
	 * Showing the report's offline saved copy instead of online data; it switches the action bar
	 * to the offline background, restyles the button bar and routes reloads to the database.
	 */
	private boolean isShowingOfflineView;
	/**
	 * Database table holding the saved copy, from the TABLE_NAME extra or looked up in onCreate;
	 * LOAD_STORED_RECORDS_CODE hands it to the component before loading.
	 */
	private String offlineSavedViewTableName;
	/**
	 * Record count computed in the SAVE_OFFLINE background step, shown in the confirmation dialog
	 * and passed to StoreRecordsInDBService as a string.
	 */
	private int totalRecordsCountForDownload;
	/**
	 * Component that was current when the screen was created; a result with request code 27 puts
	 * it back as ZOHOCreator's current component.
	 */
	private ZCComponent zcCurrentComponent;
	//List which stores table names which are older than this current view.
	private List<String> oldTableNamesList;
	/**
	 * True when opened from saving offline; addMenuOptions then blinks the overflow icon until the
	 * user has tapped it once, which is remembered in preferences.
	 */
	private boolean isBlinkShownForGoOnline;
	/**
	 * One single-entry map of id to label per overflow row, in display order;
	 * constructLayoutForMenuScrollViewItem reads only the first key of each map, so each map must
	 * hold exactly one entry.
	 */
	private List<HashMap<Integer, String>> overflowMap = new ArrayList<HashMap<Integer,String>>(); 
	private boolean isBlinkShouldShownForMenuItem = true;
	/**
	 * Rows of the export popup, built the same way and opened when the EXPORT row is tapped.
	 */
	private List<HashMap<Integer, String>> exportMenuMap = new ArrayList<HashMap<Integer,String>>();

	@SuppressLint("NewApi") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The inflater factory is installed before super.onCreate because a LayoutInflater accepts
		// a factory only once, and it must be in place before any view is inflated.
		setMenuTextStyle();
		super.onCreate(savedInstanceState);
		ZOHOCreator.setUserProperty("FILES_DIR_PATH", getFilesDir().getPath());
		if (savedInstanceState != null) {
			zohoUser = savedInstanceState.getParcelable("ZOHOUSER");
		}
		setGroupPosition(getIntent().getIntExtra("GROUPPOSITION", 0));
		setChildPosition(getIntent().getIntExtra("CHILDPOSITION", 0));
		zohoUser=getIntent().getParcelableExtra("ZOHOUSER");
		isAccessedComponent = getIntent().getBooleanExtra("isAccessedComponent", false);
		isOfflineEntries = getIntent().getBooleanExtra("OFFLINE_ENTRIES",false);
		boolean isUnsyncedEntries = getIntent().getBooleanExtra("UNSYNCED_ENTRIES",false);
		isStoredView = getIntent().getBooleanExtra("STORED_VIEW",false);
		// Opened from the section list: LOAD then reads through the cache table, and for
		// non-portal users onPostExecute also starts CacheViewService with that table name.
		if(getIntent().hasExtra("ISFROMSECTION")
				&& getIntent().getExtras().getBoolean("ISFROMSECTION", false)){
			doSync = true;
			isFromCached = true;
		}
		// A saved offline copy is shown on open only when coming from the section list or from
		// saving offline.
		boolean isOfflineViewCanLoad = false;
		if(getIntent().getBooleanExtra("ISFROMSECTION", false) || getIntent().getBooleanExtra("FROM_SAVE_OFFLINE", false)){ 
			isOfflineViewCanLoad = true;
		}
		isGlobalSearchResult = getIntent().getBooleanExtra(IS_GLOBAL_SEARCH_RESULT, false);
		
		if(getIntent().hasExtra("TABLE_NAME")){
			offlineSavedViewTableName = getIntent().getStringExtra("TABLE_NAME");
		}
		
		isBlinkShownForGoOnline = getIntent().getBooleanExtra("FROM_SAVE_OFFLINE", false);
		
		zcCurrentComponent = ZOHOCreator.getCurrentComponent();
		boolean isUserViewingOfflineView = false;
		// Looks up a saved copy of the current component by app link name, owner and component
		// link name; with one present and loading allowed, the screen starts in offline mode on
		// that table, which makes the state below LOAD_STORED_RECORDS_CODE.
		if(zcCurrentComponent != null){
			String tempOfflineViewTableName = ZOHOCreator.getRecordDBHelper().getSavedViewTableName(zcCurrentComponent.getAppLinkName(), zcCurrentComponent.getAppOwner(), zcCurrentComponent.getComponentLinkName());
			if(zcCurrentComponent != null && tempOfflineViewTableName != null && isOfflineViewCanLoad){
				offlineSavedViewTableName = tempOfflineViewTableName;
				setIsShowingOfflineView(true);
				isUserViewingOfflineView = true;
			}
		}
		
		// Without a current component there is nothing to load unless offline or unsynced entries
		// were asked for. finish does not return early, so the else keeps the rest of setup from
		// running; the receiver is then never registered, which onDestroy tolerates.
		if (ZOHOCreator.getCurrentComponent() == null && !isUnsyncedEntries && !isOfflineEntries) {
			finish();
		} else {
			setContentView(R.layout.activity_view);
			Toolbar toolbar = (Toolbar)findViewById(R.id.toolbarViewActivity);
						
			// Search results get no hamburger from MobileUtil; only touch interception of the
			// layout's drawer is switched off.
			if(isGlobalSearchResult){
				mSlideHolder=(SlideHolder) findViewById(R.id.drawer_layout_view_activity);
				mSlideHolder.setAllowInterceptTouch(false);
			}else{
				mSlideHolder = MobileUtil.getHamburger(this, R.id.toolbarViewActivity, R.id.drawer_layout_view_activity, zohoUser, groupPosition);
				
				if(isStoredView){
					toolbar.setNavigationIcon(null);
				}
			}
			// The portal flag defaults to true, so unless the preference was stored as false the
			// navigation icon is removed; the same reading is repeated in onPostExecute and
			// addMenuOptions.
			SharedPreferences customerportalPref = getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE);
			boolean isCustomerPortal = customerportalPref.getBoolean("ISCUSTOMERPORTAL", true);
			if(isCustomerPortal){
				toolbar.setNavigationIcon(null);
			}
			setTitleView(TITLE_WITHOUT_CUSTOMFILTER);
			
			recordsListView = (ListView)findViewById(R.id.list_view);
			recordsListView.setDivider(null);
			noRecordstextView = (TextView)findViewById(R.id.textview_to_display_no_records_available);
			inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			setProgressBarId(R.id.relativelayout_progressbar);
			setReloadPageId(R.id.networkerrorlayout);
			// Priority of the first load: offline entries, then unsynced entries, then a stored or
			// offline copy, else an online LOAD; a global search result overrides all of these
			// further down.
			if (isOfflineEntries) {
				state = LOAD_OFFLINE_ENTRIES;
			} else if (isUnsyncedEntries) {
				state = LOAD_UNSYNCED_ENTRIES;
			}
			else {
				if(isStoredView ||(isShowingOfflineView && isUserViewingOfflineView)){
					state = LOAD_STORED_RECORDS_CODE;
				}else {
					state = LOAD;
				}
			}
			
			if(isShowingOfflineView){
				getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_offline));
			}
			
			downloadManager  = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
			
			// Listens for every DownloadManager completion so the export started by downloadFile
			// can be reported; it is unregistered in onDestroy.
			registerReceiver(broadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			
			if(isGlobalSearchResult){
				currentView = ZOHOCreator.getCurrentView();
				state = GLOBAL_SEARCH_RESULT;
			} 
			
			// Starts the first load; its result arrives in onPostExecute with the state chosen
			// above.
			viewTask = new ZCAsyncTask(this);
			viewTask.execute();			
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("ZOHOUSER", zohoUser);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return onOptionsMenuItemAction(item.getItemId(),item.getTitle().toString());
	}

	/**
	 * Shared by the action bar menu and the custom overflow popup rows. While viewTask is still
	 * running every id is ignored, and the method returns true in all cases so the menu system
	 * treats the item as handled.
	 */
	public boolean onOptionsMenuItemAction(int selectedId, String menuItemName){
		if (viewTask.getStatus() == AsyncTask.Status.FINISHED) {
			if (selectedId == android.R.id.home) {
				onBackPressed();
			}
			else if(selectedId == R.id.action_offline_reclisting)  {
				// Download needs the draw-over-other-apps permission. Views with at most 2000
				// records get the shorter message; the dialog is shown only with a network, and
				// its positive button hands the view to StoreRecordsInDBService.
				if(MobileUtil.checkDrawOverOtherAppsPermission(this)){
				String downloadAlertString = getResources().getString(R.string.recordlisting_reportdownload_conformation);
				if(ZOHOCreator.getCurrentView() != null && ZOHOCreator.getCurrentView().getTotalNoOfRecords() <= 2000){
					downloadAlertString = getResources().getString(R.string.recordlisting_thiswilldownloadthisreport_message);
				}
				if(MobileUtil.isNetworkAvailable(getContext())){
					final AlertDialog alertDialog = 
							MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(this, "", downloadAlertString, getResources().getString(R.string.ui_label_download));

					RelativeLayout positiveBtn = (RelativeLayout)alertDialog.findViewById(R.id.containerpositivebtnDialogMessage);
					positiveBtn.setBackgroundResource(R.drawable.bg_positive_button_dialog_message_greencolor);
					positiveBtn.setOnClickListener(new OnClickListener() {
	
						@Override
						public void onClick(View v) {
							// Uses the same 2000 bound as the message test above, passed to the
							// service as strings.
							String from = "0";
							String to = "2000";
							MobileUtil.setUserObject("ZCVIEW", ZOHOCreator.getCurrentView());
							Intent intent = new Intent(ViewActivity.this, StoreRecordsInDBService.class);
							intent.putExtra("COMP_LINK_NAME", ZOHOCreator.getCurrentView().getComponentLinkName());
							intent.putExtra("APP_LINK_NAME", ZOHOCreator.getCurrentView().getAppLinkName());
							intent.putExtra("APP_OWNER", ZOHOCreator.getCurrentView().getAppOwner());
							intent.putExtra("START", from);
							intent.putExtra("END", to);
							startService(intent);
							alertDialog.dismiss();
						}
					});
				}
			 }
			}
			else if(selectedId == ADD) {
				// -1 makes an empty reload after the form show the empty-list layout. A RESULT_OK
				// from the form falls through to the last branch of onActivityResult and reloads
				// in ACTION state; a cancel only refreshes the adapter.
				actionsFlag = -1;
				Intent intent = new Intent(ViewActivity.this ,FormActivity.class);
				intent.putExtra("FORM_ENTRY_TYPE", 2);
				startActivityForResult(intent, REQUEST_CODE_ADDRECORD);
			}
			else if(selectedId == EXPORT_SELECTED_RECORD){ 
				ZOHOCreator.getCurrentView().getHeaderCustomActions();
					Intent intent = new Intent(ViewActivity.this,RecordsActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putParcelable("ZOHOUSER", zohoUser);
					intent.putExtras(mBundle);
					intent.putExtra("menuItemName", getResources().getString(R.string.ui_label_export));

					actionsFlag = 0;
					startActivity(intent);
			}
			else if(selectedId == EXPORT_WHOLE_REPORT){
				// Lets the user tick one of three formats; the positive button does nothing until
				// a format is checked, and downloadFile then exports the whole report because no
				// record ids are passed.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View dialogView = inflater.inflate(R.layout.layout_dialog_with_listview_two_buttons, null);
				builder.setView(dialogView);
						
				final ListView fileFormatChooser = (ListView) dialogView.findViewById(R.id.listViewFileFormatChooser);
				final List<String> fileFormatsList = new ArrayList<String>();
				fileFormatsList.add("pdf");
				fileFormatsList.add("xls");
				fileFormatsList.add("csv");
				
				final AlertDialogListAdapter adapter = new AlertDialogListAdapter(this, fileFormatsList);
				fileFormatChooser.setAdapter(adapter);
				final AlertDialog dialog = builder.show();

				fileFormatChooser.setOnItemClickListener(new AdapterView.OnItemClickListener()  
				{    
					@Override  
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)   
					{   
						adapter.toggleChecked(position);   
					}
				});
				   
				RelativeLayout negativeButton = (RelativeLayout)dialogView.findViewById(R.id.containernegativebtnDialogMessage);
				negativeButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			   
				RelativeLayout possitiveButton = (RelativeLayout)dialogView.findViewById(R.id.containerpositivebtnDialogMessage);
				possitiveButton.setOnClickListener(new OnClickListener() {
					
					@Override 
					public void onClick(View v) {
						if(adapter.getCheckedItem() != null) {
							downloadFile(adapter.getCheckedItem(), ViewActivity.this, null);
							dialog.dismiss();
						}
					}
				});
			}
			else if(selectedId == SAVE_OR_REMOVE_OFFLINE) {
				// Mode 1 offers saving, any other mode removing. The saved table's download status
				// picks the step: -1 starts a SAVE_OFFLINE count, 0 clicks the floating action
				// button if one exists, 1 reports the copy is already saved, and 2 restarts the
				// store service.
				if(currentView.getSaveOrRemoveOfflineActionMode() == 1){//Save Offline Functionality
					final String tableName = ZOHOCreator.getSavedViewTableName(currentView);
					int statusOfDownloadedView = ZOHOCreator.getStatusOfDownloadedView(tableName);
					if(statusOfDownloadedView != -1 ){
						if(tableName != null){
							if(statusOfDownloadedView == 0){
								final FloatingActionButton floatingActionButton = MobileUtil.getFloatingActionButton();
								if(floatingActionButton != null){
									floatingActionButton.performClick();
								}
							}else if(statusOfDownloadedView == 1){
								MobileUtil.showAlertDialog(ViewActivity.this, getString(R.string.report_saved_already), "");
							}
							else if(statusOfDownloadedView == 2){
								// Resets STATUS of the table's row in view_details to "0" before
								// restarting the service with RESTART and the table name.
								MobileUtil.setUserObject("ZCVIEW", currentView);
								ZOHOCreator.getRecordDBHelper().updateValuesInOfflineViewsDetailTable("view_details", "0", "STATUS", tableName);
			     				Intent intent = new Intent(ViewActivity.this, StoreRecordsInDBService.class);
								intent.putExtra("RESTART", true);
								intent.putExtra("TABLE_NAME", tableName);
								intent.putExtra("COMP_LINK_NAME", currentView.getComponentLinkName());
								intent.putExtra("APP_LINK_NAME", currentView.getAppLinkName());
								intent.putExtra("APP_OWNER", currentView.getAppOwner());
								
								startService(intent);
							}
						}
						
					}else{
						// The count runs in SAVE_OFFLINE state; onPostExecute then asks for
						// confirmation with that count before starting the store service.
						if(MobileUtil.checkDrawOverOtherAppsPermission(this)){
							viewTask = new ZCAsyncTask(this);
							MobileUtil.setLoaderType(999);
							MobileUtil.setLoaderText(getResources().getString(R.string.preparing));
							state =  SAVE_OFFLINE;
							viewTask.execute();
						}
					}
				}
				else{//Remove offline functionality
					// After confirmation the saved copy is removed and the view's save/remove
					// action is switched; tapping OK on the success dialog reloads the report
					// online in LOAD state.
					final AlertDialog alertDialog = MobileUtil
							.showAlertDialogWithPositiveAndNegativeButtons(
									this,
									"",
									getResources()
											.getString(
													R.string.remove_offline_confirmation_message),
									getResources().getString(R.string.ui_label_remove));
					alertDialog.findViewById(R.id.dialogMessagePostiveBtnTxt).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							MobileUtil.removeSavedZCView(ViewActivity.this, currentView);
							ViewActivity.this.currentView.changeAppSpecificZCAction(ViewActivity.this.currentView.getSaveOrRemoveOfflineActionMode());
							alertDialog.dismiss();
							final AlertDialog okDialog  = MobileUtil.showAlertDialog(ViewActivity.this, getResources().getString(R.string.remove_offline_success_message), "");
							okDialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									viewTask = new ZCAsyncTask(ViewActivity.this);
									state = LOAD;
									ViewActivity.this.setIsShowingOfflineView(false);
									MobileUtil.setLoaderType(999);
									viewTask.execute();
									okDialog.dismiss();
								}
							});
						}
					});
				}
			}else if(selectedId == GO_OFFLINE_OR_GO_ONLINE){
				//set state as to get the offline view
				toggleShowingOfflineAndOnlineView();
			}
			else if(selectedId == R.id.action_overflow_formlisting || selectedId == EXPORT){
				
			}
			else {
				// Edit, delete, duplicate and header custom actions all open RecordsActivity with
				// the chosen label. Its result comes back as REQUEST_CODE_ACTION and, unless it
				// closes this screen, triggers an ACTION reload; delete is recognised by its label
				// and sets actionsFlag to -1.
				List<ZCCustomAction> listCustomActions = currentView.getHeaderCustomActions();
				Intent intent = new Intent(getApplicationContext(), RecordsActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putParcelable("ZOHOUSER", zohoUser);
				intent.putExtras(mBundle);
				intent.putExtra("menuItemName", menuItemName);

				actionsFlag = 0;
				if(menuItemName.equalsIgnoreCase(getResources().getString(R.string.ui_label_delete))){
					actionsFlag = -1;
				}

				// Ids below EDIT are custom action indexes: an entry added with id 2 sends
				// listCustomActions.get(2).getId(), while duplicate (10003) sends none.
				if(selectedId < EDIT) {
					intent.putExtra("customId", listCustomActions.get(selectedId).getId());
				}

				startActivityForResult(intent,REQUEST_CODE_ACTION);
			}
		}
		return true;
	}

	void setGroupPosition(int groupPosition){
		this.groupPosition = groupPosition;
	}

	int  getGroupPosition(){
		return groupPosition;
	}

	void setChildPosition(int childPosition){
		this.childPosition = childPosition;
	}

	int  getChildPosition(){
		return childPosition;
	}
	
	@SuppressLint("NewApi")
	public void onPostExecute() {
		// Set through setState. doInBackground reloaded the application and searched for a view
		// with the same display name; when one is found the load is retried as LOAD with that
		// component, otherwise an alert closes the screen and sets ISLINKNAMEERROR.
		if(state == LINK_NAME_ERROR){
			if(isZCComponentObtained){
				viewTask = new ZCAsyncTask(this);
				isZCComponentObtained = false;
				state = LOAD;
				viewTask.execute();
			}else{
				final AlertDialog dialog= MobileUtil.showAlertDialog(this, getString(R.string.unable_to_find)+" "+ZOHOCreator.getCurrentComponent().getComponentName(), "");
				dialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MobileUtil.setUserObject("ISLINKNAMEERROR", true);
						dialog.dismiss();
						finish();
					}
				});
			}
		}else if(state == GLOBAL_SEARCH_RESULT){
			// Search results use the records already in currentView; this list has no header view,
			// so the clicked position is sent to RecordsDetailActivity unchanged.
			zcRecords = currentView.getRecords();
			viewAdap = new ViewArrayAdapter(this, zcRecords);
			recordsListView.setAdapter(viewAdap);

			recordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int position, long entryId) {
					Intent intent = new Intent(getContext(), RecordsDetailActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putParcelable("ZOHOUSER", zohoUser);
					intent.putExtras(mBundle);
					intent.putExtra("isGlobalSearchResult", true);
					intent.putExtra("POSITION", position);
		    		intent.putExtra("FROM", "VIEW"); 
					startActivity(intent);
				}
			});
			footer = (RelativeLayout) inflater.inflate(R.layout.footer, null);
			// The loading footer is added only while more results exist, and paging by scroll
			// starts only when the list has rows.
			if(currentView.isHasMoreElements()) {
				recordsListView.addFooterView(footer);
			}
			if(viewAdap.getCount()>0) {
				recordsListView.setOnScrollListener(this);
			}
		}else if(state == LOADMORE_GLOBAL_SEARCH_RESULT){
			// The network check here runs after the task. Online, the appended page is shown, and
			// the footer and scroll listener go once no more elements remain; offline, the footer
			// is swapped for an error row whose reload icon repeats this state.
			currentView = ZOHOCreator.getCurrentView();
			//method to supply the resultset
			currentView.addRecords(resultRecords);

			if (isNetworkAvailable()) {
				viewAdap.notifyDataSetChanged();
				if(currentView != null && !currentView.isHasMoreElements()) {
					recordsListView.setOnScrollListener(null);
					recordsListView.removeFooterView(footer);
				}
			}else{
				//network error need to abstract
				recordsListView.removeFooterView(footer);
				final RelativeLayout footerErrMes = (RelativeLayout)inflater.inflate(R.layout.networkerror_layout_loadmore, null);
				recordsListView.addFooterView(footerErrMes, null, false);
				recordsListView.setOnScrollListener(null);
				//need to abstract
				View imageViewReload = footerErrMes.findViewById(R.id.imageViewReloadForNetwork);
				imageViewReload.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						if(isNetworkAvailable()){
							recordsListView.removeFooterView(footerErrMes);
							recordsListView.addFooterView(footer);
							viewTask = new ZCAsyncTask(ViewActivity.this);
							state = LOADMORE_GLOBAL_SEARCH_RESULT;
							recordsListView.setOnScrollListener(ViewActivity.this);
							MobileUtil.setShowLoading(false);
							viewTask.execute();
						}
					}
				});
			}
			// Loading is switched back on after every page, so a later full load shows its loader
			// again; the paging calls turn it off just before executing.
			MobileUtil.setShowLoading(true);
		}
		else if(state == STORE_RECORDS_CODE) {
			// The store service starts without extras here, and the dialog's only button is
			// relabelled as close.
			Intent intent = new Intent(this, StoreRecordsInDBService.class);
			startService(intent);
			AlertDialog dialog = MobileUtil.showAlertDialog(getContext(),
					"Download complete. It is getting converted to native mobile format. Check \"Downloads\" sections in the menu after sometime. "
					, "");
			ProximaNovaTextView okButton = (ProximaNovaTextView) dialog.findViewById(R.id.dialogwithonebutton);
			okButton.setText(getContext().getString(R.string.ui_label_close));
		}
		else {
			// Every remaining state renders from ZOHOCreator's current view, and each ends by
			// binding item clicks and buttons and setting state to EMPTY.
			currentView = ZOHOCreator.getCurrentView();
			if(state == LOAD) {
				SharedPreferences customerportalPref = this.getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE);
				boolean isCustomerPortal = customerportalPref.getBoolean("ISCUSTOMERPORTAL", true);
				// Cached loads for non-portal users start CacheViewService with a category of the
				// same form as the cache table name from doInBackground: owner "o", app "a" and
				// component "c" give "zc_o_a_c_cache".
				if (currentView != null && isFromCached == true && !isCustomerPortal) {
					Intent intent = new Intent(this, CacheViewService.class);
					intent.addCategory("zc_" + currentView.getAppOwner() + "_" + currentView.getAppLinkName() + "_" + currentView.getComponentLinkName() + "_cache");
					MobileUtil.setUserObject("CACHEDZCVIEW", currentView);
					startService(intent);
				}
				// Removes the header and footer of a previous render, so a reload such as
				// switching online or offline does not stack a second button bar.
				if (recordsListView != null) {
					if (layoutButton != null && recordsListView.getHeaderViewsCount() > 0){
						recordsListView.removeHeaderView(layoutButton);
					}
					if (footer != null && recordsListView.getFooterViewsCount() > 0) {
						recordsListView.removeFooterView(footer);
					}
				}

				// The three-button bar carries Filter only when the view defines filters;
				// otherwise the two-button bar has no Filter.
				if(currentView != null && currentView.getFilters().size() > 0 ){
					layoutButton = (LinearLayout) inflater.inflate(R.layout.three_buttons,null);
					btnFilter = (RelativeLayout) layoutButton.findViewById(R.id.btnFilter);
					ProximaNovaTextView filterTextView = (ProximaNovaTextView) btnFilter.findViewById(R.id.txtFilter);
					filterTextView.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
				}
				else{
					layoutButton = (LinearLayout) inflater.inflate(R.layout.two_buttons, null);
				}
				
				btnSearch = (RelativeLayout) layoutButton.findViewById(R.id.btnSearch);
				btnGroup=(RelativeLayout)layoutButton.findViewById(R.id.btnGroup);
				
				//checks if the current view is a offline view so to set the texts in blue color
				if(currentView.isShowingOfflineView() || isShowingOfflineView){
					btnSearch.setBackgroundResource(R.drawable.btnlayout_selector_offline); 
					LayerDrawable layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.border_button_offline);
					// mutate gives this drawable its own state, so insetting layer 1 by one pixel
					// at the top does not change other drawables loaded from the same resource.
					layerDrawable.mutate();
					layerDrawable.setLayerInset(1, 0, 1, 0, 0);
					
					StateListDrawable noBorderStateListDrawable = new StateListDrawable();
					noBorderStateListDrawable.addState(new int[] {android.R.attr.state_pressed},  
							getResources().getDrawable(R.drawable.btn_selector_focused));
					noBorderStateListDrawable.addState(new int[] {}, layerDrawable);
					
					btnGroup.setBackgroundDrawable(noBorderStateListDrawable);
					
					if(btnFilter != null){
						btnFilter.setBackgroundResource(R.drawable.btnlayout_selector_offline);
						ProximaNovaTextView filterTextView = (ProximaNovaTextView) btnFilter.findViewById(R.id.txtFilter);
						filterTextView.setTextColor(Color.WHITE);
						filterTextView.setTextStyle(ProximaNovaTextStyle.NORMAL);
					}
					
					ProximaNovaTextView searchTextView = (ProximaNovaTextView) layoutButton.findViewById(R.id.txtSearch);
					ProximaNovaTextView groupTextView = (ProximaNovaTextView) layoutButton.findViewById(R.id.txtGroup);
					
					searchTextView.setTextColor(Color.WHITE);
					groupTextView.setTextColor(Color.WHITE);
					
					searchTextView.setTextStyle(ProximaNovaTextStyle.NORMAL);
					groupTextView.setTextStyle(ProximaNovaTextStyle.NORMAL);
					
				}
				else {
					if (btnSearch != null) {
						ProximaNovaTextView searchTextView = (ProximaNovaTextView) btnSearch.findViewById(R.id.txtSearch);
						searchTextView.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
					}
					
					if(btnGroup != null){
						ProximaNovaTextView groupTextView = (ProximaNovaTextView) btnGroup.findViewById(R.id.txtGroup);
						groupTextView.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
					}
				}
				
				ProximaNovaTextView secondaryTextView = (ProximaNovaTextView) findViewById(R.id.actionBarSecondaryTitleView);
				if(isShowingOfflineView){
					secondaryTextView.setVisibility(View.VISIBLE);
				}else{
					secondaryTextView.setVisibility(View.GONE);
				}
				
				// Summary, grid and spreadsheet reports do not offer grouping.
				if((currentView.getType().equals("summary") || currentView.getType().equals("grid") || currentView.getType().equals("spreadsheet")) && (btnGroup != null)){
					btnGroup.setVisibility(View.GONE);
				}

				// setContentView replaces the whole screen, so drawer, title, empty views,
				// progress bar and list are all looked up again in the new layout; grouped views
				// use GroupByArrayAdapter.
				if(currentView != null && currentView.isGrouped()){
					setContentView(R.layout.group_by_records);
					mSlideHolder = MobileUtil.getHamburger(this, R.id.toolbarViewActivityGroupBy, R.id.drawer_layout_groupby_activity, zohoUser, groupPosition);
					getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_menu_icon));
					setTitleView(TITLE_WITHOUT_CUSTOMFILTER);
					noRecordstextView = (TextView) findViewById(R.id.textview_to_display_no_records_available);
					
					//checks if the currentview or the SaveAsOffline view which is passed from save_offline has Complete mode
					if(currentView.isShowingOfflineView() || isShowingOfflineView){
						getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_offline));
					} else {
						MobileUtil.setToolbarBackground(this, getSupportActionBar());
					}
					
					setProgressBarId(R.id.relativelayout_progressbar);
					recordsListView = (ListView) findViewById(R.id.groupbylistview);

					if(isStoredView ||isCustomerPortal){
						Toolbar toolbar = (Toolbar)findViewById(R.id.toolbarViewActivityGroupBy);
						toolbar.setNavigationIcon(null);
					}
					zcGroups = currentView.getGroups();
					viewAdap = new GroupByArrayAdapter(this, zcGroups, currentView.getGroupedListLinkNames());
					MobileUtil.dismissProgressBar((RelativeLayout) findViewById(R.id.relativelayout_progressbar));
				}else{
					// Flat views get a ViewArrayAdapter over the view's records in the standard
					// layout.
					setContentView(R.layout.activity_view);
					mSlideHolder = MobileUtil.getHamburger(this, R.id.toolbarViewActivity, R.id.drawer_layout_view_activity, zohoUser, groupPosition);
					getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_menu_icon));
					setTitleView(TITLE_WITHOUT_CUSTOMFILTER);
					if(currentView != null && currentView.getCustomFilters().size() > 0 && !isStoredView && MobileUtil.isNetworkAvailable(this) && !isShowingOfflineView){
						setCustomFilterView(currentView);
					}
					noRecordstextView = (TextView) findViewById(R.id.textview_to_display_no_records_available);
					if(currentView.isShowingOfflineView()){
						getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_offline));
					} else {
						MobileUtil.setToolbarBackground(this, getSupportActionBar());
					}
					
					zcRecords = currentView.getRecords();
					recordsListView = (ListView) findViewById(R.id.list_view);

					if(isStoredView ||isCustomerPortal){
						Toolbar ab = (Toolbar)findViewById(R.id.toolbarViewActivity);
						ab.setNavigationIcon(null);
					}
					viewAdap = new ViewArrayAdapter(this, zcRecords);
					MobileUtil.dismissProgressBar((RelativeLayout) findViewById(R.id.relativelayout_progressbar));
				}


				footer = (RelativeLayout) inflater.inflate(R.layout.footer, null);
				
				// Online views with custom filters get a dropdown title in the action bar, shown
				// only while the report is neither stored nor offline.
				if(currentView != null && currentView.getCustomFilters().size() > 0 && !isStoredView && MobileUtil.isNetworkAvailable(this) && !isShowingOfflineView){
					setCustomFilterView(currentView);
					final float scale = getContext().getResources().getDisplayMetrics().density;
					int screenWidth=((ViewActivity)getContext()).getWindowManager().getDefaultDisplay().getWidth();
					
					LayoutInflater inf = getLayoutInflater();
					View v =  inf.inflate(R.layout.actionbar_layout_dropdown_menu, null);

					int count = 0;
					final List<String> custFiltersList = new ArrayList<String>();
					custFiltersList.add(currentView.getComponentName());
					final List<ZCCustomFilter> zcCustomFilters = currentView.getCustomFilters();
					for (int i1 = 0; i1 < zcCustomFilters.size();i1++){
						custFiltersList.add(zcCustomFilters.get(i1).getName());
					}

					RelativeLayout cutomFilterLayout = (RelativeLayout) v.findViewById(R.id.actionBarLayoutReportListingWithMenu);
					final ProximaNovaTextView textView = (ProximaNovaTextView) v.findViewById(R.id.actionBarReportTitleWithMenu);
					// Leaves 180 dp for the other action bar items: a 1080 px screen at density 2
					// gives 1080 - 360 = 720 px.
					textView.setMaxWidth(screenWidth - (int) (180 * scale + 0.5f));
					textView.setText(Html.fromHtml(currentView.getComponentName()));
					final PopupMenu popupMenu = new PopupMenu(getContext(),  textView);
					Menu menu = popupMenu.getMenu();
					// Every item has id 0, so the order carries the choice: order 0 is the
					// unfiltered view and order k is zcCustomFilters.get(k - 1).
					menu.add(0, 0, count++, Html.fromHtml(currentView.getComponentName()));
					for (int i2 = 0; i2 < zcCustomFilters.size(); i2++) {
						menu.add(0, 0, count++, Html.fromHtml(zcCustomFilters.get(i2).getName()));
					}

					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {  
						@Override  
						public boolean onMenuItemClick(MenuItem item) {
							textView.setText(Html.fromHtml(item.getTitle().toString()));
							// Picking the unfiltered entry clears the selection but reloads only
							// if an earlier filter pick set actionsFlag; a filter pick always
							// reloads in CUSTOMFILTER state with the menu disabled.
							if(item.getOrder()==0){
								ZOHOCreator.getCurrentView().setSelectedCustomFilter(null);
							}else{
								ZCCustomFilter custFil = zcCustomFilters.get(item.getOrder()-1);
								ZOHOCreator.getCurrentView().setSelectedCustomFilter(custFil);
								actionsFlag = 1;
							}
							if(actionsFlag != 0){
								state = CUSTOMFILTER;
								disableActions();
								viewTask = new ZCAsyncTask(ViewActivity.this);
								viewTask.execute();
							}
							return false; 
						}  
					});

					cutomFilterLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View clickedView) {
							popupMenu.show();
						}
					});
					getSupportActionBar().setCustomView(v);
				}

				// Attaches the button bar as header, a footer while more pages remain, and the
				// adapter.
				buildListView();
				//No records login for null set 
				if (menu != null && (isStoredView || isShowingOfflineView)) {
					menu.findItem(R.id.action_overflow_formlisting).setVisible(false);
					getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				}
			}else if(state == LOAD_OFFLINE_ENTRIES) {
				// Offline entries are the records loaded from offline submissions; with none, the
				// empty layout shows instead of the list.
				currentView=ZOHOCreator.getCurrentView();
				recordsListView=(ListView)findViewById(R.id.list_view);
				zcRecords=currentView.getRecords();
				viewAdap=new ViewArrayAdapter(this, zcRecords);
				invalidateOptionsMenu();
				if (zcRecords.size()>0) {
					recordsListView.setAdapter(viewAdap);
				} else {
					findViewById(R.id.listRecempty).setVisibility(View.VISIBLE);
				}
			}
			else if(state == LOAD_UNSYNCED_ENTRIES) {
				// An empty offlineMap means no unsynced entries remain, so after the last entry is
				// dealt with the next reload closes the screen with RESULT_OK.
				if(offlineMap.size()>0) {
					recordsListView=(ListView)findViewById(R.id.list_view);
					zcRecords=currentView.getRecords();
					viewAdap=new ViewArrayAdapter(this, zcRecords);
					invalidateOptionsMenu();
					if (zcRecords.size()>0) {
						recordsListView.setAdapter(viewAdap);
					} else {
						findViewById(R.id.listRecempty).setVisibility(View.VISIBLE);
					}
				}
				else {
					setResult(RESULT_OK);
					finish();
				}

			}else if(state == LOAD_STORED_RECORDS_CODE){
				recordsListView = (ListView) findViewById(R.id.list_view);
				zcRecords = currentView.getRecords();
				viewAdap = new ViewArrayAdapter(this, zcRecords);
				invalidateOptionsMenu();
				if (zcRecords.size() > 0) {
					recordsListView.setAdapter(viewAdap);
				} else {
					findViewById(R.id.listRecempty).setVisibility(View.VISIBLE);
				}
				
				if (menu != null) {
					menu.findItem(R.id.action_overflow_formlisting).setVisible(false);
				}
				
			} else if (state == ACTION) {
				// Appends the reloaded records. A footer is put back and scrolling resumes, and
				// both are dropped again when the last page was reached.
				currentView.addRecords(resultRecords);
				zcGroups=currentView.getGroups();
				zcRecords=currentView.getRecords(); 
				if(viewAdap != null){
					viewAdap.notifyDataSetChanged(); 
				}
				else {
					finish();
				}
				if(recordsListView.getFooterViewsCount() == 0){
					recordsListView.addFooterView(footer);
				}
				recordsListView.setOnScrollListener(this);
				if (ZOHOCreator.getCurrentView().isLastReached()) {
					recordsListView.setOnScrollListener(null);

					if (recordsListView.getFooterViewsCount() > 0) {
						recordsListView.removeFooterView(footer);
					}
				}
				// Three outcomes: empty after add or delete shows the empty-list layout; records
				// or groups present make the list full height and visible; empty otherwise, for
				// example after a search with no match, shows the no-records text under a wrapped
				// list. The first and last also hide the overflow.
				if ((actionsFlag == -1) && (zcRecords == null || zcRecords.isEmpty()) && (zcGroups == null || zcGroups.isEmpty())) {
					noRecordstextView.setVisibility(View.GONE);
					recordsListView.setVisibility(View.GONE);
					findViewById(R.id.listRecempty).setVisibility(View.VISIBLE);
					menuVisibility = false;
					supportInvalidateOptionsMenu();
				} else if ((zcRecords != null && !zcRecords.isEmpty()) || (zcGroups != null && !zcGroups.isEmpty())) {
					recordsListView.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					noRecordstextView = (TextView) findViewById(R.id.textview_to_display_no_records_available);
					noRecordstextView.setVisibility(View.GONE);
					recordsListView.setVisibility(View.VISIBLE);
					findViewById(R.id.listRecempty).setVisibility(View.GONE); 
					// Records without groups get a flat adapter and records with groups a grouped
					// one; in any other case the previous adapter is set again.
					if(zcRecords != null && !zcRecords.isEmpty() && (zcGroups == null || zcGroups.isEmpty())){
						viewAdap = new ViewArrayAdapter(this, zcRecords);
					}else if(zcRecords != null && !zcRecords.isEmpty() && zcGroups != null && !zcGroups.isEmpty()){
						viewAdap = new GroupByArrayAdapter(this, zcGroups, currentView.getGroupedListLinkNames());
					} 
					recordsListView.setAdapter(viewAdap); 
					
				} else{
					menuVisibility = false;
					supportInvalidateOptionsMenu();
					if (noRecordstextView != null) {
						recordsListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						noRecordstextView = (TextView) findViewById(R.id.textview_to_display_no_records_available);
						noRecordstextView.setVisibility(View.VISIBLE);
					}
				}
				// Refreshes the search and filter count badges, then re-enables the menu that was
				// disabled before the reload.
				updateNotification();
				enableActions();
				if (menu != null && isStoredView) {
					menu.findItem(R.id.action_overflow_formlisting).setVisible(false);
				}
				
				addMenuOptions();
			}
			else if(state == CUSTOMFILTER) {
				// Same empty or non-empty handling as ACTION for the chosen custom filter, without
				// rebuilding the adapter.
				currentView.addRecords(resultRecords);
				viewAdap.notifyDataSetChanged();
				if((zcRecords != null && !zcRecords.isEmpty()) || (zcGroups != null && !zcGroups.isEmpty())) {
					recordsListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					recordsListView.setVisibility(View.VISIBLE);
					findViewById(R.id.listRecempty).setVisibility(View.GONE);
					viewAdap.notifyDataSetChanged();
					if (recordsListView.getFooterViewsCount() == 0) {
						recordsListView.addFooterView(footer);
					} 
					if (currentView.isLastReached()) {
						recordsListView.setOnScrollListener(null);
						recordsListView.removeFooterView(footer);
					}
					enableActions();
					addMenuOptions();
				}
				else {
					currentView.addRecords(resultRecords);
					viewAdap.notifyDataSetChanged();
					if (currentView.isLastReached()) {
						recordsListView.setOnScrollListener(null);
						recordsListView.removeFooterView(footer);
					}
					
					menuVisibility = false;
					supportInvalidateOptionsMenu();
					recordsListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					findViewById(R.id.textview_to_display_no_records_available).setVisibility(View.VISIBLE);
				}
			}
			else if(state == LOADMORE) {
				if (isNetworkAvailable() && isFromCached && currentView.getRecordsString() != null && currentView.getRecordsString().length()>0) {
					
				}
				// A stored copy pages from the database, so it shows the new page even offline;
				// paging stops once the last page is reached.
				if(isNetworkAvailable() || currentView.isStoredInOffline()){
					viewAdap.notifyDataSetChanged();

					if(currentView.isLastReached()) {
						recordsListView.setOnScrollListener(null);
						recordsListView.removeFooterView(footer);
					}
					enableActions();
				}else{
					//network error need to abstract 
					recordsListView.removeFooterView(footer);
					// Offline, the footer becomes an error row that cannot be selected; once a
					// network is back, its reload icon restores the footer and scroll listener and
					// runs LOADMORE again without the full-screen loader.
					final RelativeLayout footerErrMes = (RelativeLayout)inflater.inflate(R.layout.networkerror_layout_loadmore, null);
					recordsListView.addFooterView(footerErrMes, null, false);
					recordsListView.setOnScrollListener(null);
					//need to abstract
					View imageViewReload = footerErrMes.findViewById(R.id.imageViewReloadForNetwork);
					imageViewReload.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View clickedView) {
							if(isNetworkAvailable()){
								recordsListView.removeFooterView(footerErrMes);
								recordsListView.addFooterView(footer);
								viewTask = new ZCAsyncTask(ViewActivity.this);
								state = LOADMORE;
								recordsListView.setOnScrollListener(ViewActivity.this);
								MobileUtil.setShowLoading(false);
								viewTask.execute();
							}
						}
					});
				}
				MobileUtil.setShowLoading(true);
			}else if(state == GROUPED) {
				// After a new grouping the layout is rebuilt as in LOAD, but the existing button
				// bar is kept; its group badge shows the number of group-by columns, for example
				// "2" for two columns, or is hidden when there are none.
				currentView.addRecords(resultRecords);
				viewAdap.notifyDataSetChanged();
				SharedPreferences customerportalPref = getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE);
				boolean isCustomerPortal = customerportalPref.getBoolean("ISCUSTOMERPORTAL", true);
				if(currentView != null && currentView.isGrouped()){
					setContentView(R.layout.group_by_records);
					mSlideHolder = MobileUtil.getHamburger(this, R.id.toolbarViewActivityGroupBy, R.id.drawer_layout_groupby_activity, zohoUser, groupPosition);
					getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_menu_icon));
					setTitleView(TITLE_WITHOUT_CUSTOMFILTER);
					if(currentView != null && currentView.getCustomFilters().size() > 0 && !isStoredView && MobileUtil.isNetworkAvailable(this) && !isShowingOfflineView){
						setCustomFilterView(currentView);
					}
					noRecordstextView = (TextView) findViewById(R.id.textview_to_display_no_records_available);
					if(currentView.isShowingOfflineView()){
						getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_offline));
					} else {
						MobileUtil.setToolbarBackground(this, getSupportActionBar());
					}
					if(isStoredView ||isCustomerPortal){
						Toolbar ab = (Toolbar)findViewById(R.id.toolbarViewActivityGroupBy);
						ab.setNavigationIcon(null);
					}
					recordsListView  = (ListView) findViewById(R.id.groupbylistview);
					zcGroups = currentView.getGroups();
					if (zcGroups != null) {
						if(currentView  != null){
							if(currentView.getGroupByColumns() != null){
								List<ZCColumn> zcCol = currentView.getGroupByColumns();
								if(zcCol.size() > 0){				
									((TextView) layoutButton.findViewById(R.id.textViewGrp)).setVisibility(View.VISIBLE);
									((TextView) layoutButton.findViewById(R.id.textViewGrp)).setText(""+zcCol.size());
								}else {
									((TextView) layoutButton.findViewById(R.id.textViewGrp)).setVisibility(View.GONE);
								}
							}
						}
					}else {
						((TextView) layoutButton.findViewById(R.id.textViewGrp)).setVisibility(View.GONE);
					}
					viewAdap = new GroupByArrayAdapter(this, zcGroups, currentView.getGroupedListLinkNames());
					MobileUtil.dismissProgressBar((RelativeLayout) findViewById(R.id.relativelayout_progressbar));
				}else{
					setContentView(R.layout.activity_view);
					mSlideHolder = MobileUtil.getHamburger(this, R.id.toolbarViewActivity, R.id.drawer_layout_view_activity, zohoUser, groupPosition);
					getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_menu_icon));
					setTitleView(TITLE_WITHOUT_CUSTOMFILTER);
					if(currentView != null && currentView.getCustomFilters().size() > 0 && !isStoredView && MobileUtil.isNetworkAvailable(this) && !isShowingOfflineView){
						setCustomFilterView(currentView);
					}
					noRecordstextView = (TextView) findViewById(R.id.textview_to_display_no_records_available);
					if(currentView.isShowingOfflineView()){
						getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_offline));
					} else {
						MobileUtil.setToolbarBackground(this, getSupportActionBar());
					}
					if(isStoredView ||isCustomerPortal){
						Toolbar ab = (Toolbar)findViewById(R.id.toolbarViewActivity);
						ab.setNavigationIcon(null);
					}
					recordsListView = (ListView) findViewById(R.id.list_view);
					zcGroups = currentView.getGroups();
					if (zcGroups != null) {
						if(currentView != null){
							if(currentView.getGroupByColumns() != null){
								List<ZCColumn> zcCol = currentView.getGroupByColumns();
								if(zcCol.size() > 0){				
									((TextView)		layoutButton.findViewById(R.id.textViewGrp)).setVisibility(View.VISIBLE);
									((TextView)	layoutButton.findViewById(R.id.textViewGrp)).setText(""+zcCol.size());
								}else {
									((TextView)		layoutButton.findViewById(R.id.textViewGrp)).setVisibility(View.GONE);
								}
							}
						}
					}else {
						((TextView)		layoutButton.findViewById(R.id.textViewGrp)).setVisibility(View.GONE);
					}
					zcRecords = currentView.getRecords();
					viewAdap = new ViewArrayAdapter(this, zcRecords);
					MobileUtil.dismissProgressBar((RelativeLayout) findViewById(R.id.relativelayout_progressbar));
				}
				buildListView();

				enableActions();
			}
			else if(state == SAVE_OFFLINE){
				// Asks to confirm saving the counted records; confirming starts
				// StoreRecordsInDBService with TOTAL_RECORDS_COUNT, and cancelling only closes the
				// dialog.
				final AlertDialog alertDialog = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(getContext(), "", getResources().getString(R.string.save_offline_action_dialog_message,totalRecordsCountForDownload), getResources().getString(R.string.Save_Offline));
				RelativeLayout positiveBtn = (RelativeLayout)alertDialog.findViewById(R.id.containerpositivebtnDialogMessage);
				positiveBtn.setBackgroundResource(R.drawable.bg_positive_button_dialog_message_greencolor);
				positiveBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MobileUtil.setUserObject("ZCVIEW", ZOHOCreator.getCurrentView());
						Intent intent = new Intent(ViewActivity.this, StoreRecordsInDBService.class);
						intent.putExtra("COMP_LINK_NAME", ZOHOCreator.getCurrentView().getComponentLinkName());
						intent.putExtra("APP_LINK_NAME", ZOHOCreator.getCurrentView().getAppLinkName());
						intent.putExtra("APP_OWNER", ZOHOCreator.getCurrentView().getAppOwner());
						intent.putExtra("TOTAL_RECORDS_COUNT", totalRecordsCountForDownload+"");
						startService(intent);
						alertDialog.dismiss();
					}
				});

				alertDialog.findViewById(R.id.containernegativebtnDialogMessage).setOnClickListener(new OnClickListener() {
					@Override 
					public void onClick(View v) {
						alertDialog.dismiss(); 
					}
				});

			}
			// One click handler for every state rendered here; unsynced entries open the form
			// instead of the detail screen.
			recordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
					boolean isUnsyncedEntries = getIntent().getBooleanExtra("UNSYNCED_ENTRIES",false);
					if(!isUnsyncedEntries){
						boolean isSectionHead = true ;
						// In grouped views a tap on a section header opens nothing; pos - 1 skips
						// the button bar header.
						if(currentView.isGrouped() && ((GroupByArrayAdapter)viewAdap).isSectionHeader(pos-1)){
							isSectionHead = false;
						}
						if(isSectionHead){
							Intent intent = new Intent(getContext(), RecordsDetailActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							// The button bar header takes position 0, so with it the first
							// record's tap, pos 1, becomes 0; without a header the subtraction is
							// undone.
							pos = pos - 1; 
							if(recordsListView.getHeaderViewsCount() == 0){
								pos = pos + 1;
							}
							intent.putExtra("POSITION", pos);
							boolean offline = getIntent().getBooleanExtra("OFFLINE_ENTRIES",false);
							intent.putExtra("STORED_VIEW", (isStoredView || isShowingOfflineView));
							if (offline) {
								intent.putExtra("OFFLINE_ENTRIES", true);
								// The TOCONSTRUCTCOMP extra holds parts joined by "_split_"; the
								// first three are joined with "_", so
								// "p0_split_p1_split_p2_split_p3" gives "p0_p1_p2".
								if(getIntent().hasExtra("ISFROMAPPLISTACTIVITY") && getIntent().getExtras().getBoolean("ISFROMAPPLISTACTIVITY")){
									String formId = getIntent().getStringExtra("TOCONSTRUCTCOMP");
									String[] formIdArray = formId.split("_split_");
									formId = formIdArray[0]+"_"+formIdArray[1]+"_"+formIdArray[2];
									intent.putExtra("COMPCOMPLETELINK", formId);
								}
								Bundle mBundle = new Bundle();
								mBundle.putParcelable("ZOHOUSER", zohoUser);
								intent.putExtras(mBundle);
							}
							// Only flat views send RECID, read from the ZCRecord at the adjusted
							// position; grouped views send just the position.
							if(!(ZOHOCreator.getCurrentView().isGrouped())){
								intent.putExtra("RECID", ((ZCRecord) viewAdap.getItem(pos)).getRecordId());
							}
							if (getIntent().hasExtra("IS_OFFLINE_ENTRIES_UNSYNCED")) {
								intent.putExtra("IS_OFFLINE_ENTRIES_UNSYNCED",
										getIntent().getExtras().getBoolean("IS_OFFLINE_ENTRIES_UNSYNCED", false));
							}
				    		intent.putExtra("FROM", "VIEW");
							startActivityForResult(intent, REQUEST_CODE);
						}
					}
					else {
						// Unsynced entries open FormActivity for the record, with the component id
						// and link name from this screen's intent; its return reloads the entries.
						Intent intent = new Intent(getContext(), FormActivity.class);
						intent.putExtra("RECID", ((ZCRecord) viewAdap.getItem(pos)).getRecordId());
						intent.putExtra("UNSYNCED_ENTRIES", true);
						String compLinkName = getIntent().getStringExtra("UNSYNCED_COMP_LINK_NAME");
						String compId = getIntent().getStringExtra("UNSYNCED_COMP_ID");
						intent.putExtra("UNSYNCED_COMP_ID",compId);
						intent.putExtra("UNSYNCED_COMP_LINK_NAME",compLinkName);
						startActivityForResult(intent, REQUEST_CODE_UNSYNCED);
					}
				}
			});

			// Listeners are bound again after every render because a LOAD inflates a new button
			// bar. Offline and unsynced entries have none.
			if(btnSearch != null)
			btnSearch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					// Opens search; a RESULT_OK reaches the last branch of onActivityResult and
					// reloads in ACTION state, while a cancel only refreshes.
					Intent intent = new Intent(ViewActivity.this, SearchFilterActivity.class); 
					Bundle mBundle = new Bundle();
					mBundle.putParcelable("ZOHOUSER", zohoUser);
					intent.putExtras(mBundle);
					intent.putExtra("isSearch", true); 
					actionsFlag = 0;
					startActivityForResult(intent,REQUEST_CODE_SEARCH);

				}
			});
			// Bound only when the view has filters, matching the three-button bar chosen in LOAD.
			if(currentView != null && currentView.getFilters().size() > 0 && btnFilter != null){
				btnFilter.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						Intent intent = new Intent(ViewActivity.this, FilterRecordsActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putParcelable("ZOHOUSER", zohoUser);
						intent.putExtras(mBundle);
						intent.putExtra("isSearch", false);
						actionsFlag = 0;
						startActivityForResult(intent,REQUEST_CODE_FILTER);

					}
				});
			}
			if(btnGroup != null){
				// A view with no group-by columns goes to GroupRecordsActivity, otherwise to
				// GroupRecordsSelectedActivity; a RESULT_OK reloads in GROUPED state.
				btnGroup.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						ZCView zcView = ZOHOCreator.getCurrentView();
						actionsFlag = 0;
						Class nextActivity = GroupRecordsSelectedActivity.class;
						if(zcView != null && zcView.getGroupByColumns().isEmpty()){
							nextActivity = GroupRecordsActivity.class;
						}
						Intent intent = new Intent(ViewActivity.this,nextActivity);
						startActivityForResult(intent,REQUEST_CODE_GROUP);
					}
				});
			}

			if(btnGroup != null)
			btnGroup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					currentView = ZOHOCreator.getCurrentView();
					actionsFlag = 0;
					Class nextActivity = GroupRecordsSelectedActivity.class;
					if(currentView.getGroupByColumns().isEmpty()){
						nextActivity = GroupRecordsActivity.class;
					}
					Intent intent = new Intent(ViewActivity.this,nextActivity);
					startActivityForResult(intent,REQUEST_CODE_GROUP);
				}
			});
			// Aligns the save/remove entry with whether the view is actually saved, then rebuilds
			// the menu.
			changeZCViewDownloadDetails();
			addMenuOptions();
			// Only this general branch resets the state; the error, search and store branches
			// above leave it as it was.
			state = EMPTY;
		}
	
		//No records login for null set  
		if((isShowingOfflineView || isStoredView) && menu != null){
			menu.findItem(R.id.action_overflow_formlisting).setVisible(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void doInBackground() throws ZCException {
		resultRecords = new ArrayList<ZCRecord>();
		// When opened for an accessed component, the section list of the current application is
		// loaded first; with an empty app link name or owner, the empty values are reported
		// through ZOHOCreator.submitUnsupportedUrl with app version and device name, unless a
		// stored preference flag is set.
		if (isAccessedComponent) {
			ZCApplication zcApplication = ZOHOCreator.getCurrentApplication();
			if(zcApplication != null && zcApplication.getAppLinkName() != null && zcApplication.getAppOwner() != null && 
					zcApplication.getAppLinkName().length() > 0 && zcApplication.getAppOwner().length() > 0 ){
				ZOHOCreator.setCurrentSectionList(ZOHOCreator.getSectionList(zcApplication, false));
			}else{
				SharedPreferences sharedPreference = getSharedPreferences("BAIHUI", Context.MODE_PRIVATE);
				boolean isBaihui = sharedPreference.getBoolean("ISBAIHUI",false);
				if(!isBaihui){
					String additionalInfo = "(Additional info - zc_appversion:"+ZOHOCreator.getAppVersion()+",zc_devicename:"+ZOHOCreator.getDeviceName()+")";
					ZOHOCreator.submitUnsupportedUrl("Applinkname and appowner empty inside ViewActivity.."+additionalInfo);
				}
			}
		} 
		// Online load: the component is marked as not stored, and a cached open points it at its
		// cache table first.
		if(state == LOAD)  {
			if(isFromCached){
				// The table name is "zc_" + owner + "_" + app link name + "_" + component link
				// name + "_cache", the same form used for the CacheViewService category.
				ZOHOCreator.getCurrentComponent().setOfflineStoredTableName("zc_"+ZOHOCreator.getCurrentComponent().getAppOwner()+"_"+ZOHOCreator.getCurrentComponent().getAppLinkName()+"_"+ZOHOCreator.getCurrentComponent().getComponentLinkName()+"_cache");
			}
			ZOHOCreator.getCurrentComponent().setStoredInOffline(false);
			ZOHOCreator.loadSelectedView(MobileUtil.isNetworkAvailable(getContext()), isFromCached);
			
			if(offlineSavedViewTableName != null && offlineSavedViewTableName.length() != 0){
			}
			
			if( oldTableNamesList == null && ZOHOCreator.getCurrentView() != null){
			}
		} else if (state == LOAD_STORED_RECORDS_CODE) {
			// Stored copies load from offlineSavedViewTableName without the network.
			ZOHOCreator.getCurrentComponent().setStoredInOffline(true);
			ZOHOCreator.getCurrentComponent().setOfflineStoredTableName(offlineSavedViewTableName);
			ZOHOCreator.loadSelectedView(false, isFromCached);
			ZOHOCreator.getCurrentView().setStoredInOffline(true);
			// Rendering then goes through the LOAD branch, which picks the offline styling from
			// isShowingOfflineView or the view's own offline flag.
			state = LOAD;
		}else if(state ==LOAD_OFFLINE_ENTRIES) {
			// Without a current form, a component is rebuilt from the parts of TOCONSTRUCTCOMP and
			// its form is loaded offline before the offline submissions are read.
			ZCForm zcForm = ZOHOCreator.getCurrentForm(); 
			if(zcForm == null){
				String formId = getIntent().getStringExtra("TOCONSTRUCTCOMP");
				String[] formIdArray = formId.split("_split_");
				ZCComponent zcComp = new ZCComponent(formIdArray[1], formIdArray[0], "form", formIdArray[3], formIdArray[2], 0);
				ZOHOCreator.setCurrentComponent(zcComp);
				ZOHOCreator.loadSelectedForm(false);
				zcForm = ZOHOCreator.getCurrentForm();
			}
			ZOHOCreator.loadRecordsFromOfflineSubmissions(zcForm, true);
		}
		else if(state == LOAD_UNSYNCED_ENTRIES) {
			// Reads the submissions table "zc_" + component id; APP_LINK_NAME, APP_OWNER and
			// FORM_TYPE from that row identify the form whose offline submissions become the
			// records.
			String compLinkName = getIntent().getStringExtra("UNSYNCED_COMP_LINK_NAME");
			String compId = getIntent().getStringExtra("UNSYNCED_COMP_ID");
			ZCRecordsDBHelper dbHelper = ZOHOCreator.getRecordDBHelper();
			offlineMap = dbHelper.readValuesFromOfflineSubmissionsTable("zc_" + compId);
			if(offlineMap.size()>0) {
				String appLinkName = offlineMap.get("APP_LINK_NAME");
				String appOwner = offlineMap.get("APP_OWNER");
				int formType = Integer.parseInt(offlineMap.get("FORM_TYPE"));
				ZCForm form = ZOHOCreator.getZCFormFromCompLinkName(compLinkName, appLinkName, appOwner,formType);
				ZOHOCreator.loadRecordsFromOfflineSubmissions(form, true);
			}
		}
		else if(state == STORE_RECORDS_CODE) {
			ZOHOCreator.getCurrentView();
		}
		else if(state == LOADMORE)  {
			if (isFromCached) {
				
			}
			currentView = ZOHOCreator.getCurrentView();
			// Stored copies page from the database; an online view pages only with a network, and
			// without one nothing loads and onPostExecute shows the error footer.
			if (currentView != null && currentView.isStoredInOffline()) {
				currentView.loadMore(false, isFromCached);
			}else if(currentView != null && isNetworkAvailable() && !currentView.isStoredInOffline()){
				currentView.loadMore(MobileUtil.isNetworkAvailable(getContext()), isFromCached);
			}
		} else if(state == LOADMORE_GLOBAL_SEARCH_RESULT) {
			// Without a network resultRecords stays empty and onPostExecute shows the error
			// footer.
			if(isNetworkAvailable()){
				currentView = ZOHOCreator.getCurrentView();
				resultRecords.clear();
				resultRecords = currentView.loadMoreGlobalSearchResult();
			}
		} else if(state == ACTION || state == GROUPED || state == CUSTOMFILTER) {
			currentView = ZOHOCreator.getCurrentView();
			// Reloads after an action, a grouping or a custom filter read the database for stored
			// and offline copies, and pass the current network flag otherwise.
			if(isStoredView || isShowingOfflineView){
				currentView.setStoredInOffline(true);
				resultRecords = currentView.getReloadRecords(false, isFromCached); 
			}else{
				resultRecords = currentView.getReloadRecords(MobileUtil.isNetworkAvailable(getContext()), isFromCached);
			}
		}else if(state ==LINK_NAME_ERROR){
			// Deletes the stored sections file of the current application before loading it again,
			// then searches every section for a view component whose display name equals the
			// current one.
			File sectionsFile = new File(getFilesDir().getPath() + "/sections_" 
					+ ZOHOCreator.getCurrentApplication().getAppOwner() + "_" + ZOHOCreator.getCurrentApplication().getAppLinkName() +"List.xml");
			if(sectionsFile.exists()){
				sectionsFile.delete();
			}
			List<ZCSection> sections = ZOHOCreator.loadSelectedApplication(
					ZOHOCreator.getCurrentApplication(), false);
			for (int i = 0; i < sections.size(); i++) {
				List<ZCComponent> components = sections.get(i).getComponents();
				String compDispName = ZOHOCreator.getCurrentComponent().getComponentName();
				for (int j = 0; j < components.size(); j++) {
					ZCComponent zccomp = components.get(j);
					// The first match becomes the current component and ends the search; with no
					// match isZCComponentObtained stays false and onPostExecute closes the screen.
					if(zccomp.getType().equals("view") && zccomp.getComponentName().equals(compDispName)){
						ZOHOCreator.setCurrentComponent(zccomp);
						isZCComponentObtained = true;
						return;
					}
				}
			}
		}
		else if(state == SAVE_OFFLINE){
			// Only the count is fetched here; the records are stored later by
			// StoreRecordsInDBService.
			totalRecordsCountForDownload = ZOHOCreator.getRecordsCountForView(currentView);
		}
	}

	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Records are cleared and the adapter notified before the GROUPED reload, so the old
			// order is not shown meanwhile; the menu stays disabled until the reload renders.
			if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_GROUP) {
				state = GROUPED;			
				ZOHOCreator.getCurrentView().clearRecords();
				viewAdap.notifyDataSetChanged();
				viewTask = new ZCAsyncTask(this);
				disableActions();
				viewTask.execute();
			}
			else if(resultCode == RESULT_OK && requestCode == REQUEST_CODE ){
				// After the detail screen returns OK the view's records are read again; an empty
				// list is rebuilt to show the empty state, otherwise the adapter is just
				// refreshed.
				zcRecords = ZOHOCreator.getCurrentView().getRecords();
				if (zcRecords.isEmpty()) {
					buildListView();
				} 
				else {
					viewAdap.notifyDataSetChanged();
				}
			}else if(resultCode == RESULT_CANCELED && (
					requestCode == REQUEST_CODE_GROUP  ||
					requestCode == REQUEST_CODE_FILTER || 
					requestCode == REQUEST_CODE_SEARCH || 
					requestCode == REQUEST_CODE_ACTION ||
					requestCode == REQUEST_CODE_ADDRECORD)){
				// A cancel from these screens only refreshes a non-empty list; nothing is
				// reloaded.
				if(viewAdap.getCount()>0) {
					viewAdap.notifyDataSetChanged();
				}
			}else if(requestCode == 27){
				// Puts this screen's component and view back as ZOHOCreator's current ones.
				if(zcCurrentComponent != null){
					ZOHOCreator.setCurrentComponent(zcCurrentComponent);
					ZOHOCreator.setCurrentView(currentView);
				}
			}
			else if(requestCode == 333){
				
			}
			else if(requestCode == REQUEST_CODE_UNSYNCED){
				// The entries are read again; with none left the screen closes.
				state = LOAD_UNSYNCED_ENTRIES;
				viewTask = new ZCAsyncTask(this);
				viewTask.execute();
			}
			else {
				boolean isSameWindowTypeOpenUrl = true;
				// Only a REQUEST_CODE_ACTION result can mark an open-URL action as not same-window.
				// Otherwise the default of true applies.
				if(requestCode == REQUEST_CODE_ACTION && resultCode == RESULT_OK && (data != null) && (data.hasExtra(IS_SAME_WINDOW_OPEN_URL_TYPE))){
					isSameWindowTypeOpenUrl = data.getBooleanExtra(IS_SAME_WINDOW_OPEN_URL_TYPE,true); 
				}
				
				// An open-URL custom action in the same window ends this screen; the flag is
				// cleared in either case so it does not affect the next result.
				if(MobileUtil.isOpenURLCustomAction() && isSameWindowTypeOpenUrl){
					MobileUtil.setOpenURLValueCustomAction(false);
					finish();
				}
				else{
				if(MobileUtil.isOpenURLCustomAction()){
					MobileUtil.setOpenURLValueCustomAction(false);
				}
				// Every other result, including OK from search, filter, add and actions, reloads
				// from the start in ACTION state.
				state = ACTION;
				ZOHOCreator.getCurrentView().clearRecords();
				viewAdap.notifyDataSetChanged();
				viewTask = new ZCAsyncTask(this);
				disableActions();
				viewTask.execute();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
		int loadedItems = firstVisibleItem + visibleItemCount;
		if ((loadedItems == totalItemCount) && (viewTask.getStatus() == AsyncTask.Status.FINISHED)) {
			if(currentView.isGlobalSearchResultView()){
				if(currentView.isHasMoreElements()) {
					viewTask = new ZCAsyncTask(this);
					MobileUtil.setShowLoading(false);
					setShowCrouton(true);
					state = LOADMORE_GLOBAL_SEARCH_RESULT;
					viewTask.execute();
				}
			}else{
				if (!currentView.isLastReached()) {
					viewTask = new ZCAsyncTask(this);
					MobileUtil.setShowLoading(false);
					setShowCrouton(true);
					state = LOADMORE;
					viewTask.execute();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(state == LOAD_OFFLINE_ENTRIES || state == LOAD_UNSYNCED_ENTRIES || isStoredView){
			menu.findItem(R.id.action_overflow_formlisting).setVisible(false);
		}
		return true;
	}

	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.view_menu, menu);
		this.menu = menu;
		MenuItem menuItem = menu.getItem(0);
		subMenu = menuItem.getSubMenu();
		ZOHOCreator.getRecordDBHelper();
		
		if ((currentView != null)) {
			addMenuOptions();
		}
		if (menu != null && isStoredView) {
			menu.findItem(R.id.action_overflow_formlisting).setVisible(false);
		}

		if(getIntent().getBooleanExtra("OFFLINE_ENTRIES",false) ||
		   getIntent().getBooleanExtra("UNSYNCED_ENTRIES",false) ||
		   !MobileUtil.isNetworkAvailable(getContext())) {
			menu.findItem(R.id.action_overflow_formlisting).setVisible(false);
		}

		return true;
	}
	
	/**
	 * The hardware menu key opens the overflow item; other keys use the default handling.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isMenuEnabled = false;
	    if(keyCode == KeyEvent.KEYCODE_MENU) {
	    	menu.performIdentifierAction(R.id.action_overflow_formlisting, 0);
	    	isMenuEnabled = true;
	    }else{
	    	isMenuEnabled = super.onKeyUp(keyCode, event);
	    }
	    return isMenuEnabled;
	}
	
	@SuppressLint("NewApi")
	public void addMenuOptions() {
		if (subMenu != null) {
			subMenu.clear();
		}
		//Should be called to clear redundant values in the list
		overflowMap.clear();
		exportMenuMap.clear();
		int count = 1;
		currentView = ZOHOCreator.getCurrentView();
		if( (currentView != null) && (subMenu != null)) {
			if( !isStoredView && isShowingOfflineView){
			}
			if(currentView.isAddAllowed() && MobileUtil.isNetworkAvailable(getContext()) && menu != null){
				menuVisibility = true;
				subMenu.add(0, ADD, count++, getResources().getString(R.string.add_record)); 
				HashMap<Integer, String> idValueMap = new HashMap<Integer, String>();
				idValueMap.put(ADD, getResources().getString(R.string.add_record));
				overflowMap.add(idValueMap);
			}
			if (currentView.getRecords()!=null && currentView.getRecords().size()>0) {
				if (currentView.isBulkEditAllowed()) {
					menuVisibility = true;
					HashMap<Integer, String> editValueMap = new HashMap<Integer, String>();
					editValueMap.put(EDIT, getResources().getString(R.string.ui_label_edit));
					overflowMap.add(editValueMap);
					subMenu.add(0, EDIT, count++,getResources().getString(R.string.ui_label_edit));
				}
				if(currentView.isDeleteAllowed()){
					menuVisibility = true;
					HashMap<Integer, String> deleteValueMap = new HashMap<Integer, String>();
					deleteValueMap.put(ACTION, getResources().getString(R.string.ui_label_delete));
					overflowMap.add(deleteValueMap);
					subMenu.add(0, ACTION, count++, getResources().getString(R.string.ui_label_delete));
				}
				if(currentView.isDuplicateAllowed()){
					menuVisibility = true;
					HashMap<Integer, String> duplicateValueMap = new HashMap<Integer, String>();
					duplicateValueMap.put(10003, getResources().getString(R.string.recordsummary_label_duplicate));
					overflowMap.add(duplicateValueMap);
					subMenu.add(0, 10003, count++, getResources().getString(R.string.recordsummary_label_duplicate));
				}
				// Each header custom action gets its list index as id, which
				// onOptionsMenuItemAction maps back to the action.
				List<ZCCustomAction>listCustomActions = currentView.getHeaderCustomActions();
				for (int i=0; i<listCustomActions.size(); i++){
					menuVisibility = true;
					HashMap<Integer, String> customActionValueMap = new HashMap<Integer, String>();
					customActionValueMap.put(i, listCustomActions.get(i).getName());
					overflowMap.add(customActionValueMap);
					subMenu.add(0, i, count++, listCustomActions.get(i).getName());
				}
				// Export gets a submenu with whole-report and selected-records entries;
				// exportMenuMap holds the same two for the custom popup.
				SubMenu exportSubMenu = subMenu.addSubMenu(0, EXPORT, count++, getResources().getString(R.string.ui_label_export));
				exportSubMenu.add(0, EXPORT_WHOLE_REPORT, 1, getResources().getString(R.string.ui_label_export) + " " + getResources().getString(R.string.recordlisting_label_allrecords));
				exportSubMenu.add(0, EXPORT_SELECTED_RECORD, 2, getResources().getString(R.string.ui_label_export) + " " + getResources().getString(R.string.recordlisting_label_selectedrecords));
				HashMap<Integer, String> exportValueMap = new HashMap<Integer, String>();
				exportValueMap.put(EXPORT, getResources().getString(R.string.ui_label_export));
				overflowMap.add(exportValueMap);
				HashMap<Integer, String> exportWholeMap = new HashMap<Integer, String>();
				exportWholeMap.put(EXPORT_WHOLE_REPORT, getResources().getString(R.string.ui_label_export) + getResources().getString(R.string.recordlisting_label_allrecords));
				exportMenuMap.add(exportWholeMap);
				HashMap<Integer, String> exportSelectedMap = new HashMap<Integer, String>();
				exportSelectedMap.put(EXPORT_SELECTED_RECORD, getResources().getString(R.string.ui_label_export) + getResources().getString(R.string.recordlisting_label_selectedrecords));
				exportMenuMap.add(exportSelectedMap);
				// Download is offered only online and only when the portal flag is stored as
				// false.
				if((MobileUtil.isNetworkAvailable(getContext())) && (subMenu != null)) {
					SharedPreferences customerportalPref = getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE);
					boolean isCustomerPortal = customerportalPref.getBoolean("ISCUSTOMERPORTAL", true);
					if(!isCustomerPortal){
						menuVisibility = true;
						subMenu.add(0, R.id.action_offline_reclisting, count++, getResources().getString(R.string.ui_label_download));
						HashMap<Integer, String> downloadValueMap = new HashMap<Integer, String>();
						downloadValueMap.put(R.id.action_offline_reclisting, getResources().getString(R.string.ui_label_download));
						overflowMap.add(downloadValueMap);
					}
				}
			}
			// Hides the whole overflow when no entry was added.
			if (menu != null) {
				final MenuItem overFlowIcon = menu.getItem(0);
				overFlowIcon.setVisible(menuVisibility);
			}
		}
		menuVisibility = true; 
		//Pull offline icon
		if(((state == LOAD_OFFLINE_ENTRIES || state == LOAD_UNSYNCED_ENTRIES) || (state == LOAD_STORED_RECORDS_CODE)) && menu != null){
			menu.findItem(R.id.action_overflow_formlisting).setVisible(false);
		}
		
		if(menu != null){
			menu.findItem(R.id.action_overflow_formlisting).setActionView(null);
		}
		
		// Unless the copy is stored, the go-offline/online and save/remove entries are always
		// appended, with labels for their current modes, and the overflow is shown.
		if(menu != null && subMenu != null && !isStoredView){
			subMenu.add(0, GO_OFFLINE_OR_GO_ONLINE, count++, MobileUtil.getAppSpecificActionStringForZCView(this, currentView.getGoOfflineOrGoOnlineActionMode()));
			subMenu.add(0, SAVE_OR_REMOVE_OFFLINE, count++, MobileUtil.getAppSpecificActionStringForZCView(this, currentView.getSaveOrRemoveOfflineActionMode()));
			menu.findItem(R.id.action_overflow_formlisting).setVisible(true);
			
			HashMap<Integer, String> goOfflineMap = new HashMap<Integer, String>();
			goOfflineMap.put(GO_OFFLINE_OR_GO_ONLINE, MobileUtil.getAppSpecificActionStringForZCView(this, currentView.getGoOfflineOrGoOnlineActionMode()));
			
			HashMap<Integer, String> saveOfflineMap = new HashMap<Integer, String>();
			saveOfflineMap.put(SAVE_OR_REMOVE_OFFLINE, MobileUtil.getAppSpecificActionStringForZCView(this, currentView.getSaveOrRemoveOfflineActionMode()));
			
			// The go-online blink needs API 14 and runs until IS_BLINK_SHOWN_FOR_GO_ONLINE is set,
			// which happens on the first tap.
			if(isBlinkShownForGoOnline && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				if(!getSharedPreferences("LoginPreferences", MODE_PRIVATE).getBoolean("IS_BLINK_SHOWN_FOR_GO_ONLINE", false)){
					//animate the menu icon
					glowAnimation(menu.findItem(R.id.action_overflow_formlisting), true);
				}
			}
		}
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						final PopupWindow popup = getPopupWindowForMenu(view);
						final SharedPreferences sharedPreferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
						boolean isGlowOnNewFeature = false;
						int menuIdToGlow = SAVE_OR_REMOVE_OFFLINE;
						if(!sharedPreferences.getBoolean("IS_SAVE_OFFLINE_FEATURE_BLINK_SHOW_AFTER_MIGRATION", false)){
							if(currentView != null && currentView.getSaveOrRemoveOfflineActionMode() == 1){
								isGlowOnNewFeature = true;
								menuIdToGlow = SAVE_OR_REMOVE_OFFLINE;
							}
							else if(currentView != null && currentView.getGoOfflineOrGoOnlineActionMode() == 3){
								isGlowOnNewFeature = true;
								menuIdToGlow = GO_OFFLINE_OR_GO_ONLINE;
							}
						}
						constructLayoutForMenuScrollViewItem(popup, overflowMap, isGlowOnNewFeature, menuIdToGlow);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putBoolean("IS_SAVE_OFFLINE_FEATURE_BLINK_SHOW_AFTER_MIGRATION", true);
						editor.commit();
					}
				};
		boolean isSaveOfflineNewFeatureGlow = false;
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && menu != null){
		}
		
		if(isSaveOfflineNewFeatureGlow && overflowMap.size() > 0){
			
			RelativeLayout overFlowRelativeLayout = getCustomOverFlowLayoutWithAnimation(true, onClickListener);
			menu.findItem(R.id.action_overflow_formlisting).setActionView(overFlowRelativeLayout);
		}
		
		// Online views show the overflow again, since menuVisibility was set back to true above.
		if( (menu != null) && !isStoredView && !isShowingOfflineView){
			final MenuItem overFlowIcon = menu.getItem(0);
			overFlowIcon.setVisible(menuVisibility);
		}
		MobileUtil.removeToastForMenu(menu, this);
	}

	@Override
	public void onBackPressed() {
		if(mSlideHolder!=null && mSlideHolder.isOpened()){
			mSlideHolder.toggle();
		} else{
			//View back button action for All offline Entries. especially it is working while tapping unsynced entries
			if(getIntent().hasExtra("OFFLINE_ENTRIES") && 
					getIntent().getExtras().getBoolean("OFFLINE_ENTRIES", false)){
				setResult(RESULT_OK);
				finish();
			}
			if(viewTask != null){
				viewTask.cancel(true);
			}
			if(!MobileUtil.isNetworkAvailable(this) && getIntent().hasExtra("ISFROMSECTION") 
					&& getIntent().getExtras().getBoolean("ISFROMSECTION", false)){
				finish();
			}else{
				super.onBackPressed();
			}
		}
	}

	@SuppressLint("NewApi")
	private void buildListView() {
		currentView = ZOHOCreator.getCurrentView();
		if (currentView.isGrouped()) {
			if (!zcGroups.isEmpty()) {
				if(recordsListView.getFooterViewsCount() > 0){
					recordsListView.removeFooterView(footer);
				}
				if (!currentView.isLastReached()) {
					recordsListView.addFooterView(footer);
				}
			} else {
				menuVisibility = false;
				supportInvalidateOptionsMenu();
				recordsListView.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				findViewById(R.id.listRecempty).setVisibility(View.VISIBLE);
			}
			if(recordsListView.getHeaderViewsCount() > 0){
				recordsListView.removeHeaderView(layoutButton);
			}
			if(recordsListView.getHeaderViewsCount() == 0){
				recordsListView.addHeaderView(layoutButton);
			}
		} else {
			if (!zcRecords.isEmpty()) {
				if(recordsListView.getFooterViewsCount() > 0){
					recordsListView.removeFooterView(footer);
				}
				if (!currentView.isLastReached()) {
					recordsListView.addFooterView(footer);
				}
			} else {
				menuVisibility = false;
				supportInvalidateOptionsMenu();
				// After an action or a grouping, an empty flat list shows the no-records text
				// under a wrapped list; on other loads the empty layout is shown instead.
				if((state == ACTION || state == GROUPED )){
					recordsListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					findViewById(R.id.textview_to_display_no_records_available).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.listRecempty).setVisibility(View.VISIBLE);
				}
			}
			if(recordsListView.getHeaderViewsCount() > 0){
				recordsListView.removeHeaderView(layoutButton);
			}
			if(recordsListView.getHeaderViewsCount() == 0){
				recordsListView.addHeaderView(layoutButton);
			}
		}

		// Paging by scroll is enabled only when the adapter has rows.
		recordsListView.setAdapter(viewAdap);
		if(viewAdap.getCount()>0) {
			recordsListView.setOnScrollListener(this);
		}
	}

	private int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}
	
	private int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		} 
		return result;
	}

	private void updateNotification() {
		// Updates the badges on the button bar: search counts columns that carry a condition, and
		// filter counts selected values over all filters. Two filters with one and two selected
		// values show "3"; a zero count hides the badge.
		currentView = ZOHOCreator.getCurrentView();
		int searchCount = 0;
		List <ZCColumn> zcColoumns = currentView.getColumns(); 
		for(int i=0;i<zcColoumns.size();i++){
			if(zcColoumns.get(i).getCondition() != null){
				searchCount++;
			}
		}

		if(searchCount > 0){
			((TextView)layoutButton.findViewById(R.id.search_notification)).setVisibility(View.VISIBLE);
			((TextView)layoutButton.findViewById(R.id.search_notification)).setText(""+searchCount);
		}else{
			if(layoutButton != null && layoutButton.findViewById(R.id.search_notification) != null)
			((TextView) layoutButton.findViewById(R.id.search_notification)).setVisibility(View.GONE);
		}
		if(currentView.getFilters() != null && currentView.getFilters().size() > 0 ){
			TextView textViewFilter = (TextView)btnFilter.findViewById(R.id.TextViewFltr);
			int count = 0;
			List <ZCFilter> zcFilters = currentView.getFilters(); 
			for(int count1=0;count1<zcFilters.size();count1++){
				List <ZCFilterValue> zcFilVal = zcFilters.get(count1).getValues();
				for(int count2 = 0;count2<zcFilVal.size();count2++){
					if(zcFilVal.get(count2).isSelected()){
						count++;
					}
				}
			}
			if(count > 0){
				textViewFilter.setVisibility(View.VISIBLE);
				textViewFilter.setText(""+count);
			}else{
				textViewFilter.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		return false;
	}

	@Override
	public void setProgressBarId(int id) {
		progressBarId=id;
	}

	@Override 
	public int getProgressBarId() {
		return progressBarId;
	}

	@Override
	public void setReloadPageId(int id) {
		reloadPageId = id;
	}

	@Override
	public int getReloadPageId() {
		return reloadPageId;
	}
	private boolean isNetworkAvailable(){
		return MobileUtil.isNetworkAvailable(getContext());
	}

	@Override
	public void setShowCrouton(boolean isShowCrouton) {
	}

	@Override
	public boolean getShowCrouton() {
		return false;
	}
	
	/**
	 * Greys out every top-level menu item while a reload runs; enableActions reverses it after
	 * rendering.
	 */
	private void disableActions(){
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setEnabled(false);
		}
	}
	
	private void enableActions(){
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setEnabled(true);
		}
	}
	
	private void setCustomViewForActionBar(){
		ProximaNovaTextView titleTextView = (ProximaNovaTextView)findViewById(R.id.actionBarTitleViewActivity);
		if(ZOHOCreator.getCurrentComponent()!= null && ZOHOCreator.getCurrentComponent().getComponentName() != null){
			titleTextView.setText(ZOHOCreator.getCurrentComponent().getComponentName());
		} 
	}

	ZOHOUser getZOHOUser() {
		return zohoUser;
	}

	/**
	 * Only "LINK_NAME_ERROR" is recognised; any other string leaves the state unchanged.
	 */
	public void setState(String state){
		if(state.equals("LINK_NAME_ERROR")) {
			this.state = LINK_NAME_ERROR;
		}
	}
	
	/**
	 * Fills the action bar title. Without a custom filter, the picked filter name in titleString
	 * wins over the component name, offline entries take the fourth part of TOCONSTRUCTCOMP, and
	 * the offline subtitle follows isShowingOfflineView; with one, the title also gets a dropdown
	 * arrow.
	 */
	private void setTitleView(int type){
		ProximaNovaTextView titleTextView = (ProximaNovaTextView) findViewById(R.id.actionBarTitleViewActivity);
		TextView secondaryTextView = (TextView) findViewById(R.id.actionBarSecondaryTitleView);
		TextView customFilterTitleTextView = (TextView) findViewById(R.id.actionBarReportTitleWithMenu);
		customFilterTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ic_analyticsdropdown, 0);
		if(type == TITLE_WITHOUT_CUSTOMFILTER){
			if(ZOHOCreator.getCurrentComponent() != null && ZOHOCreator.getCurrentComponent().getComponentName() != null){
				if(!titleString.equals("")){
					titleTextView.setText(titleString);
				}else{
					titleTextView.setText(ZOHOCreator.getCurrentComponent().getComponentName());
				}
			}
			else{
				if(isOfflineEntries){
					String[] formIdArray = getIntent().getStringExtra("TOCONSTRUCTCOMP").split("_split_");
					titleTextView.setText(formIdArray[3]);
				}
			}
			if(isShowingOfflineView){
				secondaryTextView.setVisibility(View.VISIBLE);
			}else{
				secondaryTextView.setVisibility(View.GONE);
			}
			
			titleTextView.setVisibility(View.VISIBLE);
		}else if(type == TITLE_WITH_CUSTOMFILTER){
			if(ZOHOCreator.getCurrentComponent().getComponentName() != null){
				if(!titleString.equals("")){
					titleTextView.setText(titleString);
				}else{
					titleTextView.setText(ZOHOCreator.getCurrentComponent().getComponentName());
				}
			}
			titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ic_analyticsdropdown, 0);
			titleTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Turns the title into a popup of the unfiltered view and its custom filters. Item orders map
	 * to filters as in onPostExecute: 0 is unfiltered and k is zcCustomFilters.get(k - 1).
	 */
	private void setCustomFilterView(ZCView zcView){
		Display display = ((ViewActivity)getContext()).getWindowManager().getDefaultDisplay(); 
		display.getWidth(); 
		setTitleView(TITLE_WITH_CUSTOMFILTER);
		int count = 0;
		final List<String> custFiltersList = new ArrayList<String>();
		custFiltersList.add(zcView.getComponentName());
		final List<ZCCustomFilter> zcCustomFilters = zcView.getCustomFilters();
		for (int i1 = 0; i1 < zcCustomFilters.size();i1++){
			custFiltersList.add(zcCustomFilters.get(i1).getName());
		}
		final ProximaNovaTextView textView = (ProximaNovaTextView) findViewById(R.id.actionBarTitleViewActivity);
		final PopupMenu popupMenu = new PopupMenu(getContext(),  textView,Gravity.CENTER);
		Menu menu = popupMenu.getMenu();
		menu.add(0, 0, count++, zcView.getComponentName());
		for (int i1 = 0; i1 < zcCustomFilters.size(); i1++) {
			menu.add(0, 0, count++, zcCustomFilters.get(i1).getName());
		}

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {  
			@Override  
			public boolean onMenuItemClick(MenuItem item) {
				// The chosen name is kept in titleString, so later title rebuilds keep showing it.
				titleString = item.getTitle().toString();
				textView.setText(item.getTitle().toString());
				if(item.getOrder()==0){
					currentView.setSelectedCustomFilter(null);
				}else{
					ZCCustomFilter custFil = zcCustomFilters.get(item.getOrder()-1);
					currentView.setSelectedCustomFilter(custFil);
					actionsFlag = 1;
				}
				// The records are cleared and the list refreshed before the CUSTOMFILTER reload,
				// so rows of the old filter do not stay on screen.
				if(actionsFlag != 0){
					state = CUSTOMFILTER;
					currentView.clearRecords();
					viewAdap.notifyDataSetChanged();
					disableActions();
					viewTask = new ZCAsyncTask(ViewActivity.this);
					viewTask.execute();
				}
				return false;  
			}  
		});

		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				popupMenu.show();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if(viewAdap != null){
			viewAdap.notifyDataSetChanged();
		}
		// Sets this screen's view as current again, since other screens may have replaced the
		// shared current view. Before its first load ends the screen has none, and a load that
		// ended first keeps its view.
		if(currentView != null){
			ZOHOCreator.setCurrentView(currentView);
		}
		if((ZOHOCreator.getCurrentView() != null && ZOHOCreator.getCurrentView().isShowingOfflineView()) || isShowingOfflineView){
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_offline));
		}
		MobileUtil.showCroutonForFailedEntries(ViewActivity.this);
	}

	
	@SuppressLint("NewApi")
	static void downloadFile(String fileFormat, Context context, List<Long> selectedRecords){
		String downLoadFileURL = ZOHOCreator.getExportURLString((ZOHOCreator.getCurrentView().getAppOwner()), fileFormat, ZOHOCreator.getCurrentView().getComponentLinkName(), 0, 1, ZOHOCreator.getCurrentView().getAppLinkName(), selectedRecords);

		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downLoadFileURL));
		request.setTitle(ZOHOCreator.getCurrentView().getComponentName());
		request.setDescription("Report from creator");

		request.allowScanningByMediaScanner();
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, ZOHOCreator.getCurrentView().getComponentName()+"."+fileFormat);

		downloadReferenceId = downloadManager.enqueue(request);
	}
	
	/**
	 * Id of the most recently enqueued download, -1 before any; the receiver reports only this
	 * one.
	 */
	static long downloadReferenceId = -1;
	static String authToken = "";
	/**
	 * On any download completion, queries the status of downloadReferenceId and shows a toast for
	 * success or failure; other statuses show nothing, and the cursor is closed either way.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@SuppressWarnings("static-access")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(downloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)){
				intent.getLongExtra(downloadManager.EXTRA_DOWNLOAD_ID, 0);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadReferenceId);
				Cursor cursor = downloadManager.query(query);
				if(cursor.moveToFirst()){
					int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
					if(DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)){
						Toast.makeText(ViewActivity.this, "Download completed!", Toast.LENGTH_LONG).show();
					}else if(DownloadManager.STATUS_FAILED == cursor.getInt(columnIndex)){
						Toast.makeText(ViewActivity.this, "Download Failed", Toast.LENGTH_LONG).show();
					}
				}
				cursor.close();
			}
		}
	};

	@SuppressLint("NewApi")
	static void downloadFile(final String url, final String fileName){
		// Runs off the calling thread. The token is read, and the Authorization header is added,
		// only when the portal id is nonzero and a user is signed in.
		Thread downloadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
					if(ZOHOCreator.getPortalID() != 0 && ZOHOCreator.getZohoUser(true) != null){
						authToken = ZOHOCreator.getZohoUser(true).getAuthToken();
						request.addRequestHeader("Authorization", authToken);
					}
					request.setTitle(fileName);
					request.setDescription(fileName);

					request.allowScanningByMediaScanner();
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
					// A ZCException while reading the user is printed and nothing is enqueued.
					downloadReferenceId = downloadManager.enqueue(request);
				} catch (ZCException e) {
					e.printStackTrace();
				}
			} 
		});
		downloadThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		state = EMPTY;
		if(viewTask != null){
			viewTask.cancel(true);
		}
		if(broadcastReceiver != null){
			// Unregistering throws IllegalArgumentException when onCreate finished early without
			// registering; it is printed and ignored.
			try{
				unregisterReceiver(broadcastReceiver);
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inflater factory that creates menu item views and plain TextViews itself and gives them the
	 * app's regular font. Other names return null, which lets the default inflation create them,
	 * and creation errors fall back the same way.
	 */
	private void setMenuTextStyle() {
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {

			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {

				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView") || name.equalsIgnoreCase("TextView")) {
					try {
						LayoutInflater f = LayoutInflater.from(context);
						final View createdView = f.createView(name, null, attrs);

						// The typeface is set in a posted runnable, after inflation has finished
						// with the view.
						new Handler().post(new Runnable() {
							public void run() {
								((TextView)createdView).setTypeface(Typeface.createFromAsset(ViewActivity.this.getAssets(),
										"proximanova/ProximaNova-Regular.otf"));
							}
						});
						return createdView;
					} catch (InflateException e) {
					} catch (ClassNotFoundException e) {
					}
				}
				return null;
			}
		});

	}
	
	@Override
	public void onStop() {
		super.onStop();
		state = EMPTY;
		if(viewTask != null){
			viewTask.cancel(true);
		}
	} 

	/**
	 * cancelAsyncTask also resets the state to EMPTY; cancelCurrentTask below only cancels.
	 */
	public void cancelAsyncTask() {
		state = EMPTY;
		if (viewTask != null) {
			viewTask.cancel(true);
		}		
	}

	@Override
	public void cancelCurrentTask() {
		if (viewTask != null) {
			viewTask.cancel(true);
		}
	}
	
	public void setIsShowingOfflineView(boolean isShowingOfflineView){
		this.isShowingOfflineView = isShowingOfflineView;
	}
	
	public void setIsFromCached(boolean isFromCached){
		this.isFromCached = isFromCached;
	}
    
	public void setOfflineSavedViewTableName(String offlineSavedViewTableName){
		this.offlineSavedViewTableName = offlineSavedViewTableName;
	}
	
	/**
	 * Mode 1 labels the entry as save and mode 2 as remove. When the saved status disagrees with
	 * the label, a saved view still in mode 1 or an unsaved view in mode 2,
	 * changeAppSpecificZCAction switches the mode and the menu is rebuilt.
	 */
	public void changeZCViewDownloadDetails(){
		if(currentView != null){
			boolean isViewSavedOffline = ZOHOCreator.isZCViewSavedOffline(currentView);
			if(isViewSavedOffline){
				if(currentView.getSaveOrRemoveOfflineActionMode() == 1){
					currentView.changeAppSpecificZCAction(currentView.getSaveOrRemoveOfflineActionMode());
					addMenuOptions();
				}
			}else{
				if(currentView.getSaveOrRemoveOfflineActionMode() == 2){
					currentView.changeAppSpecificZCAction(currentView.getSaveOrRemoveOfflineActionMode());
					addMenuOptions();
				}
			}
		}
	}
	
	/**
	 * Mode 3 switches to the saved copy: without a saved table an alert says so, otherwise the
	 * copy loads in LOAD_STORED_RECORDS_CODE state without cache. Any other mode returns to the
	 * online report in LOAD state.
	 */
	public void toggleShowingOfflineAndOnlineView(){
		if(currentView != null && currentView.getGoOfflineOrGoOnlineActionMode() == 3){
			String tableName = ZOHOCreator.getRecordDBHelper().getSavedViewTableName(currentView.getAppLinkName(), currentView.getAppOwner(), currentView.getComponentLinkName());
			if(tableName == null){
				//show alert
				MobileUtil.showAlertDialog(ViewActivity.this, getString(R.string.report_not_saved_offline), ""); 
			}else{
				viewTask = new ZCAsyncTask(this);
				setOfflineSavedViewTableName(tableName);
				state = LOAD_STORED_RECORDS_CODE;
				setIsShowingOfflineView(true);
				setIsFromCached(false);
				MobileUtil.setLoaderType(999);
				viewTask.execute();
			}
		}else{
			viewTask = new ZCAsyncTask(this);
			state = LOAD;
			setIsShowingOfflineView(false);
			MobileUtil.setLoaderType(999);
			viewTask.execute();
		}
	}

	/**
	 * Switches to the saved copy only when the view is in mode 3, and marks the go-online blink to
	 * be shown.
	 */
	public void showOfflineView(){
		if(currentView != null && currentView.getGoOfflineOrGoOnlineActionMode() == 3){
			isBlinkShownForGoOnline = true;
			toggleShowingOfflineAndOnlineView();
		}
	} 
	
	@SuppressLint("NewApi")
	private void glowAnimation(final MenuItem clickView, final boolean isGoOfflineBlink){
		final float deviceDensity = getResources().getDisplayMetrics().density;
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.OVAL);
		if(isGoOfflineBlink){
			gradientDrawable.setColor(Color.parseColor("#0098EE"));
		}
		else{
			gradientDrawable.setColor(Color.parseColor("#B12549"));
		}
		RelativeLayout relativeLayout = new RelativeLayout(ViewActivity.this);
		ImageView imageView = new ImageView(ViewActivity.this);
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_overflow));
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setLayoutParams(imageParams);
		relativeLayout.addView(imageView);
		final View view = new View(ViewActivity.this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(35 * deviceDensity), (int)(35 * deviceDensity));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		view.setLayoutParams(params);
		view.setBackgroundDrawable(gradientDrawable);
		relativeLayout.addView(view);
		ActionBar.LayoutParams relParams = new ActionBar.LayoutParams(
				(int)(50 * deviceDensity), ActionBar.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(relParams);
		clickView.setActionView(relativeLayout);
		final AnimatorSet animSetXYiconClick = MobileUtil.getBlinkAnimatorSetForView(view, true, 800, 1f, 0f);
		relativeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				animSetXYiconClick.cancel();
				view.setVisibility(View.GONE);
				clickView.setActionView(null);
				// The first tap stops the blink and restores the normal item; the menu is opened
				// in a posted runnable, after the action view has been removed, and the go-online
				// hint is recorded as shown.
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						menu.performIdentifierAction(clickView.getItemId(), 0);
						if(isGoOfflineBlink){
					    	final SharedPreferences sharedPreferences = getSharedPreferences("LoginPreferences", MODE_PRIVATE);
				    		SharedPreferences.Editor editor = sharedPreferences.edit();
				    		editor.putBoolean("IS_BLINK_SHOWN_FOR_GO_ONLINE", true);
				    		editor.commit();
						}
					}
				});
			}
		});
		animSetXYiconClick.start();
	}
	
	/**
	 * Builds the same blinking overflow box as glowAnimation but leaves attaching it to the
	 * caller; when blinking, a tap stops the blink before calling the given listener, otherwise
	 * the listener is set directly.
	 */
	private RelativeLayout getCustomOverFlowLayoutWithAnimation(boolean isBlinkShown, final OnClickListener onClickListener){
		final float deviceDensity = getResources().getDisplayMetrics().density;
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.OVAL);
		gradientDrawable.setColor(Color.parseColor("#B12549"));
		RelativeLayout relativeLayout = new RelativeLayout(ViewActivity.this);
		ImageView imageView = new ImageView(ViewActivity.this);
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_overflow));
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setLayoutParams(imageParams);
		relativeLayout.addView(imageView);
		final View view = new View(ViewActivity.this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(35 * deviceDensity), (int)(35 * deviceDensity));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		view.setLayoutParams(params);
		view.setBackgroundDrawable(gradientDrawable);
		relativeLayout.addView(view);
		ActionBar.LayoutParams relParams = new ActionBar.LayoutParams((int)(50 * deviceDensity), ActionBar.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(relParams);
		
		if(isBlinkShown){
			final AnimatorSet animSetXYiconClick = MobileUtil.getBlinkAnimatorSetForView(view, true, 800, 1f, 0f);
			animSetXYiconClick.start();
			relativeLayout.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					animSetXYiconClick.cancel();
					view.setVisibility(View.GONE);
					onClickListener.onClick(v);
				}
			});
		}else{
			relativeLayout.setOnClickListener(onClickListener);
		}
		return relativeLayout;
	}
	
	private void checkAndPromptUserActionsForDownloadedViews(ZCView zcView){
		if(oldTableNamesList != null && oldTableNamesList.size() > 0){
			String dialogMessage = getResources().getString(R.string.old_view_downloads_action_dialog_message);
			final AlertDialog alertDialog = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(ViewActivity.this, "", dialogMessage, getResources().getString(R.string.old_view_downloads_action_positive_btn_Text));
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			
			TextView negativeBtnTextView = (TextView)alertDialog.findViewById(R.id.dialogMessageNegativeBtnTxt);
			negativeBtnTextView.setText(R.string.old_view_downloads_action_negative_btn_Text);
			negativeBtnTextView.setTextSize(16);
			
			TextView positiveBtnTextView = (TextView) alertDialog.findViewById(R.id.dialogMessagePostiveBtnTxt);
			positiveBtnTextView.setTextSize(16);
			
			alertDialog.findViewById(R.id.containernegativebtnDialogMessage).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int length = oldTableNamesList.size();
					for(int i = 0; i< length; i++){
						ZOHOCreator.removeDownloadedZCView(oldTableNamesList.get(i));
					}
					oldTableNamesList.clear();
					alertDialog.dismiss();
				}
			});
			
			alertDialog.findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(MobileUtil.checkDrawOverOtherAppsPermission(ViewActivity.this)){
						int length = oldTableNamesList.size();
						for(int i = 0; i< length; i++){
							ZOHOCreator.removeDownloadedZCView(oldTableNamesList.get(i));
						}
						oldTableNamesList.clear();
						viewTask = new ZCAsyncTask(ViewActivity.this);
						MobileUtil.setLoaderType(999);
						MobileUtil.setLoaderText(getResources().getString(R.string.preparing));
						state =  SAVE_OFFLINE;
						isBlinkShouldShownForMenuItem = false;
						viewTask.execute();
						alertDialog.dismiss();
					}
				}
			});
		}
	}
	
	@SuppressLint("NewApi")
	private PopupWindow getPopupWindowForMenu(View viewToShowPopup){
		final float deviceDensity = getResources().getDisplayMetrics().density;
		final PopupWindow popup = new PopupWindow(ViewActivity.this);
		View contentView = getLayoutInflater().inflate(R.layout.action_more_popup, null);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			popup.setWidth(getWindowManager().getDefaultDisplay().getHeight() / 2 + (int)(10 * deviceDensity));
		}else{
			popup.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 2 + (int)(10 * deviceDensity));
		}
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		popup.setContentView(contentView);
		popup.setAnimationStyle(R.style.popup_overflow_animation);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_bg));
		if (Build.VERSION.SDK_INT >= 21) {
			popup.setElevation(30);
		}
		// x is the full display width, so the popup is pushed against the right edge, and y is 30
		// dp down.
		popup.showAtLocation(viewToShowPopup, Gravity.NO_GRAVITY, width, (int)(30 * deviceDensity));
		return popup;
	}
	
	/**
	 * Adds one row per map to the popup. Tapping EXPORT opens a second popup with exportMenuMap,
	 * any other row goes through onOptionsMenuItemAction with its id and label, and the popup
	 * closes after either.
	 */
	private void constructLayoutForMenuScrollViewItem(final PopupWindow popupWindow, final List<HashMap<Integer, String>> dataListItemMap, final boolean isSaveOfflineBlink, final int menuIdToBlink){
		LinearLayout containerForScrollView = (LinearLayout) popupWindow.getContentView().findViewById(R.id.action_more_popup_ScrollView_LinearLayout);
		for(int i = 0; i< dataListItemMap.size(); i++){
			final HashMap<Integer, String> menuItemMap = dataListItemMap.get(i);
			Set<Integer> keys = menuItemMap.keySet();
			Iterator<Integer> itr = keys.iterator();
			// Only the first key of each map is read, so an empty map adds no row.
			if(itr.hasNext()){
				View menuItemLayout = getLayoutInflater().inflate(R.layout.layout_for_menu_item, null, false);
				RelativeLayout parentRelativeLayout = (RelativeLayout) menuItemLayout.findViewById(R.id.menu_item_parent);
				ProximaNovaTextView textView = (ProximaNovaTextView) menuItemLayout.findViewById(R.id.menu_item_textView);
				final View view = menuItemLayout.findViewById(R.id.menu_item_view);
				parentRelativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_selector));
				final Integer menuItemId = itr.next();
				final String menuItemStr = menuItemMap.get(menuItemId);
				textView.setText(menuItemStr);
				
				if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					// The row matching menuIdToBlink gets a blinking dot on API 14 and up; -1
					// turns this off.
					if(isSaveOfflineBlink && menuItemId == menuIdToBlink && menuIdToBlink != -1){
						GradientDrawable gradientDrawable = new GradientDrawable();
						gradientDrawable.setShape(GradientDrawable.OVAL);
						gradientDrawable.setColor(Color.parseColor("#B12549"));
						view.setBackgroundDrawable(gradientDrawable);
						view.setVisibility(View.VISIBLE);
						AnimatorSet animatorSet = MobileUtil.getBlinkAnimatorSetForView(view, true, 800, 1f, 0f);
						animatorSet.start();
					}
				}
				
				parentRelativeLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(menuItemId == EXPORT){
							View overflowView = menu.findItem(R.id.action_overflow_formlisting).getActionView();
							PopupWindow exportPopUp = getPopupWindowForMenu(overflowView);
							constructLayoutForMenuScrollViewItem(exportPopUp, exportMenuMap, false, -1);
						}else{
							onOptionsMenuItemAction(menuItemId, menuItemStr);
						}
						popupWindow.dismiss();
					}
				});
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				containerForScrollView.addView(menuItemLayout, params);
			}
		}
	}
}
