/*
 * An EditText that starts in the NORMAL style and can change style later through setTextStyle,
 * which loads the face from ProximaNovaTextView.getTypeface.
 */
package com.zoho.creator.a;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText in a ProximaNovaTextStyle font, NORMAL unless set otherwise.
 */
public class ProximaNovaEditText extends EditText {

	public ProximaNovaEditText(Context context) {
		this(context, null);
	}

	public ProximaNovaEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs after super, so it replaces any typeface set from XML attributes.
		setTextStyle(ProximaNovaTextStyle.NORMAL);
	}

	public void setTextStyle(ProximaNovaTextStyle style) {
		// getContext() is the context the view was built with.
		setTypeface(ProximaNovaTextView.getTypeface(getContext(), style));
	}
}
