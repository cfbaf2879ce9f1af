/*
 * Checks that the ProximaNova text view, edit text and button load typefaces from asset files
 * under proximanova/, regular by default and following setTextStyle.
 */
package com.zoho.creator.a;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProximaNovaTest {

	/**
	 * Robolectric's shadow typeface records the asset path it was created from as the family name,
	 * which is what the assertions compare.
	 */
	private static String font(Typeface typeface) {
		return shadowOf(typeface).getFontDescription().getFamilyName();
	}

	@Test
	public void viewsTakeTheirStylesFontFromAssets() {
		Context context = RuntimeEnvironment.getApplication();
		ProximaNovaTextView textView = new ProximaNovaTextView(context);
		assertEquals("proximanova/ProximaNova-Regular.otf", font(textView.getTypeface()));
		textView.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
		assertEquals("proximanova/ProximaNova-Semibold.otf", font(textView.getTypeface()));
		ProximaNovaEditText editText = new ProximaNovaEditText(context);
		editText.setTextStyle(ProximaNovaTextStyle.BOLD);
		assertEquals("proximanova/ProximaNova-Bold.otf", font(editText.getTypeface()));
		assertEquals("proximanova/ProximaNova-Regular.otf", font(new ProximaNovaButton(context).getTypeface()));
	}
}
