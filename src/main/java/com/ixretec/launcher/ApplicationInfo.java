package com.ixretec.launcher;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * A desktop shortcut, function icon (itemType 10001) or sidebar widget (itemType 10002)
 */
public class ApplicationInfo extends ItemInfo {
	public static final int ITEM_SIDEBAR = 10002;

	public CharSequence title;
	public Intent intent;
	public Drawable icon;
	public boolean customIcon; // the icon is saved with the record
	public boolean filtered;
	public boolean isGesture;
	public String groupFlag = "";

	public ApplicationInfo() {
	}

	@Override
	public void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		values.put("title", title == null ? "" : title.toString());
		values.put("intent", intent == null ? null : intent.toUri(0));
		values.put("groupFlag", groupFlag == null ? "" : groupFlag);
		values.put("customIcon", customIcon ? 1 : 0);
		// a custom icon is stored as PNG in the icon column
		if (customIcon && icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			((BitmapDrawable) icon).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			values.put("icon", out.toByteArray());
		}
	}
}
