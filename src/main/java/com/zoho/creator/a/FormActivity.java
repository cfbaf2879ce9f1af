package com.zoho.creator.a;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCForm;
import com.zoho.creator.jframework.ZCResponse;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A form: an input for each field and Submit. FORM_ENTRY_TYPE 2 adds a record to the current
 * report's form, 4 sets the chosen fields (user object "BULK_EDIT_FIELDS") on every record being
 * bulk edited; otherwise the current component's form adds a record.
 */
public class FormActivity extends ZCActionBarActivity implements ZCTaskInvoker {

	private int formEntryType;
	private ZCForm form;
	private List<ZCField> fields;
	private final Map<ZCField, View> inputs = new HashMap<ZCField, View>();
	private Map<String, String> values = null;
	private ZCResponse response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form);
		formEntryType = getIntent().getIntExtra("FORM_ENTRY_TYPE", 1);
		findViewById(R.id.form_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				values = new HashMap<String, String>();
				for (ZCField field : fields) {
					View input = inputs.get(field);
					values.put(field.getFieldName(), input instanceof CheckBox ? String.valueOf(((CheckBox) input).isChecked())
							: ((EditText) input).getText().toString());
				}
				new ZCAsyncTask(FormActivity.this).execute();
			}
		});
		new ZCAsyncTask(this).execute();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void doInBackground() throws ZCException {
		if (values != null) {
			response = formEntryType == 4 ? ZOHOCreator.bulkEditRecords(values) : ZOHOCreator.submitForm(form, values);
			return;
		}
		if (formEntryType == 4) {
			form = ZOHOCreator.getCurrentForm();
			fields = (List<ZCField>) MobileUtil.getUserObject("BULK_EDIT_FIELDS");
		} else if (formEntryType == 2) {
			ZCView view = ZOHOCreator.getCurrentView();
			form = ZOHOCreator.getZCFormFromCompLinkName(view.getFormLinkName(), view.getAppLinkName(), view.getAppOwner(),
					formEntryType);
		} else {
			ZOHOCreator.loadSelectedForm(MobileUtil.isNetworkAvailable(this));
			form = ZOHOCreator.getCurrentForm();
		}
		if (fields == null) {
			fields = new ArrayList<ZCField>();
			for (ZCField field : form.getFields()) {
				if (field.getType() != FieldType.SUB_FORM) {
					fields.add(field);
				}
			}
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
				View input = field.getType() == FieldType.DECISION_CHECK_BOX ? new CheckBox(this) : new EditText(this);
				fieldsLayout.addView(input);
				inputs.put(field, input);
			}
		} else if (response.isError()) {
			values = null;
			message.setText(response.getMainErrorMessage());
			message.setVisibility(View.VISIBLE);
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}
}
