package com.zoho.creator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zoho.creator.jframework.TestServer;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCCondition;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	private static TestServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new TestServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void signIn() throws Exception {
		ZOHOCreator.setRecordsDBHelper(new RecordsDBHelper(RuntimeEnvironment.getApplication()));
		ZOHOCreator.setDeviceAndAppDetails("1.0", "Robolectric", RuntimeEnvironment.getApplication());
		server.signIn();
		ZOHOCreator.setCurrentView(null);
	}

	static void settle() throws InterruptedException {
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
		}
	}

	static ViewActivity openReport(String linkName) throws InterruptedException {
		ZOHOCreator.setCurrentComponent(new ZCComponent("demo", "tasks", "view", linkName.replace('_', ' '), linkName, 1));
		ViewActivity report = Robolectric.buildActivity(ViewActivity.class, new Intent()).setup().get();
		settle();
		return report;
	}

	@Test
	public void aReportListsItsRecordsAndLoadsPagesToTheLast() throws Exception {
		ViewActivity report = openReport("All_Tasks");
		ListView list = (ListView) report.findViewById(R.id.list_view);
		assertEquals(1, list.getFooterViewsCount());
		int shown = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		assertEquals(50, shown);
		report.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
		settle();
		assertEquals(55, ZOHOCreator.getCurrentView().getRecords().size());
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("Task 01", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.record_primary)).getText().toString());
	}

	@Test
	public void badgesCountConditionsAndTappingARowOpensItsRecord() throws Exception {
		ViewActivity report = openReport("All_Tasks");
		ZCView view = ZOHOCreator.getCurrentView();
		view.getColumns().get(2).setCondition(new ZCCondition("Chen", ZCCondition.EQUALS));
		view.getFilters().get(0).getValues().get(0).setSelected(true);
		report.onActivityResult(12, android.app.Activity.RESULT_OK, null);
		settle();
		ListView list = (ListView) report.findViewById(R.id.list_view);
		assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("1", ((TextView) report.findViewById(R.id.search_notification)).getText().toString());
		assertEquals(View.VISIBLE, report.findViewById(R.id.TextViewFltr).getVisibility());

		shadowOf(list).performItemClick(2);
		Intent detail = shadowOf(report).getNextStartedActivity();
		assertEquals(RecordsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(view.getRecords().get(1).getRecordId(), detail.getLongExtra("RECID", -1));
		RecordsDetailActivity record = Robolectric.buildActivity(RecordsDetailActivity.class, detail).setup().get();
		settle();
		assertTrue(texts(record.findViewById(R.id.records_detail_pager)).contains("Task 18"));
	}

	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}
}
