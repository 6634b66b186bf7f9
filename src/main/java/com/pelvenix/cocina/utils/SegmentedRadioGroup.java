/*
 * Adds no behaviour to RadioGroup; its two constructors let it be created in code or inflated from
 * layout XML.
 */
package com.pelvenix.cocina.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A RadioGroup used in layouts for a row of segment buttons.
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
