package com.ixretec.launcher;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

/**
 * The grid of one desktop screen (one screen and orientation); each child view is tagged with its ItemInfo
 */
public class CellLayout extends AbsoluteLayout {
	/**
	 * A grid cell address; all fields -1 means no free cell
	 */
	public static class CellInfo {
		public int screen = -1;
		public int direction = -1;
		public int cellX = -1;
		public int cellY = -1;
		public int spanX = 1;
		public int spanY = 1;
	}

	public CellInfo mCellInfo = new CellInfo();
	public int cols, rows, cellWidth, cellHeight;
	private View dragView = null; // the desktop item being dragged
	private int lastX, lastY;

	public CellLayout(Context context, int screen, int direction, int cols, int rows, int width, int height) {
		super(context);
		mCellInfo.screen = screen;
		mCellInfo.direction = direction;
		mCellInfo.cellX = mCellInfo.cellY = 0;
		mCellInfo.spanX = cols;
		mCellInfo.spanY = rows;
		this.cols = cols;
		this.rows = rows;
		setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
		cellWidth = width / Math.max(1, cols);
		cellHeight = height / Math.max(1, rows);
	}

	/**
	 * Places the view in info's cell and tags the view with info
	 */
	public void addInCell(View v, ItemInfo info) {
		v.setTag(info);
		addView(v, cellLayoutParams(info));
	}

	public AbsoluteLayout.LayoutParams cellLayoutParams(ItemInfo info) {
		return new AbsoluteLayout.LayoutParams(cellWidth * info.spanX, cellHeight * info.spanY, cellWidth * info.cellX, cellHeight * info.cellY);
	}

	/**
	 * Starts dragging v after a long press; this layout then takes the following touches
	 */
	public void startDrag(View v) {
		dragView = v;
		v.bringToFront();
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true); // a MultiDesktop page does not scroll away under the drag
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = (int) ev.getRawX();
			lastY = (int) ev.getRawY();
		}
		return dragView != null;
	}

	/**
	 * While dragging, the view follows the finger; on release Launcher.DropDeskItem drops it
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragView == null)
			return super.onTouchEvent(ev);
		int x = (int) ev.getRawX(), y = (int) ev.getRawY();
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) dragView.getLayoutParams();
			dragView.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width, lp.height, lp.x + x - lastX, lp.y + y - lastY));
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			View v = dragView;
			dragView = null;
			Launcher.getInstance(getContext()).DropDeskItem(v, x, y);
		}
		lastX = x;
		lastY = y;
		return true;
	}
}
