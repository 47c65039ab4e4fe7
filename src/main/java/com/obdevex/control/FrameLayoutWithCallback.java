/*
 * Forwards attach and detach events to at most one listener, calling it only after the FrameLayout
 * has done its own handling. With no listener set, the view acts as a plain FrameLayout.
 */
package com.obdevex.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 依附到窗口和从窗口移除时通知 Callback 的 FrameLayout
 * 
 */
public class FrameLayoutWithCallback extends FrameLayout {

	public static interface Callback {
		public void onViewAttachedToWindow();

		public void onViewDetachedFromWindow();
	}

	public FrameLayoutWithCallback(Context context) {
		super(context);
	}

	public FrameLayoutWithCallback(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameLayoutWithCallback(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Package-private plain reference. setCallback replaces any earlier listener, and null turns
	 * notification off. The view keeps the listener for as long as this field holds it.
	 */
	Callback callback;

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (callback != null) {
			callback.onViewAttachedToWindow();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (callback != null) {
			callback.onViewDetachedFromWindow();
		}
	}
}
