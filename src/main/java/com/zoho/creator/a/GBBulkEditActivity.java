/*
 * Lists the current form's fields, without subform fields, so the user can pick which ones to bulk
 * edit, then opens FormActivity with entry type 4 and request code 7. An OK result for that
 * request closes this screen with RESULT_OK too, and Back closes it with RESULT_CANCELED.
 */
package com.zoho.creator.a;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCForm;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.List;

public class GBBulkEditActivity extends ZCActionBarActivity{
  
  private BulkEditArrayAdapter bulkEditArrayAdapter = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_view_records);
    ZCForm zcForm = ZOHOCreator.getCurrentForm();
    
    List<ZCField> zcFields = zcForm.getFields();
    ListView fieldsListView = (ListView) findViewById(R.id.bulk_edit_list_view);
    
    // Subform fields cannot be bulk edited
    for (int i=0;i<zcFields.size();i++) {
      if(zcFields.get(i).getType() == FieldType.SUB_FORM) {
        zcFields.remove(i);
        i--;
      }
    }
    
    bulkEditArrayAdapter = new BulkEditArrayAdapter(this, zcFields);
    fieldsListView.setAdapter(bulkEditArrayAdapter);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.bulkeditfieldsselection, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every menu item leads here; the item id is not checked.
    Intent intent = new Intent(this, FormActivity.class);
    intent.putExtra("FORM_ENTRY_TYPE", 4);
    // Saves the picked fields before the form is started, so the form screen can read them.
    bulkEditArrayAdapter.setSelectedFields();
    startActivityForResult(intent, 7);
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Only an OK result for request 7, the form started above, closes this screen.
    if(resultCode == RESULT_OK && requestCode == 7)
    {
      setResult(RESULT_OK);
      finish();
    }
  }
  
  @Override
  public void onBackPressed()
  {
    setResult(RESULT_CANCELED);
    finish();
  }

}
