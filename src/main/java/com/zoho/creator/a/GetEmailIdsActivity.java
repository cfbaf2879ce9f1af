/*
 * Collects email addresses and shares each component picked earlier with them. The components come
 * from the user object stored under "SELECTEDCOMPONENTSFORSHARING", and the typed text is captured
 * in mailIds when the keyboard's Done action or the share menu item is used, after which a
 * ZCAsyncTask is started with this activity as its ZCTaskInvoker. doInBackground makes one
 * shareComponents call per component and keeps each returned message, and onPostExecute reads
 * those messages to show a single result dialog. mailIds must be set before the task starts, and
 * messages is assigned in doInBackground before onPostExecute reads it.
 */
package com.zoho.creator.a;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.List;

public class GetEmailIdsActivity extends ZCActionBarActivity implements ZCTaskInvoker {
	
	private int progressBarId;
	private int reloadPageId;
	private ProximaNovaEditText edittextValue = null;
	private List<ZCComponent> comps = new ArrayList<ZCComponent>();
	List<String> successValues = new ArrayList<String>();
	/**
	 * The raw text, passed unchanged to every share call; it is not split into separate addresses
	 * here.
	 */
	String mailIds="";
	/**
	 * Null until doInBackground runs; afterwards it holds one response per component, in the same
	 * order as comps.
	 */
	List<String> messages = null;
	/**
	 * Kept as a field so the dialog's click listener can compare it after onPostExecute returns.
	 */
	String message = "";
	
	@Override
	  protected void onCreate(@Nullable  Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.getemailidslayout);
	    setProgressBarId(R.id.relativelayout_progressbar);
	    setReloadPageId(R.id.networkerrorlayout);
	    Toolbar mToolbar = (Toolbar) findViewById(R.id.share_toolbar);
      mToolbar.setTitle("");
      mToolbar.setTitleTextAppearance(this, R.id.actionBarTitleAppListing);
      TextView titleTextView = (TextView) findViewById(R.id.actionBarTitle);
      titleTextView.setText(getString(R.string.sectionsettings_sharing_label_sharetousers));
      setSupportActionBar(mToolbar);
      MobileUtil.setToolbarBackground(this, getSupportActionBar());
      
	    edittextValue = (ProximaNovaEditText) findViewById(R.id.editTextFieldValue);
	    edittextValue.setSingleLine(false);
	    // Multi-line email input lets several addresses be typed over the six visible lines set
	    // below.
	    edittextValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	    edittextValue.setLines(6);
	    edittextValue.setHorizontallyScrolling(false);
	    edittextValue.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
	    edittextValue.setLineSpacing(1, 1);
      edittextValue.clearFocus();
      edittextValue.setHint(getString(R.string.sectionsettings_sharing_label_enteremailids));
      // The left padding is reused for all four sides to give even padding.
      int paddings = edittextValue.getPaddingLeft();
      edittextValue.setPadding(paddings, paddings, paddings, paddings);
      edittextValue.setGravity(Gravity.TOP);
      edittextValue.setVerticalScrollBarEnabled(true);
      // Cast to a component list without a check; doInBackground re-checks the stored object for
      // null before iterating.
      comps = (List<ZCComponent>)MobileUtil.getUserObject("SELECTEDCOMPONENTSFORSHARING");
      showKeyBoard();
      edittextValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the Done action starts sharing, yet true is returned for every action, so the
			// editor consumes them all.
			if(actionId == EditorInfo.IME_ACTION_DONE)
	        {
        	// Empty text shows a prompt instead of starting the task; the share menu item applies
        	// the same check.
        	if(edittextValue.getText()!=null && edittextValue.getText().toString().length()>0)
            {
	          hideKeyboard();
	          mailIds = edittextValue.getText().toString();
	          ZCAsyncTask asyncTask = new ZCAsyncTask(GetEmailIdsActivity.this);
	          asyncTask.execute();
	        }
	        else
	        {
	          MobileUtil.showAlertDialog(GetEmailIdsActivity.this, getString(R.string.sectionsettings_sharing_label_enteremailids), "");
	        }
	      }
			return true;
		}
	});
	  }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.email_screen, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	  if(item.getItemId() == R.id.menu_share)
	  {
		if(edittextValue.getText()!=null && edittextValue.getText().toString().length()>0)
        {
          hideKeyboard();
          mailIds = edittextValue.getText().toString();
          ZCAsyncTask asyncTask = new ZCAsyncTask(GetEmailIdsActivity.this);
          asyncTask.execute();
        }
        else
        {
          MobileUtil.showAlertDialog(GetEmailIdsActivity.this, getString(R.string.sectionsettings_sharing_label_enteremailids), "");
        }
	  }
	  return super.onOptionsItemSelected(item);
	  
	}

	@Override
	public void onPostExecute() {
		
		// Starts from the success text and switches to the invalid-email text at the first
		// response containing "emailid_incorrect"; e.g. with three components and only the second
		// response flagged, the invalid-email text is shown.
		message = getString(R.string.sectionsettings_sharingsuccess_message);
        
        for(int i=0;i<messages.size();i++)
        {
          if(messages.get(i).contains("emailid_incorrect"))
          {
            message = getString(R.string.sectionsettings_sharing_invalidemailerror);
            break;
          }
        }
		final AlertDialog dialog = MobileUtil.showAlertDialog(this, message, "");
        // Not cancelable, so the dialog closes only through its one button and that button's
        // handler below.
        dialog.setCancelable(false);
        ProximaNovaTextView tView = (ProximaNovaTextView)dialog.findViewById(R.id.dialogwithonebutton);
        tView.setText(getString(R.string.ui_label_ok));
        dialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
            // After an invalid-email result the screen stays open so the addresses can be
            // corrected; otherwise it closes with RESULT_OK.
            if(!message.equals(getString(R.string.sectionsettings_sharing_invalidemailerror)))
            {
              setResult(RESULT_OK);
              finish();
            }
          }
        });
	}

	@Override
	public Context getContext() {
		return GetEmailIdsActivity.this;
	}

	@Override
	public void doInBackground() throws ZCException {
		// A fresh list each run, so responses from an earlier share attempt are not counted again.
		messages = new ArrayList<String>();
		// The guard reads the stored user object again rather than comps; when it is null,
		// messages stays empty and onPostExecute shows the success text.
		if(MobileUtil.getUserObject("SELECTEDCOMPONENTSFORSHARING")!=null)
	      {
			for(int i=0;i<comps.size();i++)
	  		{
	  			messages.add(ZOHOCreator.shareComponents(comps.get(i).getComponentLinkName(), comps.get(i).getAppLinkName(),mailIds));
	  		}
	      }
	     
		
	}
	
	private void hideKeyboard()
	  {
	    // With no focused view there is no window token to hide the keyboard from, so nothing is
	    // done.
	    if(getCurrentFocus() != null)
	    {
	      InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	      imm.hideSoftInputFromWindow(GetEmailIdsActivity.this
	          .getCurrentFocus().getWindowToken(), 0);
	               
	    }
	  }
	
	private void showKeyBoard()
	  {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the keyboard open in onCreate so typing can start at once; onPause hides it
		// again.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	  }

	@Override
	public void setProgressBarId(int id) {
		progressBarId = id;
		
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

	/**
	 * Crouton display is ignored here; getShowCrouton always reports false.
	 */
	@Override
	public void setShowCrouton(boolean show) {
		
	}

	@Override
	public boolean getShowCrouton() {
		return false;
	}
	
	@Override
	public void onBackPressed()
	{
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Hides the keyboard forced open in onCreate so it does not stay up once this screen is
		// paused.
		hideKeyboard();
	}
	 
}
