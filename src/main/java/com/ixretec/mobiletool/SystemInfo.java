/*
 * Extends the library SystemInfo with helpers that reset cached launcher state and map a launcher
 * URI to a package name.
 */
package com.ixretec.mobiletool;

import android.content.Context;

import com.ixretec.Setting;
import com.ixretec.launcher.LauncherModel;
import com.obdevex.mobiletool.NoSortHashtable;
import com.obdevex.mobiletool.Utilities;

public class SystemInfo extends com.obdevex.mobiletool.SystemInfo {
	public static void reloadParameters(Context context){
		// Clearing the inherited icon map before initStatics lets icons be rebuilt; the null check
		// covers a map not yet created.
		if (mapIcons != null){
			mapIcons.clear();
		}
		Setting.DeleteWallPaper(context);
		Setting.InitSettingPara(context);
		Utilities.initStatics(context);
		LauncherModel.mDesktopItemsLoaded = false;
	}
	
	public static void reloadIcons(Context context){
		if (mapIcons != null){
			mapIcons.clear();
		}
		Utilities.initStatics(context);
	}
	
	/**
	 * For "...;component=com.a/.Main;end" returns "com.a"; for "...android.wincustome.X;..." looks
	 * up X in the table from Setting.InitialDesktop; otherwise, or with no match, returns "".
	 */
	public static String getPackageNameByUri(String uri){
		String packName = "";
		if (uri.contains(";component=")){
			String temp = uri.split(";component=")[1];
			if (temp.contains("/")){
				String temp1 = temp.split("/")[0];
				packName = temp1;
			}
		}else if (uri.contains("android.wincustome.")){
			String temp = uri.split("android.wincustome.")[1];
			if (temp.contains(";")){
				String temp1 = temp.split(";")[0];
				NoSortHashtable nsIcons = Setting.InitialDesktop();
				if (nsIcons.containsKey(temp1)){
					packName = nsIcons.get(temp1).toString();
				}
			}
		}
		return packName;
	}
}
