/*
 * Holds one app list row: icon, class name, title and a checked flag.
 */
package com.ixretec.launcher.catalogue;

import android.graphics.drawable.Drawable;

class AppListInfo {
	Drawable icon;
	String className;
	boolean checked;
	String title;
}
