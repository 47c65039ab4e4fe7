/*
 * Hosts a TaskManagerCtrl that fills the whole window from its top-left corner, and passes each
 * size change on to it.
 */
package com.ixretec;

import android.content.Context;
import android.widget.AbsoluteLayout;

import com.ixretec.control.SuperWindow;
import com.ixretec.control.taskmanage.TaskManagerCtrl;

public class TaskManager extends SuperWindow {

	@Override
	public void AdjustPosition(LayoutParams lp) {
		this.setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		// The child gets the window's size at 0,0 because its coordinates are relative to this
		// window.
		tmc.AdjustPosition(new LayoutParams(lp.width, lp.height, 0, 0));
	}

	TaskManagerCtrl tmc;

	public TaskManager(Context context, AbsoluteLayout.LayoutParams lp) {
		super(context);
		this.setLayoutParams(lp);
		tmc = new TaskManagerCtrl(context, new LayoutParams(lp.width, lp.height, 0, 0));
		this.addView(tmc);
	}
}
