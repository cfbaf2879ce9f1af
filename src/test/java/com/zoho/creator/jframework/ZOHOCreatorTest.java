/*
 * Exercises the ZOHOCreator API end to end against a test server process that is started once for
 * the class and shared by every test. Before each test, the device details are set, the log
 * directory is cleared so log counts start from zero, and the demo user is signed in. A report is
 * opened by setting a view component as current and loading it. The tests then change the current
 * view's column conditions, filters, grouping and records and reload to see the effect.
 */
package com.zoho.creator.jframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ZOHOCreatorTest {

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
		ZOHOCreator.setDeviceAndAppDetails("1.0", "Robolectric", RuntimeEnvironment.getApplication());
		ZCAPI.deleteAllUserAccessedInfoFiles();
		server.signIn();
	}

	private ZCView openReport(String linkName) throws ZCException {
		// Loads the given link name as a view of application tasks. loadSelectedView then makes it
		// available through getCurrentView.
		ZOHOCreator.setCurrentComponent(new ZCComponent("demo", "tasks", "view", linkName, linkName, 0));
		ZOHOCreator.loadSelectedView(true, false);
		return ZOHOCreator.getCurrentView();
	}

	private static int logFiles() {
		File[] files = new File(ZOHOCreator.getFilesDir(), ZCAPI.USER_ACCESSED_INFO_STORED_DIRECTORY).listFiles();
		// listFiles returns null when the directory does not exist, and that counts as zero files.
		return files == null ? 0 : files.length;
	}

	/**
	 * Collects one field's value from each record, in record order; a record without the field
	 * adds null.
	 */
	private static List<String> values(List<ZCRecord> records, String field) {
		List<String> values = new ArrayList<String>();
		for (ZCRecord record : records) {
			values.add(record.getValues().get(field));
		}
		return values;
	}

	@Test
	public void signInKeepsTheUserAndAWrongPasswordIsRefusedWithALog() throws Exception {
		// A failed sign-in throws ERROR_OCCURED with the server's message and writes exactly one
		// log file, which the cleared directory makes countable.
		assertEquals("demo@example.com", ZOHOCreator.getZohoUser(true).getEmailAddress());
		try {
			ZOHOCreator.signIn("demo@example.com", "wrong");
			fail();
		} catch (ZCException e) {
			assertEquals(ZCException.ERROR_OCCURED, e.getType());
			assertEquals("invalid_password", e.getMessage());
		}
		assertEquals(1, logFiles());
	}

	@Test
	public void applicationsSectionsAndForms() throws Exception {
		List<ZCApplication> applications = ZOHOCreator.getApplicationList(true);
		assertEquals("Task Tracker", applications.get(0).getAppName());
		List<ZCSection> sections = ZOHOCreator.loadSelectedApplication(applications.get(0), true);
		assertEquals(sections, ZOHOCreator.getCurrentSectionList());
		ZCComponent form = sections.get(0).getComponents().get(0);
		assertEquals("form", form.getType());
		ZOHOCreator.setCurrentComponent(form);
		ZOHOCreator.loadSelectedForm(true);
		// The first section's first component is a form with six fields and, in this order, submit
		// and reset buttons.
		assertEquals(6, ZOHOCreator.getCurrentForm().getFields().size());
		assertEquals(Arrays.asList(ZCButtonType.SUBMIT, ZCButtonType.RESET), ZOHOCreator.getCurrentForm().getButtons());
	}

	@Test
	public void aReportLoadsPageByPageToItsLastPage() throws Exception {
		ZCView view = openReport("All_Tasks");
		// The first load brings one page of PAGE_SIZE records out of 55. A single loadMore fetches
		// the rest, and after that the last page counts as reached.
		assertEquals(ZCView.PAGE_SIZE, view.getRecords().size());
		assertFalse(view.isLastReached());
		assertEquals(55, view.getTotalNoOfRecords());
		view.loadMore(true, false);
		assertEquals(55, view.getRecords().size());
		assertTrue(view.isLastReached());
		assertEquals(55, ZOHOCreator.getRecordsCountForView(view));
	}

	@Test
	public void searchConditionFilterValueAndCustomFilterEachNarrowTheRecords() throws Exception {
		ZCView view = openReport("All_Tasks");
		ZCColumn owner = view.getColumns().get(2);
		// An EQUALS condition on "chen" leaves 14 records, none of them owned by Asha. Each
		// condition is set back to null afterwards so it does not narrow the next reload.
		owner.setCondition(new ZCCondition("chen", ZCCondition.EQUALS));
		List<ZCRecord> records = view.getReloadRecords(true, false);
		assertEquals(14, records.size());
		assertFalse(values(records, "Owner").contains("Asha"));
		owner.setCondition(null);

		ZCColumn priority = view.getColumns().get(3);
		// BETWEEN with 2 and 3 lets only priorities 2 and 3 through.
		priority.setCondition(new ZCCondition("2", "3", ZCCondition.BETWEEN));
		for (String value : values(view.getReloadRecords(true, false), "Priority")) {
			assertTrue(value.equals("2") || value.equals("3"));
		}
		priority.setCondition(null);

		// Selecting the first value of the first filter leaves 18 records. Putting their statuses
		// into a set leaves just "Open".
		view.getFilters().get(0).getValues().get(0).setSelected(true);
		records = view.getReloadRecords(true, false);
		assertEquals(18, records.size());
		assertEquals(Arrays.asList("Open"), new ArrayList<String>(new java.util.HashSet<String>(values(records, "Status"))));
		view.getFilters().get(0).getValues().get(0).setSelected(false);

		// The first custom filter leaves 22 records, none of them with priority 3.
		view.setSelectedCustomFilter(view.getCustomFilters().get(0));
		records = view.getReloadRecords(true, false);
		assertEquals(22, records.size());
		assertFalse(values(records, "Priority").contains("3"));
	}

	@Test
	public void addBulkUpdateDuplicateCustomActionAndDeleteChangeTheNextLoad() throws Exception {
		ZOHOCreator.setCurrentComponent(new ZCComponent("demo", "tasks", "form", "Task", "Task", 0));
		ZOHOCreator.loadSelectedForm(true);
		Map<String, String> values = new HashMap<String, String>();
		values.put("Title", "Zed task");
		values.put("Status", "Blocked");
		assertFalse(ZOHOCreator.submitForm(ZOHOCreator.getCurrentForm(), values).isError());
		values.remove("Title");
		// The same submission without Title is refused, so the form requires Title.
		assertTrue(ZOHOCreator.submitForm(ZOHOCreator.getCurrentForm(), values).isError());

		ZCView view = openReport("All_Tasks");
		// STARTS_WITH "Zed" finds only the task just added. The rest of this test bulk edits it,
		// duplicates it, runs actions on it and deletes it.
		view.getColumns().get(0).setCondition(new ZCCondition("Zed", ZCCondition.STARTS_WITH));
		List<ZCRecord> added = new ArrayList<ZCRecord>(view.getReloadRecords(true, false));
		assertEquals(1, added.size());
		List<Long> ids = Arrays.asList(added.get(0).getRecordId());

		// Bulk edit needs the records set and the form loaded for them before bulkEditRecords
		// sends the new Owner.
		ZOHOCreator.setCurrentBulkEditRecords(added);
		ZOHOCreator.loadFormForBulkEditRecords();
		Map<String, String> update = new HashMap<String, String>();
		update.put("Owner", "Eve");
		assertFalse(ZOHOCreator.bulkEditRecords(update).isError());
		assertEquals("Eve", view.getReloadRecords(true, false).get(0).getValues().get("Owner"));

		assertFalse(view.duplicateRecords(ids).isError());
		List<ZCRecord> duplicated = view.getReloadRecords(true, false);
		assertEquals(2, duplicated.size());

		// The first header action's criteria match the record before it runs. Once it has set
		// Status to Closed, the record no longer matches and running it again is an error. The
		// second header action answers with a URL.
		ZCCustomAction close = view.getHeaderCustomActions().get(0);
		assertTrue(duplicated.get(0).isRecordSatisfyCriteriaForCustomActionsWithCriteria(close));
		ZCResponse response = view.customAction(close.getId(), ids);
		assertFalse(response.isError());
		ZCRecord closed = view.getReloadRecords(true, false).get(0);
		assertEquals("Closed", closed.getValues().get("Status"));
		assertFalse(closed.isRecordSatisfyCriteriaForCustomActionsWithCriteria(close));
		assertTrue(view.customAction(close.getId(), ids).isError());
		assertEquals("http://127.0.0.1/help",
				view.customAction(view.getHeaderCustomActions().get(1).getId(), ids).getOpenURLValueForCustomAction());

		// Deleting both ids, the original and its copy, leaves the "Zed" reload empty.
		List<Long> both = new ArrayList<Long>();
		for (ZCRecord record : duplicated) {
			both.add(record.getRecordId());
		}
		assertFalse(view.deleteRecords(both, true).isError());
		assertTrue(view.getReloadRecords(true, false).isEmpty());
	}

	@Test
	public void sharingRejectsAMalformedAddress() throws Exception {
		// Sharing returns the server's status text: "shared" when every address is valid, and
		// "emailid_incorrect" when any address in the comma-separated list is malformed.
		assertEquals("shared", ZOHOCreator.shareComponents("All_Tasks", "tasks", "a@example.com,b@example.org"));
		assertEquals("emailid_incorrect", ZOHOCreator.shareComponents("All_Tasks", "tasks", "a@example.com,not-an-address"));
	}

	@Test
	public void aKnownPortalIsKeptAndAnUnknownOneIsAnError() throws Exception {
		// A known domain sets the portal id and portal app link name that ZOHOCreator keeps. An
		// unknown domain returns a map with status "error" and a message instead of throwing.
		HashMap<String, String> portal = ZOHOCreator.getPortalDetails("tasks.portal.example.com");
		assertEquals("tasks", portal.get("appLinkName"));
		assertEquals(1001, ZOHOCreator.getPortalID());
		assertEquals("tasks", ZOHOCreator.getPortalAppLinkName());
		portal = ZOHOCreator.getPortalDetails("nowhere.example.com");
		assertEquals("error", portal.get("status"));
		assertEquals("Portal Id or Domain Name is not valid.", portal.get("message"));
	}

	@Test
	public void anUnknownLinkNameRaisesItsError() throws Exception {
		try {
			openReport("No_Such_Report");
			fail();
		} catch (ZCException e) {
			assertEquals(ZCException.UNKNOWN_LINK_NAME, e.getType());
		}
	}

	@Test
	public void aBadTokenOrNoServerIsAnError() throws Exception {
		// Port 1 on loopback is expected to refuse the connection, which gives NETWORK_ERROR. The
		// URL is restored before the token check so that this failure comes from the server's
		// reply.
		ZOHOCreator.setCreatorURL("http://127.0.0.1:1");
		try {
			ZOHOCreator.getApplicationList(true);
			fail();
		} catch (ZCException e) {
			assertEquals(ZCException.NETWORK_ERROR, e.getType());
		}
		ZOHOCreator.setCreatorURL(server.url);
		try {
			ZOHOCreator.login("not-a-token", null, true);
			fail();
		} catch (ZCException e) {
			assertEquals("invalid_token", e.getMessage());
		}
	}

	@Test
	public void groupsFollowTheGroupByColumnsAndTheirSortOrder() throws Exception {
		ZCView view = openReport("All_Tasks");
		assertFalse(view.isGrouped());
		ZCColumn status = view.getColumns().get(1);
		// Status is sorted descending, so Open groups come before Closed groups.
		status.setSortOrderForGroupByAscending(false);
		view.setGroupByColumns(new ArrayList<ZCColumn>(Arrays.asList(status, view.getColumns().get(2))));
		assertTrue(view.isGrouped());
		List<ZCGroup> groups = view.getGroups();
		// Grouping by Status and then Owner gives 12 groups, from Open/Asha to Closed/Dana. The
		// records across all groups add up to the loaded records, and each matches its group's
		// first header. Clearing the group-by columns leaves no groups.
		assertEquals(12, groups.size());
		assertEquals(Arrays.asList("Open", "Asha"), groups.get(0).getGroupHeaderValues());
		assertEquals(Arrays.asList("Closed", "Dana"), groups.get(11).getGroupHeaderValues());
		int grouped = 0;
		for (ZCGroup group : groups) {
			for (ZCRecord record : group.getGroupRecords()) {
				assertEquals(group.getGroupHeaderValues().get(0), record.getValues().get("Status"));
				grouped++;
			}
		}
		assertEquals(view.getRecords().size(), grouped);
		view.setGroupByColumns(null);
		assertTrue(view.getGroups().isEmpty());
	}
}
