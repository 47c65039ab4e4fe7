package com.obdevex.control;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

/**
 * An AbsoluteLayout the user can drag around its parent with a finger. A touch that moves past the
 * touch slop becomes a drag; shorter touches still reach the children (buttons).
 */
public class MovableAbsoluteLayout extends AbsoluteLayout {
	private final int touchSlop;
	private float downX, downY;
	private int startX, startY;
	private boolean dragging = false;

	public MovableAbsoluteLayout(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			StartDrag(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && (Math.abs(ev.getRawX() - downX) > touchSlop || Math.abs(ev.getRawY() - downY) > touchSlop))
				dragging = true;
			return dragging;
		default:
			dragging = false;
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			StartDrag(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			MoveTo(startX + (int) (ev.getRawX() - downX), startY + (int) (ev.getRawY() - downY));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void StartDrag(MotionEvent ev) {
		downX = ev.getRawX();
		downY = ev.getRawY();
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp instanceof AbsoluteLayout.LayoutParams) {
			startX = ((AbsoluteLayout.LayoutParams) lp).x;
			startY = ((AbsoluteLayout.LayoutParams) lp).y;
		}
		dragging = false;
	}

	// Moves the view to (x, y) in its parent, kept inside the parent
	private void MoveTo(int x, int y) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (!(lp instanceof AbsoluteLayout.LayoutParams))
			return;
		AbsoluteLayout.LayoutParams alp = (AbsoluteLayout.LayoutParams) lp;
		if (getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) getParent();
			if (parent.getWidth() > 0) {
				x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
				y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
			}
		}
		alp.x = x;
		alp.y = y;
		setLayoutParams(alp);
	}
}
