/*
 * Gives text views a font loaded from the app's assets, chosen by a ProximaNovaTextStyle. Both
 * constructors set the NORMAL style, and getTypeface loads each style's font file once and keeps
 * it in a static map that every instance shares.
 */
package com.zoho.creator.a;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * A TextView in a ProximaNovaTextStyle font (assets/proximanova/), NORMAL unless set otherwise.
 */
public class ProximaNovaTextView extends TextView {

	private static final Map<ProximaNovaTextStyle, Typeface> typefaces = new HashMap<ProximaNovaTextStyle, Typeface>();

	public ProximaNovaTextView(Context context) {
		this(context, null);
	}

	public ProximaNovaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextStyle(ProximaNovaTextStyle.NORMAL);
	}

	public void setTextStyle(ProximaNovaTextStyle style) {
		setTypeface(getTypeface(getContext(), style));
	}

	/**
	 * Looks the style up in the map first; only on a miss does it load the asset whose path is
	 * style.getFontName() and store it, so later views with the same style reuse that Typeface.
	 */
	static Typeface getTypeface(Context context, ProximaNovaTextStyle style) {
		Typeface typeface = typefaces.get(style);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), style.getFontName());
			typefaces.put(style, typeface);
		}
		return typeface;
	}
}
