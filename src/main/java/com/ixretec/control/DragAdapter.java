package com.ixretec.control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixretec.R;
import com.ixretec.Setting;

import java.util.ArrayList;

/**
 * Tiles of the Control Panel grid (R.id.dragGridView). Each tile is an image (R.id.item_image,
 * background resId + status) over its name, built in code.
 * A tap is passed to the grid's item click, a long press to its item long click. Pressing a tile
 * until it fades (half the long press time) and then moving it drags it: dropped on another tile it
 * takes that place, and the new order is saved in config "SettingFunctionAllConfig".
 */
public class DragAdapter extends BaseAdapter {
	private Context context;
	// The caller's list itself, so reordering here keeps the caller's positions in step.
	private ArrayList<SettingFunctionItem> list;
	private int itemWidth;

	public DragAdapter(Context context, ArrayList<SettingFunctionItem> list) {
		this.context = context;
		this.list = list == null ? new ArrayList<SettingFunctionItem>() : list;
		itemWidth = context.getResources().getDimensionPixelSize(R.dimen.setting_grid_item_width);
	}

	public void setData(ArrayList<SettingFunctionItem> list) {
		this.list = list == null ? new ArrayList<SettingFunctionItem>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LinearLayout tile = new LinearLayout(context);
			tile.setOrientation(LinearLayout.VERTICAL);
			tile.setGravity(Gravity.CENTER_HORIZONTAL);
			tile.setPadding(0, Setting.int5, 0, Setting.int5);
			tile.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));

			holder = new ViewHolder();
			int imgSize = itemWidth * 3 / 5;
			holder.image = new View(context);
			holder.image.setId(R.id.item_image);
			tile.addView(holder.image, new LinearLayout.LayoutParams(imgSize, imgSize));

			holder.name = new TextView(context);
			holder.name.setTextColor(Color.BLACK);
			holder.name.setTextSize(Setting.RatioFont(12));
			holder.name.setSingleLine();
			holder.name.setGravity(Gravity.CENTER);
			tile.addView(holder.name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			tile.setOnTouchListener(new TileTouch(holder));
			convertView = tile;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled tile may now show another position; the touch handler reads it from here.
		holder.position = position;
		SettingFunctionItem item = list.get(position);
		holder.name.setText(item.getName());
		SetTileBackground(holder.image, item);
		return convertView;
	}

	// resId + status; a state without its own drawable falls back to the base one.
	private static void SetTileBackground(View image, SettingFunctionItem item) {
		if (item.getResId() == 0) {
			image.setBackgroundDrawable(null);
			return;
		}
		try {
			image.setBackgroundResource(item.getResId() + item.getStatus());
		} catch (Exception e) {
			image.setBackgroundResource(item.getResId());
		}
	}

	// Moves the tile at from to position to and saves the order.
	private void MoveItem(int from, int to) {
		if (from == to || from < 0 || to < 0 || from >= list.size() || to >= list.size())
			return;
		SettingFunctionItem item = list.remove(from);
		list.add(to, item);
		notifyDataSetChanged();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0)
				sb.append("_");
			sb.append(list.get(i).getTag());
		}
		Setting.SetConfig(context, "SettingFunctionAllConfig", sb.toString());
	}

	private class ViewHolder {
		View image;
		TextView name;
		int position;
	}

	/**
	 * The tile takes the whole gesture, so it passes taps and long presses on to the grid itself.
	 */
	private class TileTouch implements View.OnTouchListener {
		private ViewHolder holder;
		private View tile;
		private AbsListView grid;
		private float downX, downY;
		private boolean moved, lifted, dragging, longPressed;

		TileTouch(ViewHolder holder) {
			this.holder = holder;
		}

		private final Runnable liftRunnable = new Runnable() {
			public void run() {
				if (moved || tile == null)
					return;
				lifted = true;
				tile.setAlpha(0.6f);
				// From here on the grid and any scroll view above it leave the moves to this tile.
				if (tile.getParent() != null)
					tile.getParent().requestDisallowInterceptTouchEvent(true);
			}
		};

		private final Runnable longPressRunnable = new Runnable() {
			public void run() {
				if (dragging || moved || tile == null)
					return;
				longPressed = true;
				Reset();
				tile.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				if (grid != null && grid.getOnItemLongClickListener() != null) {
					grid.getOnItemLongClickListener().onItemLongClick(grid, tile, holder.position,
							holder.position);
				}
			}
		};

		private void Reset() {
			tile.removeCallbacks(liftRunnable);
			tile.removeCallbacks(longPressRunnable);
			tile.setAlpha(1f);
			tile.setTranslationX(0);
			tile.setTranslationY(0);
			lifted = false;
			dragging = false;
		}

		public boolean onTouch(View v, MotionEvent event) {
			tile = v;
			grid = v.getParent() instanceof AbsListView ? (AbsListView) v.getParent() : null;
			// Point in grid coordinates (the view's own offset and translation added back)
			float gx = v.getLeft() + v.getTranslationX() + event.getX();
			float gy = v.getTop() + v.getTranslationY() + event.getY();
			int slop = ViewConfiguration.get(context).getScaledTouchSlop();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Setting.MouseX = (int) event.getRawX();
				Setting.MouseY = (int) event.getRawY();
				downX = gx;
				downY = gy;
				moved = false;
				longPressed = false;
				Reset();
				int longPress = ViewConfiguration.getLongPressTimeout();
				v.postDelayed(liftRunnable, longPress / 2);
				v.postDelayed(longPressRunnable, longPress);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!moved && (Math.abs(gx - downX) > slop || Math.abs(gy - downY) > slop)) {
					moved = true;
					v.removeCallbacks(longPressRunnable);
					if (lifted)
						dragging = true;
					else
						v.removeCallbacks(liftRunnable);
				}
				if (dragging) {
					v.setTranslationX(gx - downX);
					v.setTranslationY(gy - downY);
				}
				return true;
			case MotionEvent.ACTION_UP:
				boolean wasDragging = dragging;
				boolean click = !moved && !longPressed;
				Reset();
				if (wasDragging && grid != null) {
					// Translation is cleared first so the dragged tile does not find itself.
					int target = grid.pointToPosition((int) gx, (int) gy);
					if (target != AdapterView.INVALID_POSITION)
						MoveItem(holder.position, target);
				} else if (click && grid != null) {
					grid.performItemClick(v, holder.position, holder.position);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				Reset();
				return true;
			}
			return true;
		}
	}
}
