/*
 * Runs one background task in two passes. In the first, values is still null: doInBackground picks
 * the form and its fields by entry type, and onPostExecute adds one input per field. In the
 * second, Submit fills values from the inputs, doInBackground sends them or stores them offline,
 * and onPostExecute shows the result. fields and inputs are shared by both passes, and the order
 * of fields decides the order of the submitted values. submitOfflineEntries is static and works on
 * its own, replaying pending entries from every offline table.
 */
package com.zoho.creator.a;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCForm;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCResponse;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A form: an input for each field and Submit. FORM_ENTRY_TYPE 2 adds a record to the current
 * report's form, 4 sets the chosen fields (user object "BULK_EDIT_FIELDS") on every record being
 * bulk edited; otherwise the current component's form adds a record. Without network an entry is
 * kept in the form's offline submissions table; UNSYNCED_ENTRIES edits such an entry (RECID) and
 * submits it again. A subform field shows its rows, which RecordsActivity removes.
 */
public class FormActivity extends ZCActionBarActivity implements ZCTaskInvoker {

	private int formEntryType;
	private ZCForm form;
	private List<ZCField> fields;
	private final Map<ZCField, View> inputs = new HashMap<ZCField, View>();
	/**
	 * Null selects the loading pass in doInBackground and onPostExecute; non-null selects the
	 * submit pass.
	 */
	private Map<String, String> values = null;
	private ZCResponse response;
	private boolean unsynced;
	/**
	 * -1 when no RECID is given.
	 */
	private long entryId;
	private HashMap<String, String> entry;
	/**
	 * Request code that ties the result of RecordsActivity back to the subform field.
	 */
	private static final int REQUEST_CODE_REMOVE_SUBFORM_RECORD = 8;
	private ZCField subFormField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form);
		// Defaults to 1, the current component's form.
		formEntryType = getIntent().getIntExtra("FORM_ENTRY_TYPE", 1);
		unsynced = getIntent().getBooleanExtra("UNSYNCED_ENTRIES", false);
		entryId = getIntent().getLongExtra("RECID", -1);
		findViewById(R.id.form_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A LinkedHashMap keeps the values in field order.
				values = new LinkedHashMap<String, String>();
				for (ZCField field : fields) {
					View input = inputs.get(field);
					// The subform check comes first, since its input is a TextView and cannot be
					// cast to EditText.
					values.put(field.getFieldName(), field.getType() == FieldType.SUB_FORM ? subFormRows(field).toString()
							: input instanceof CheckBox ? String.valueOf(((CheckBox) input).isChecked())
							: ((EditText) input).getText().toString());
				}
				// The same task runs again, now with values set, so doInBackground takes the
				// submit branch.
				new ZCAsyncTask(FormActivity.this).execute();
			}
		});
		new ZCAsyncTask(this).execute();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void doInBackground() throws ZCException {
		RecordsDBHelper offline = (RecordsDBHelper) ZOHOCreator.getRecordDBHelper();
		if (values != null) {
			response = null;
			// Bulk edits are never stored offline; without network they still go to
			// bulkEditRecords.
			if (formEntryType != 4 && !MobileUtil.isNetworkAvailable(this)) {
				// Status "0" marks the entry as waiting, and a null response tells onPostExecute
				// it was saved offline.
				offline.storeOfflineEntry(form, formEntryType, entryId, values, "0");
				return;
			}
			response = formEntryType == 4 ? ZOHOCreator.bulkEditRecords(values) : ZOHOCreator.submitForm(form, values);
			// An unsynced entry that fails again is stored as failed ("1"); one that succeeds is
			// deleted. A new entry that fails is not stored.
			if (unsynced && response.isError()) {
				offline.storeOfflineEntry(form, formEntryType, entryId, values, "1");
			} else if (unsynced) {
				offline.deleteOfflineEntry("zc_" + form.getComponentLinkName(), entryId);
			}
			return;
		}
		if (unsynced) {
			for (HashMap<String, String> row : offline.getRecordsFromTable("zc_" + getIntent().getStringExtra("UNSYNCED_COMP_ID"))) {
				// The stored row is picked by RECORD_ID; when several match, the last one wins.
				if (Long.parseLong(row.get("RECORD_ID")) == entryId) {
					entry = row;
				}
			}
			// The form type stored with the entry replaces the one from the intent.
			formEntryType = Integer.parseInt(entry.get("FORM_TYPE"));
			form = ZOHOCreator.getZCFormFromCompLinkName(getIntent().getStringExtra("UNSYNCED_COMP_LINK_NAME"),
					entry.get("APP_LINK_NAME"), entry.get("APP_OWNER"), formEntryType);
		} else if (formEntryType == 4) {
			form = ZOHOCreator.getCurrentForm();
			// Set by BulkEditArrayAdapter.setSelectedFields; only these fields get inputs.
			fields = (List<ZCField>) MobileUtil.getUserObject("BULK_EDIT_FIELDS");
		} else if (formEntryType == 2) {
			ZCView view = ZOHOCreator.getCurrentView();
			form = ZOHOCreator.getZCFormFromCompLinkName(view.getFormLinkName(), view.getAppLinkName(), view.getAppOwner(),
					formEntryType);
		} else {
			ZOHOCreator.loadSelectedForm(MobileUtil.isNetworkAvailable(this));
			form = ZOHOCreator.getCurrentForm();
		}
		// Only the bulk edit branch fills fields beforehand; the others take every field of the
		// form.
		if (fields == null) {
			fields = new ArrayList<ZCField>();
			fields.addAll(form.getFields());
		}
	}

	@Override
	public void onPostExecute() {
		TextView message = (TextView) findViewById(R.id.form_message);
		if (values == null) {
			LinearLayout fieldsLayout = (LinearLayout) findViewById(R.id.form_fields);
			for (ZCField field : fields) {
				TextView label = new TextView(this);
				label.setText(field.getDisplayName());
				fieldsLayout.addView(label);
				if (field.getType() == FieldType.SUB_FORM) {
					addSubForm(fieldsLayout, field);
					continue;
				}
				View input = field.getType() == FieldType.DECISION_CHECK_BOX ? new CheckBox(this) : new EditText(this);
				// When editing a stored entry, each input starts with that entry's saved value.
				if (entry != null && input instanceof CheckBox) {
					((CheckBox) input).setChecked(Boolean.parseBoolean(entry.get(field.getFieldName())));
				} else if (entry != null) {
					((EditText) input).setText(entry.get(field.getFieldName()));
				}
				fieldsLayout.addView(input);
				inputs.put(field, input);
			}
		} else if (response == null) {
			Toast.makeText(this, R.string.form_saved_offline, Toast.LENGTH_LONG).show();
			finish();
		} else if (response.isError()) {
			// Clearing values returns the screen to editing with the typed inputs kept, so the
			// next Submit builds a fresh map.
			values = null;
			message.setText(response.getMainErrorMessage());
			message.setVisibility(View.VISIBLE);
		} else {
			// Tells the calling screen that a record was saved.
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * A subform field's rows, and Delete, which opens RecordsActivity to remove the checked rows
	 * from the field; the rows are shown again once it returns OK.
	 */
	private void addSubForm(LinearLayout fieldsLayout, final ZCField field) {
		final TextView rows = new TextView(this);
		fieldsLayout.addView(rows);
		// The TextView is kept as this field's input so showSubFormRows can find it again.
		inputs.put(field, rows);
		showSubFormRows(field);
		Button remove = new Button(this);
		remove.setText(R.string.ui_label_delete);
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subFormField = field;
				// RecordsActivity gets the field through this user object; subFormField remembers
				// it for onActivityResult.
				MobileUtil.setUserObject("BASESUBFORMFIELD", field);
				Intent intent = new Intent(FormActivity.this, RecordsActivity.class);
				intent.putExtra("REMOVE_SUBFORM_RECORD", true);
				intent.putExtra("menuItemName", getString(R.string.ui_label_delete));
				startActivityForResult(intent, REQUEST_CODE_REMOVE_SUBFORM_RECORD);
			}
		});
		fieldsLayout.addView(remove);
	}

	private void showSubFormRows(ZCField field) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < field.getSubFormEntriesSize(); i++) {
			rows.add(field.getSubFormEntry(i).getPrimaryDisplay(null));
		}
		((TextView) inputs.get(field)).setText(TextUtils.join(", ", rows));
	}

	/** The rows that remain, as the submitted value: a JSON array of their values. */
	private static JSONArray subFormRows(ZCField field) {
		// Each remaining row becomes a JSON object built from its values map.
		JSONArray rows = new JSONArray();
		for (int i = 0; i < field.getSubFormEntriesSize(); i++) {
			rows.put(new JSONObject(field.getSubFormEntry(i).getValues()));
		}
		return rows;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other results, or a cancelled removal, leave the rows text as it was.
		if (requestCode == REQUEST_CODE_REMOVE_SUBFORM_RECORD && resultCode == RESULT_OK) {
			showSubFormRows(subFormField);
		}
	}

	/**
	 * Submits the entries kept offline that wait to be submitted; those the server refuses become
	 * failed entries, which the crouton tells of.
	 */
	static void submitOfflineEntries() throws ZCException {
		RecordsDBHelper offline = (RecordsDBHelper) ZOHOCreator.getRecordDBHelper();
		// Counts refusals across all tables in one run.
		int failed = 0;
		for (Map.Entry<String, List<HashMap<String, String>>> table : offline.getOfflineEntries().entrySet()) {
			for (HashMap<String, String> row : table.getValue()) {
				// Only waiting entries are sent; entries that already failed are skipped until
				// edited.
				if ("0".equals(row.get("SUBMIT_STATUS"))) {
					int formType = Integer.parseInt(row.get("FORM_TYPE"));
					// substring(3) drops the "zc_" table prefix to get the form link name.
					ZCForm form = ZOHOCreator.getZCFormFromCompLinkName(table.getKey().substring(3), row.get("APP_LINK_NAME"),
							row.get("APP_OWNER"), formType);
					ZCRecord entry = ZOHOCreator.offlineEntryRecord(row);
					if (ZOHOCreator.submitForm(form, entry.getValues()).isError()) {
						// Stored again under the same record id, now with status "1".
						offline.storeOfflineEntry(form, formType, entry.getRecordId(), entry.getValues(), "1");
						failed++;
					} else {
						offline.deleteOfflineEntry(table.getKey(), entry.getRecordId());
					}
				}
			}
		}
		// The user object is set only when at least one entry failed.
		if (failed > 0) {
			MobileUtil.setUserObject("FAILED_OFFLINE_ENTRIES", failed);
		}
	}
}
