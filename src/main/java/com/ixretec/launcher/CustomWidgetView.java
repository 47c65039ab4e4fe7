package com.ixretec.launcher;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.ixretec.Setting;
import com.obdevex.control.RootWiget;

/**
 * Desktop container holding one sidebar widget; clicks and long presses reach the widget through RootWiget
 */
public class CustomWidgetView extends AbsoluteLayout {
	public long id; // moban._id; the widget saves its own settings under "_id"+id
	private View widget;

	public CustomWidgetView(Context context, ApplicationInfo info, View widget) {
		super(context);
		this.id = info.id;
		this.widget = widget;
		setTag(info);
		addView(widget);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Launcher.getInstance(getContext()).DesktopClick();
				if (CustomWidgetView.this.widget instanceof RootWiget)
					((RootWiget) CustomWidgetView.this.widget).onClick();
			}
		});
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// remember the long-pressed widget; Delete in its menu calls Launcher.ButtonDelete to remove it
				Launcher.getInstance(getContext()).mLongClickWidget = CustomWidgetView.this;
				if (CustomWidgetView.this.widget instanceof RootWiget)
					((RootWiget) CustomWidgetView.this.widget).onLongClick();
				return true;
			}
		});
	}

	public View getWidget() {
		return widget;
	}

	/**
	 * The widget does not handle clicks itself; the container takes the whole touch sequence
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			Setting.MouseX = (int) ev.getRawX();
			Setting.MouseY = (int) ev.getRawY();
		}
		return true;
	}
}
