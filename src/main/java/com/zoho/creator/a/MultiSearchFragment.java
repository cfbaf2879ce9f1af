/*
 * Builds an editable list of search rows, one per column of the current view, and writes each row
 * back as a search condition on that column. A column counts as taken while its condition is
 * non-null, so the add, field-popup and remove handlers find free columns by scanning `zcColumns`
 * for null conditions. Each row is an inflated layout whose tag is its `ZCColumn`; `searchList`
 * keeps the rows in the same order as they sit in `multiSearchRecord`. The field and operator
 * popups find the row they act on through the shared "SEARCH_LAYOUT" user object in `MobileUtil`,
 * set by the row's click handler just before the popup opens. On apply, `doSearch` reads every
 * row's inputs back into conditions and hands the column list to the hosting
 * `SearchFilterActivity`.
 */
package com.zoho.creator.a;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCCondition;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MultiSearchFragment extends Fragment{

	/**
	 * Root view inflated in `onCreateView`; later lookups of `temp_view`, the initial layout and
	 * the scroll view go through it.
	 */
	private View fragmentView;

	/**
	 * Rows currently on screen, in top-to-bottom order. The add and remove handlers treat the last
	 * entry as the bottom row, the only one whose field can still be changed.
	 */
	private List<LinearLayout> searchList;
	/**
	 * Container for the rows. Rows are always inserted at `getChildCount() - 1`, so whatever child
	 * the layout puts last stays below every row.
	 */
	private LinearLayout multiSearchRecord;
	/**
	 * Holds the buttons under the rows; `emptyView` is appended here while a popup is open and
	 * removed once it closes.
	 */
	private LinearLayout multiSearchBtnLayout;
	private LayoutInflater inflator;
	/**
	 * Column most recently given to a new row or picked from the field popup. The add handler
	 * reads its condition after the free-column loop.
	 */
	private ZCColumn selectedZCColumn;
	/**
	 * Columns of the current view. A non-null condition means some row is using the column;
	 * sub-form columns are removed in `onCreateView` before any row is built.
	 */
	private List<ZCColumn> zcColumns;
	/**
	 * True when any column already had a condition on entry. Rows are then rebuilt from those
	 * conditions, and an apply that leaves every row empty still ends with RESULT_OK.
	 */
	private Boolean conditionExisit;
	private ScrollView searchScroll;
	private PopupWindow popupWindow;
	/**
	 * Spacer added under the buttons while a popup is open. `setListenerForFields` replaces it on
	 * every call, so the field holds the spacer built for the most recently wired row.
	 */
	private View emptyView;
	private Boolean scrollSpaceFlag;
	/**
	 * Lets the global-layout listener record a keyboard height at most once. The first layout pass
	 * clears it whether or not a height was stored.
	 */
	private Boolean keyBoardFlag;
	/**
	 * Built in `onCreateView` with zero duration and `fillAfter`, so a locked row's field-name
	 * area dims to 60% opacity at once and stays dimmed until the animation is cleared.
	 */
	private AlphaAnimation alpha;
	/**
	 * Key for the keyboard height kept among `MobileUtil` user objects. The layout listener writes
	 * it; `setListenerForFields` reads it to size the spacer.
	 */
	private final String keyboardPositionKey ="KEYBOARD_POSITION";
	private ProximaNovaButton btnReset;
	private Boolean isAddBtnClicked =false;
	/**
	 * Created anew each time the field popup opens; null until then. `adapterNotification` skips
	 * null adapters, so calls made before any popup opens are harmless.
	 */
	private MultiSearchFieldSelectAdapter fieldSelectAdapter =null;
	/**
	 * Created anew each time the operator popup opens; null until the first time.
	 */
	private MultiSearchConditionSelectAdapter conditionSelectAdapter =null;
	/**
	 * Delay in milliseconds before the focus handler scrolls and shows the keyboard, and before a
	 * new date row scrolls into view. The add handler sets it to 0 when an `EditText` has focus
	 * and to 200 otherwise.
	 */
	private int scrollDelay=0;

	private ProximaNovaTextView doneTextView;
	private ProximaNovaTextView cancelTextView;
	/**
	 * Click handler for the add button in the initial, row-less layout. It is kept in a field so
	 * the remove handler can reattach it after the last row is deleted.
	 */
	private View.OnClickListener initalAddLayoutOnClickListener;

	/**
	 * Fragments need a public no-argument constructor. This one only resets state; every view is
	 * created later in `onCreateView`.
	 */
	public MultiSearchFragment() {
		conditionExisit = false;
		popupWindow = null;
		selectedZCColumn = null;
		zcColumns = null;
		searchList = new ArrayList<>();
		multiSearchRecord = null;
		multiSearchBtnLayout=null;
		inflator = null;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@SuppressLint({ "NewApi", "CutPasteId" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflator = inflater;
		fragmentView = inflater.inflate(
				R.layout.activity_multi_search_records, container, false);
		scrollSpaceFlag=true;
		keyBoardFlag=true;
		// Opacity goes from 1.0 to 0.6 in zero time; `setFillAfter(true)` keeps the end state
		// instead of snapping back.
		alpha = new AlphaAnimation(1.0F, 0.6F);
		alpha.setDuration(0); 
		alpha.setFillAfter(true);

		// The Done and Cancel labels belong to the activity's action bar rather than to this
		// fragment's layout, so they are looked up through `getActivity()`. They must already
		// exist when this view is created.
		doneTextView=(ProximaNovaTextView) getActivity().findViewById(R.id.actionBarDoneButton);
		cancelTextView=(ProximaNovaTextView) getActivity().findViewById(R.id.actionbarCancelButton);

		multiSearchRecord = (LinearLayout) fragmentView
				.findViewById(R.id.multi_search_record);
		multiSearchBtnLayout=(LinearLayout) fragmentView.findViewById(R.id.multi_search_btn_layout);
		searchScroll = (ScrollView) fragmentView
				.findViewById(R.id.multi_search_scroll);
		// Without a current view there is nothing to search: the activity finishes with
		// RESULT_CANCELED, and the bare inflated view is returned with no listeners wired.
		ZCView zcView = ZOHOCreator.getCurrentView();
		if (zcView == null) {
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
		} else {
			// When opened from an activity, the copied column list is used. Otherwise the temp
			// list is used, which `doSearch` fills through `setZcColumnsTemp`, falling back to the
			// copied list when the temp list is empty.
			if (getActivity() instanceof SearchFilterActivity && ((SearchFilterActivity) getActivity()).isFromActivity()) {
				zcColumns = zcView.getCopiedColumnsList();
			} else if (getActivity() instanceof SearchFilterActivity) {
				zcColumns = zcView.getZcColumnsTemp();
				if (zcColumns.size() == 0) {
					zcColumns = zcView.getCopiedColumnsList();
				}
			}

			// Both adapters are still null here, so this call does nothing.
			adapterNotification(fieldSelectAdapter,conditionSelectAdapter);

			// In one pass, notes whether any column already has a condition and removes sub-form
			// columns in place. `i--` re-checks the element that moved into the freed slot. For
			// example, with [A, SUB, B], SUB is removed at i=1, i goes back to 0, and the next
			// pass checks B at index 1.
			for (int i = 0; i < zcColumns.size(); i++) {
				if (zcColumns.get(i).getCondition() != null) {
					conditionExisit = true;
				}
				if(zcColumns.get(i).getType() == FieldType.SUB_FORM) {
					zcColumns.remove(i);
					adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
					i--;
				}
			}


			// When the soft keyboard hides on its own, focus moves to the row container.
			// `hideKeyboard` also tells the activity to show its lower button again.
			SoftKeyboardHandledLinearLayout mainView =   (SoftKeyboardHandledLinearLayout) fragmentView.findViewById(R.id.multi_search_record);
			mainView.setOnSoftKeyboardVisibilityChangeListener(new SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener() {
				@Override
				public void onSoftKeyboardHide() {
					multiSearchRecord.requestFocus();
					hideKeyboard();
				}

				@Override
				public void onSoftKeyboardShow() {
				}
			});


			// Layout shown when no row exists; its add button starts the first row.
			final LinearLayout searchInitialLayout=(LinearLayout) fragmentView.findViewById(R.id.search_initial_layout);

			// Starts the first row. It hides the initial layout, shows the scroll view and
			// inflates one row for the first column that has no condition. That column gets its
			// default operator and an empty value, which marks it as taken, and the inputs are set
			// up for its type before the row is appended and the keyboard shown.
			initalAddLayoutOnClickListener =new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeDoneAndCancelTextView();
					searchInitialLayout.setVisibility(View.GONE);
					searchScroll.setVisibility(View.VISIBLE);
					final LinearLayout searchLayout = (LinearLayout) inflator.inflate(
							R.layout.multi_search_layout, null);
					final TextView searchFieldName = (TextView) searchLayout
							.findViewById(R.id.search_field_name);
					final TextView searchCondition = (TextView) searchLayout
							.findViewById(R.id.search_condition);
					final RelativeLayout searchStringLayout = (RelativeLayout) searchLayout
							.findViewById(R.id.search_string_layout);
					final EditText searchString = (EditText) searchLayout
							.findViewById(R.id.search_string);
					final RelativeLayout searchByDate = (RelativeLayout) searchLayout
							.findViewById(R.id.search_by_date);
					final ImageView extraIconSearchByDate =(ImageView) searchLayout.findViewById(R.id.extraIconSearchByDate);
					// With one column or none there is nothing left to add after this row, so its
					// add button is hidden.
					if (zcColumns.size() <= 1) {
						searchLayout.findViewById(R.id.add_search).setVisibility(
								View.GONE);
					}
					// Takes the first column with a null condition. Setting a condition built from
					// the still-empty text box reserves that column, so later adds skip it.
					for (int k = 0; k < zcColumns.size(); k++) {
						if (zcColumns.get(k).getCondition() == null) {
							selectedZCColumn = zcColumns.get(k);
							searchFieldName.setText(zcColumns.get(k)
									.getDisplayName());
							int srchConditionType = ZCCondition.getDefaultSearchOperator(selectedZCColumn.getType());
							zcColumns.get(k).setCondition(
									new ZCCondition(searchString.getText().toString(),
											srchConditionType));
							adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
							ZCCondition zcCondition = zcColumns.get(k).getCondition();
							searchCondition.setText(zcCondition.getOperatorString());
							// Types are matched by their string form: "DATE" and "DATE TIME" rows
							// swap the text box for a tap-to-pick date box, with an icon for the
							// type.
							if (zcColumns.get(k).getType().toString().equals("DATE") || zcColumns.get(k).getType().toString().equals("DATE TIME")) {
								searchStringLayout.setVisibility(View.GONE);
								searchByDate.setVisibility(View.VISIBLE);
								final EditText startDate = (EditText) searchLayout.findViewById(R.id.search_by_date_edittext);
								if (zcColumns.get(k).getType().toString()
										.equals("DATE")) {
									extraIconSearchByDate.setImageResource(R.drawable.ic_date_picker);
								}else if (zcColumns.get(k).getType().toString()
										.equals("DATE TIME")) {
									extraIconSearchByDate.setImageResource(R.drawable.ic_date_time);
								} 

								// Clears the date box, makes it open the right picker when tapped,
								// and makes `searchByDate` visible.
								dateFieldBuilder(startDate,searchLayout,searchByDate);
							} else if (zcColumns.get(k).getType().toString().equals("DECISION CHECK BOX")) {
								searchStringLayout.setVisibility(View.GONE);
							}
							// Number and auto-number columns get a signed decimal keypad.
							if (FieldType.isNumberField(selectedZCColumn.getType()) || selectedZCColumn.getType().toString().equals("AUTO NUMBER")) {
								searchString.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
							}
							// The tag is how every later handler, and `doSearch`, knows which
							// column this row edits.
							searchLayout.setTag(selectedZCColumn);
							break;
						}
					}
					searchString.requestFocus();
					searchString.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
					setListenerForFields(searchLayout);
					setLisitenerForBtn(searchLayout);
					// The row goes into `searchList` and into the container just above its last
					// child, which keeps the two in the same order.
					searchList.add(searchLayout);
					multiSearchRecord.addView(searchLayout, multiSearchRecord.getChildCount()-1);
					// Besides showing the keyboard, this switches the action bar labels to
					// Apply/Cancel.
					showKeyboard(searchString);

				}
			};

			// Rebuilds one row per column that already has a condition, in column order. Each row
			// gets the field name, the operator label and the stored value in the inputs that fit
			// the column type and operator.
			if (conditionExisit) {
				for (int i=0;i<zcColumns.size();i++) {
					if (zcColumns.get(i).getCondition() != null) {
						final LinearLayout searchLayout = (LinearLayout) inflator.inflate(
								R.layout.multi_search_layout, null);
						final TextView searchFieldName = (TextView) searchLayout
								.findViewById(R.id.search_field_name);
						final TextView searchCondition = (TextView) searchLayout
								.findViewById(R.id.search_condition);
						final RelativeLayout searchStringLayout = (RelativeLayout) searchLayout
								.findViewById(R.id.search_string_layout);
						final EditText searchString = (EditText) searchLayout
								.findViewById(R.id.search_string);
						final RelativeLayout secondarySearchStringLayout = (RelativeLayout) searchLayout
								.findViewById(R.id.secondary_search_string_layout);
						final EditText secondarySearchText = (EditText) searchLayout
								.findViewById(R.id.secondary_search_string);
						final RelativeLayout searchByDateLayout = (RelativeLayout) searchLayout
								.findViewById(R.id.search_by_date);
						final RelativeLayout secondarySearchByDate = (RelativeLayout) searchLayout
								.findViewById(R.id.secondary_search_by_date);

						searchFieldName.setText(zcColumns.get(i)
								.getDisplayName());
						// Focus is cleared so rebuilding rows does not bring up the keyboard.
						searchString.clearFocus();
						// For date columns, operator codes 20 and 21 are shown with the
						// before/after string resources instead of `getOperatorString()`. Every
						// other column and operator uses the operator string.
						if (zcColumns.get(i).getCondition().getOperator() == 20
								|| zcColumns.get(i).getCondition().getOperator() == 21) {
							if(zcColumns.get(i).getType().toString().equals("DATE") || zcColumns.get(i).getType().toString().equals("DATE TIME")){
								if (zcColumns.get(i).getCondition().getOperator() == 20) {
									searchCondition.setText(getResources().getString(R.string.recordlisting_customsearch_label_before));
								}
								else if (zcColumns.get(i).getCondition().getOperator() == 21) {
									searchCondition.setText(getResources().getString(R.string.recordlisting_customsearch_label_after));
								}
							}else{
								searchCondition.setText(zcColumns.get(i).getCondition().getOperatorString());
							}
						} else {
							searchCondition.setText(zcColumns.get(i).getCondition().getOperatorString());
						}
						// Date rows hide both text boxes and show the date box. The stored value
						// must be set only after `dateFieldBuilder` runs, because that call
						// empties the box.
						if (zcColumns.get(i).getType().toString().equals("DATE") || zcColumns.get(i).getType().toString().equals("DATE TIME")) {
							searchStringLayout.setVisibility(View.GONE);
							secondarySearchStringLayout.setVisibility(View.GONE);
							searchByDateLayout.setVisibility(View.VISIBLE);

							final ImageView extraIconSearchByDate =(ImageView) searchLayout.findViewById(R.id.extraIconSearchByDate);
							if (zcColumns.get(i).getType().toString()
									.equals("DATE")) {
								extraIconSearchByDate.setImageResource(R.drawable.ic_date_picker);
							}else if (zcColumns.get(i).getType().toString()
									.equals("DATE TIME")) {
								extraIconSearchByDate.setImageResource(R.drawable.ic_date_time);
							} 

							final EditText startDate = (EditText) searchLayout.findViewById(R.id.search_by_date_edittext);
							dateFieldBuilder(startDate,searchLayout,searchByDateLayout);
							String selectedCondition =zcColumns.get(i).getCondition().getOperatorString();
							// A date Between row shows a second date box. The stored value holds
							// both ends separated by the first ';': for "5;10", the start box gets
							// "5" and the end box gets "10".
							if (selectedCondition.equals("Between")) {
								secondarySearchByDate.setVisibility(View.VISIBLE);
								final ImageView extraIconSeacondarySearchByDate =(ImageView) searchLayout.findViewById(R.id.extraIconSecondarySearchByDate);
								if (zcColumns.get(i).getType().toString()
										.equals("DATE")) {
									extraIconSeacondarySearchByDate.setImageResource(R.drawable.ic_date_picker);
								}else if (zcColumns.get(i).getType().toString()
										.equals("DATE TIME")) {
									extraIconSeacondarySearchByDate.setImageResource(R.drawable.ic_date_time);
								} 
								final EditText endDate = (EditText) searchLayout.findViewById(R.id.secondary_search_by_date_edittext);
								dateFieldBuilder(endDate,searchLayout,secondarySearchByDate);
								String value = zcColumns.get(i).getCondition()
										.getValue();
								int colAt = value.indexOf(';');
								startDate.setText(value.substring(0, colAt));
								endDate.setText(value.substring(colAt + 1));
							}
							else if (selectedCondition.equals("Last N Days")
									|| selectedCondition.equals("Next N Days")
									||selectedCondition.equals("Last N Week")
									||selectedCondition.equals("Next N Week")
									||selectedCondition.equals("Last N Month")
									||selectedCondition.equals("Next N Month")
									||selectedCondition.equals("Last N Year")
									||selectedCondition.equals("Next N Year")){
								secondarySearchStringLayout.setVisibility(View.GONE);
								searchByDateLayout.setVisibility(View.GONE);
								searchStringLayout.setVisibility(View.VISIBLE);
								searchString.setText(zcColumns.get(i).getCondition()
										.getValue());
								searchString.setInputType(InputType.TYPE_CLASS_NUMBER);
							}
							else {
								// Operators that need no value hide every input. Any other date
								// operator puts its single stored value in the start date box.
								if(ZCCondition.isDateFieldWithoutValues(zcColumns.get(i).getCondition().getOperator())){
									secondarySearchStringLayout.setVisibility(View.GONE);
									searchByDateLayout.setVisibility(View.GONE);
									secondarySearchByDate.setVisibility(View.GONE);
									searchStringLayout.setVisibility(View.GONE);
								}else{
									startDate.setText(zcColumns.get(i).getCondition()
											.getValue());				
								}
							}
						} else if (zcColumns.get(i).getType().toString()
								.equals("DECISION CHECK BOX")) {
							searchStringLayout.setVisibility(View.GONE);
							secondarySearchStringLayout.setVisibility(View.GONE);
							searchByDateLayout.setVisibility(View.GONE);
							secondarySearchByDate.setVisibility(View.GONE);
						} else if (zcColumns.get(i).getCondition()
								.getOperatorString().equals("Between")) {
							secondarySearchStringLayout.setVisibility(View.VISIBLE);
							final String value = zcColumns.get(i)
									.getCondition().getValue();
							int colAt = value.indexOf(';');
							searchString.setText(value.substring(0, colAt));
							secondarySearchText.setText(value.substring(colAt + 1));
						}else if (zcColumns.get(i).getCondition().getOperatorString().equals("Is Empty") || zcColumns.get(i).getCondition().getOperatorString().equals("Is Not Empty")){
							searchStringLayout.setVisibility(View.GONE);
							secondarySearchStringLayout.setVisibility(View.GONE);
							searchByDateLayout.setVisibility(View.GONE);
							secondarySearchByDate.setVisibility(View.GONE);
						}
						else {
							searchString.setText(zcColumns.get(i).getCondition()
									.getValue());
						}
						// Applied after the value is filled so that number rows get the numeric
						// keypad whichever branch ran.
						if (FieldType.isNumberField(zcColumns.get(i).getType()) || zcColumns.get(i).getType().toString().equals("AUTO NUMBER")) {
							searchString.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
						}
						searchLayout.setTag(zcColumns.get(i));

						setListenerForFields(searchLayout);
						setLisitenerForBtn(searchLayout);
						searchList.add(searchLayout);
					}
				}

				// A single rebuilt row keeps its field editable and uses Search as its keyboard
				// action. Its add button is hidden only when the view has exactly one column.
				if(searchList.size()==1){
					final LinearLayout searchLayout=searchList.get(0);
					final EditText searchString = (EditText) searchLayout
							.findViewById(R.id.search_string);
					searchString.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
					multiSearchRecord.addView(searchLayout,multiSearchRecord.getChildCount() - 1);
					if(zcColumns.size()==1){
						searchLayout.findViewById(R.id.add_search).setVisibility(View.GONE);
					}
				}else{
					// With several rows, every row but the last is locked: field picker disabled,
					// text darkened, field area dimmed and add button hidden. Only the last row
					// uses the Search key action. When every column is in a row, add is hidden on
					// all rows.
					for (int i=0;i<searchList.size();i++) {
						final LinearLayout searchLayout=searchList.get(i);
						final TextView searchField = (TextView) searchLayout.findViewById(R.id.search_field_name);
						final EditText searchString = (EditText) searchLayout.findViewById(R.id.search_string);

						if(i+1 != searchList.size()){
							searchLayout.findViewById(R.id.add_search).setVisibility(View.GONE);
							searchField.setEnabled(false);
							((ProximaNovaTextView)searchLayout.findViewById(R.id.search_field_name)).setTextColor(Color.parseColor("#000000"));
							searchLayout.findViewById(R.id.search_field_name_layout).startAnimation(alpha);
						}

						if(i+1 == searchList.size()){
							searchString.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
						}
						if(searchList.size() == zcColumns.size()){
							searchLayout.findViewById(R.id.add_search).setVisibility(View.GONE);
						}
						multiSearchRecord.addView(searchLayout,multiSearchRecord.getChildCount() - 1);

					}
				}
				// Posted so the scroll happens after the new rows have been laid out and
				// `getTop()` is final.
				searchScroll.post(new Runnable() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						searchScroll.scrollTo(0,
								multiSearchRecord.getTop());
					}
				});


			} else {
				// With no stored conditions and at least one column, only the initial add layout
				// is shown. With zero columns neither layout is changed here.
				if (zcColumns.size()!=0) {

					searchInitialLayout.setVisibility(View.VISIBLE);
					searchScroll.setVisibility(View.GONE);
					RelativeLayout addLayout = (RelativeLayout) searchInitialLayout.findViewById(R.id.add_search);

					if(addLayout != null){
						addLayout.setOnClickListener(initalAddLayoutOnClickListener);
					}
				}
			}
			// Estimates the keyboard height as the root view height minus the screen bottom of
			// `temp_view`. Example: root 1920, `temp_view` ending at y=1100, gives heightDiff 820;
			// with no stored value, 1040 (820 + 220) is stored. This happens only on the first
			// layout pass, only when no conditions existed, and only if the estimate beats the
			// stored value.
			final ViewTreeObserver observer = multiSearchRecord.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					int rootViewHeight = multiSearchRecord.getRootView().getHeight();
					View tv = fragmentView.findViewById(R.id.temp_view);
					int[] locations = new int[2];
					tv.getLocationOnScreen(locations);
					int y = locations[1] + tv.getMeasuredHeight();
					int heightDiff =rootViewHeight -y;

					int keyBoardHeight=0;
					if(MobileUtil.getUserObject(keyboardPositionKey)!=null){
						keyBoardHeight=(Integer)MobileUtil.getUserObject(keyboardPositionKey);
					}

					if (heightDiff > keyBoardHeight 
							&& conditionExisit == false && keyBoardFlag==true) {
						MobileUtil.setUserObject(keyboardPositionKey, heightDiff+220);
						keyBoardFlag=false;
					} else {
						keyBoardFlag=false;
					}

				}
			});

			// These in-layout buttons are hidden here; their listeners are still attached below.
			final Button btnSearch = (Button) fragmentView.findViewById(R.id.btn_search);
			final Button btnCancel = (Button) fragmentView.findViewById(R.id.btn_cancel_search);
			btnSearch.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);
			// `doSearch` returns true when no row kept a value, and all conditions are then
			// cleared. If conditions existed on entry, the activity finishes with RESULT_OK so it
			// sees the filter was removed. Otherwise RESULT_CANCELED is set. When a row has a
			// value the result is RESULT_OK, and in every case the columns are passed to the
			// activity with `onSuccessClick`.
			final View.OnClickListener searchOnClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(getActivity().getCurrentFocus() != null){
						hideKeyboard();
					}
					btnSearch.setTextColor(getResources().getColor(R.color.white));
					Boolean allStringEmpty =true;
					adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
					allStringEmpty = doSearch();
					if(allStringEmpty){
						for(int i=0;i<zcColumns.size();i++){
							zcColumns.get(i).setCondition(null);
							adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
						}
						if(conditionExisit){
							getActivity().setResult(Activity.RESULT_OK);
							adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
							getActivity().finish();
						}
						getActivity().setResult(Activity.RESULT_CANCELED);
					}else{
						getActivity().setResult(Activity.RESULT_OK);
					}
					adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
					getActivity().finish();
					if (getActivity() instanceof SearchFilterActivity) {
						((SearchFilterActivity)getActivity()).setZcColumns(zcColumns);
						((SearchFilterActivity)getActivity()).onSuccessClick();
					}
				}
			};

			// Hands the cancel decision to the activity; conditions already written onto columns
			// while editing are not undone here.
			final View.OnClickListener cancelOnClickListener =new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					btnCancel.setTextColor(getResources().getColor(R.color.white));
					if (getActivity() instanceof SearchFilterActivity) {
						((SearchFilterActivity)getActivity()).onCancelClick();
					}
					adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
				}
			};
			btnSearch.setOnClickListener(searchOnClickListener);
			btnCancel.setOnClickListener(cancelOnClickListener);

			// The label reads Apply once any row has been touched, because
			// `changeDoneAndCancelTextView` sets it. In that state Done runs `doSearch` and passes
			// the columns to the activity without setting a result or finishing; otherwise it asks
			// the activity to cancel.
			doneTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(doneTextView.getText().equals(getString(R.string.Apply))){
						if(getActivity().getCurrentFocus() != null){
							hideKeyboard();
						}
						btnSearch.setTextColor(getResources().getColor(R.color.white));
						adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
						doSearch();
						if (getActivity() instanceof SearchFilterActivity) {
							((SearchFilterActivity)getActivity()).setZcColumns(zcColumns);
							((SearchFilterActivity)getActivity()).onSuccessClick();
						}
					}else{
						if (getActivity() instanceof SearchFilterActivity) {
							((SearchFilterActivity)getActivity()).onCancelClick();
						}
						adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
					}
				}
			});

			// Finishes with RESULT_CANCELED without calling `doSearch`.
			cancelTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						getActivity().setResult(Activity.RESULT_CANCELED);
						getActivity().finish();
				}
			});
		}

		return fragmentView;
	}

	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case android.R.id.home:
				getActivity().onBackPressed();
				break;
			default:
				break;
			}
			return super.onOptionsItemSelected(item);
		}



	/**
	 * Wires a row's add and remove buttons. Each new row passes through here, so the handlers
	 * chain row to row.
	 */
	private void setLisitenerForBtn(final LinearLayout searchLayout) {
		final RelativeLayout btnAdd = (RelativeLayout) searchLayout
				.findViewById(R.id.add_search);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// Adding a row turns the clicked row's add button into a remove button. It then
				// appends a new row for the first free column and later locks the row above it.
				changeDoneAndCancelTextView();
				isAddBtnClicked=true;
				Boolean cursorInEditText=false;
				int tempScrollDelay=0;
				// If a text box had focus, the keyboard is presumably up and scrolling can run at
				// once (delay 0); otherwise 200 ms is allowed. `tempScrollDelay` stays 0 in both
				// cases.
				View currentFocus=getActivity().getCurrentFocus();
				if (currentFocus instanceof EditText) {
					cursorInEditText=true;
					scrollDelay=0;
				} else {
					tempScrollDelay=0;
					scrollDelay=200;
				}

				final RelativeLayout btnRemove = (RelativeLayout) searchLayout
						.findViewById(R.id.remove_search);
				btnRemove.setVisibility(View.VISIBLE);
				btnAdd.setVisibility(View.GONE);
				final LinearLayout newSearchLayout = (LinearLayout) inflator
						.inflate(R.layout.multi_search_layout, null);
				final TextView searchFieldName = (TextView) newSearchLayout
						.findViewById(R.id.search_field_name);
				final TextView searchCondition = (TextView) newSearchLayout
						.findViewById(R.id.search_condition);
				final RelativeLayout searchStringLayout = (RelativeLayout) newSearchLayout
						.findViewById(R.id.search_string_layout);
				final EditText searchString = (EditText) newSearchLayout
						.findViewById(R.id.search_string);
				final RelativeLayout searchByDate = (RelativeLayout) newSearchLayout
						.findViewById(R.id.search_by_date);

				// Same free-column pick as the first row: the first column with a null condition
				// gets its default operator and an empty value, which reserves it.
				for (int k = 0; k < zcColumns.size(); k++) {
					if (zcColumns.get(k).getCondition() == null) { 
						selectedZCColumn = zcColumns.get(k);
						searchFieldName.setText(zcColumns.get(k)
								.getDisplayName());
						int srchConditionType = ZCCondition.getDefaultSearchOperator(selectedZCColumn.getType());
						if (zcColumns.get(k).getType().toString()
								.equals("DATE") || zcColumns.get(k).getType().toString()
								.equals("DATE TIME")) {
							searchStringLayout.setVisibility(View.GONE);
							searchByDate.setVisibility(View.VISIBLE);
							final ImageView extraIconSearchByDate =(ImageView) newSearchLayout.findViewById(R.id.extraIconSearchByDate);
							// Unlike the first-row path, the extra-icon container is made visible
							// here too.
							final RelativeLayout layForExtraIconsSearch =(RelativeLayout) newSearchLayout.findViewById(R.id.layForExtraIconsSearch);
							layForExtraIconsSearch.setVisibility(View.VISIBLE);

							final EditText startDate = (EditText) newSearchLayout.findViewById(R.id.search_by_date_edittext);
							if (zcColumns.get(k).getType().toString()
									.equals("DATE")) {
								extraIconSearchByDate.setImageResource(R.drawable.ic_date_picker);
							}else if (zcColumns.get(k).getType().toString()
									.equals("DATE TIME")) {
								extraIconSearchByDate.setImageResource(R.drawable.ic_date_time);
							} 

							dateFieldBuilder(startDate,newSearchLayout,searchByDate);
						} else if (zcColumns.get(k).getType().toString()
								.equals("DECISION CHECK BOX")) {
							searchStringLayout.setVisibility(View.GONE);
						}
						searchString.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
						zcColumns.get(k).setCondition(
								new ZCCondition(searchString.getText().toString(),
										srchConditionType));
						adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
						searchCondition.setText(zcColumns.get(k).getCondition()
								.getOperatorString());
						newSearchLayout.setTag(zcColumns.get(k));
						break;
					}
				}

				setListenerForFields(newSearchLayout);
				setLisitenerForBtn(newSearchLayout);
				searchList.add(newSearchLayout);

				// Once every column is in a row, no column is left to add: the new row shows
				// remove instead of add.
				if(searchList.size() == zcColumns.size()){
					newSearchLayout.findViewById(R.id.add_search).setVisibility(View.GONE);
					newSearchLayout.findViewById(R.id.remove_search).setVisibility(View.VISIBLE);
				}

				String selectedCondition =selectedZCColumn.getCondition().getOperatorString();
				// Number columns get a signed decimal keypad; relative-period operators get a
				// plain integer keypad for N.
				if (FieldType.isNumberField(selectedZCColumn.getType()) || selectedZCColumn.getType().toString().equals("AUTO NUMBER")) {
					searchString.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_SIGNED
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);  
				}
				else if (selectedCondition.equals("Last N Days")
						|| selectedCondition.equals("Next N Days")
						||selectedCondition.equals("Last N Week")
						||selectedCondition.equals("Next N Week")
						||selectedCondition.equals("Last N Month")
						||selectedCondition.equals("Next N Month")
						||selectedCondition.equals("Last N Year")
						||selectedCondition.equals("Next N Year")){
					searchString.setInputType(InputType.TYPE_CLASS_NUMBER);					//used for integer inputs
				}
				// In both branches the focus runnable is posted with a 0 ms delay. It runs after
				// this click handler returns, by which time the row has been added in either
				// order.
				if(cursorInEditText){
					multiSearchRecord.addView(newSearchLayout,multiSearchRecord.getChildCount() - 1);
					searchString.postDelayed(new Runnable() {

						@Override
						public void run() {

							// A row with a visible text box takes focus and shows the keyboard.
							// Date and check-box rows leave focus on the container and hide the
							// keyboard instead.
							if (searchStringLayout.getVisibility()==View.VISIBLE) {
								searchString.requestFocus();
								showKeyboard(searchString);
							} else {
								multiSearchRecord.requestFocus();
								if(getActivity().getCurrentFocus() != null){
									hideKeyboard();
								}
							}
						}
					},tempScrollDelay);

				}else{
					searchString.postDelayed(new Runnable() {

						@Override
						public void run() {

							if (searchStringLayout.getVisibility()==View.VISIBLE) {
								searchString.requestFocus();
								showKeyboard(searchString);
							} else {
								multiSearchRecord.requestFocus();
								if(getActivity().getCurrentFocus() != null){
									hideKeyboard();
								}
							}
						}
					},tempScrollDelay);
					multiSearchRecord.addView(newSearchLayout,multiSearchRecord.getChildCount() - 1);
				}
				final ScrollView scrollView = (ScrollView) fragmentView
						.findViewById(R.id.multi_search_scroll);

				Display display = getActivity().getWindowManager()
						.getDefaultDisplay();
				display.getWidth();
				display.getHeight();
				ZCColumn newSearchLayoutColumn = (ZCColumn) newSearchLayout.getTag();

				// A new date row scrolls the list down by its bottom after `scrollDelay`, so the
				// date box is on screen.
				if (newSearchLayoutColumn != null && (newSearchLayoutColumn.getType() == FieldType.DATE || newSearchLayoutColumn.getType() == FieldType.DATE_TIME)) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							scrollView.smoothScrollBy(
									0,
									scrollView.getBottom());
						}
					}, scrollDelay);
				}

				// The second-to-last row is the one just above the new row. After 300 ms it is
				// locked (field disabled and dimmed), and its keyboard action becomes Next so the
				// keyboard steps down to the new row. At least two rows exist here, since one was
				// just added below an existing row.
				final LinearLayout priviousLayout = searchList.get(searchList.size() - 2);
				final EditText priviousSearchString = (EditText) priviousLayout
						.findViewById(R.id.search_string);
				priviousSearchString.postDelayed(new Runnable() {
					@Override
					@SuppressLint("NewApi")
					public void run() {
						priviousLayout.findViewById(
								R.id.search_field_name).setEnabled(false);
						priviousLayout.findViewById(R.id.search_field_name_layout).startAnimation(alpha);
						((ProximaNovaTextView)priviousLayout.findViewById(R.id.search_field_name)).setTextColor(Color.parseColor("#000000"));
						priviousSearchString.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					}
				}, 300);
			}
		});

		final RelativeLayout btnRemove = (RelativeLayout) searchLayout
				.findViewById(R.id.remove_search);
		// Removing a row frees its column by clearing the condition. The new last row is made
		// editable again.
		btnRemove.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				changeDoneAndCancelTextView();
				int keyBoardHeight=0;
				if(MobileUtil.getUserObject(keyboardPositionKey)!=null){
					keyBoardHeight=(Integer)MobileUtil.getUserObject(keyboardPositionKey);
				}
				RelativeLayout btnAdd;
				final LinearLayout neighbourLayout;
				// Deleting the only row brings back the initial layout and reattaches its add
				// listener, so the user can start over.
				if (searchList.size() == 1) {
					if(getActivity().getCurrentFocus() != null){
						hideKeyboard();
					}
					((ZCColumn) searchLayout.getTag())
					.setCondition(null);
					adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
					multiSearchRecord.removeView(searchLayout);
					searchList.remove(searchLayout);
					final LinearLayout searchInitialLayout=(LinearLayout) fragmentView.findViewById(R.id.search_initial_layout);
					RelativeLayout addLayout = (RelativeLayout) searchInitialLayout.findViewById(R.id.add_search);
					if(addLayout != null){
						addLayout.setOnClickListener(initalAddLayoutOnClickListener);
					}
					searchInitialLayout.setVisibility(View.VISIBLE);
					searchScroll.setVisibility(View.GONE);

				} else {

					int index = searchList.indexOf(searchLayout);
					if (index == 0) {
						neighbourLayout = searchList.get(index + 1);
						btnAdd = (RelativeLayout) neighbourLayout
								.findViewById(R.id.add_search);
					} else {
						neighbourLayout = searchList.get(index - 1);
						btnAdd = (RelativeLayout) neighbourLayout
								.findViewById(R.id.add_search);
					}

					// The container takes focus before the keyboard is hidden, so focus does not
					// jump into another row's text box when this row leaves.
					if(getActivity().getCurrentFocus() != null){
						multiSearchRecord.requestFocus();
						hideKeyboard();
					}

					multiSearchRecord.removeView(searchLayout);
					searchList.remove(searchLayout);
					// The row now at the bottom gets back an editable field: enabled, grey text,
					// dim animation cleared, and Search as its keyboard action.
					LinearLayout lastLayout = searchList.get(searchList.size()-1);
					lastLayout.findViewById(R.id.search_field_name).setEnabled(true);
					((ProximaNovaTextView)lastLayout.findViewById(R.id.search_field_name)).setTextColor(Color.parseColor("#686a73"));
					lastLayout.findViewById(R.id.search_field_name_layout).clearAnimation();

					((EditText)lastLayout.findViewById(R.id.search_string)).setImeOptions(EditorInfo.IME_ACTION_SEARCH);

					((ZCColumn) searchLayout.getTag())
					.setCondition(null);
					adapterNotification(fieldSelectAdapter,conditionSelectAdapter);

					// The bottom row regains its add button. With more than one row left, its
					// remove button is shown too.
					if (searchList.size() == 1) {
						btnAdd = (RelativeLayout) searchList
								.get(0).findViewById(R.id.add_search);
						btnAdd.setVisibility(View.VISIBLE);
					} else if (searchList.size() > 1) {
						RelativeLayout lastRemoveButton = (RelativeLayout) searchList
								.get(searchList.size() - 1)
								.findViewById(R.id.remove_search);
						lastRemoveButton.setVisibility(View.VISIBLE);
						btnAdd = (RelativeLayout) searchList
								.get(searchList.size() - 1)
								.findViewById(R.id.add_search);
						btnAdd.setVisibility(View.VISIBLE);
					}
				}
			}
		});

	}

	/**
	 * Wires a row's field and operator pickers, its keyboard actions and its focus scrolling. It
	 * also builds a new spacer sized from the stored keyboard height.
	 */
	private void setListenerForFields(final LinearLayout searchLayout) {
		final float dpiFactor = getResources().getDisplayMetrics().density;

		final TextView searchFieldName = (TextView) searchLayout
				.findViewById(R.id.search_field_name);
		final TextView searchCondition = (TextView) searchLayout
				.findViewById(R.id.search_condition);
		final EditText searchString = (EditText) searchLayout
				.findViewById(R.id.search_string);
		final RelativeLayout secondarySearchStringLayout = (RelativeLayout) searchLayout
				.findViewById(R.id.secondary_search_string_layout);
		final EditText secondarySearchString = (EditText) searchLayout
				.findViewById(R.id.secondary_search_string);
		final View positionIdentifier= searchLayout.findViewById(R.id.positionIdentifier);
		// The stored height is in dp and is converted with `density` and +0.5 rounding. Example:
		// 1040 at density 2.0 gives 2080.5, truncated to 2080 px. Without a stored height the
		// spacer gets no size or id here.
		emptyView= new View(getActivity());
		if(MobileUtil.getUserObject(keyboardPositionKey)!=null){	
			emptyView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int)(((Integer)MobileUtil.getUserObject(keyboardPositionKey) * dpiFactor) + 0.5f)));
			emptyView.setBackgroundColor(Color.WHITE);
			emptyView.setId(10023);
		}

		searchFieldName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeDoneAndCancelTextView();
				// Records which row the popup will edit. The popup, its item click and its dismiss
				// handler all read this shared object back instead of capturing the row.
				MobileUtil.setUserObject("SEARCH_LAYOUT",searchLayout);

				if(getActivity().getCurrentFocus() != null){
					hideKeyboard();
				}
				// The spacer is appended to the button layout before the popup opens, unless it is
				// still there. The popup's dismiss listener removes it again 300 ms after the popup
				// closes.
				if(emptyView.getParent() == null)
				multiSearchBtnLayout.addView(emptyView);	
				// The popup opens in a posted runnable, after the keyboard hide and the spacer
				// have been applied.
				searchCondition.post(new Runnable() {
					@Override
					public void run() {
						getPopUpWindow(searchFieldName);
					}
				});          
			}
		});

		// Same flow as the field picker, but opens the operator list for this row's column.
		searchCondition.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeDoneAndCancelTextView();
				MobileUtil.setUserObject("SEARCH_LAYOUT",searchLayout);

				if(getActivity().getCurrentFocus() != null){
					hideKeyboard();
				}
				if(emptyView.getParent() == null)
				multiSearchBtnLayout.addView(emptyView);	
				searchCondition.post(new Runnable() {

					@Override
					public void run() {
						getPopUpWindowSearchCondition(searchCondition);
					}
				});

			}
		});

		// Next moves to the following row: a text row gets focus with the cursor at the end, and a
		// date row opens its picker at once. It is ignored while the second Between box is
		// visible, so the default focus move reaches that box.
		searchString.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT && secondarySearchStringLayout.getVisibility() != View.VISIBLE)
				{
					int index = searchList.indexOf(searchLayout);
					if(index + 1 <searchList.size()){
						LinearLayout nextLayout = searchList.get(index+1);

						final EditText searchString  = (EditText) nextLayout
								.findViewById(R.id.search_string);
						RelativeLayout searchByDate = (RelativeLayout) nextLayout.findViewById(R.id.search_by_date);

						if (searchString.getVisibility() == View.VISIBLE) {

							int lastCharacterPosition = searchString.getText().length();
							searchString.setSelection(lastCharacterPosition, lastCharacterPosition);
							searchString.requestFocus();
						} else if (searchByDate.getVisibility() == View.VISIBLE){

							EditText searchDate = (EditText) nextLayout.findViewById(R.id.search_by_date_edittext);
							// The picker chosen depends on the next row's column type; other types
							// open nothing.
							ZCColumn zcColumn = (ZCColumn) nextLayout.getTag();
							if (searchDate != null && zcColumn != null) {
								if(multiSearchRecord.getFocusedChild() != null){
									multiSearchRecord.getFocusedChild().clearFocus();
								}
								if (zcColumn.getType().toString().equals("DATE TIME")) {
									createDateAndTimePickerDialog(searchDate);
								} else if (zcColumn.getType().toString()
										.equals("DATE")) {
									createDatePickerDialog(searchDate);
								}
							}
						}
					}
					handled = true;
				}

				// The Search key runs the same apply flow as the Search button: empty rows clear
				// all conditions, and the result and finish follow the same rules.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
					if (getActivity().getCurrentFocus() != null) {
						getActivity().getCurrentFocus().clearFocus();
						hideKeyboard();
					}
					Boolean allStringEmpty =true;
					allStringEmpty = doSearch();
					if(allStringEmpty){
						for(int i=0;i<zcColumns.size();i++){
							zcColumns.get(i).setCondition(null);
							adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
						}
						if(conditionExisit){
							getActivity().setResult(Activity.RESULT_OK);
							adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
							getActivity().finish();
						}
						getActivity().setResult(Activity.RESULT_CANCELED);
					}else{
						getActivity().setResult(Activity.RESULT_OK);
					}
					adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
					getActivity().finish();
					if (getActivity() instanceof SearchFilterActivity) {
						((SearchFilterActivity)getActivity()).setZcColumns(zcColumns);
						((SearchFilterActivity)getActivity()).onSuccessClick();
					}
					handled = true;
				}


				// Done only closes the keyboard and leaves the rows as they are.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (getActivity().getCurrentFocus() != null) {
						getActivity().getCurrentFocus().clearFocus();
						hideKeyboard();
					}
					handled = true;
				}
				return handled;
			}
		});

		// On focus, after `scrollDelay`, the keyboard is shown. If the row's position marker lies
		// below two thirds of the display height, the list scrolls by the marker's height above
		// the box bottom. Example: display 1920 gives (int)(640.0)*2 = 1280; marker at 1600, box
		// top 1400, box height 100, so the list scrolls by 100.
		searchString.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@SuppressLint("NewApi")
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Display display = getActivity().getWindowManager()
							.getDefaultDisplay();
					final float height = display.getHeight();


					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							int[] location = new int[2];
							searchLayout.getLocationInWindow(location);
							int[] viewposition  = new int[2];
							positionIdentifier.getLocationInWindow(viewposition);
							int[] searchStringPosition  = new int[2];
							searchString.getLocationInWindow(searchStringPosition);

							showKeyboard(searchString);

							if (viewposition[1] > (int)(height/3)*2) {
								searchScroll.smoothScrollBy(
										0,
										viewposition[1]-searchStringPosition[1]-searchString.getHeight());
							}
						}
					},scrollDelay);

				}

			}
		});

		secondarySearchString
		.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@SuppressLint("NewApi")
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});




	}

	/**
	 * Opens the field list for the row stored under "SEARCH_LAYOUT". The list offers that row's
	 * own column plus every column with no condition.
	 */
	@SuppressLint("NewApi")
	private void getPopUpWindow(TextView searchFieldName) {
		final Display display = getActivity().getWindowManager()
				.getDefaultDisplay();
		final int width = display.getWidth();
		final int height = display.getHeight();
		final float dpiFactor = getResources().getDisplayMetrics().density;
		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View popupView=layoutInflater.inflate(R.layout.spinnerlayout, null);
		final ListView listview=(ListView) popupView.findViewById(R.id.spinnerlistView);
		// A copy is filtered so `zcColumns` itself is untouched. Columns used by other rows are
		// dropped, compared by display name ignoring case. Example: A (this row), B (another row),
		// C (free) gives [A, C].
		final List<ZCColumn> zcColumnsList = new ArrayList<ZCColumn>(zcColumns);

		LinearLayout searchLayout = (LinearLayout) MobileUtil.getUserObject("SEARCH_LAYOUT");
		ZCColumn zcColumn = (ZCColumn) searchLayout.getTag();

		for (int j = 0; j < zcColumnsList.size(); j++) {
			if (zcColumnsList.get(j).getCondition() != null && !zcColumnsList
					.get(j).getDisplayName().equalsIgnoreCase(zcColumn.getDisplayName())) {
				zcColumnsList.remove(j);
				adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
				j--;
			}
		}

		fieldSelectAdapter = new MultiSearchFieldSelectAdapter(getActivity(), zcColumnsList);
		fieldSelectAdapter.notifyDataSetChanged();
		listview.setAdapter(fieldSelectAdapter);
		// Popup width is the screen width less 15 dp on each side, rounded. Example: 1080 px at
		// density 3.0 gives 1080 - 90 = 990 px.
		popupWindow=new PopupWindow(popupView, width-(int)((2 * 15 * dpiFactor) + 0.5f), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgrnd_popupwindow));
		popupWindow.showAsDropDown(searchFieldName, -7, 0);
		popupWindow.setWindowLayoutMode(width, height);
		// After the popup closes, the row's text box takes focus if it is visible, and the spacer
		// is removed 300 ms later.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				LinearLayout searchLayout= (LinearLayout) MobileUtil.getUserObject("SEARCH_LAYOUT");
				if(searchLayout != null){

					final  RelativeLayout searchStringLayout = (RelativeLayout) searchLayout
							.findViewById(R.id.search_string_layout);
					final EditText searchString =(EditText) searchLayout
							.findViewById(R.id.search_string);

					searchString.post(new Runnable() {
						
						@Override
						public void run() {
							if (searchStringLayout.getVisibility()==View.VISIBLE) {
								searchString.requestFocus();
								showKeyboard(searchString);
							}
						}
					});

					searchString.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							multiSearchBtnLayout.removeView(emptyView);
						}
					}, 300);
				}

			}
		});


		// Picking a field retags the row with the chosen column and empties both text boxes. The
		// column gets its default operator and an empty value, and the inputs are rebuilt for its
		// type. `zcColumn` is read back from the tag after `setTag`, so it is the new column.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,final int position, long arg3) {
				popupWindow.dismiss();
				fieldSelectAdapter.toggleChecked(position);
				selectedZCColumn=fieldSelectAdapter.getCheckedItem();

				LinearLayout searchLayout= (LinearLayout) MobileUtil.getUserObject("SEARCH_LAYOUT");
				searchLayout.setTag(selectedZCColumn);

				if(searchLayout!= null){
					final TextView searchFieldname = (TextView) searchLayout.findViewById(R.id.search_field_name);
					final TextView conditionFieldName = (TextView) searchLayout.findViewById(R.id.search_condition);
					final  RelativeLayout searchStringLayout = (RelativeLayout) searchLayout
							.findViewById(R.id.search_string_layout);
					final EditText searchString =(EditText) searchLayout
							.findViewById(R.id.search_string);
					final RelativeLayout secondarySearchStringLayout = (RelativeLayout) searchLayout
							.findViewById(R.id.secondary_search_string_layout);
					final EditText secondarySearchString = (EditText) searchLayout
							.findViewById(R.id.secondary_search_string);
					final RelativeLayout searchByDate = (RelativeLayout) searchLayout.findViewById(R.id.search_by_date);
					final RelativeLayout layout = (RelativeLayout) searchLayout.findViewById(R.id.secondary_search_by_date);
					final ImageView extraIconSearchByDate =(ImageView) searchLayout.findViewById(R.id.extraIconSearchByDate);

					// Every input is first reset to the plain single-text state; the type checks
					// below then switch on only what the new column needs.
					searchStringLayout.setVisibility(View.VISIBLE);
					secondarySearchStringLayout.setVisibility(View.GONE);
					searchByDate.setVisibility(View.GONE);
					layout.setVisibility(View.GONE);
					searchString.setText("");
					searchString.setHint("");
					secondarySearchString.setText("");
					secondarySearchString.setHint("");

					ZCColumn zcColumn = (ZCColumn) searchLayout.getTag();
					searchFieldname.setText(selectedZCColumn.getDisplayName());
					int srchConditionType = ZCCondition.getDefaultSearchOperator(selectedZCColumn.getType());
					selectedZCColumn.setCondition(new ZCCondition(searchString
							.getText().toString(), srchConditionType));
					adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
					conditionFieldName.setText(selectedZCColumn.getCondition()
							.getOperatorString());


					// The keypad is reset both ways, because the previous column may have left a
					// numeric input type on these boxes.
					if (FieldType.isNumberField(zcColumn.getType()) || zcColumn.getType().toString().equals("AUTO NUMBER")) {
						searchString.setInputType(InputType.TYPE_CLASS_NUMBER	
								| InputType.TYPE_NUMBER_FLAG_SIGNED
								| InputType.TYPE_NUMBER_FLAG_DECIMAL);  
						secondarySearchString.setInputType(InputType.TYPE_CLASS_NUMBER	
								| InputType.TYPE_NUMBER_FLAG_SIGNED
								| InputType.TYPE_NUMBER_FLAG_DECIMAL);  
					} else {
						searchString.setInputType(InputType.TYPE_CLASS_TEXT);  
						secondarySearchString.setInputType(InputType.TYPE_CLASS_TEXT);  
					}


					if (zcColumn.getType().toString().equals("DATE") || zcColumn.getType().toString().equals("DATE TIME")) {
						searchStringLayout.setVisibility(View.GONE);
						secondarySearchStringLayout.setVisibility(View.GONE);
						searchByDate.setVisibility(View.VISIBLE);
						final RelativeLayout layForExtraIconsSearch =(RelativeLayout) searchLayout.findViewById(R.id.layForExtraIconsSearch);
						layForExtraIconsSearch.setVisibility(View.VISIBLE);

						final EditText startDate = (EditText) searchLayout.findViewById(R.id.search_by_date_edittext);
						if (zcColumn.getType().toString().equals("DATE")) {
							extraIconSearchByDate.setImageResource(R.drawable.ic_date_picker);
						}else if (zcColumn.getType().toString().equals("DATE TIME")) {
							extraIconSearchByDate.setImageResource(R.drawable.ic_date_time);
						} 
						dateFieldBuilder(startDate,searchLayout,searchByDate);

					} else if (zcColumn.getType().toString().equals("DECISION CHECK BOX")) {
						searchStringLayout.setVisibility(View.GONE);
					}
				}
			}


		});


	}

	/**
	 * Opens the operator list for the row stored under "SEARCH_LAYOUT". The choices come from
	 * `MobileUtil.getsearchConditionList` for the column's type, with the current operator
	 * preselected.
	 */
	private void getPopUpWindowSearchCondition(TextView searchFieldName) {
		final Display display = getActivity().getWindowManager().getDefaultDisplay();
		final int width = display.getWidth();
		final int height = display.getHeight();

		final float dpiFactor = getResources().getDisplayMetrics().density;
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View popupView=layoutInflater.inflate(R.layout.spinnerlayout, null);
		final ListView listview=(ListView) popupView.findViewById(R.id.spinnerlistView);

		LinearLayout searchLayout= (LinearLayout) MobileUtil.getUserObject("SEARCH_LAYOUT");
		ZCColumn zcColumn = (ZCColumn) searchLayout.getTag();

		List<String> conditionList = new ArrayList<String>();
		String selectedCondition = "";

		if (searchLayout != null && zcColumn !=null) {
			conditionList = MobileUtil.getsearchConditionList(zcColumn.getType(), getActivity());
			selectedCondition = zcColumn.getCondition().getOperatorString();
		}
		conditionSelectAdapter= new MultiSearchConditionSelectAdapter(getActivity(), conditionList, selectedCondition);
		conditionSelectAdapter.notifyDataSetChanged();
		listview.setAdapter(conditionSelectAdapter);

		popupWindow=new PopupWindow(popupView, width-(int)((2 * 15 * dpiFactor) + 0.5f), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgrnd_popupwindow));
		popupWindow.showAsDropDown(searchFieldName, -7, 0);
		popupWindow.setWindowLayoutMode(width, height);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				LinearLayout searchLayout= (LinearLayout) MobileUtil.getUserObject("SEARCH_LAYOUT");
				if(searchLayout != null){

					final  RelativeLayout searchStringLayout = (RelativeLayout) searchLayout
							.findViewById(R.id.search_string_layout);
					final EditText searchString =(EditText) searchLayout
							.findViewById(R.id.search_string);

					searchString.post(new Runnable() {

						@Override
						public void run() {
							if (searchStringLayout.getVisibility()==View.VISIBLE) {

								int lastCharacterPosition = searchString.getText().length();
								searchString.setSelection(lastCharacterPosition);
								searchString.requestFocus();
								showKeyboard(searchString);
							}
						}
					});
					searchString.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							multiSearchBtnLayout.removeView(emptyView);
						}
					}, 300);
				}

			}
		});
		// Picking an operator updates the label and turns its string back into an operator code
		// with `getOperatorValue`. It then sets keypads and visible inputs for the operator and
		// column type, and stores a new condition on the column.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,final int position, long arg3) {
				popupWindow.dismiss();
				conditionSelectAdapter.toggleChecked(position);
				String selectedCondition = conditionSelectAdapter.getCheckedItem();

				LinearLayout searchLayout= (LinearLayout) MobileUtil.getUserObject("SEARCH_LAYOUT");
				ZCColumn zcColumn = (ZCColumn) searchLayout.getTag();

				if (searchLayout!= null && zcColumn != null) {
					final TextView conditionFieldName = (TextView) searchLayout.findViewById(R.id.search_condition);
					final  RelativeLayout searchStringLayout = (RelativeLayout) searchLayout
							.findViewById(R.id.search_string_layout);
					final EditText searchText =(EditText) searchLayout
							.findViewById(R.id.search_string);
					final RelativeLayout secondarySearchStringLayout = (RelativeLayout) searchLayout
							.findViewById(R.id.secondary_search_string_layout);
					final EditText secondarySearchText = (EditText) searchLayout
							.findViewById(R.id.secondary_search_string);
					final RelativeLayout searchByDate = (RelativeLayout) searchLayout.findViewById(R.id.search_by_date);
					final RelativeLayout secondarySearchByDate = (RelativeLayout) searchLayout.findViewById(R.id.secondary_search_by_date);

					// Resets to a single visible text box with no second inputs before applying
					// the chosen operator.
					searchText.setHint("");
					searchStringLayout.setVisibility(View.VISIBLE);
					secondarySearchStringLayout.setVisibility(View.GONE);
					secondarySearchByDate.setVisibility(View.GONE);
					conditionFieldName.setText(selectedCondition);
					int srchConditionType = ZCCondition.getOperatorValue(selectedCondition);

					// Relative-period operators expect a whole-number count, so both boxes get a
					// plain integer keypad. Number columns get signed decimals; all others get
					// text.
					if(selectedCondition.equals("Last N Days") || selectedCondition.equals("Next N Days")
							||selectedCondition.equals("Last N Week") ||selectedCondition.equals("Next N Week")
							||selectedCondition.equals("Last N Month") || selectedCondition.equals("Next N Month")
							||selectedCondition.equals("Last N Year") ||selectedCondition.equals("Next N Year")){

						searchText.setInputType(InputType.TYPE_CLASS_NUMBER);  
						secondarySearchText.setInputType(InputType.TYPE_CLASS_NUMBER);  
					}else if (FieldType.isNumberField(zcColumn.getType()) || zcColumn.getType().toString().equals("AUTO NUMBER")) {
						searchText.setInputType(InputType.TYPE_CLASS_NUMBER	
								| InputType.TYPE_NUMBER_FLAG_SIGNED
								| InputType.TYPE_NUMBER_FLAG_DECIMAL);  
						secondarySearchText.setInputType(InputType.TYPE_CLASS_NUMBER	
								| InputType.TYPE_NUMBER_FLAG_SIGNED
								| InputType.TYPE_NUMBER_FLAG_DECIMAL);  
					}else {
						searchText.setInputType(InputType.TYPE_CLASS_TEXT); 
						secondarySearchText.setInputType(InputType.TYPE_CLASS_TEXT);  
					}

					// For date columns the value stored now comes from the hidden text box;
					// `doSearch` later rebuilds it from the date box. Hints tell the user whether
					// a time is expected as well.
					if (zcColumn.getType().toString().equals("DATE") || zcColumn.getType().toString().equals("DATE TIME")) {
						final RelativeLayout endDateLayout = (RelativeLayout) searchLayout.findViewById(R.id.secondary_search_by_date);
						searchStringLayout.setVisibility(View.GONE);
						searchByDate.setVisibility(View.VISIBLE);

						final EditText startDate = (EditText) searchLayout.findViewById(R.id.search_by_date_edittext);
						if (zcColumn.getType().toString()
								.equals("DATE")) {
							startDate.setHint(getResources().getString(R.string.select_date));
						}else if (zcColumn.getType().toString()
								.equals("DATE TIME")) {
							startDate.setHint(getResources().getString(R.string.select_date)+ " & " + getResources().getString(R.string.select_time));
						} 


						zcColumn.setCondition(new ZCCondition(searchText.getText().toString(), srchConditionType));
						adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
						conditionSelectAdapter.notifyDataSetChanged();
						// A date Between shows the second date box wired like the first, with
						// From/To hints.
						if (selectedCondition.equals("Between")) {
							secondarySearchByDate.setVisibility(View.VISIBLE);
							EditText endDate = (EditText) searchLayout.findViewById(R.id.secondary_search_by_date_edittext);
							final ImageView extraIconSeacondarySearchByDate =(ImageView) searchLayout.findViewById(R.id.extraIconSecondarySearchByDate);
							if (zcColumn.getType().toString()
									.equals("DATE")) {
								extraIconSeacondarySearchByDate.setImageResource(R.drawable.ic_date_picker);
							}else if (zcColumn.getType().toString()
									.equals("DATE TIME")) {
								extraIconSeacondarySearchByDate.setImageResource(R.drawable.ic_date_time);
							} 
							dateFieldBuilder(endDate,searchLayout,endDateLayout);
							endDate.setHint(getResources().getString(R.string.to));
							startDate.setHint(getResources().getString(R.string.from));


						}
						else if (selectedCondition.equals("Last N Days")
								|| selectedCondition.equals("Next N Days")
								||selectedCondition.equals("Last N Week")
								||selectedCondition.equals("Next N Week")
								||selectedCondition.equals("Last N Month")
								||selectedCondition.equals("Next N Month")
								||selectedCondition.equals("Last N Year")
								||selectedCondition.equals("Next N Year")){
							secondarySearchStringLayout.setVisibility(View.GONE);
							searchByDate.setVisibility(View.GONE);
							secondarySearchByDate.setVisibility(View.GONE);
							searchStringLayout.setVisibility(View.VISIBLE);
							searchText.setHint(getResources().getString(R.string.enter_the_value_for_n));
						}
						else {
							// No-value date operators and empty/not-empty tests hide every input.
							if(ZCCondition.isDateFieldWithoutValues(srchConditionType) || selectedCondition.equals("Is Empty") || selectedCondition.equals("Is Not Empty")){
								secondarySearchStringLayout.setVisibility(View.GONE);
								searchByDate.setVisibility(View.GONE);
								secondarySearchByDate.setVisibility(View.GONE);
								searchStringLayout.setVisibility(View.GONE);
							}
						}
					} else if (zcColumn.getType().toString().equals("DECISION CHECK BOX")) {
						secondarySearchStringLayout.setVisibility(View.GONE);
						searchByDate.setVisibility(View.GONE);
						secondarySearchByDate.setVisibility(View.GONE);
						searchStringLayout.setVisibility(View.GONE);
						zcColumn.setCondition(new ZCCondition(searchText.getText().toString(), srchConditionType));
						conditionSelectAdapter.notifyDataSetChanged();
						adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
					}
					else if (selectedCondition.equals("Between")) {
						secondarySearchStringLayout.setVisibility(View.VISIBLE);
						searchText.setHint(getResources().getString(R.string.from));
						searchText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
						secondarySearchText.setHint(getResources().getString(R.string.to));
						zcColumn.setCondition(new ZCCondition(searchText.getText().toString(), secondarySearchText.getText().toString(), srchConditionType));
						conditionSelectAdapter.notifyDataSetChanged();
						adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
					}else if (selectedCondition.equals("Is Empty") || selectedCondition.equals("Is Not Empty")){
						secondarySearchStringLayout.setVisibility(View.GONE);
						searchByDate.setVisibility(View.GONE);
						secondarySearchByDate.setVisibility(View.GONE);
						searchStringLayout.setVisibility(View.GONE);

						zcColumn.setCondition(new ZCCondition(searchText.getText().toString(), srchConditionType));
						conditionSelectAdapter.notifyDataSetChanged();
						adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
					}
					else {
						zcColumn.setCondition(new ZCCondition(searchText.getText().toString(), srchConditionType));
						conditionSelectAdapter.notifyDataSetChanged();
						adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
					}

				}
			}

		});
	}


	/**
	 * 
	 * @param editText
	 * This methods used to build date field with proper design
	 */

	private void dateFieldBuilder(final EditText editText, final LinearLayout searchLayout,RelativeLayout layout) {
		final Display display = getActivity().getWindowManager().getDefaultDisplay();
		final float dpiFactor = getResources().getDisplayMetrics().density;
		final int width = display.getWidth();
		final LinearLayout dateLayout = new LinearLayout(getActivity());
		dateLayout.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.round_crnr_editxt_currency_right));
		ImageView dateTextview = new ImageView(getActivity());
		dateTextview.setClickable(false);
		dateTextview.setImageDrawable(getResources().getDrawable(R.drawable.ic_date));
		editText.setFocusable(false);
		editText.setClickable(false);


		LinearLayout.LayoutParams dateLayoutParams = new LinearLayout.LayoutParams(
				width - (int)((37 * 2 * dpiFactor) + 0.5f), LinearLayout.LayoutParams.MATCH_PARENT);

		LinearLayout.LayoutParams dateTextViewParams = new LinearLayout.LayoutParams(
				(int)((38 * dpiFactor) + 0.5f), LinearLayout.LayoutParams.MATCH_PARENT);
		editText.setText("");
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeDoneAndCancelTextView();
				ZCColumn zcColumn = (ZCColumn) searchLayout.getTag();
				if (zcColumn.getType().toString().equals("DATE TIME")) {
					createDateAndTimePickerDialog(editText);
				} else if (zcColumn.getType().toString()
						.equals("DATE")) {
					createDatePickerDialog(editText);
				}
			}
		});

		dateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeDoneAndCancelTextView();
				ZCColumn zcColumn = (ZCColumn) searchLayout.getTag();
				if (zcColumn.getType().toString().equals("DATE TIME")) {
					createDateAndTimePickerDialog(editText);
				} else if (zcColumn.getType().toString()
						.equals("DATE")) {
					createDatePickerDialog(editText);
				}
			}
		});

		layout.setVisibility(View.VISIBLE);

	}

	protected void createDatePickerDialog(final EditText editText) {

		// Shows a title-less dialog with a date picker. Set writes the date as "dd-MMM-yyyy" in US
		// English; Reset empties the box. Either button closes the dialog.
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_for_date);
		final DatePicker datePicker = (DatePicker) dialog
				.findViewById(R.id.datePickeralone);
		Button set = (Button) dialog.findViewById(R.id.set_date);
		set.setBackgroundDrawable(getResources().getDrawable(R.drawable.datetime_btn));

		Button cancel = (Button) dialog.findViewById(R.id.reset_date);
		cancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.datetime_btn));

		dialog.show();

		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				String myFormat = "dd-MMM-yyyy";
				@SuppressWarnings("deprecation")
				SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
				// The date starts from the current time and gets day, month and year from the
				// picker. `Date` counts years from 1900, hence `getYear() - 1900`. The format
				// drops the time of day.
				Date date = new Date();
				date.setDate(datePicker.getDayOfMonth());
				date.setMonth(datePicker.getMonth());
				date.setYear(datePicker.getYear() - 1900);

				editText.setText(sdf.format(date));
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editText.setText("");
				dialog.dismiss();
			}
		});
	}

	/**
	 * Like the date dialog, but it also reads a time picker and writes "dd-MMM-yyyy HH:mm:ss".
	 * Seconds are forced to 0, so the text always ends in ":00".
	 */
	private void createDateAndTimePickerDialog(final EditText editText) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		final CustomDatePicker datepicker = (CustomDatePicker) dialog.findViewById(R.id.datePicker1);
		final TimePicker timepicker = (TimePicker) dialog.findViewById(R.id.timePicker1);
		Button set = (Button) dialog.findViewById(R.id.set);
		set.setBackgroundDrawable(getResources().getDrawable(R.drawable.datetime_btn));
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.datetime_btn));
		dialog.show();



		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				String myFormat = "dd-MMM-yyyy HH:mm:ss";
				@SuppressWarnings("deprecation")
				SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
				Date date = new Date();
				date.setDate(datepicker.getDayOfMonth());
				date.setMonth(datepicker.getMonth());
				date.setYear(datepicker.getYear() - 1900);
				date.setHours(timepicker.getCurrentHour());
				date.setMinutes(timepicker.getCurrentMinute());
				date.setSeconds(0);

				editText.setText(sdf.format(date));
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editText.setText("");
				dialog.dismiss();
			}
		});

	}

	private int dpToPx(int value) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return Math.round(value * (dm.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * Refreshes whichever popup adapters exist; either argument may be null.
	 */
	public void adapterNotification(MultiSearchFieldSelectAdapter multiSearchFieldSelectAdapter, MultiSearchConditionSelectAdapter conditionSelectAdapter) {
		if(multiSearchFieldSelectAdapter != null){
			multiSearchFieldSelectAdapter.notifyDataSetChanged();
		}

			if (conditionSelectAdapter != null){
				conditionSelectAdapter.notifyDataSetChanged();
			}
		}

	/**
	 * Passes the columns to the activity and to the view's temp list. It then rebuilds each row's
	 * condition from what is on screen, clearing the condition of any row left empty, and returns
	 * true only if no row kept a value. An exception stops the walk and is only printed, so the
	 * result covers rows read before it.
	 */
	public boolean  doSearch(){
		if (getActivity() instanceof SearchFilterActivity) {
			((SearchFilterActivity)getActivity()).setZcColumns(zcColumns);
		}

		Boolean allStringEmpty=true;
		try {
			adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
			ZCView zcView = ZOHOCreator.getCurrentView();
			zcView.setZcColumnsTemp(zcColumns);
			for (int i = 0; i < searchList.size(); i++) {
				final LinearLayout searchLayout= searchList.get(i);					
				ZCColumn zcColumn = (ZCColumn) searchLayout.getTag();
				final EditText searchText = (EditText) searchLayout.findViewById(R.id.search_string);
				final EditText secondarySearchText = (EditText) searchLayout.findViewById(R.id.secondary_search_string);
				final EditText searchDate = (EditText) searchLayout.findViewById(R.id.search_by_date_edittext);
				final RelativeLayout searchDateLayout = (RelativeLayout) searchLayout.findViewById(R.id.search_by_date);
				final EditText secondarySearchDate = (EditText) searchLayout.findViewById(R.id.secondary_search_by_date_edittext);
				int conditionType = zcColumn.getCondition().getOperator();
				if(zcColumn != null){
					// Date, date-time and check-box rows always count as non-empty. A date row
					// whose date box is visible but empty loses its condition. Otherwise the
					// condition is rebuilt from the date box with the operator it already had.
					if (zcColumn.getType().toString().equals("DATE") || zcColumn.getType().toString().equals("DATE TIME") || zcColumn.getType().toString().equals("DECISION CHECK BOX")) {
						if (!(zcColumn.getType().toString().equals("DATE") || zcColumn.getType().toString().equals("DATE TIME") || zcColumn.getType().toString().equals("DECISION CHECK BOX")))
						{
							zcColumn.setCondition(null);
							adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
						}else{
							allStringEmpty=false;
							if (searchDate.getText().toString().isEmpty() && searchDateLayout.getVisibility() != View.GONE ) {
								zcColumn.setCondition(null);
								adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
							}else{
							zcColumn.setCondition(new ZCCondition(searchDate
									.getText().toString(), conditionType));
							adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
							// Between takes both date boxes as its two values.
							if (zcColumn.getCondition().getOperatorString()
									.equals("Between")) {
								zcColumn.setCondition(new ZCCondition(searchDate
										.getText()
										.toString(), secondarySearchDate
										.getText().toString(), conditionType));
								adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
								
								}				
							// Relative periods read N from the text box, replacing the date-box
							// value just stored.
							String selectedCondition = zcColumn.getCondition().getOperatorString();
							if (selectedCondition.equals("Last N Days") || selectedCondition.equals("Next N Days")
									||selectedCondition.equals("Last N Week") ||selectedCondition.equals("Next N Week")
									||selectedCondition.equals("Last N Month") ||selectedCondition.equals("Next N Month")
									||selectedCondition.equals("Last N Year") ||selectedCondition.equals("Next N Year")){
								zcColumn.setCondition(new ZCCondition(searchText.getText().toString(), conditionType));
								adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
							}
							}
						}
					} else {

						// Checked and Unchecked need no value
						if (searchText.getText().toString().isEmpty() && (zcColumn.getCondition().getOperator() != ZCCondition.CHECKED && zcColumn.getCondition().getOperator() != ZCCondition.UNCHECKED)) {
							zcColumn.setCondition(null);
							adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
						}else{
							allStringEmpty=false;

							if (zcColumn.getCondition().getOperatorString()
									.equals("Between")) {

								zcColumn.setCondition(new ZCCondition(searchText
										.getText()
										.toString(), secondarySearchText.getText()
										.toString(), conditionType));
								adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
							} else {
								zcColumn.setCondition(new ZCCondition(searchText
										.getText().toString(), conditionType));
								adapterNotification(fieldSelectAdapter,conditionSelectAdapter);
							}
						}
					}

				}


			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return allStringEmpty;

	}
	private void hideKeyboard() {
		InputMethodManager keyBoard = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The window's own token, since a caller may have cleared the focus already.
		keyBoard.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
		// Paired with `showKeyboard`: the activity's lower button reappears when the keyboard goes
		// away.
		if (getActivity() instanceof SearchFilterActivity) {
			((SearchFilterActivity)getActivity()).showRightLowerButton();
		}
	}

	/**
	 * Asks for the keyboard implicitly for this box. It also switches the action bar labels to
	 * Apply/Cancel and hides the activity's lower button so the keyboard does not cover it.
	 */
	protected void showKeyboard(EditText searchString) {
		InputMethodManager keyBoard = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		keyBoard.showSoftInput(searchString,InputMethodManager.SHOW_IMPLICIT);
		changeDoneAndCancelTextView();
		if (getActivity() instanceof SearchFilterActivity) {
			((SearchFilterActivity)getActivity()).hideRightLowerButton();
		}
	}

	public void changeResetButtonVisibilty() {
		LinearLayout searchInitialLayout=(LinearLayout) fragmentView.findViewById(R.id.search_initial_layout);
		RelativeLayout addAndRemoveLayout = (RelativeLayout) searchInitialLayout.findViewById(R.id.add_search);
	}



	/**
	 * Any edit calls this. The Done listener compares its label with the Apply string to choose
	 * between applying and cancelling.
	 */
	private void changeDoneAndCancelTextView() {
		doneTextView.setText(getString(R.string.Apply));
		cancelTextView.setText(getString(R.string.ui_label_cancel));
	}
}
