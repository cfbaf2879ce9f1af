/*
 * Checks that getButtonType maps codes 61 to 64 to BUTTON, SUBMIT, RESET and CANCEL, that each
 * constant's toString gives back its code, and that the neighbouring codes 60 and 65 give null.
 */
package com.zoho.creator.jframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ZCButtonTypeTest {

	@Test
	public void codesMapToConstantsAndBack() {
		ZCButtonType[] expected = {ZCButtonType.BUTTON, ZCButtonType.SUBMIT, ZCButtonType.RESET, ZCButtonType.CANCEL};
		for (int code = 61; code <= 64; code++) {
			assertEquals(expected[code - 61], ZCButtonType.getButtonType(code));
			assertEquals(String.valueOf(code), ZCButtonType.getButtonType(code).toString());
		}
		assertNull(ZCButtonType.getButtonType(60));
		assertNull(ZCButtonType.getButtonType(65));
	}
}
