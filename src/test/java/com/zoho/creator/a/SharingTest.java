/*
 * Robolectric test of sharing components from the section list. A long press marks a component.
 * The share action then starts GetEmailIdsActivity and keeps the marked components as a MobileUtil
 * user object under SELECTEDCOMPONENTSFORSHARING. The share helper types addresses into the
 * screen, runs its share item from a hand-built options menu, and returns the message from the
 * one-button dialog after dismissing it. A list with a malformed address must leave the screen
 * open, and a valid list finishes it with RESULT_OK.
 */
package com.zoho.creator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZOHOCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharingTest extends ServerTest {

	private static String share(GetEmailIdsActivity screen, String addresses) throws InterruptedException {
		((TextView) screen.findViewById(R.id.editTextFieldValue)).setText(addresses);
		// The options menu is built by hand so that the share item can be selected without a
		// toolbar.
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onOptionsItemSelected(menu.findItem(R.id.menu_share));
		settle();
		// settle() lets the share request finish before the latest dialog is read.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(R.id.textViewDialogMessageOneBtn)).getText().toString();
		// Pressing the dialog's button dismisses it before the next call.
		dialog.findViewById(R.id.containerOnebtnDialogMessage).performClick();
		return message;
	}

	@Test
	public void theSectionsShareActionSharesMarkedComponentsAndRejectsABadAddress() throws Exception {
		// This class has no @Before, so the test signs in itself.
		server.signIn();
		ZOHOCreator.setCurrentApplication(new ZCApplication("demo", "Task Tracker", "tasks"));
		SectionListActivity sections = Robolectric.buildActivity(SectionListActivity.class).setup().get();
		settle();
		ExpandableListView list = (ExpandableListView) sections.findViewById(R.id.section_list);
		// A long press on the child at flat position 2 marks that row, which is All_Tasks, for
		// sharing.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 0);
		MenuBuilder menu = new MenuBuilder(sections);
		sections.onCreateOptionsMenu(menu);
		sections.onOptionsItemSelected(menu.findItem(R.id.menu_share_components));
		Intent intent = shadowOf(sections).getNextStartedActivity();
		assertEquals(GetEmailIdsActivity.class.getName(), intent.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<ZCComponent> selected = (List<ZCComponent>) MobileUtil.getUserObject("SELECTEDCOMPONENTSFORSHARING");
		assertEquals(1, selected.size());
		assertEquals("All_Tasks", selected.get(0).getComponentLinkName());

		GetEmailIdsActivity screen = Robolectric.buildActivity(GetEmailIdsActivity.class, intent).setup().get();
		// One malformed address in the list rejects the whole list and keeps the screen open.
		assertEquals(screen.getString(R.string.sectionsettings_sharing_invalidemailerror), share(screen, "ann@example.com, not an address"));
		assertFalse(screen.isFinishing());
		// Addresses separated by a comma with no space are accepted, and the screen finishes with
		// RESULT_OK.
		assertEquals(screen.getString(R.string.sectionsettings_sharingsuccess_message), share(screen, "ann@example.com,bo@example.org"));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}
}
