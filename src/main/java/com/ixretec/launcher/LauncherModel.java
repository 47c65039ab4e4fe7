package com.ixretec.launcher;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.ixretec.Setting;

import java.util.ArrayList;

/**
 * Desktop data: reads all desktop items of one orientation from table moban, cached after the first read
 */
public class LauncherModel {
	public static boolean mDesktopItemsLoaded = false;
	private static ArrayList<ApplicationInfo> mDesktopItems = new ArrayList<ApplicationInfo>();
	private static int mLoadedDirection = -1;

	public static ArrayList<ApplicationInfo> loadDesktopItems(int direction) {
		if (mDesktopItemsLoaded && mLoadedDirection == direction)
			return mDesktopItems;
		ArrayList<ApplicationInfo> items = new ArrayList<ApplicationInfo>();
		Cursor c = null;
		try {
			c = Setting.db.query("moban", null, "direction=?", new String[] { String.valueOf(direction) }, null, null, "_id");
			while (c.moveToNext()) {
				ApplicationInfo info = new ApplicationInfo();
				info.id = c.getLong(c.getColumnIndexOrThrow("_id"));
				info.itemType = getInt(c, "itemType", 0);
				info.container = getInt(c, "container", -100);
				info.screen = getInt(c, "screen", 0);
				info.direction = direction;
				info.cellX = getInt(c, "cellX", 0);
				info.cellY = getInt(c, "cellY", 0);
				info.spanX = getInt(c, "spanX", 1);
				info.spanY = getInt(c, "spanY", 1);
				int i = c.getColumnIndex("title");
				info.title = i < 0 || c.isNull(i) ? "" : c.getString(i);
				i = c.getColumnIndex("groupFlag");
				info.groupFlag = i < 0 || c.isNull(i) ? "" : c.getString(i);
				info.customIcon = getInt(c, "customIcon", 0) == 1;
				i = c.getColumnIndex("icon");
				if (i >= 0 && !c.isNull(i)) {
					byte[] data = c.getBlob(i);
					info.icon = new BitmapDrawable(BitmapFactory.decodeByteArray(data, 0, data.length));
				}
				try {
					info.intent = Intent.parseUri(c.getString(c.getColumnIndexOrThrow("intent")), 0);
				} catch (Exception e) {
					continue;
				}
				items.add(info);
			}
		} catch (Exception e) {
		} finally {
			if (c != null)
				c.close();
		}
		mDesktopItems = items;
		mLoadedDirection = direction;
		mDesktopItemsLoaded = true;
		return items;
	}

	private static int getInt(Cursor c, String col, int def) {
		int i = c.getColumnIndex(col);
		return i < 0 || c.isNull(i) ? def : c.getInt(i);
	}

	/**
	 * Inserts an item and puts the new _id in info; clears the cache
	 */
	public static boolean addItemToDatabase(ApplicationInfo info) {
		android.content.ContentValues values = new android.content.ContentValues();
		info.onAddToDatabase(values);
		info.id = Setting.db.insert("moban", null, values);
		mDesktopItemsLoaded = false;
		return info.id > 0;
	}

	public static void deleteItemFromDatabase(ItemInfo info) {
		Setting.db.delete("moban", "_id=?", new String[] { String.valueOf(info.id) });
		mDesktopItemsLoaded = false;
	}
}
