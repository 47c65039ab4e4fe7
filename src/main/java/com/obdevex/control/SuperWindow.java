package com.obdevex.control;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.obdevex.mobiletool.Setting;

/**
 * Base of every window's content. BaseWindow (the frame) creates it, forwards resize, close and
 * special operations to it, and listens for the data the window passes out (FireEvent).
 */
public class SuperWindow extends AbsoluteLayout {
	// The window's content rectangle, kept by AdjustPosition
	public Setting.Rect rcWnd;
	// Set by BaseWindow when the frame already draws a background
	public boolean hasSetBackground = false;
	private EventPool.OperateEventListener micDataPass;

	public SuperWindow(Context context) {
		super(context);
	}

	// Moves and resizes the window content; subclasses also lay out their children
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		rcWnd = Setting.GetRect(lp);
		setLayoutParams(lp);
	}

	// BaseWindow's listener for data the window passes out (e.g. the chosen city)
	public void setOnDataPassListener(EventPool.OperateEventListener mic) {
		micDataPass = mic;
	}

	// Passes data to the listener set through setOnDataPassListener
	public void FireEvent(String para) {
		if (micDataPass != null) {
			EventPool.OperateManager om = new EventPool().new OperateManager();
			om.addOperateListener(micDataPass);
			om.fireOperate(para);
		}
	}

	// Called when the frame closes: release what the window holds. Subclasses extend it.
	public void FireCloseWindows() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View v = getChildAt(i);
			if (v instanceof SuperWindow)
				((SuperWindow) v).FireCloseWindows();
		}
	}

	// The frame's special button (e.g. refresh); a window that has one overrides this
	public void FireSpecialOperate() {
	}

	// Removes the child views tagged with name (overlays such as "SelectDir", "DownloadProcessBar")
	public void CloseWindow(String name) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View v = getChildAt(i);
			Object tag = v.getTag();
			if (tag != null && tag.toString().startsWith(name))
				removeViewAt(i);
		}
	}
}
