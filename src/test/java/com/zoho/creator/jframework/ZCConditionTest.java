/*
 * Checks the fixed mappings for search conditions and field types: operator labels to codes and
 * back, which date operators take no value, the default operator for each field type, how a
 * two-value condition joins its values, the spaced names of field types, and how a view's offline
 * action modes toggle.
 */
package com.zoho.creator.jframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ZCConditionTest {

	@Test
	public void labelsAndCodesMapBothWays() {
		for (String label : ZCCondition.conditionMap.keySet()) {
			// Every label in conditionMap must come back unchanged after label, then code, then
			// label. An unknown label gives -1.
			assertEquals(label, new ZCCondition("", ZCCondition.getOperatorValue(label)).getOperatorString());
		}
		assertEquals(ZCCondition.LAST_N_DAYS, ZCCondition.getOperatorValue("Last N Days"));
		assertEquals(-1, ZCCondition.getOperatorValue("Sometime"));
	}

	@Test
	public void dateOperatorsWithoutValuesAndDefaults() {
		assertTrue(ZCCondition.isDateFieldWithoutValues(ZCCondition.TODAY));
		assertFalse(ZCCondition.isDateFieldWithoutValues(ZCCondition.LAST_N_DAYS));
		assertFalse(ZCCondition.isDateFieldWithoutValues(ZCCondition.EQUALS));
		assertEquals(ZCCondition.CONTAINS, ZCCondition.getDefaultSearchOperator(FieldType.SINGLE_LINE));
		assertEquals(ZCCondition.EQUALS, ZCCondition.getDefaultSearchOperator(FieldType.AUTO_NUMBER));
		assertEquals(ZCCondition.CHECKED, ZCCondition.getDefaultSearchOperator(FieldType.DECISION_CHECK_BOX));
		// BETWEEN keeps both values joined by a semicolon, so 1 and 9 give "1;9". Any other
		// operator keeps only the first value.
		assertEquals("1;9", new ZCCondition("1", "9", ZCCondition.BETWEEN).getValue());
		assertEquals("1", new ZCCondition("1", "9", ZCCondition.EQUALS).getValue());
	}

	@Test
	public void fieldTypesShowSpacedNamesAndKnowNumbers() {
		assertEquals("DATE TIME", FieldType.DATE_TIME.toString());
		assertEquals("AUTO NUMBER", FieldType.AUTO_NUMBER.toString());
		assertEquals("DECISION CHECK BOX", FieldType.DECISION_CHECK_BOX.toString());
		assertTrue(FieldType.isNumberField(FieldType.CURRENCY));
		assertFalse(FieldType.isNumberField(FieldType.AUTO_NUMBER));
	}

	@Test
	public void offlineActionModesFlip() {
		ZCView view = new ZCView("o", "a", "view", "r", "r");
		// Each change flips only the mode passed in. From the defaults, changing save/remove makes
		// it 2 while go-offline stays 3. Changing go-offline then makes it 4, and changing
		// save/remove again brings it back to 1.
		view.changeAppSpecificZCAction(view.getSaveOrRemoveOfflineActionMode());
		assertEquals(2, view.getSaveOrRemoveOfflineActionMode());
		assertEquals(3, view.getGoOfflineOrGoOnlineActionMode());
		view.changeAppSpecificZCAction(view.getGoOfflineOrGoOnlineActionMode());
		view.changeAppSpecificZCAction(view.getSaveOrRemoveOfflineActionMode());
		assertEquals(1, view.getSaveOrRemoveOfflineActionMode());
		assertEquals(4, view.getGoOfflineOrGoOnlineActionMode());
	}
}
