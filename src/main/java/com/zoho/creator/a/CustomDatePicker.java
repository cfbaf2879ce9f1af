package com.zoho.creator.a;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

/**
 * The date picker of the search screen's date dialog.
 */
public class CustomDatePicker extends DatePicker {

	public CustomDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
