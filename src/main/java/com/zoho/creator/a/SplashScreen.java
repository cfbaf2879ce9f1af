/*
 * Launch activity that loads bundled property resources into the global ZOHOCreator state and then
 * sends the user down one of two paths: a customer-portal flow or a standalone and in-house app
 * flow. In portal mode it takes a portal address, offering domain suggestions as the user types,
 * resolves the portal's details and shows a web sign-in page whose cookies supply the auth token.
 * In the other mode it reads a token from a companion app's content provider or runs the standard
 * initial work. Each step creates and executes a ZCAsyncTask bound to this activity, and the
 * ZCTaskInvoker methods doInBackground and onPostExecute hold that step's work and the choice of
 * the next activity. Fields such as authtoken, portalAppId, respHashMap and nextActivityClass
 * carry state from the UI callbacks into those two methods, and the CUSTOMERPORTAL preferences
 * file keeps portal details between launches.
 */
package com.zoho.creator.a;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SkyDeskUtil;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

public class SplashScreen extends ZCActionBarActivity implements ZCTaskInvoker{
	
	/**
	 * Screen opened after the background work unless doInBackground, initialTasks or the login
	 * check in onPostExecute replaces it.
	 */
	private Class<?> nextActivityClass = AppListActivity.class;
	private TextView textView = null;
	/**
	 * Set to true once onResume finds the companion login package installed, and never reset
	 * afterwards.
	 */
	private boolean authAppToBeInstalled = false;
	/**
	 * Set when the companion login returns RESULT_OK, so that onResume does not run a second token
	 * lookup for the same return.
	 */
	private boolean isOnActivityResult = false;
	private RelativeLayout progressbarLayout = null;
	private ProgressBar largeProgressBar = null;
	private LinearLayout messageLayout = null;
	/**
	 * Set when the install button is pressed, which lets onResume retry the token lookup after the
	 * user comes back from the installer.
	 */
	private boolean isAppInstallation = false;
	private ZOHOUser zohoUser = null;
	private Handler handlerForInitialTask = null;
	private Runnable runnableForInitialTask = null;
	private ZCAsyncTask navForInitialTask = null;
	private Runnable runnable = null;
	/**
	 * Checked by initialTasks right after it executes its task; it cancels the task only when this
	 * is true.
	 */
	private boolean cancelTask = false;
	private int progressBarId;
	private int reloadPageId;
	
	/**
	 * Package-visible constant that other classes can read.
	 */
	static final boolean IS_CUSTOMER_PORTAL_NEW_FLOW = true;
	/**
	 * Request code that pairs the companion login launched in getAuthTokenFromProvider with its
	 * result in onActivityResult.
	 */
	private static final int INHOUSE_APP = 1;
	/**
	 * Latest navigation task. The portal callbacks cancel this task before starting a new one, so
	 * that two portal lookups do not overlap.
	 */
	private ZCAsyncTask navTask;
	boolean isCustomerPortal = false;
	/**
	 * Portal address or app id typed or stored by the user, with any scheme or EU prefix removed;
	 * doInBackground uses it for the portal-details lookup.
	 */
	String portalAppId ="";
	boolean portalDoneClicked = false;
	/**
	 * Makes sure onSuccess starts only one navigation task, even though page-start events can
	 * report a token more than once.
	 */
	private boolean opened = false;
	/**
	 * Token taken from the companion provider or from sign-in cookies; a non-empty value is what
	 * makes doInBackground log in.
	 */
	private String authtoken = null;
	private WebView wvLoginPage = null;
	/**
	 * Cookie values captured by getCookie. The values of dclPfx, dclbd and isPfx are passed
	 * unchanged to ZOHOCreator.login in portal mode.
	 */
	private String zidp = "";
	private String userId = "";
	private String dclPfx = null;
	private String dclbd="";
	String isPfx = "";
	private Handler handler;
	private String signInUrl = "";
	private boolean isSrm = false;
	/**
	 * Static, so the value stays across activity instances. It is set once a provider query has
	 * been made and lets doInBackground log in with the provider token for in-house apps.
	 */
	private static boolean isFromMcreatorLogin = false;
	/**
	 * Controls whether the sign-up link is shown when a sign-in page finishes loading. It is
	 * updated from the portal details in onPostExecute and reset by clearCustomerPortalStoredData.
	 */
	private boolean selfSignUp = false;
	TextView signUpTextView = null;
	TextView loginTextView = null;
	ProximaNovaTextView portalErrorTextView;
	RelativeLayout splashWebView;
	CustomProgressBar portalProgressBar;
	/**
	 * Reply from the portal-details lookup. onPostExecute checks its status and message keys to
	 * choose between the error display and the sign-in path.
	 */
	HashMap<String, String> respHashMap = new HashMap<String, String>();
	boolean isToReadPortalDetailsFromFile = false;
	/**
	 * Domain endings offered while the portal address is typed; addLocalDomainToPortalSuggestions
	 * may append a country ending to this list.
	 */
	List<String> portalURLSuggestions = new ArrayList<String>(){{add(".zohocreatorportal.com");add(".zohocreator.com/portal/");add(".com");add(".org");add(".net");add(".edu");add(".gov");}};
	/**
	 * Current matches for the typed text. This list backs the suggestion ListView adapter and is
	 * rebuilt on every text change.
	 */
	List<String> tempPortalURLSuggestions = new ArrayList<String>();
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		// Resets the global framework state for a fresh launch: no current application, an empty
		// files map, new file and records DB helpers, and the device details. All of this must be
		// in place before any task reads it.
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		ZOHOCreator.setIsAppMemoryNotCleared(true);
		ZOHOCreator.setAppRunning(true);
		ZOHOCreator.setUnSyncedLayout(false);
		MobileUtil.setFromReceiver(false);
		ZOHOCreator.setCurrentApplication(null);
		ZOHOCreator.setFilesHashMap(new HashMap<String, HashMap<String,String>>());
		ZOHOCreator.setUserProperty("FILES_DIR_PATH", getFilesDir().getPath());
		MobileUtil.getAppDeviceDetails(this);
		ZOHOCreator.setCustomerPortalDownMsg(getResources().getString(R.string.portal_is_down_for_maintenance));
		ZOHOCreator.setFileHelper(new FileHelperImpl());
		ZOHOCreator.setCurrentApplication(null);
		ZOHOCreator.setRecordsDBHelper(new RecordsDBHelper(this));
		InputStream zcappInpStream = getResources().openRawResource(R.raw.zcapp);
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
		}
		// Builds a readable device name without repeating the maker. For example, maker "acme"
		// with model "acme X1" gives "Acme X1", and maker "acme" with model "Z5" gives "Acme Z5".
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String deviceName = "";
		if (model.startsWith(manufacturer)) {
			deviceName = capitalize(model);
		} else {
			deviceName = capitalize(manufacturer) + " " + model;
		}
		// pInfo stays null if the package lookup above failed, and this line then dereferences it.
		// Both the device details and the user-agent string use the app's version name.
		ZOHOCreator.setDeviceAndAppDetails(pInfo.versionName,deviceName,getContext());
		String userAgentString = "ZohoCreator/"+pInfo.versionName+"(Android "+Build.VERSION.RELEASE+";"+deviceName+")";
		ZOHOCreator.setUserAgentString(userAgentString);
		// Reads app identity from the bundled zcapp resource. If the load fails, every property is
		// null, and the standalone branch below then treats the build as not in-house.
		Properties zcappProps = new Properties();
		try {
			zcappProps.load(zcappInpStream);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		String appLinkName = zcappProps.getProperty("ApplicationName");
		String appOwner = zcappProps.getProperty("ApplicationOwner");
		String appDisplayName = zcappProps.getProperty("ApplicationDisplayName");
		String layout = zcappProps.getProperty("Layout");
		ZOHOCreator.setAppDisplayName(appDisplayName);
		ZOHOCreator.setAppLinkName(appLinkName);
		ZOHOCreator.setAppOwner(appOwner);
		// With no Layout property, layout "1" is used, so layout is never null when it reaches the
		// in-house check further down.
		if(layout == null){
			layout = "1";
		}
		ZOHOCreator.setLayout(layout);
		// Endpoint and mode settings come from SkyDeskUtil.initialization. The srm and
		// customerportal modes turn on only for the exact string "true".
		Properties zcProps = SkyDeskUtil.initialization(getResources());
		String customerportalprop = zcProps.getProperty("customerportal");
		String srmprop = zcProps.getProperty("srm");
		ZOHOCreator.setAccountsURL(zcProps.getProperty("AccountsURL"));
		ZOHOCreator.setCreatorURL(zcProps.getProperty("CreatorURL"));
		ZOHOCreator.setServiceName(zcProps.getProperty("ServiceName"));
		ZOHOCreator.setServiceNameInUrl(zcProps.getProperty("ServiceDomainName"));
		ZOHOCreator.setPrefix(zcProps.getProperty("prefix"));
		if(srmprop != null && srmprop.equals("true")){
			this.isSrm = true;
		}
		setContentView(R.layout.activity_splashscreen);
		RelativeLayout splashRel=(RelativeLayout)findViewById(R.id.splashscreen);
		RelativeLayout customerportalpropslay=(RelativeLayout)findViewById(R.id.customerportalparentlayout);
		RelativeLayout customerportalAppNameSplashLayout=(RelativeLayout)findViewById(R.id.customerportalAppNameSplashLayout);
		wvLoginPage = (WebView)findViewById(R.id.splash_login_view);
		portalProgressBar = (CustomProgressBar) findViewById(R.id.portalProgressBar);
		// Default ids of the reload page and progress layout used by the task UI; the portal
		// branch swaps in its own progress bar id.
		setReloadPageId(R.id.relativeLayoutneterrorsplash);
		setProgressBarId(R.id.relativelayout_splashprogress);
		// Customer-portal mode: builds the portal-address screen, resolves stored or bundled
		// portal details, and may start the lookup automatically.
		if(customerportalprop != null && customerportalprop.equals("true")){
			isCustomerPortal = true;
			addLocalDomainToPortalSuggestions();
			isToReadPortalDetailsFromFile = Boolean.parseBoolean(zcProps.getProperty("isPortalDetailsFromFile", "false"));
			setProgressBarId(R.id.relativelayout_progressbar);
			LinearLayout portalIdLayout=(LinearLayout)findViewById(R.id.portalidlayout);
			portalIdLayout.setFocusable(true);
			portalIdLayout.setFocusableInTouchMode(true);
			// Copies the bundled portal_json resource into memory in 1 KB chunks. An IOException
			// is swallowed, so ZOHOCreator receives whatever bytes were read up to that point.
			InputStream portalJsonInputStream = getResources().openRawResource(R.raw.portal_json);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte buf[] = new byte[1024];
			int len;
			try {
				while ((len = portalJsonInputStream.read(buf)) != -1) {
					outputStream.write(buf, 0, len);
				}
				outputStream.close();
				portalJsonInputStream.close();
			} catch (IOException e1) {
			}
			ZOHOCreator.setJson(outputStream.toString());
			splashRel.setVisibility(View.GONE);
			// ISCUSTOMERPORTAL and, in SRM mode, the fixed portal identity from the zcsrm resource
			// are staged on one editor and written by the single commit that follows.
			SharedPreferences customerportalPref = getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = customerportalPref.edit();
			editor.putBoolean("ISCUSTOMERPORTAL", true);
			if(this.isSrm){
				Properties zcPropsSrm = new Properties();
				InputStream zcInpStreamSrm = getResources().openRawResource(R.raw.zcsrm);
				try{
					zcPropsSrm.load(zcInpStreamSrm);
					editor.putString("PORTALSHAREDBY", zcPropsSrm.getProperty("portalsharedby"));
					editor.putString("PORTALAPPLINKNAME", zcPropsSrm.getProperty("portalapplinkname"));
					editor.putLong("PORTALID", Long.valueOf(zcPropsSrm.getProperty("portalid")));
					editor.putString("PORTALURL", zcPropsSrm.getProperty("portalurl"));
					zcInpStreamSrm.close();
				}catch(IOException e1){
					e1.printStackTrace();
				}
			}
			else{
				// AUTHGEN is stored after a successful portal login, so a returning user sees only
				// the app-name splash and not the address-entry form.
				if(customerportalPref.getBoolean("AUTHGEN", false)){
					customerportalAppNameSplashLayout.setVisibility(View.VISIBLE);
				}
				else{
					customerportalpropslay.setVisibility(View.VISIBLE);
					getSupportActionBar().show();
					getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
					getSupportActionBar().setCustomView(R.layout.splash_actionbar_layout);
					portalIdLayout.setVisibility(View.VISIBLE);
				}
			}
			editor.commit();
			String portalSharedBy = "";
			String portalAppLinkName = "";
			String tempPortalAppDisplayName = "";
			long portalId = 0;
			boolean selfSignUp = false;
			String portalUrl = "";
			String portalSubDomain = "";
			String portalapplicationId = "";
			String portalMobileAppID = "";
			// Bundled portal details are used only outside SRM mode when isPortalDetailsFromFile
			// is set, and only when PortalURL is non-empty.
			if (!this.isSrm && isToReadPortalDetailsFromFile) {
				Properties zcPropsPortal = new Properties();
				InputStream zcInpStreamPortal = getResources().openRawResource(R.raw.zcportal);
				try {
					zcPropsPortal.load(zcInpStreamPortal);
					zcInpStreamPortal.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				portalUrl = zcPropsPortal.getProperty("PortalURL", "");
				if(portalUrl.length() > 0){
					portalSharedBy = zcPropsPortal.getProperty("PortalSharedBy", "");
					portalAppLinkName = zcPropsPortal.getProperty("PortalAppLinkName", "");
					tempPortalAppDisplayName = zcPropsPortal.getProperty("PortalAppDisplayName", "");
					// parseLong throws on a non-numeric PortalID; a missing one falls back to 0.
					portalId = Long.parseLong(zcPropsPortal.getProperty("PortalID", "0"));
					selfSignUp = Boolean.parseBoolean(zcPropsPortal.getProperty("PortalSelfSignUp", "false"));
					portalSubDomain = zcPropsPortal.getProperty("PortalSubDomain", "");
					portalapplicationId = zcPropsPortal.getProperty("PortalApplicationID", "");
					portalMobileAppID = zcPropsPortal.getProperty("PortalMobileAppID", "");
				}
			}
			// A portal id still at 0 means no usable bundled details, so the values saved by a
			// previous lookup are loaded from preferences.
			if (portalId == 0) {
				portalSharedBy = customerportalPref.getString("PORTALSHAREDBY", "");
				portalAppLinkName = customerportalPref.getString("PORTALAPPLINKNAME", "");
				tempPortalAppDisplayName = customerportalPref.getString("PORTALAPPDISPLAYNAME", "");
				portalId = customerportalPref.getLong("PORTALID", 0);
				selfSignUp = customerportalPref.getBoolean("PORTALSELFSIGNUP", false);
				portalUrl = customerportalPref.getString("PORTALURL", "");
				portalMobileAppID = customerportalPref.getString("MOBILEAPPID", "");
			}
			portalAppId = portalMobileAppID;
			String portalAppDisplayName = tempPortalAppDisplayName;
			ZOHOCreator.setPortalSharedBy(portalSharedBy);
			ZOHOCreator.setPortalAppLinkName(portalAppLinkName);
			ZOHOCreator.setPortalAppDisplayName(portalAppDisplayName);
			ZOHOCreator.setPortalId(portalId);
			ZOHOCreator.setPortalUrl(portalUrl);
			ZOHOCreator.setPortalselfSignUp(selfSignUp);
			ZOHOCreator.setPortalSubDomian(portalSubDomain);
			ZOHOCreator.setPortalApplicationId(portalapplicationId);
			// A known portal URL replaces the creator URL, so later requests go to the portal
			// host.
			if(portalUrl.length() > 0){
				ZOHOCreator.setCreatorURL(portalUrl);
			}

			final ProximaNovaEditText editText=(ProximaNovaEditText)findViewById(R.id.appidedittext);
			// Bundled portal details lock the field: it shows the display name and cannot be
			// focused or long-pressed. Otherwise it is filled with the last address the user
			// entered.
			if (!this.isSrm && isToReadPortalDetailsFromFile) {
				editText.setText(tempPortalAppDisplayName);
				editText.setFocusable(false);
				editText.setFocusableInTouchMode(false);
				editText.setLongClickable(false);
			} else {
				editText.setText(customerportalPref.getString("MOBILEAPPID", ""));
			}  
			signUpTextView = (TextView) findViewById(R.id.portal_sign_up);
			loginTextView = (TextView) findViewById(R.id.login_text);
			// HTML anchor text makes the label look like a link. The click listener below opens
			// the sign-up screen and ignores the href.
			signUpTextView.setText(Html.fromHtml("<a href = \"google\">Sign Up</a>"));
			if(this.isSrm){
				findViewById(R.id.srmlogolayout).setVisibility(View.VISIBLE);
				ZOHOCreator.setCurrentApplication(portalSharedBy, portalAppLinkName, portalAppLinkName);
			}

			final ProximaNovaButton btnNextForPortal = (ProximaNovaButton)findViewById(R.id.donebtn);
			btnNextForPortal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(editText.getText()!=null && editText.getText().toString().length()>0){
						portalAppId = editText.getText().toString();
						
						// A case-variant "EU-" prefix selects the EU portal and accounts domains
						// and is removed from the id. For example, "EU-acme" becomes "acme", while
						// "EU-" alone becomes empty and nothing starts.
						if (portalAppId.startsWith("EU-") || portalAppId.startsWith("eu-") || portalAppId.startsWith("Eu-")) {
							if (portalAppId.length() > 3) {
								portalAppId = portalAppId.substring(3);
							} else {
								portalAppId = "";
							}
							ZOHOCreator.setPortalDomain("creator.zoho.eu");
							ZOHOCreator.setAccountsURL("accounts.zoho.eu");
						} else {
							ZOHOCreator.setPortalDomain("creator.zoho.com");
							ZOHOCreator.setAccountsURL("accounts.zoho.com");
						}
						
						if(portalAppId!=null && portalAppId.length()>0){	
							portalIdLayout.requestFocus();
							hideKeyboard();
							// Cancels any lookup still running before a new one starts, so
							// onPostExecute handles only the latest address.
							if(navTask != null){
								navTask.cancel(true);
							}
							portalDoneClicked = true;
							SharedPreferences.Editor editor = customerportalPref.edit();
							editor.putString("MOBILEAPPID", portalAppId);
							editor.commit();
							navTask = new ZCAsyncTask(SplashScreen.this);
							setShowCrouton(true);
							navTask.execute();
						}
					}
				}
			});
			signUpTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(SplashScreen.this,CustomerPortalSignUpActivity.class);
					startActivity(intent);
				}
			});
			portalErrorTextView = (ProximaNovaTextView) findViewById(R.id.customerPortalErrorTextView);
			float deviceDensity = getResources().getDisplayMetrics().density;
			splashWebView = (RelativeLayout) findViewById(R.id.splash_webview);
			btnNextForPortal.setVisibility(View.GONE);
			getSupportActionBar().hide();
			// Pushes the login label down 40 dp, converted to pixels with the screen density; at
			// density 2.0 that is 80 px.
			ViewGroup.MarginLayoutParams loginTextViewParams = (ViewGroup.MarginLayoutParams) loginTextView.getLayoutParams();
			loginTextViewParams.topMargin = (int) (40 * deviceDensity);
			final ImageView portalEditTextCloseImageView = (ImageView) findViewById(R.id.portalAppIdCloseImageView);
			ProximaNovaTextView appIdTextView = (ProximaNovaTextView) findViewById(R.id.appidtextview);
			LinearLayout customerPortalLayout = (LinearLayout) findViewById(R.id.customerportallayout);
			customerPortalLayout.setGravity(Gravity.CENTER_VERTICAL);
			// The close icon's drawable is mutated before tinting, so the grey filter affects only
			// this copy and not other users of the shared drawable resource.
			Drawable closeImageDrawable = getResources().getDrawable(R.drawable.ic_stop);
			closeImageDrawable.mutate();
			closeImageDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
			portalEditTextCloseImageView.setImageDrawable(closeImageDrawable);
			appIdTextView.setTextStyle(ProximaNovaTextStyle.NORMAL);
			appIdTextView.setText(getResources().getString(R.string.customerportal_label_appUrl));
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			editText.setSingleLine(true);
			editText.setHint(getResources().getString(R.string.customerportal_textField_placeholder));
			editText.setTextStyle(ProximaNovaTextStyle.NORMAL);
			editText.setHintTextColor(Color.parseColor("#d3d3d3"));
			// Tints the custom progress bar blue over white. The secondary layer is set to 100 so
			// that the white track fills the whole bar.
			LayerDrawable layerDrawable = (LayerDrawable) portalProgressBar.getProgressDrawable();
			if (layerDrawable != null) {
				Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
				if (progressDrawable != null) {
					progressDrawable.setColorFilter(Color.parseColor("#5393fc"), PorterDuff.Mode.SRC_IN);
				}
				Drawable secondaryProgressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
				if (secondaryProgressDrawable != null) {
					secondaryProgressDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
					portalProgressBar.setSecondaryProgress(100);
				}
				Drawable bgDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background);
				if (bgDrawable != null) {
					bgDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
					if (bgDrawable instanceof GradientDrawable) {
						((GradientDrawable) bgDrawable).setStroke(0, Color.WHITE);
					}
				}
			}
			
			// The sign-in page needs JavaScript. The chrome client passes load progress to the
			// portal bar, and the view client takes the token from cookies.
			WebSettings webSettings = wvLoginPage.getSettings();
			webSettings.setJavaScriptEnabled(true);
			wvLoginPage.requestFocus(8);
			wvLoginPage.setWebChromeClient(new SignInWebChromeClient());
			signInUrl = ZOHOCreator.getLoginURL();
			wvLoginPage.setWebViewClient(new SignInWebViewClient());
			
			// A known portal id selects the portal sign-in URL instead of the general login URL.
			if (ZOHOCreator.getPortalID() != 0) {
				signInUrl = ZOHOCreator.getPortalLoginURL();
			} else {
				signInUrl = ZOHOCreator.getLoginURL();
			}
			
			portalEditTextCloseImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editText.setText("");
				}
			});

			final ListView lstView = (ListView) findViewById(R.id.customerPortalDomainListView);
			final ArrayAdapter portalSuggestionListAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, tempPortalURLSuggestions);
			lstView.setAdapter(portalSuggestionListAdapter);
			lstView.setPadding((int) (5 * deviceDensity), 0, 0, 0);
			lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
					String suggestionStr = tempPortalURLSuggestions.get(position);
					String value = editText.getText().toString();
					boolean isFind = false;
					int dotSearchIndex = 0;
					while(!isFind){
						int dotIndex = value.indexOf(".",dotSearchIndex);
						if(dotIndex == -1){
							dotIndex = value.length() - 1;
							isFind = true;
						}
						dotSearchIndex = (dotIndex+1);
						if(dotSearchIndex >= value.length()){
							isFind = true;
						}
						if (dotIndex == -1) {
							editText.setText(value+suggestionStr);
						} else {
							String comparisionStr = value.substring(dotIndex);
							if (suggestionStr.startsWith(comparisionStr)) {
								isFind = true;
							}
							if (isFind) {
								if(dotIndex > 0){
									editText.setText(value.substring(0, dotIndex) + suggestionStr);
								}else{
									editText.setText(value+suggestionStr);
								}
							}
						}
					}
					// Moves the cursor to the end of the replaced text.
					editText.setSelection(editText.getText().toString().length());
				}
			});
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String value = s.toString();
					if (value.startsWith("https://") || value.startsWith("http://")) {
						if (value.startsWith("https://") && value.length() > 8) {
							value = value.substring(8);
						} else if (value.startsWith("http://") && value.length() > 7) {
							value = value.substring(7);
						} else {
							value = "";
						}
					}
					portalErrorTextView.setVisibility(View.GONE);
					if (editText.hasFocus()) {
						if (value.length() == 0) {
							portalEditTextCloseImageView.setVisibility(View.GONE);
						} else {
							portalEditTextCloseImageView.setVisibility(View.VISIBLE);
						}
					}
					tempPortalURLSuggestions.clear();
					boolean isURLStartsWithWWW = false;
					if (value.startsWith("www.")) {
						isURLStartsWithWWW = true;
						if (value.length() > 4) {
							value = value.substring(value.indexOf(".")+1);
						} else {
							value = "";
						}
					}
					// Walks the dots from left to right and stops at the first one whose remaining
					// text prefixes some suggestion. Exact matches are left out. For example,
					// "acme." lists every ending, "acme.co" lists only ".com", and "a.b.co" skips
					// ".b.co" and then matches ".com". Text with no dot compares only its last
					// character, which no ending starts with, so nothing is listed.
					if (!value.startsWith(".")) {
						boolean isFind = false;
						int dotSearchIndex = 0;
						while (!isFind) {
							int dotIndex = value.indexOf(".",dotSearchIndex);
							if(dotIndex == -1){
								dotIndex = value.length() - 1;
								isFind = true;
							}
							if (dotIndex == -1) {
								break;
							}
							dotSearchIndex = (dotIndex + 1);
							if(dotSearchIndex >= value.length()){
								isFind = true;
							}
							String strAfterDot = value.substring(dotIndex);
							for (int i = 0; i < portalURLSuggestions.size(); i++) {
								String suggestion = portalURLSuggestions.get(i);
								if (isURLStartsWithWWW && (suggestion.equals(".zohocreatorportal.com") || suggestion.equals(".zohocreator.com/portal/"))) {
									continue;
								}
								if (suggestion.startsWith(strAfterDot) && !suggestion.equals(strAfterDot)) {
									tempPortalURLSuggestions.add(suggestion);
								}
							}
							if(tempPortalURLSuggestions.size()>0){
								isFind = true;
							}
						}
					}
					// The list is shown only when there is at least one match;
					// notifyDataSetChanged makes the adapter redraw the rebuilt backing list.
					if (tempPortalURLSuggestions.size() > 0) {
						lstView.setVisibility(View.VISIBLE);
					} else {
						lstView.setVisibility(View.GONE);
					}
					if (portalSuggestionListAdapter != null) {
						portalSuggestionListAdapter.notifyDataSetChanged();
					}
				}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

			// The keyboard's Done action is the main submit path. It removes the scheme, wipes
			// earlier portal data and cookie-visible UI, saves the new id and starts the lookup
			// with the progress bar at 50.
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						portalAppId = v.getText().toString();
						if (portalAppId.startsWith("https://") || portalAppId.startsWith("http://")) {
							if (portalAppId.startsWith("https://") && portalAppId.length() > 8) {
								portalAppId = portalAppId.substring(8);
							} else if (portalAppId.startsWith("http://") && portalAppId.length() > 7){
								portalAppId = portalAppId.substring(7);
							} else {
								portalAppId = "";
							}
						}
						// Stored portal details are cleared before the lookup so that an old
						// portal cannot win if the new lookup fails.
						clearCustomerPortalStoredData();
						loginTextView.setVisibility(View.GONE);
						splashWebView.setVisibility(View.GONE);
						signUpTextView.setVisibility(View.GONE);
						portalEditTextCloseImageView.setVisibility(View.GONE);
						lstView.setVisibility(View.GONE);
						SharedPreferences.Editor editor = customerportalPref.edit();
						editor.putString("MOBILEAPPID", portalAppId);
						editor.commit();
						if(portalAppId != null && portalAppId.length() > 0){
							MobileUtil.setShowLoading(false);
							portalProgressBar.setProgress(50);
							navTask = new ZCAsyncTask(SplashScreen.this);
							navTask.execute();
							hideKeyboard();
						}
						View currentViewFocused = getCurrentFocus();
						if(currentViewFocused != null){
							currentViewFocused.clearFocus();
						}
					}
					// Returning false lets the default editor action handling run as well.
					return false;
				}
			});
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						changeLayoutForPortalTextLayout();
						lstView.setVisibility(View.VISIBLE);
						if (editText.getText().length() > 0) {
							portalEditTextCloseImageView.setVisibility(View.VISIBLE);
						}
						// Setting the same text again triggers onTextChanged, so the suggestions
						// are rebuilt for the current text as soon as focus arrives.
						editText.setText(editText.getText().toString());
					} else {
						lstView.setVisibility(View.GONE);
						portalEditTextCloseImageView.setVisibility(View.GONE);
					}
				}
			});
			
			// A returning portal user, known by saved link name and owner or by a saved id, gets
			// an automatic lookup 300 ms after creation without tapping anything. SRM builds skip
			// this.
			if(((portalAppLinkName.length() > 0 && portalSharedBy.length() > 0) || (portalAppId != null && portalAppId.length()>0) ) && !this.isSrm){
				if(portalSharedBy.length() > 0){
					ZOHOCreator.setCurrentApplication(portalSharedBy, portalAppDisplayName, portalAppLinkName);
				}
				changeLayoutForPortalTextLayout();
				if (!this.isSrm && isToReadPortalDetailsFromFile) {
					editText.setText(tempPortalAppDisplayName);
				} else {
					editText.setText(customerportalPref.getString("MOBILEAPPID", ""));
				}
				if(navTask != null){
					navTask.cancel(true);
				}
				if(!customerportalPref.getBoolean("AUTHGEN", false)){
					if (!isToReadPortalDetailsFromFile) {
					}
				}
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// From here the task uses the portal's own progress bar, and the generic
						// loading UI is turned off.
						setProgressBarId(R.id.customerPortal_progressbar);
						portalProgressBar.setProgress(50);
						MobileUtil.setShowLoading(false);
						navTask = new ZCAsyncTask(SplashScreen.this);
						setShowCrouton(true);
						ProximaNovaTextView customerPortalAppDisplaNameTextView = (ProximaNovaTextView) findViewById(R.id.customerPortalAppDisplaNameTextView);
						if (customerPortalAppDisplaNameTextView != null) {
							customerPortalAppDisplaNameTextView.setText(portalAppDisplayName);
						}
						navTask.execute();
					}
				}, 300);
				
			}

		}else{
			// Standalone branch: the four zcapp properties decide between an in-house app that
			// logs in through the companion app and the regular start-up tasks.
			textView = (TextView) findViewById(R.id.splashtextview);
			progressbarLayout = (RelativeLayout)findViewById(R.id.relativelayout_splashprogress);
			largeProgressBar = (ProgressBar)findViewById(R.id.spalshprogressbarlarge);
			messageLayout = (LinearLayout)findViewById(R.id.installapplinlayout);
			progressbarLayout.setVisibility(View.GONE);
			String version_name = "";
			try {
				version_name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (Exception e){
				e.printStackTrace();
			}
			ZOHOCreator.setAuthDescription("SkyDeskCreator Android/"+version_name);
			setReloadPageId(R.id.relativeLayoutneterrorsplash);
			setProgressBarId(R.id.relativelayout_splashprogress);
			// Because layout was defaulted earlier, this check in practice requires only the app
			// link name, the owner and the display name.
			if(appLinkName != null && appOwner!=null && appDisplayName!=null && layout!=null){
				MobileUtil.setInHouseApp(true);
				// The title is not shown when the companion app launched this activity.
				if(!getIntent().getBooleanExtra("ISFROMMCREATOR", false)){
					textView.setVisibility(View.VISIBLE);
					textView.setText(appDisplayName);	
				}
				// Waits one second before querying the companion provider, which keeps the splash
				// visible in the meantime.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						getAuthTokenFromProvider();
					}
				}, 1000);
				
			}else{
				textView.setVisibility(View.VISIBLE);
				initialTasks();
			}
		}

	}
	/**
	 * Upper-cases only the first character. For example, "acme" becomes "Acme", an already
	 * capitalised string is returned unchanged, and null or empty input gives "".
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);        
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}   
	}
	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Work step of ZCTaskInvoker. Portal mode logs in with any captured token and then, outside
	 * SRM, fetches portal details by portalAppId when no user is signed in yet. The other modes
	 * log in with the provider token or run the standard initial work and pick the next screen.
	 */
	@Override
	public void doInBackground() throws ZCException {
		if (isCustomerPortal) {
			portalErrorTextView.setVisibility(View.GONE);
			if (authtoken != null && authtoken.length() >= 0) {
				ZOHOCreator.login(authtoken, true, dclPfx, dclbd, isPfx);
				ZCreatorDelegate delegate = ZCreatorDelegate.delegate;
				delegate.registerNotification();
			}
			if(!isSrm){
				respHashMap = new HashMap<String, String>();
				// The portal lookup runs only while no user is available and an id was entered.
				// Bundled portal details skip the request itself, but still switch the creator URL
				// to the portal URL.
				if(ZOHOCreator.getZohoUser(MobileUtil.isNetworkAvailable(SplashScreen.this)) == null && (portalAppId != null && portalAppId.length() > 0)){
					if (!isToReadPortalDetailsFromFile) {
						respHashMap = ZOHOCreator.getPortalDetails(portalAppId);
					}
					if(ZOHOCreator.getPortalUrl() != null && ZOHOCreator.getPortalUrl().length() > 0){
						ZOHOCreator.setCreatorURL(ZOHOCreator.getPortalUrl());
					}
				}
			}
		}else{
			// Sets the flag that onPostExecute checks to decide whether to route to the next
			// screen or to remove stored files.
			ZOHOCreator.setGettingUserDetails(true);
			if(MobileUtil.isInHouseApp()){
				// For in-house apps, login happens only after a provider query was made and the
				// token is non-empty; otherwise nothing is done here.
				if(isFromMcreatorLogin && !authtoken.isEmpty()){
					ZOHOCreator.login(authtoken, null,true);
				}
			}else{
				MobileUtil.doInitialWork(SplashScreen.this);
				// With a signed-in user and the sliding-drawer layout, opens the first component
				// of the first section that has one, choosing the screen by component type. For
				// example, a "form" component leads to FormActivity.
				if(ZOHOCreator.getZohoUser(true) != null && MobileUtil.getSlidingDrawerForSections()){
					List<ZCSection> zcSections = ZOHOCreator.getCurrentSectionList();
					ZCComponent comp = null;
					for(int i=0;i<zcSections.size();i++){
						if(zcSections.get(i).getComponents().size() > 0){
								comp = zcSections.get(i).getComponents().get(0);
								ZOHOCreator.setCurrentComponent(zcSections.get(i).getComponents().get(0));
								break;
						}	
					}
					if(comp == null){
						// With no component in any section the default next screen stays.
					}else if(comp.getType().equals("calendar")){
						nextActivityClass = CalenderActivity.class;
					}else if(comp.getType().equals("view")){
						nextActivityClass = ViewActivity.class;
					}else if(comp.getType().equals("html")){
						nextActivityClass = HTMLViewActivity.class;
					}else if(comp.getType().equals("form")){
						nextActivityClass = FormActivity.class;
					}
					// Returning here skips the edit-support screen check below.
					return;
				}
				if(MobileUtil.isEditSupportUser()){
					nextActivityClass = AppNameChangeActivityForEditSupport.class;
				}
			}
		}
	}

	@Override
	public void onPostExecute() {
		if (isCustomerPortal) {
			MobileUtil.setShowLoading(true);
			portalProgressBar.setProgress(100);
			portalProgressBar.setOnMaxReachedListener(new CustomProgressBar.OnMaxReachedListener() {
				@Override
				public void onMaxReached(View v) {
					portalProgressBar.setOnMaxReachedListener(null);
					portalProgressBar.setProgress(0);
				}
			});
			if (isSrm) {
				nextActivityClass = SectionListActivity.class;
				ZOHOUser user = null;
				try {
					user = ZOHOCreator.getZohoUser(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(SplashScreen.this, nextActivityClass);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putParcelable("ZOHOUSER", zohoUser);
				intent.putExtras(bundle);
				// The SRM section list opens only when a user is available; otherwise the splash
				// stays on screen.
				if(user != null){
					startActivity(intent);
					finish();
				}
			} else {
				// A lookup that replies with status "error" shows the server message. The known
				// invalid-id message is replaced by a localized string. Saved portal details and
				// cookies are then wiped so the next launch asks again.
				if (respHashMap.containsKey("status") && respHashMap.get("status").equals("error")) {
					ProximaNovaTextView portalErrorTextView = (ProximaNovaTextView) findViewById(R.id.customerPortalErrorTextView);
					portalErrorTextView.setVisibility(View.VISIBLE);
					if (respHashMap.containsKey("message")) {
						String message = respHashMap.get("message");
						if (message.equals("Portal Id or Domain Name is not valid.")) {
							portalErrorTextView.setText(getString(R.string.invalid_portal_url));
						} else {
							portalErrorTextView.setText(respHashMap.get("message"));
						}
					} else {
						portalErrorTextView.setText(getString(R.string.invalid_portal_url));
					}
					SharedPreferences customerportalPref = SplashScreen.this.getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = customerportalPref.edit();
					editor.putString("PORTALSHAREDBY", "");
					editor.putString("PORTALURL", "");
					editor.putString("PORTALAPPLINKNAME", "");
					editor.putLong("PORTALID", 0);
					editor.putBoolean("PORTALSELFSIGNUP", false);
					editor.commit();
					clearCustomerPortalStoredData();
					clearWebViewCookies();
					wvLoginPage.loadUrl("");
				} else if (ZOHOCreator.getPortalSharedBy() != null && ZOHOCreator.getPortalSharedBy().length() > 0 && ZOHOCreator.getPortalUrl() != null && ZOHOCreator.getPortalUrl().length() > 0 && ZOHOCreator.getPortalAppLinkName() != null && ZOHOCreator.getPortalAppLinkName().length() > 0 && ZOHOCreator.getPortalID() != 0) {
					ZOHOUser user = null;
					try {
						user = ZOHOCreator.getZohoUser(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					SharedPreferences customerportalPref = SplashScreen.this.getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = customerportalPref.edit();
					editor.putString("PORTALSHAREDBY", ZOHOCreator.getPortalSharedBy());
					editor.putString("PORTALURL", ZOHOCreator.getPortalUrl());
					editor.putString("PORTALAPPLINKNAME", ZOHOCreator.getPortalAppLinkName());
					editor.putString("PORTALAPPDISPLAYNAME", ZOHOCreator.getPortalAppDisplayName());
					editor.putLong("PORTALID", ZOHOCreator.getPortalID());
					editor.putBoolean("PORTALSELFSIGNUP", ZOHOCreator.getPortalselfSignUp());
					editor.commit();
					selfSignUp = ZOHOCreator.getPortalselfSignUp();
					if(ZOHOCreator.getPortalAppLinkName() != null && ZOHOCreator.getPortalAppLinkName().length() > 0 && ZOHOCreator.getPortalSharedBy() != null && ZOHOCreator.getPortalSharedBy().length() > 0){
						ZOHOCreator.setCurrentApplication(ZOHOCreator.getPortalSharedBy(), ZOHOCreator.getPortalAppDisplayName(), ZOHOCreator.getPortalAppLinkName());
					}
					MobileUtil.dismissProgressBar((RelativeLayout)findViewById(progressBarId));
					if(user != null){
						// AUTHGEN and ISEUDOMAIN are staged on the same editor and committed
						// again; AUTHGEN makes later launches show the app-name splash.
						editor.putBoolean("AUTHGEN", true);
						if(ZOHOCreator.getAccountsURL().contains("accounts.zoho.eu")){
							editor.putBoolean("ISEUDOMAIN", true);
						}else{
							editor.putBoolean("ISEUDOMAIN", false);
						}
						editor.commit();
						Intent intent = new Intent(SplashScreen.this, SectionListActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("IS_CUSTOMER_PORTAL",isCustomerPortal);
						intent.putExtra("SELFSIGNUP", selfSignUp);
						Bundle bundle = new Bundle();
						bundle.putParcelable("ZOHOUSER", zohoUser);
						intent.putExtras(bundle);
						startActivity(intent);
					} else{
						// No user yet, so the web sign-in page is loaded. Cookies are cleared and
						// the page is blanked first, so getCookie cannot pick up a token from an
						// earlier session.
						signInUrl = ZOHOCreator.getPortalLoginURL();
						clearWebViewCookies();
						wvLoginPage.loadUrl("");
						splashWebView.setVisibility(View.VISIBLE);
						wvLoginPage.setVisibility(View.VISIBLE);
						wvLoginPage.loadUrl(signInUrl);
					}
				} else {
					// Any other outcome, such as partial portal details, is reported as an invalid
					// portal URL.
					MobileUtil.dismissProgressBar((RelativeLayout)findViewById(progressBarId));
					if (portalErrorTextView != null) {
						portalErrorTextView.setText(getString(R.string.invalid_portal_url));
						portalErrorTextView.setVisibility(View.VISIBLE);
					}
					clearWebViewCookies();
					wvLoginPage.loadUrl("");
				}
			}
		} else {
			MobileUtil.setIsFromSplash(true);
			if(!MobileUtil.isInHouseApp()){
				if (ZOHOCreator.isGettingUserDetails()) {
					ZOHOCreator.setGettingUserDetails(false);
					ZOHOUser user = null;
					try {
						user = ZOHOCreator.getZohoUser(true);
					} catch (ZCException e) {
						e.printStackTrace();
					}
					// Restarts the offline downloads of views whose STATUS is "0" or "2". Each one
					// is reset to "0" and gets a separate service start, with ZCVIEW_COUNT
					// numbering only the restarted views from 0.
					ZCRecordsDBHelper dBHelper = ZOHOCreator.getRecordDBHelper();
					HashMap <String,HashMap<String,String>> downloadedViews = dBHelper.getDownloadedViewDetails("view_details");
					if(downloadedViews.size()>0){
						int count = 0;
						Iterator<Map.Entry<String, HashMap<String, String>>> it = downloadedViews.entrySet().iterator();
						while (it.hasNext()){
							Map.Entry<String, HashMap<String, String>> pairs = it.next();
							String key = pairs.getKey();
							HashMap<String, String> viewDetails = downloadedViews.get(key);
							String appLinkName = viewDetails.get("APP_LINK_NAME");
							String appOwner = viewDetails.get("APP_OWNER");
							String compLinkName = viewDetails.get("COMP_LINK_NAME"); 
							String status = viewDetails.get("STATUS");
							if(status.equals("0") || status.equals("2")){
								ZCView view = new ZCView(appOwner,appLinkName,"view", compLinkName,compLinkName);
								MobileUtil.setUserObject("ZCVIEW", view);
								dBHelper.updateValuesInOfflineViewsDetailTable("view_details", "0", "STATUS", key);
								Intent intent = new Intent(SplashScreen.this, StoreRecordsInDBService.class);
								intent.putExtra("RESTART", true);
								intent.putExtra("TABLE_NAME", key);
								intent.putExtra("COMP_LINK_NAME", compLinkName);
								intent.putExtra("APP_LINK_NAME", appLinkName);
								intent.putExtra("APP_OWNER", appOwner);
								intent.putExtra("ZCVIEW_COUNT", count);
								count ++;
								startService(intent);
							}
						}
					}
					// Without a signed-in user the login screen replaces the chosen next screen.
					// The clear-task flags make it the new root of the back stack.
					if(user==null){
						nextActivityClass = ZohoCreatorLogin.class;
					}
					Intent intent = new Intent(SplashScreen.this, nextActivityClass);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					bundle.putParcelable("ZOHOUSER", zohoUser);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}else{
					// This runs when the flag from doInBackground was not set, which means the
					// standalone work did not run for this result.
					MobileUtil.removeStoredFiles(null, false, SplashScreen.this);
				}
			}else{
				initialMcreatorTasks();
			}
		}
	}

	@Override
	public void setProgressBarId(int progressBarId) {
		this.progressBarId = progressBarId;
	}

	@Override
	public int getProgressBarId() {
		return progressBarId;
	}

	/**
	 * Does nothing, and getShowCrouton below always returns false, so calls to setShowCrouton in
	 * this class have no effect here.
	 */
	@Override
	public void setShowCrouton(boolean isShowCrouton) {

	}

	@Override
	public boolean getShowCrouton() {
		return false;
	}

	@Override
	public void setReloadPageId(int reloadPageId) {
		this.reloadPageId = reloadPageId;
	}

	@Override
	public int getReloadPageId() {
		return reloadPageId;
	}

	/**
	 * Reads the auth token from the companion app's content provider; when several rows come back,
	 * the last row's value is kept. With no provider it shows the install prompt. With no token it
	 * launches the companion login for a result, and with a token it starts the login task.
	 */
	private void getAuthTokenFromProvider() {

		String URL = "content://com.zoho.mcreator/auth";

			Uri uri = Uri.parse(URL);
			ContentProviderClient providerClient = getContentResolver().acquireContentProviderClient(uri);
			Cursor c = null;
			if(providerClient != null){
				try {
					c = providerClient.query(uri, null, null, null, "authtoken");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
					if (c != null && c.moveToFirst()) {	         
						do{
							authtoken = c.getString(c.getColumnIndex("authtoken"));
						} while (c.moveToNext());
					}
					if (c != null) {
						c.close();
					}
					providerClient.release();

				// Set before the token check, so doInBackground's in-house login also depends on
				// the token not being empty.
				isFromMcreatorLogin = true;
				// No answer or no row from the companion app is no token.
				if(authtoken == null || authtoken.length()==0){
					Intent i = new Intent();
					i.putExtra("ISFROMAPP", true);
					i.putExtra("PACKAGENAME", getPackageName());
					i.setComponent(new ComponentName("com.zoho.mcreator", "com.zoho.mcreator.MCreatorLogin"));
					startActivityForResult(i, INHOUSE_APP);
				}else{
					ZCAsyncTask asyncTask = new ZCAsyncTask(SplashScreen.this);
					asyncTask.execute();
				}
			}else{
				Button installAppButton = (Button)findViewById(R.id.installappbutton);
				messageLayout.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
				progressbarLayout.setVisibility(View.GONE);
				// Saves a package file to the public download folder, then opens it with the
				// package-archive MIME type so the system installer handles it; isAppInstallation
				// lets onResume continue after installation.
				installAppButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						isAppInstallation = true;
						InputStream inputStream = null;
						try {
							OutputStream outputStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/download/mcreatorlogin.apk"));
							int read = 0;         
							byte[] bytes = new byte[1024 * 5];
							try {
								while ((read = inputStream.read(bytes)) != -1) {
									outputStream.write(bytes, 0, read);
								}
								outputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/mcreatorlogin.apk")),"application/vnd.android.package-archive");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
			}
		  
	}
	
	/**
	 * Standalone start-up, run one second after creation: it resets the saved group and child
	 * positions, takes the next screen from MobileUtil and starts the navigation task.
	 */
	private void initialTasks(){
		MobileUtil.setUserObject("GROUPPOSITION", 0);
		MobileUtil.setUserObject("CHILDPOSITION", 0);
		handler = new Handler();
		runnable = new Runnable() {
			
			@Override
			public void run() {
				// setInitialTask runs for its side effects. Its result is replaced by
				// getNextActivityForStandAlone a few lines below.
				nextActivityClass = MobileUtil.setInitialTask(SplashScreen.this,nextActivityClass);
				SharedPreferences pref = getSharedPreferences("BAIHUI",Context.MODE_PRIVATE);
				boolean isBaihui = pref.getBoolean("ISBAIHUI", false);
				// When the BAIHUI preferences file has ISBAIHUI set, ".cn" is appended to both the
				// creator URL and the accounts URL.
				if(isBaihui){
					ZOHOCreator.setCreatorURL(ZOHOCreator.getCreatorURL()+".cn");
					ZOHOCreator.setAccountsURL(ZOHOCreator.getAccountsURL()+".cn");
				}
				nextActivityClass = MobileUtil.getNextActivityForStandAlone(getContext());
				setShowCrouton(true);
				// Joins the lines of a root-level file without separators. A missing file leaves
				// the content null, and that null is what MobileUtil receives.
				String content = null;
				Scanner scanner = null;
				try{
					StringBuilder text = new StringBuilder();
				    scanner = new Scanner(new FileInputStream("/salesforcelogin"));
				    while (scanner.hasNextLine())
				        text.append(scanner.nextLine()); 
				    content = text.toString();
				}catch(FileNotFoundException e){
				}finally{
					if(scanner != null){
						scanner.close();
					}
				}
				MobileUtil.setSalesForceAuthtoken(content);
				navTask = new ZCAsyncTask(SplashScreen.this);
				setShowCrouton(true);
				navTask.execute();
				if(cancelTask & navTask != null){
					navTask.cancel(true);
				}
			}
		};
		handler.postDelayed(runnable, 1000);
	}
	
	/**
	 * In-house route after login: uses the standalone next screen, or in sliding-drawer layouts
	 * the screen for the first component found, and then closes the splash. The local
	 * nextActivityClass hides the field of the same name.
	 */
	private void initialMcreatorTasks(){
		
		Class<?> nextActivityClass = null;
		nextActivityClass = MobileUtil.getNextActivityForStandAlone(getContext());
		if(MobileUtil.getSlidingDrawerForSections()){
			List<ZCSection> zcSections = ZOHOCreator.getCurrentSectionList();
			ZCComponent comp = null;
			for(int i=0;i<zcSections.size();i++){
				if(zcSections.get(i).getComponents().size() > 0){
						comp = zcSections.get(i).getComponents().get(0);
						ZOHOCreator.setCurrentComponent(zcSections.get(i).getComponents().get(0));
						break;
				}	
			}
			if(comp == null){
				// With no component in any section the standalone next screen stays.
			}else if(comp.getType().equals("calendar")){
				nextActivityClass = CalenderActivity.class;
			}else if(comp.getType().equals("view")){
				nextActivityClass = ViewActivity.class;
			}else if(comp.getType().equals("html")){
				nextActivityClass = HTMLViewActivity.class;
			}else if(comp.getType().equals("form")){
				nextActivityClass = FormActivity.class;
			}
		}
		Intent intent = new Intent(SplashScreen.this, nextActivityClass);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Only the companion login's request code is handled. RESULT_OK switches to the large spinner
	 * and queries the provider again; any other result closes the splash.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){

		super.onActivityResult(requestCode, resultCode, data);

	    switch(requestCode) {
	    case (INHOUSE_APP) :
	    	if (resultCode == Activity.RESULT_OK) {
	    		largeProgressBar.setVisibility(View.VISIBLE);
	    		textView.setVisibility(View.GONE);
	    		progressbarLayout.setVisibility(View.GONE);
	    		messageLayout.setVisibility(View.GONE);
	    		isOnActivityResult = true;
	    		getAuthTokenFromProvider();
	    	}else{
	    		finish();
	    	}
	    	break;
	    }

	}
	
	/**
	 * Checks on every resume whether the companion package is now installed. After an install
	 * started from this screen, with no login result received yet, it repeats the token lookup.
	 */
	public void onResume(){
		super.onResume();
		List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			if(packageInfo.packageName.equals("com.zoho.mcreator")){
				authAppToBeInstalled = true;
				break;
			}
		}
		if(authAppToBeInstalled & MobileUtil.isInHouseApp() && !isOnActivityResult && isAppInstallation){
			largeProgressBar.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			progressbarLayout.setVisibility(View.GONE);
			messageLayout.setVisibility(View.GONE);
			getAuthTokenFromProvider();
		}
	}
	
	/**
	 * Removes the pending initial runnable and cancels its task, if any, before the normal back
	 * handling.
	 */
	public void onBackPressed(){
		if(handlerForInitialTask != null){
			handlerForInitialTask.removeCallbacks(runnableForInitialTask);
		}
		if(navForInitialTask != null){
			navForInitialTask.cancel(true);
		}
		super.onBackPressed();
	}
	
	void setZOHOUser(ZOHOUser zohoUser){
		this.zohoUser = zohoUser;
	}
	
	ZOHOUser getZOHOUser(){
		return zohoUser;
	}
	
	/**
	 * Called when a page start finds a token. With no token it reloads the sign-in URL; otherwise
	 * it starts the login task, at most once per activity because of the opened flag.
	 */
	private void onSuccess(String url){
		if (TextUtils.isEmpty(authtoken)) {
			SkyDeskUtil.LogWebView(signInUrl);
			wvLoginPage.loadUrl(signInUrl);
		} else {
			if (!opened) {
				ZCAsyncTask navListTask = new ZCAsyncTask(SplashScreen.this);
				setShowCrouton(true);
				navListTask.execute();
				opened = true;
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void getCookie(String url){
		CookieManager cookieManager = CookieManager.getInstance();
		if (Build.VERSION.SDK_INT >= 21) {
			cookieManager.setAcceptThirdPartyCookies(wvLoginPage, true);
		}
		if (ZOHOCreator.getPortalID() != 0) {
			if (ZOHOCreator.getAccountsURL().contains("accounts.zoho.com")) {
				url = "https://accounts.zoho.com/";
			} else if (ZOHOCreator.getAccountsURL().contains("accounts.localzoho.com")) {
				url = "https://accounts.localzoho.com/";
			} else if (ZOHOCreator.getAccountsURL().contains("accounts.zoho.eu")) {
				url = "https://accounts.zoho.eu/";
			} else {
				url = "https://accounts.localzoho.eu/";
			}
		} 
		String cookieStr = cookieManager.getCookie(url);
		if(cookieStr != null && !TextUtils.isEmpty(cookieStr)){
			// Each "name=value" pair is matched by a substring of its name. IAMAGENTTICKET_un is
			// tested before IAMAGENTTICKET because the longer name also contains the shorter one.
			// For example, "IAMAUTHTOKEN=abc; zidp=x" sets authtoken to "abc" and zidp to "x".
			String[] cookieArray = cookieStr.split(";");
			for(String cookie : cookieArray){
				if(cookie.contains("IAMAUTHTOKEN")){
					 String[] ticketArray = cookie.split("=");
					 authtoken = ticketArray[1];
				}else if(cookie.contains("zidp")){
					 String[] ticketArray = cookie.split("=");
					 zidp = ticketArray[1];
				}else if(cookie.contains("IAMAGENTTICKET_un")){
					 String[] ticketArray = cookie.split("=");
					 userId = ticketArray[1];
				}else if(cookie.contains("IAMAGENTTICKET")){
					 String[] ticketArray = cookie.split("=");
					 String serviceTicket = ticketArray[1];
				}else if(cookie.contains("clientnativeauthtoken") || cookie.contains("clientauthtoken")){
					 String[] ticketArray = cookie.split("=");
					 if (ZOHOCreator.getPortalID() != 0) {
						 authtoken = ticketArray[1]; 
					 }
				}else if(cookie.contains("dcl_pfx=")){
					 String[] ticketArray = cookie.split("=");
					 dclPfx = ticketArray[1];
				}else if(cookie.contains("dcl_bd=")){
					 String[] ticketArray = cookie.split("=");
					 dclbd  = ticketArray[1];
				}else if(cookie.contains("is_pfx=")){
					 String[] ticketArray = cookie.split("=");
					 isPfx  = ticketArray[1];
				}
			}
		}
	}

	/**
	 * True only when an active network exists and is connected; a null ConnectivityManager answer
	 * counts as offline.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return (activeNetworkInfo != null) && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Passes the sign-in page's load progress, from 0 to 100, to the portal progress bar;
	 * JavaScript alerts get the default handling.
	 */
	final class SignInWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			portalProgressBar.setProgress(progress);
		}
	}
	
	/**
	 * Watches the sign-in web view: each page start is checked for a token cookie or an error code
	 * in the URL, and each finished page updates which login views are visible.
	 */
	private class SignInWebViewClient extends WebViewClient {
		@SuppressWarnings("deprecation")
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				// In portal mode, cookies are not read while the accounts sign-in page itself is
				// loading; outside portal mode they are read on every page start.
				if (!url.contains(ZOHOCreator.getAccountsURL() + "/accounts/signin") && isCustomerPortal) {
					getCookie(url);
				} else if (!isCustomerPortal) {
					getCookie(url);
				}
				if (authtoken != null && authtoken.length() > 0) {
					wvLoginPage.stopLoading();
					onSuccess(url);
				} else if (url.contains("error")) {
					String[] urlArray = url.split("=");
					if (urlArray[1].equals("EXCEEDED_MAXIMUM_ALLOWED_AUTHTOKENS")) {
						wvLoginPage.stopLoading();
					} else if (urlArray[1].equals("USER_NOT_CONFIRMED")) {
						String toDispInToast = getString(R.string.login_accountnotconfirmed_error);
						Toast warning = Toast.makeText(SplashScreen.this,"", Toast.LENGTH_LONG);
						warning.setText(toDispInToast);
						warning.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onPageFinished(WebView view, String url) {
			if (url.contains("https://accounts.zoho.com/iam/ui/settings/api-tokens.jsp")) {
				CookieManager cookieManager = CookieManager.getInstance();
				String cookie = cookieManager.getCookie(url);
			}
			// A data: page, such as a browser error page, hides the login views. A real page shows
			// them, and shows sign-up only when selfSignUp is true. Blank URLs change nothing.
			if (url.startsWith("data:text/html") ) {
				loginTextView.setVisibility(View.INVISIBLE);
				wvLoginPage.setVisibility(View.INVISIBLE);
				signUpTextView.setVisibility(View.GONE);
			}
			else if (!url.equals("about:blank") && !url.equals("")) {
				loginTextView.setVisibility(View.VISIBLE);
				wvLoginPage.setVisibility(View.VISIBLE);
				if (selfSignUp) {
					signUpTextView.setVisibility(View.VISIBLE);
				}
			}
			// Every finished load resets the bar and dismisses the current progress layout.
			portalProgressBar.setProgress(0);
			MobileUtil.dismissProgressBar((RelativeLayout)findViewById(progressBarId));
		}
	}
	
	/**
	 * Closes the soft keyboard for whichever view has focus; nothing happens when no view has
	 * focus.
	 */
	private void hideKeyboard() {  
		View currentfocusedview = getCurrentFocus();
	    if(currentfocusedview!=null){
		    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    inputManager.hideSoftInputFromWindow(currentfocusedview.getWindowToken(),0);
	    }
	}  
	
	public boolean isCustomerPortal(){
		return isCustomerPortal;
	}
	
	/**
	 * Switches the address field to the compact top-bar style: zero margins, 60 dp height, 20 dp
	 * side padding and a white background. API 21 and above get 2 dp elevation, and older versions
	 * a drawable. At density 3.0 the field is 180 px high.
	 */
	@SuppressLint("NewApi")
	private void changeLayoutForPortalTextLayout() {
		LinearLayout portalIdLayout = (LinearLayout) findViewById(R.id.portalidlayout);
		RelativeLayout portalAppIdTextlayout = (RelativeLayout) findViewById(R.id.portalAppIdTextLayout);
		ProximaNovaEditText editText = (ProximaNovaEditText) findViewById(R.id.appidedittext);
		ProximaNovaTextView appIdTextView = (ProximaNovaTextView) findViewById(R.id.appidtextview);
		LinearLayout customerPortalLayout = (LinearLayout) findViewById(R.id.customerportallayout);
		float deviceDensity = getResources().getDisplayMetrics().density;
		ViewGroup.MarginLayoutParams portalIdLayoutParams = (ViewGroup.MarginLayoutParams) portalIdLayout.getLayoutParams();
		portalIdLayoutParams.leftMargin = 0;
		portalIdLayoutParams.rightMargin = 0;
		portalIdLayoutParams.bottomMargin = 0;
		customerPortalLayout.setGravity(0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			portalIdLayout.setElevation(2 * deviceDensity);
		} else {
			portalIdLayout.setBackground(getResources().getDrawable(R.drawable.portal_top_layout_drawable));
		}
		appIdTextView.setVisibility(View.GONE);
		ViewGroup.MarginLayoutParams editTextLayoutTextParams = (ViewGroup.MarginLayoutParams) portalAppIdTextlayout.getLayoutParams();
		editTextLayoutTextParams.height = (int) (60 * deviceDensity);
		editTextLayoutTextParams.topMargin = 0;
		editTextLayoutTextParams.bottomMargin = 0;
		editText.setPadding((int) (20 * deviceDensity), 0, (int) (20 * deviceDensity), 0);
		editText.setGravity(Gravity.CENTER_VERTICAL);
		portalAppIdTextlayout.setBackgroundResource(0);
		portalAppIdTextlayout.setBackgroundColor(Color.WHITE);
		portalAppIdTextlayout.setPadding(0, 0, 0, 0);
		portalProgressBar.setVisibility(View.VISIBLE);
		portalProgressBar.setProgress(0);
	}
	/**
	 * Forgets the current portal both on disk, including the typed id, and in the global
	 * ZOHOCreator state, so no later lookup or screen sees old details.
	 */
	private void clearCustomerPortalStoredData() {
		SharedPreferences customerportalPref = SplashScreen.this.getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = customerportalPref.edit();
		editor.putString("PORTALSHAREDBY", "");
		editor.putString("PORTALURL", "");
		editor.putString("PORTALAPPLINKNAME", "");
		editor.putString("PORTALAPPDISPLAYNAME", "");
		editor.putLong("PORTALID", 0);
		editor.putBoolean("PORTALSELFSIGNUP", false);
		editor.putString("MOBILEAPPID", "");
		editor.commit();
		selfSignUp = false;
		ZOHOCreator.setPortalId(0);
		ZOHOCreator.setPortalUrl("");
		ZOHOCreator.setPortalSharedBy("");
		ZOHOCreator.setPortalApplicationId("");
		ZOHOCreator.setPortalAppLinkName("");
		ZOHOCreator.setPortalAppDisplayName("");
		ZOHOCreator.setPortalSubDomian("");
		ZOHOCreator.setPortalStatus("");
		ZOHOCreator.setPortalselfSignUp(false);
	}
	@SuppressWarnings("deprecation")
	public void addLocalDomainToPortalSuggestions() {
		String localDomain = null;
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String networkDomainIso = telephonyManager.getNetworkCountryIso();
		String simDomainIso = telephonyManager.getSimCountryIso();
		if(networkDomainIso != null && networkDomainIso.length() > 0){
			localDomain = networkDomainIso.toLowerCase(Locale.US);
		}else if(simDomainIso != null && simDomainIso.length() > 0){
			localDomain = simDomainIso.toLowerCase(Locale.US);
		}
		if (localDomain != null && !portalURLSuggestions.contains("."+localDomain)) {
			portalURLSuggestions.add("."+localDomain);
		}
	}
	
	@SuppressWarnings("deprecation")
	public void clearWebViewCookies(){
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		cookieManager.removeExpiredCookie();
	}
}
