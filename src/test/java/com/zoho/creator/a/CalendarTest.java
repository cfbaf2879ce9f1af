/*
 * Checks the calendar report against the demo server. A task due today is submitted through the
 * Task form. The month grid must then mark today's cell, and the day tab must list that one
 * record. Choosing the day entry from the header's popup must swap in the day-view fragment.
 */
package com.zoho.creator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZOHOCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest extends ServerTest {

	@Test
	public void theMonthGridMarksDaysWithRecordsAndTheDayTabListsTheChosenDay() throws Exception {
		signInDemo();
		ZOHOCreator.setCurrentComponent(new ZCComponent("demo", "tasks", "form", "Task", "Task", 0));
		ZOHOCreator.loadSelectedForm(true);
		Map<String, String> values = new HashMap<String, String>();
		values.put("Title", "Due today");
		// The due date uses the dd-MMM-yyyy form with a US locale, so the month abbreviation stays
		// English whatever the default locale is.
		values.put("Due_Date", new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date()));
		ZOHOCreator.submitForm(ZOHOCreator.getCurrentForm(), values);
		ZOHOCreator.setCurrentView(null);
		ZOHOCreator.setCurrentComponent(new ZCComponent("demo", "tasks", "calendar", "Task Calendar", "Task_Calendar", 2));

		CalenderActivity calendar = Robolectric.buildActivity(CalenderActivity.class).setup().get();
		settle();
		GridView grid = (GridView) calendar.findViewById(R.id.calendar_grid);
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		int todayPosition = -1;
		// Grid items are yyyy-MM-dd strings, so today's cell is found by matching the string, and
		// the last match wins. If nothing matches, todayPosition stays -1.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (today.equals(grid.getAdapter().getItem(i))) {
				todayPosition = i;
			}
		}
		View cell = grid.getAdapter().getView(todayPosition, null, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.eventIndicat).getVisibility());
		// Clicking today's cell makes it the chosen day that the day tab lists.
		grid.performItemClick(cell, todayPosition, 0);

		calendar.findViewById(R.id.daylayout).performClick();
		settle();
		Fragment day = calendar.getSupportFragmentManager().findFragmentById(R.id.cal_fragment);
		assertTrue(day instanceof CalendarListDayViewFragment);
		ListView list = (ListView) day.getView().findViewById(R.id.calendar_list);
		// Only the record submitted above is expected on today's list.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("Due today"));

		day.getView().findViewById(R.id.calendar_header).performClick();
		ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Row 1 of the header popup must be the day label, and clicking that row must replace the
		// list fragment with the day view.
		assertEquals(calendar.getString(R.string.calendar_label_day), texts(popup.getAdapter().getView(1, null, popup)).get(0));
		popup.performItemClick(null, 1, 0);
		settle();
		assertTrue(calendar.getSupportFragmentManager().findFragmentById(R.id.cal_fragment) instanceof CalendarDayViewFragment);
	}
}
