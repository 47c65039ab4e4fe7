package com.ixretec.launcher;

import android.content.ContentValues;

/**
 * A desktop item (a row of table moban): position, span, screen and orientation
 */
public class ItemInfo {
	public long id = -1; // moban._id, -1 = not saved yet
	public int itemType;
	public long container = -100L; // -100 = desktop
	public int screen = -1;
	public int direction = 1; // 1 portrait, 2 landscape
	public int cellX = -1;
	public int cellY = -1;
	public int spanX = 1;
	public int spanY = 1;

	public ItemInfo() {
	}

	public void onAddToDatabase(ContentValues values) {
		values.put("itemType", itemType);
		values.put("container", container);
		values.put("screen", screen);
		values.put("direction", direction);
		values.put("cellX", cellX);
		values.put("cellY", cellY);
		values.put("spanX", spanX);
		values.put("spanY", spanY);
	}
}
