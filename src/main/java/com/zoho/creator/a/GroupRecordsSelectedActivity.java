/*
 * Shows the current view's group-by columns in a drag-sortable list, with a header that holds Add
 * More and Remove buttons, and writes the edited list back to the view when Done is chosen. The
 * adapter is built over the list from ZOHOCreator.getCurrentView().getGroupByColumns(). Drags
 * reorder that list, and the sort icons flip each column's order in place. Add More and Remove
 * start child activities, and onActivityResult rebuilds the adapter from the view and then enables
 * or dims the buttons. The options menu is kept in a field so that onActivityResult can blank and
 * disable its cancel item.
 */
package com.zoho.creator.a;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DropListener;
import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.List;

@SuppressLint("NewApi")
public class GroupRecordsSelectedActivity extends ZCActionBarActivity{
	
	private DragSortListView listViewGrpSelected;
	private List<ZCColumn> zcGrouedColoumns;
	private GroupRecordsSelectedAdapter grpSelAdapter=null;
	private TextView addMoreTextView;
	private TextView removeTextView;
	private RelativeLayout btnAddMroe;
	private RelativeLayout btnRemove;
	private Menu menu;
	/**
	 * Both animations have equal start and end alpha and keep their end state, so they act as
	 * fixed-opacity setters: alphaUp dims a label to 40% and alphaDown restores it to full.
	 */
	private AlphaAnimation alphaUp;
	private AlphaAnimation alphaDown;
	private static final int REQUEST_CODE = 99;
	private static final int REQUEST_CODE_REMOVE_GROUP = 100;
	/**
	 * Set after an Add More result; while it is true, onBackPressed does nothing, so back, home
	 * and cancel no longer close the screen.
	 */
	private boolean backActivate = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_records_selected);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		
		getSupportActionBar().setElevation(0);
		
		View view = getLayoutInflater().inflate(
				R.layout.actionbar_layout_reportslisting, null);		
		
		ProximaNovaTextView titleTextView = (ProximaNovaTextView)view.findViewById(R.id.actionBarTitleReportListing);
		titleTextView.setText(getResources().getString(R.string.recordlisting_label_groupedcolumns));
		getSupportActionBar().setCustomView(view);				
		
		alphaUp = new AlphaAnimation(0.4f, 0.4f);
		alphaUp.setFillAfter(true);

		alphaDown = new AlphaAnimation(1.0f, 1.0f);
		alphaDown.setFillAfter(true);
		
		listViewGrpSelected = (DragSortListView)findViewById(R.id.list_grprecsel);				
		View headerView = getLayoutInflater().inflate(
				R.layout.two_button_layout_group_selected, null);
		
		addMoreTextView=(TextView)headerView.findViewById(R.id.txtAddMore);
		
		removeTextView=(TextView)headerView.findViewById(R.id.txtRemove);
		
		
		listViewGrpSelected.addHeaderView(headerView);
		listViewGrpSelected.setDropListener(onDrop);
		
		// Without a current view there is nothing to edit, so the screen closes with
		// RESULT_CANCELED before any button or adapter is set up.
		ZCView zcView = ZOHOCreator.getCurrentView();
		if(zcView == null){
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		btnAddMroe=(RelativeLayout)headerView.findViewById(R.id.btnAddMore);
		btnRemove=(RelativeLayout)headerView.findViewById(R.id.btnRemove);
		
		if(zcView.isShowingOfflineView())
		{
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_offline));
			// mutate() keeps the inset change from reaching other users of the same drawable
			// resource; layer 1 gets a 1-pixel top inset, and the pressed state swaps in the
			// focused selector.
			LayerDrawable layerDrawable =(LayerDrawable)getResources().getDrawable(R.drawable.border_button_offline);
			layerDrawable.mutate();
			layerDrawable.setLayerInset(1, 0, 1, 0, 0);
			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(new int[] { android.R.attr.state_pressed },
					getResources().getDrawable(R.drawable.btn_selector_focused));
			drawable.addState(new int[] { }, layerDrawable);
			btnAddMroe.setBackgroundResource(R.drawable.btnlayout_selector_offline);
			btnRemove.setBackgroundDrawable(drawable);
			addMoreTextView.setTextColor(Color.WHITE);
			removeTextView.setTextColor(Color.WHITE);
		}
		else
		{
			MobileUtil.setToolbarBackground(GroupRecordsSelectedActivity.this,
					getSupportActionBar());
		}	
		
		zcGrouedColoumns = zcView.getGroupByColumns();

		grpSelAdapter = new GroupRecordsSelectedAdapter(this, zcGrouedColoumns);
		
		
		listViewGrpSelected.setAdapter(grpSelAdapter);				
		
		List<ZCColumn> zcColoumns = ZOHOCreator.getCurrentView().getColumns();
		
		// Add More is dimmed and disabled once every column of the view is already grouped, for
		// example when there are 5 columns and 5 are grouped.
		if(zcColoumns.size()==zcGrouedColoumns.size())//addmore disable
		{
			addMoreTextView.startAnimation(alphaUp);
			btnAddMroe.setEnabled(false);
		}
				
		btnAddMroe.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent addMoreGroup = new Intent(GroupRecordsSelectedActivity.this,GroupRecordsActivity.class);
				addMoreGroup.putExtra("TitleForAddMoreGroup", "Add More Fields");
				startActivityForResult(addMoreGroup, REQUEST_CODE);
			}
		});
		
		btnRemove.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent removeGroupSelected = new Intent(getApplicationContext(),RecordsActivity.class);
				removeGroupSelected.putExtra("TitleForRemoveSelectedGroup", "Remove Fields");
				removeGroupSelected.putExtra("menuItemName", "Remove");
				removeGroupSelected.putExtra("REMOVE_GROUP_SELECTED", true);
				startActivityForResult(removeGroupSelected, REQUEST_CODE_REMOVE_GROUP);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.group_records_selected, menu);
		this.menu = menu;

		return true;
	}

	public void setCurrentActivity(Activity currentActivity) {
	}

	public void setNextActivityClass(Class nextActivityClass) {
	}

	public PopupMenu createPopUp(View v) {

		PopupMenu popup = new PopupMenu(GroupRecordsSelectedActivity.this, v);
		popup.inflate(R.menu.del_grp_cols);
		return popup;
	}

	/**
	 * Moves the dragged column: for [A, B, C], drop(0, 2) removes A to give [B, C], then inserts
	 * it at 2 to give [B, C, A]. Because ArrayAdapter edits its backing list, this order is what
	 * Done saves.
	 */
	private DropListener onDrop = new DropListener() {
		@Override
		public void drop(int from, int to) {
			ZCColumn item = grpSelAdapter.getItem(from);
					
			grpSelAdapter.remove(item);
			grpSelAdapter.insert(item, to);
		}
	};   
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean valueRemove=true;
		boolean valueAdd=true;
		// Results for request code 333 are ignored; every other result counts only when it is
		// RESULT_OK.
		if (requestCode == 333) {
			
		}
		else if(resultCode==Activity.RESULT_OK){
			if(requestCode==REQUEST_CODE_REMOVE_GROUP)
			{

				// After a change made in a child screen, the cancel item is blanked and disabled.
				menu.findItem(R.id.menu_cancel_grp).setTitle("");
				menu.findItem(R.id.menu_cancel_grp).setEnabled(false);

				@SuppressWarnings("unchecked")
				List<ZCColumn> insertRemoveCol = (List<ZCColumn>)MobileUtil.getUserObject("REMOVE_SELECTED_COLUMNS");

				if(insertRemoveCol!=null){

					zcGrouedColoumns = ZOHOCreator.getCurrentView().getGroupByColumns();
					
					// Sizes are taken before removal, so insertSize equal to viewSize means every
					// grouped column was picked for removal.
					int insertSize=insertRemoveCol.size();
					int viewSize=zcGrouedColoumns.size();

					for(int b=0;b<zcGrouedColoumns.size();b++){

						for(int i=0;i<insertRemoveCol.size();i++){

							if(zcGrouedColoumns.get(b).equals(insertRemoveCol.get(i))){

								zcGrouedColoumns.remove(b);
								// Stepping b back keeps the element that shifted into slot b from
								// being skipped: grouped [A, B, C] with removal [A, B] removes A
								// at 0, rechecks slot 0 and removes B, then keeps C.
								b--;
								break;
							}
						}

					}


					// A new adapter is built so that its per-row sort map matches the shortened
					// list.
					grpSelAdapter = new GroupRecordsSelectedAdapter(this, zcGrouedColoumns);
					listViewGrpSelected.setAdapter(grpSelAdapter);

					// With nothing left to remove, the Remove label is dimmed and the button is
					// disabled; otherwise the label is restored.
					if(insertSize==viewSize)
					{
						removeTextView.startAnimation(alphaUp);
						valueRemove=false;
					}
					else
					{
						removeTextView.startAnimation(alphaDown);
					}

				}

			}
			else{

				// Any other OK result comes from Add More: the grouped list is reloaded from the
				// view, and Add More is checked again the same way as in onCreate.
				backActivate = true;

				menu.findItem(R.id.menu_cancel_grp).setTitle("");
				menu.findItem(R.id.menu_cancel_grp).setEnabled(false);

				zcGrouedColoumns = ZOHOCreator.getCurrentView().getGroupByColumns();
				List<ZCColumn> zcColoumns = ZOHOCreator.getCurrentView().getColumns();
				grpSelAdapter = new GroupRecordsSelectedAdapter(this, zcGrouedColoumns);
				listViewGrpSelected.setAdapter(grpSelAdapter);

				if(zcColoumns.size()==zcGrouedColoumns.size())//addmore disable
				{
					addMoreTextView.startAnimation(alphaUp);
					valueAdd=false;
				}
				else
				{
					addMoreTextView.startAnimation(alphaDown);
					valueAdd=true;
				}
			}

			// Each branch leaves the other flag true, so the button it did not check is enabled
			// again.
			btnAddMroe.setEnabled(valueAdd);
			btnRemove.setEnabled(valueRemove);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            return true;
		
		case R.id.menu_cancel_grp:
		{
			onBackPressed();
			break;
		}
		case R.id.menu_done_grp:
		{
			
			ZCView zcView = ZOHOCreator.getCurrentView();

			// Done clears the grouping and then sets it to the adapter's list, which carries the
			// drag order and the sort toggles; an empty list leaves the grouping null.
			zcView.setGroupByColumns(null);
			List<ZCColumn> selectedCols = grpSelAdapter.getCheckedItems();

			if (selectedCols.isEmpty()) {
				zcView.setGroupByColumns(null);

			} else {
				zcView.setGroupByColumns(selectedCols);
			}
			
			setResult(RESULT_OK);
			finish();
			break;
		}
        default:
        	return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public void onBackPressed() 
	{
		// When backActivate is false, the normal back handling runs first, and then the adapter's
		// deleted columns are appended back to its list.
		if(!(backActivate))
		{
			super.onBackPressed();
			List<ZCColumn> deletedCols = grpSelAdapter.getDeletedCols();
			grpSelAdapter.addDeletedCols(deletedCols);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    
	    // Reapplies the offline action bar background on each resume while the current view is
	    // showing offline data.
	    if (ZOHOCreator.getCurrentView()!=null && ZOHOCreator.getCurrentView().isShowingOfflineView()) 
        {
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_offline));
		}
        
        
	}
	}
