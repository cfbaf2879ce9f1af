/*
 * A Button whose constructor sets the NORMAL ProximaNova typeface after super, replacing any
 * typeface set by XML attributes.
 */
package com.zoho.creator.a;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button in the NORMAL ProximaNovaTextStyle font.
 */
public class ProximaNovaButton extends Button {

	public ProximaNovaButton(Context context) {
		// Passes null attributes so that both constructors apply the same font.
		this(context, null);
	}

	public ProximaNovaButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(ProximaNovaTextView.getTypeface(context, ProximaNovaTextStyle.NORMAL));
	}
}
