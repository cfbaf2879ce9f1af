/*
 * Holds, in static fields, the server addresses and client settings, the signed-in user and the
 * application, component, report, form and records that the screens share. Network calls go
 * through request, which adds the user's auth token, sends parameters as a GET query or a POST
 * form body, parses the JSON answer, and logs and throws ZCException for a transport failure, a
 * non-JSON body or any status other than 200. getKeptJSON puts a file in the files dir in front of
 * request, so lists, forms and report definitions can be read back without network. post turns an
 * error that the server reports into an error ZCResponse. The user session survives restarts in a
 * properties file that setUser writes and getZohoUser reads.
 */
package com.zoho.creator.jframework;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The client of the Creator server: the settings and state that the screens share, and the calls
 * that sign in, list applications, sections, forms and reports, and act on records. URLs are built
 * from CreatorURL and AccountsURL; the protocol is described in stubs/creator-server/README.md.
 * A failed call writes its log through ZCAPI and throws ZCException.
 */
public class ZOHOCreator {

	/**
	 * Properties file in the files dir holding the email, name and auth token; setUser writes it
	 * and getZohoUser reads it.
	 */
	private static final String USER_FILE = "zcuser.properties";

	private static String accountsURL, creatorURL, creatorExportURL, contactsURL, crmURL, crmServiceName;
	private static String serviceName, serviceNameInUrl, prefix, userAgentString, authDescription, json;
	private static String appDisplayName, appLinkName, appOwner, layout = "1", customerPortalDownMsg;
	/**
	 * filesDir is "/" until setDeviceAndAppDetails runs, and every kept file and the user file
	 * live there, so that call must come before any of them are read or written.
	 */
	private static String appVersion = "", deviceName = "", filesDir = "/";
	private static boolean appRunning, isAppMemoryNotCleared, unSyncedLayout, gettingUserDetails;
	private static HashMap<String, HashMap<String, String>> filesHashMap = new HashMap<String, HashMap<String, String>>();
	private static final HashMap<String, String> userProperties = new HashMap<String, String>();

	/**
	 * -1 until setPortalId or a successful getPortalDetails sets it.
	 */
	private static long portalId = -1;
	private static String portalUrl, portalAppLinkName, portalAppDisplayName, portalSharedBy, portalSubDomain;
	private static String portalApplicationId, portalDomain, portalStatus;
	private static boolean portalSelfSignUp;

	private static FileHelper fileHelper = null;
	private static ZOHOUser zohoUser = null;
	private static ZCRecordsDBHelper recordsDBHelper = null;
	private static ZCApplication currentApplication = null;
	private static List<ZCSection> currentSectionList = new ArrayList<ZCSection>();
	private static ZCComponent currentComponent = null;
	/**
	 * Set by loadSelectedView and loadRecordsFromOfflineSubmissions; bulkEditRecords and
	 * loadFormForBulkEditRecords read it and need it to be non-null.
	 */
	private static ZCView currentView = null;
	private static ZCForm currentForm = null;
	private static List<ZCRecord> currentBulkEditRecords = new ArrayList<ZCRecord>();

	public static String getAccountsURL() { return accountsURL; }
	public static void setAccountsURL(String url) { accountsURL = url; }
	public static String getCreatorURL() { return creatorURL; }
	public static void setCreatorURL(String url) { creatorURL = url; }
	public static void setCreatorExportURL(String url) { creatorExportURL = url; }
	public static void setContactsURL(String url) { contactsURL = url; }
	public static void setCrmURL(String url) { crmURL = url; }
	public static void setCrmServiceName(String name) { crmServiceName = name; }
	public static void setServiceName(String name) { serviceName = name; }
	public static void setServiceNameInUrl(String name) { serviceNameInUrl = name; }
	public static void setPrefix(String value) { prefix = value; }
	public static void setUserAgentString(String value) { userAgentString = value; }
	public static void setAuthDescription(String value) { authDescription = value; }
	public static void setJson(String value) { json = value; }
	public static void setAppDisplayName(String value) { appDisplayName = value; }
	public static void setAppLinkName(String value) { appLinkName = value; }
	public static void setAppOwner(String value) { appOwner = value; }
	public static void setLayout(String value) { layout = value; }
	public static void setCustomerPortalDownMsg(String value) { customerPortalDownMsg = value; }
	public static void setAppRunning(boolean value) { appRunning = value; }
	public static void setIsAppMemoryNotCleared(boolean value) { isAppMemoryNotCleared = value; }
	public static void setUnSyncedLayout(boolean value) { unSyncedLayout = value; }
	public static boolean isGettingUserDetails() { return gettingUserDetails; }
	public static void setGettingUserDetails(boolean value) { gettingUserDetails = value; }
	public static void setFilesHashMap(HashMap<String, HashMap<String, String>> map) { filesHashMap = map; }
	public static void setUserProperty(String key, String value) { userProperties.put(key, value); }
	public static String getUserProperty(String key) { return userProperties.get(key); }
	public static String getAppVersion() { return appVersion; }
	public static String getDeviceName() { return deviceName; }
	public static String getFilesDir() { return filesDir; }

	public static void setDeviceAndAppDetails(String version, String device, Context context) {
		appVersion = version;
		deviceName = device;
		// Takes the app's private files directory from the Context as its absolute path.
		filesDir = context.getFilesDir().getAbsolutePath();
	}

	public static long getPortalID() { return portalId; }
	public static void setPortalId(long id) { portalId = id; }
	public static String getPortalUrl() { return portalUrl; }
	public static void setPortalUrl(String url) { portalUrl = url; }
	public static String getPortalAppLinkName() { return portalAppLinkName; }
	public static void setPortalAppLinkName(String value) { portalAppLinkName = value; }
	public static String getPortalAppDisplayName() { return portalAppDisplayName; }
	public static void setPortalAppDisplayName(String value) { portalAppDisplayName = value; }
	public static String getPortalSharedBy() { return portalSharedBy; }
	public static void setPortalSharedBy(String value) { portalSharedBy = value; }
	public static boolean getPortalselfSignUp() { return portalSelfSignUp; }
	public static void setPortalselfSignUp(boolean value) { portalSelfSignUp = value; }
	public static void setPortalSubDomian(String value) { portalSubDomain = value; }
	public static void setPortalApplicationId(String value) { portalApplicationId = value; }
	public static void setPortalDomain(String value) { portalDomain = value; }
	public static void setPortalStatus(String value) { portalStatus = value; }

	/** The accounts page that signs a portal user in. */
	public static String getPortalLoginURL() {
		// The portal URL is encoded because it travels as a query value, so its ":" and "/" become
		// %3A and %2F. Before a portal is set, the URL carries portal=-1.
		return accountsURL + "/accounts/signin?portal=" + portalId + "&serviceurl=" + encode(portalUrl);
	}

	/** The accounts page where a portal user signs up. */
	public static String getPortalSignUpURL() {
		return accountsURL + "/accounts/signup?portal=" + portalId;
	}

	/** The page of an html component, for a WebView. */
	public static String getHtmlViewURL(ZCComponent component) {
		return creatorURL + "/api/" + component.getAppOwner() + "/" + component.getAppLinkName() + "/html/"
				+ component.getComponentLinkName() + "?authtoken=" + encode(zohoUser == null ? "" : zohoUser.getAuthToken());
	}

	public static String getLoginURL() {
		return accountsURL + "/accounts/signin";
	}

	public static void setFileHelper(FileHelper helper) { fileHelper = helper; }
	public static ZCRecordsDBHelper getRecordDBHelper() { return recordsDBHelper; }
	public static void setRecordsDBHelper(ZCRecordsDBHelper helper) { recordsDBHelper = helper; }
	public static ZCApplication getCurrentApplication() { return currentApplication; }
	public static void setCurrentApplication(ZCApplication application) { currentApplication = application; }
	public static List<ZCSection> getCurrentSectionList() { return currentSectionList; }
	public static void setCurrentSectionList(List<ZCSection> sections) { currentSectionList = sections; }
	public static ZCComponent getCurrentComponent() { return currentComponent; }
	public static void setCurrentComponent(ZCComponent component) { currentComponent = component; }
	public static ZCView getCurrentView() { return currentView; }
	public static void setCurrentView(ZCView view) { currentView = view; }
	public static ZCForm getCurrentForm() { return currentForm; }
	public static void setCurrentBulkEditRecords(List<ZCRecord> records) { currentBulkEditRecords = records; }

	public static void setCurrentApplication(String appOwner, String appName, String appLinkName) {
		currentApplication = new ZCApplication(appOwner, appName, appLinkName);
	}

	public static ZCComponent getComponent(String appOwner, String appLinkName, String type,
			String componentLinkName, String componentName, String queryString) {
		return new ZCComponent(appOwner, appLinkName, type, componentName, componentLinkName, -1);
	}

	// ---- reports saved offline ----

	public static String getSavedViewTableName(ZCView view) {
		// Builds the table name from the owner, app and report link names joined by "_", for
		// example "zcViewOffline_owner1_tasks_open_tasks".
		return "zcViewOffline_" + view.getAppOwner() + "_" + view.getAppLinkName() + "_" + view.getComponentLinkName();
	}

	public static boolean isZCViewSavedOffline(ZCView view) {
		// Saved offline means the DB helper knows a table for the report; recordsDBHelper must be
		// set before this is called.
		return recordsDBHelper.getSavedViewTableName(view.getAppLinkName(), view.getAppOwner(), view.getComponentLinkName()) != null;
	}

	/** The STATUS of a report's download: 0 running, 1 done, 2 interrupted; -1 when never saved. */
	public static int getStatusOfDownloadedView(String tableName) {
		HashMap<String, String> details = recordsDBHelper.getDownloadedViewDetails("view_details").get(tableName);
		// Missing details or a missing STATUS give -1; a STATUS that is not a number makes
		// Integer.parseInt throw NumberFormatException.
		return details == null || details.get("STATUS") == null ? -1 : Integer.parseInt(details.get("STATUS"));
	}

	/** Marks a report as no longer saved and deletes its stored records and definition. */
	public static void removeDownloadedZCView(String tableName) {
		// STATUS becomes -1 before the table is dropped, and the definition file that
		// loadSelectedView reads is deleted only when a file helper is set.
		recordsDBHelper.updateValuesInOfflineViewsDetailTable("view_details", "-1", "STATUS", tableName);
		recordsDBHelper.deleteTable(tableName);
		if (fileHelper != null) {
			fileHelper.deleteFile(tableName + ".xml");
		}
	}

	/**
	 * Makes the entries that were submitted to the form while offline the current view's records.
	 */
	public static void loadRecordsFromOfflineSubmissions(ZCForm form, boolean isNetworkAvailable) {
		// The report is named after the form's link name, since the form has no report of its own,
		// and it replaces any current view.
		ZCView view = new ZCView(form.getAppOwner(), form.getAppLinkName(), "view", form.getComponentLinkName(),
				form.getComponentLinkName());
		String table = "zc_" + form.getComponentLinkName();
		List<ZCRecord> records = new ArrayList<ZCRecord>();
		// Rows are read only when the offline submissions table has values; otherwise the view
		// stays empty.
		if (!recordsDBHelper.readValuesFromOfflineSubmissionsTable(table).isEmpty()) {
			for (HashMap<String, String> row : recordsDBHelper.getRecordsFromTable(table)) {
				records.add(offlineEntryRecord(row));
			}
		}
		view.addRecords(records);
		currentView = view;
	}

	/** An offline submissions table's row as a record: the entry's id and its field values. */
	public static ZCRecord offlineEntryRecord(HashMap<String, String> row) {
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>(row);
		// Bookkeeping columns are removed so only field values remain; the row map itself is left
		// unchanged.
		values.keySet().removeAll(java.util.Arrays.asList("RECORD_ID", "APP_LINK_NAME", "APP_OWNER", "FORM_TYPE", "SUBMIT_STATUS"));
		// RECORD_ID must be numeric; a missing or non-numeric id makes Long.parseLong throw
		// NumberFormatException.
		return new ZCRecord(Long.parseLong(row.get("RECORD_ID")), values, new java.util.HashSet<Long>());
	}

	// ---- sign-in and the user ----

	/** Signs in with an email address and password, and keeps the session for the next start. */
	public static ZOHOUser signIn(String email, String password) throws ZCException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("email", email);
		params.put("password", password);
		// Credentials travel in the POST body; request appends an auth token only when a user is
		// already set.
		JSONObject response = request("POST", getLoginURL(), params, new ZCAPI("Sign In", null, null, null, null, null));
		setUser(new ZOHOUser(response.optString("email"), response.optString("name"), response.optString("authtoken")));
		return zohoUser;
	}

	/**
	 * Starts a session from an auth token that the portal page or the companion app gave; an
	 * in-house app (one that names its application) then loads that application's sections.
	 */
	public static void login(String authToken, String unused, boolean isNetworkAvailable) throws ZCException {
		// A token-only user is set first so that request appends the auth token to the /api/user
		// call; it is then replaced by the full user.
		zohoUser = new ZOHOUser(null, null, authToken);
		JSONObject response = getJSON(creatorURL + "/api/user", new HashMap<String, String>(),
				new ZCAPI("User", null, null, null, null, null));
		setUser(new ZOHOUser(response.optString("email"), response.optString("name"), authToken));
		// Only when both the app link name and owner are configured is that application loaded and
		// made current.
		if (appLinkName != null && appOwner != null) {
			loadSelectedApplication(new ZCApplication(appOwner, appDisplayName, appLinkName), isNetworkAvailable);
		}
	}

	public static void login(String authToken, boolean isPortal, String dclPrefix, String dclBaseDomain,
			String isPrefix) throws ZCException {
		// Delegates with network assumed available.
		login(authToken, null, true);
	}

	/** The signed-in user, read back from the files dir after a restart; null when no one signed in. */
	public static ZOHOUser getZohoUser(boolean isNetworkAvailable) throws ZCException {
		// The in-memory user wins; the file is read only when none is held yet.
		if (zohoUser == null) {
			File file = new File(filesDir, USER_FILE);
			if (file.exists()) {
				Properties stored = new Properties();
				try {
					InputStream in = new FileInputStream(file);
					stored.load(in);
					in.close();
				} catch (IOException e) {
					// A read failure is printed and leaves the Properties empty, so no user is
					// built and null is returned.
					e.printStackTrace();
				}
				// A file without an auth token counts as no session.
				if (stored.getProperty("authtoken") != null) {
					zohoUser = new ZOHOUser(stored.getProperty("email"), stored.getProperty("name"),
							stored.getProperty("authtoken"));
				}
			}
		}
		return zohoUser;
	}

	private static void setUser(ZOHOUser user) {
		zohoUser = user;
		Properties stored = new Properties();
		stored.setProperty("email", user.getEmailAddress());
		stored.setProperty("name", user.getDisplayName());
		stored.setProperty("authtoken", user.getAuthToken());
		try {
			// Each sign-in overwrites the file; a write failure is only printed, and the user
			// stays set in memory for this run.
			OutputStream out = new FileOutputStream(new File(filesDir, USER_FILE));
			stored.store(out, null);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// ---- applications, sections, forms and reports ----

	public static List<ZCApplication> getApplicationList(boolean isNetworkAvailable) throws ZCException {
		// The answer is kept as applicationList.xml, which holds the JSON text despite the .xml
		// name.
		JSONObject response = getKeptJSON("applicationList.xml", isNetworkAvailable, creatorURL + "/api/applications",
				new ZCAPI(ZCAPI.APPLICATION_LIST_API, null, null, null, null, null));
		List<ZCApplication> applications = new ArrayList<ZCApplication>();
		JSONArray list = response.optJSONArray("applications");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject app = list.optJSONObject(i);
			applications.add(new ZCApplication(app.optString("owner"), app.optString("name"), app.optString("linkName"),
					app.optBoolean("shared")));
		}
		return applications;
	}

	public static List<ZCSection> getSectionList(ZCApplication application, boolean isNetworkAvailable) throws ZCException {
		return getSectionList(application.getAppLinkName(), application.getAppOwner(), isNetworkAvailable);
	}

	public static List<ZCSection> getSectionList(String appLinkName, String appOwner, boolean isNetworkAvailable)
			throws ZCException {
		// Kept per application, for example "sections_owner1_tasksList.xml".
		JSONObject response = getKeptJSON("sections_" + appOwner + "_" + appLinkName + "List.xml", isNetworkAvailable,
				creatorURL + "/api/" + appOwner + "/" + appLinkName + "/sections",
				new ZCAPI(ZCAPI.SECTION_LIST_API, appLinkName, appOwner, null, null, null));
		List<ZCSection> sections = new ArrayList<ZCSection>();
		JSONArray list = response.optJSONArray("sections");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject section = list.optJSONObject(i);
			List<ZCComponent> components = new ArrayList<ZCComponent>();
			JSONArray componentsJson = section.optJSONArray("components");
			for (int j = 0; componentsJson != null && j < componentsJson.length(); j++) {
				JSONObject component = componentsJson.optJSONObject(j);
				components.add(new ZCComponent(appOwner, appLinkName, component.optString("type"),
						component.optString("name"), component.optString("linkName"), j));
			}
			sections.add(new ZCSection(section.optString("name"), components));
		}
		return sections;
	}

	/** Makes the application current and loads its sections. */
	public static List<ZCSection> loadSelectedApplication(ZCApplication application, boolean isNetworkAvailable)
			throws ZCException {
		// The application becomes current before the fetch, so a failed fetch leaves it changed
		// while the old section list stays.
		currentApplication = application;
		currentSectionList = getSectionList(application, isNetworkAvailable);
		return currentSectionList;
	}

	/** Loads the current component's form. */
	public static void loadSelectedForm(boolean isNetworkAvailable) throws ZCException {
		// Needs currentComponent to be set; the component's form is fetched, or read from its kept
		// file without network.
		currentForm = getForm(currentComponent.getAppOwner(), currentComponent.getAppLinkName(),
				currentComponent.getComponentLinkName(), isNetworkAvailable);
	}

	public static ZCForm getZCFormFromCompLinkName(String componentLinkName, String appLinkName, String appOwner,
			int formType) throws ZCException {
		// Always fetches with network assumed available.
		return getForm(appOwner, appLinkName, componentLinkName, true);
	}

	/** Loads the form of the current view, for bulk editing the current bulk-edit records. */
	public static void loadFormForBulkEditRecords() throws ZCException {
		// Uses the form link name from the view's definition, so the view must have been loaded
		// from a definition.
		currentForm = getForm(currentView.getAppOwner(), currentView.getAppLinkName(), currentView.getFormLinkName(), true);
	}

	private static ZCForm getForm(String appOwner, String appLinkName, String formLinkName, boolean isNetworkAvailable)
			throws ZCException {
		// Kept per form, for example "form_owner1_tasks_add_task.xml".
		JSONObject response = getKeptJSON("form_" + appOwner + "_" + appLinkName + "_" + formLinkName + ".xml",
				isNetworkAvailable, creatorURL + "/api/" + appOwner + "/" + appLinkName + "/form/" + formLinkName,
				new ZCAPI(ZCAPI.FORM_LOAD_API, appLinkName, appOwner, "form", formLinkName, null));
		List<ZCField> fields = new ArrayList<ZCField>();
		JSONArray fieldsJson = response.optJSONArray("fields");
		for (int i = 0; fieldsJson != null && i < fieldsJson.length(); i++) {
			JSONObject field = fieldsJson.optJSONObject(i);
			ZCField zcField = new ZCField(field.optString("name"), field.optString("label"), FieldType.valueOf(field.optString("type")));
			// A subform field's rows are its entries.
			JSONArray rows = field.optJSONArray("rows");
			for (int row = 0; rows != null && row < rows.length(); row++) {
				// Each row is wrapped as {"id": row index, "values": row} so parseRecord can build
				// it; subform entries get ids 0, 1, 2 and so on by position.
				Map<String, Object> entry = new HashMap<String, Object>();
				entry.put("id", row);
				entry.put("values", rows.optJSONObject(row));
				zcField.addSubFormEntry(ZCView.parseRecord(new JSONObject(entry)));
			}
			fields.add(zcField);
		}
		List<ZCButtonType> buttons = new ArrayList<ZCButtonType>();
		JSONArray buttonsJson = response.optJSONArray("buttons");
		for (int i = 0; buttonsJson != null && i < buttonsJson.length(); i++) {
			ZCButtonType button = ZCButtonType.getButtonType(buttonsJson.optInt(i));
			// Button codes for which getButtonType returns null are skipped.
			if (button != null) {
				buttons.add(button);
			}
		}
		return new ZCForm(appOwner, appLinkName, formLinkName, fields, buttons);
	}

	/**
	 * Loads the current component's report: its definition and first page of records; from the
	 * copy saved on the device (its definition in <table>.xml, its records in the table) when the
	 * component is stored offline, or there is no network and a copy exists.
	 */
	public static void loadSelectedView(boolean isNetworkAvailable, boolean isFromCached) throws ZCException {
		ZCView view = new ZCView(currentComponent.getAppOwner(), currentComponent.getAppLinkName(),
				currentComponent.getType(), currentComponent.getComponentName(), currentComponent.getComponentLinkName());
		String table = currentComponent.getOfflineStoredTableName();
		File definition = new File(filesDir, table + ".xml");
		// The stored copy is used when the component is stored offline or there is no network, and
		// only if a table name exists and its definition file is present; otherwise the server is
		// asked.
		if ((currentComponent.isStoredInOffline() || !isNetworkAvailable) && table != null && definition.exists()) {
			try {
				view.setDefinition(new JSONObject(readResponseFromFile(definition)));
			} catch (Exception e) {
				// Any failure to read or parse the definition becomes an ERROR_OCCURED exception
				// carrying its message.
				throw new ZCException(String.valueOf(e.getMessage()), ZCException.ERROR_OCCURED);
			}
			List<ZCRecord> records = new ArrayList<ZCRecord>();
			for (HashMap<String, String> row : recordsDBHelper.getRecordsFromTable(table)) {
				LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
				// Only the definition's columns are copied from each row, so bookkeeping columns
				// are left out and a column missing from the row gets null.
				for (ZCColumn column : view.getColumns()) {
					values.put(column.getFieldName(), row.get(column.getFieldName()));
				}
				records.add(new ZCRecord(Long.parseLong(row.get("RECORD_ID")), values, new java.util.HashSet<Long>()));
			}
			view.setStoredRecords(records);
			currentView = view;
			return;
		}
		// Online, the definition must be set first, because loadMore builds its request from the
		// columns and filters it defines.
		view.setDefinition(getJSON(viewURL(view, "definition"), new HashMap<String, String>(),
				new ZCAPI(ZCAPI.REPORT_LOAD_API, view.getAppLinkName(), view.getAppOwner(), "view", view.getComponentLinkName(), null)));
		view.loadMore(isNetworkAvailable, isFromCached);
		// currentView changes only after the first page is in, so screens never see a report with
		// no records loaded yet.
		currentView = view;
	}

	/** Keeps the report's definition on the device, as <table>.xml in the files dir. */
	public static void storeViewDefinition(ZCView view, String tableName) throws ZCException {
		// Network is passed as available, so the definition is always fetched and the file
		// overwritten; the returned JSON itself is dropped.
		getKeptJSON(tableName + ".xml", true, viewURL(view, "definition"),
				new ZCAPI(ZCAPI.REPORT_LOAD_API, view.getAppLinkName(), view.getAppOwner(), "view", view.getComponentLinkName(), null));
	}

	public static int getRecordsCountForView(ZCView view) throws ZCException {
		// Sends the same criteria parameters as page loads, so the count matches the filtered
		// records.
		return getJSON(viewURL(view, "count"), view.getCriteriaParams(), new ZCAPI(ZCAPI.RECORD_COUNT_API,
				view.getAppLinkName(), view.getAppOwner(), "view", view.getComponentLinkName(), null)).optInt("count");
	}

	// ---- records ----

	/** Adds a record through a form; values are keyed by field link name. */
	public static ZCResponse submitForm(ZCForm form, Map<String, String> values) throws ZCException {
		// Posts to <creatorURL>/api/<owner>/<app>/form/<form>/add with the values as form fields.
		return post(creatorURL + "/api/" + form.getAppOwner() + "/" + form.getAppLinkName() + "/form/"
				+ form.getComponentLinkName() + "/add", values, new ZCAPI(ZCAPI.FORM_SUBMIT_API, form.getAppLinkName(),
				form.getAppOwner(), "form", form.getComponentLinkName(), null));
	}

	/** Sets the given field values on every current bulk-edit record of the current view. */
	public static ZCResponse bulkEditRecords(Map<String, String> values) throws ZCException {
		List<Long> ids = new ArrayList<Long>();
		for (ZCRecord record : currentBulkEditRecords) {
			ids.add(record.getRecordId());
		}
		Map<String, String> params = new LinkedHashMap<String, String>(values);
		// "ids" is put after the values, so a field named "ids" in values is overwritten. For
		// records 3, 7 and 12 it is "3,7,12".
		params.put("ids", join(ids));
		return post(viewURL(currentView, "update"), params, new ZCAPI(ZCAPI.FORM_BULK_EDIT_API,
				currentView.getAppLinkName(), currentView.getAppOwner(), "view", currentView.getComponentLinkName(), null));
	}

	static ZCResponse postAction(String url, List<Long> recordIds, ZCView view, String apiName) throws ZCException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ids", join(recordIds));
		return post(url, params, new ZCAPI(apiName, view.getAppLinkName(), view.getAppOwner(), "view",
				view.getComponentLinkName(), null));
	}

	/** An error that the server reports for the action is an error response, not an exception. */
	private static ZCResponse post(String url, Map<String, String> params, ZCAPI api) throws ZCException {
		try {
			JSONObject response = request("POST", url, params, api);
			// A missing or JSON-null "openUrl" gives null, since isNull is true for both.
			return new ZCResponse(false, null, response.optString("message"), response.isNull("openUrl") ? null : response.optString("openUrl"));
		} catch (ZCException e) {
			// Only ERROR_OCCURED becomes an error response; network failures and unknown link
			// names still throw.
			if (e.getType() != ZCException.ERROR_OCCURED) {
				throw e;
			}
			return new ZCResponse(true, e.getMessage(), null, null);
		}
	}

	/** The address that exports the view, or the given records of it, as csv, xls or pdf. */
	public static String getExportURLString(String appOwner, String format, String viewLinkName, int startIndex,
			int includeHeader, String appLinkName, List<Long> recordIds) {
		// Falls back to the main server address when no export address is configured.
		String base = creatorExportURL != null ? creatorExportURL : creatorURL;
		String url = base + "/api/" + appOwner + "/" + appLinkName + "/view/" + viewLinkName + "/export/" + format
				+ "?authtoken=" + encode(zohoUser == null ? "" : zohoUser.getAuthToken()) + "&startindex=" + startIndex
				+ "&includeheader=" + includeHeader;
		// ids are added only when the list is non-empty; without them the export covers the view
		// from startIndex.
		if (recordIds != null && !recordIds.isEmpty()) {
			url += "&ids=" + join(recordIds);
		}
		return url;
	}

	// ---- sharing, portals, push ----

	/** Shares a component with the given addresses; returns the server's message, such as "emailid_incorrect". */
	public static String shareComponents(String componentLinkName, String appLinkName, String emailIds) throws ZCException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("component", componentLinkName);
		params.put("app", appLinkName);
		params.put("emails", emailIds);
		try {
			return request("POST", creatorURL + "/api/share", params, new ZCAPI(ZCAPI.SHARE_COMPONENTS_API, appLinkName,
					null, null, componentLinkName, emailIds)).optString("message");
		} catch (ZCException e) {
			// As in post, a server-reported error comes back as the returned message instead of an
			// exception.
			if (e.getType() != ZCException.ERROR_OCCURED) {
				throw e;
			}
			return e.getMessage();
		}
	}

	/**
	 * Looks a portal up by its address and keeps its details; for an unknown portal the answer's
	 * "status" is "error", with a "message".
	 */
	public static HashMap<String, String> getPortalDetails(String portalAddress) throws ZCException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("url", portalAddress);
		JSONObject portal = getJSON(creatorURL + "/api/portal", params, new ZCAPI("Portal", null, null, null, null, portalAddress));
		HashMap<String, String> details = new HashMap<String, String>();
		// Every key of the answer is copied as a string, so callers can read "status" and
		// "message" in either case.
		Iterator<String> keys = portal.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			details.put(key, portal.optString(key));
		}
		if (!"success".equals(portal.optString("status"))) {
			return details;
		}
		// Static portal state changes only on "success"; subdomain, application id, domain and
		// status are not set here.
		portalId = portal.optLong("id");
		portalUrl = portal.optString("url");
		portalAppLinkName = portal.optString("appLinkName");
		portalAppDisplayName = portal.optString("appDisplayName");
		portalSharedBy = portal.optString("sharedBy");
		portalSelfSignUp = portal.optBoolean("selfSignUp");
		return details;
	}

	/** Hands the device's push registration id to the server. */
	public static void registerForPushNotifications(String registrationId) throws ZCException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("regid", registrationId);
		request("POST", creatorURL + "/api/push", params, new ZCAPI(ZCAPI.PUSH_NOTIFICATION_API, null, null, null, null, null));
	}

	public static void submitUnsupportedUrl(String message) throws ZCException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("message", message);
		request("POST", creatorURL + "/api/unsupportedurl", params, new ZCAPI("Unsupported URL", null, null, null, null, null));
	}

	// ---- the wire ----

	static String viewURL(ZCView view, String path) {
		// For example, path "records" gives <creatorURL>/api/owner1/tasks/view/open_tasks/records.
		return creatorURL + "/api/" + view.getAppOwner() + "/" + view.getAppLinkName() + "/view/"
				+ view.getComponentLinkName() + "/" + path;
	}

	static JSONObject getJSON(String url, Map<String, String> params, ZCAPI api) throws ZCException {
		return request("GET", url, params, api);
	}

	/** Without network, the copy kept in the files dir under fileName, if any; else the server's answer, kept there. */
	private static JSONObject getKeptJSON(String fileName, boolean isNetworkAvailable, String url, ZCAPI api) throws ZCException {
		File kept = new File(filesDir, fileName);
		try {
			// The file is used only without network; with network the server is always asked and
			// the file overwritten. Without network and without a file, the request is still made.
			if (!isNetworkAvailable && kept.exists()) {
				return new JSONObject(readResponseFromFile(kept));
			}
			JSONObject response = getJSON(url, new HashMap<String, String>(), api);
			OutputStream out = new FileOutputStream(kept);
			out.write(response.toString().getBytes("UTF-8"));
			out.close();
			return response;
		} catch (IOException e) {
			// A failed file write after a successful fetch also becomes ERROR_OCCURED, so the
			// answer is not returned.
			throw new ZCException(String.valueOf(e.getMessage()), ZCException.ERROR_OCCURED);
		} catch (JSONException e) {
			throw new ZCException(String.valueOf(e.getMessage()), ZCException.ERROR_OCCURED);
		}
	}

	private static JSONObject request(String method, String url, Map<String, String> params, ZCAPI api) throws ZCException {
		// The caller's map is copied and not changed; the auth token goes last and replaces any
		// "authtoken" the caller passed.
		Map<String, String> all = new LinkedHashMap<String, String>(params);
		if (zohoUser != null) {
			all.put("authtoken", zohoUser.getAuthToken());
		}
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : all.entrySet()) {
			// Keys and values are URL-encoded and joined with "&", for example
			// "ids=1%2C2&authtoken=..." for ids "1,2".
			query.append(query.length() > 0 ? "&" : "").append(encode(param.getKey())).append('=').append(encode(param.getValue()));
		}
		// GET carries the query on the URL; POST sends the same string as the form-encoded body.
		String fullURL = method.equals("GET") && query.length() > 0 ? url + "?" + query : url;
		// Stays -1 when the failure comes before any response code, and the log records it that
		// way.
		int status = -1;
		String body;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(fullURL).openConnection();
			connection.setRequestMethod(method);
			if (userAgentString != null) {
				connection.setRequestProperty("User-Agent", userAgentString);
			}
			if (method.equals("POST")) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			status = connection.getResponseCode();
			// Status 400 and above is read from the error stream; a null stream gives an empty
			// body, which then fails JSON parsing.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			body = in == null ? "" : new String(readAll(in), "UTF-8");
		} catch (IOException e) {
			writeLog(api, fullURL, String.valueOf(e), status);
			// Transport failures are NETWORK_ERROR, which post and shareComponents pass on instead
			// of turning into a message.
			throw new ZCException(String.valueOf(e.getMessage()), ZCException.NETWORK_ERROR);
		}
		JSONObject response;
		try {
			response = new JSONObject(body);
		} catch (JSONException e) {
			writeLog(api, fullURL, body, status);
			// A body that is not JSON becomes the exception's message as it is.
			throw new ZCException(body, ZCException.ERROR_OCCURED);
		}
		// Only status 200 succeeds; any other status with a JSON body throws with the body's
		// "error" value as the message.
		if (status != HttpURLConnection.HTTP_OK) {
			writeLog(api, fullURL, body, status);
			String error = response.optString("error");
			// "unknown_link_name" gets its own exception type; every other error is ERROR_OCCURED.
			throw new ZCException(error, "unknown_link_name".equals(error) ? ZCException.UNKNOWN_LINK_NAME
					: ZCException.ERROR_OCCURED);
		}
		return response;
	}

	private static void writeLog(ZCAPI api, String url, String response, int status) {
		// The timestamp pattern is the day, the short month name in US English, the year and the
		// 24-hour time.
		String time = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US).format(new Date());
		ZCAPI.writeUserAccessedInfoInFile(api.getZCAPIDetails() + "\n"
				+ ZCAPI.getUserAccessedInfoStringToWrite(url, response, time, status));
	}

	public static String readResponseFromFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// Decodes the bytes with the platform's default charset.
			return new String(readAll(in));
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int read; (read = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, read);
		}
		// Closes the stream itself, so callers need not close it after this.
		in.close();
		return out.toByteArray();
	}

	private static String join(List<Long> ids) {
		StringBuilder joined = new StringBuilder();
		for (Long id : ids) {
			// Comma-separated with no spaces, for example [3, 7, 12] gives "3,7,12"; an empty list
			// gives "".
			joined.append(joined.length() > 0 ? "," : "").append(id);
		}
		return joined.toString();
	}

	private static String encode(String value) {
		try {
			// A null value encodes as "", so a null parameter is sent as "key=".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (IOException e) {
			// UTF-8 is a charset every Java platform must support, so this path is not expected to
			// run.
			throw new IllegalStateException(e);
		}
	}
}
