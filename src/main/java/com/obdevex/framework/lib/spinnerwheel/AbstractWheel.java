package com.obdevex.framework.lib.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the picker wheels: the type the wheel listeners (OnWheelChangedListener,
 * OnWheelClickedListener, OnWheelScrollListener) are told about. No screen builds a wheel yet.
 */
public abstract class AbstractWheel extends View {
	public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
