package com.ixretec.mobiletool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ixretec.ProcessActivity;
import com.ixretec.ScreenLoader;
import com.ixretec.Setting;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.RecommendCenter;

import java.util.ArrayList;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * The launcher's own actions on apps, settings pages, searches and URLs.
 * Launch counts of ExcuteApp are kept in config "AppExecuteList" ("pkg:count,...") for the start
 * menu's most-used list.
 */
public class Execute extends com.obdevex.mobiletool.Execute {
	// Opens a system settings page, e.g. Settings.ACTION_WIRELESS_SETTINGS
	public static void OpenSettingDlg(Context context, String action) {
		startActivity(context, new Intent(action));
	}

	// Launches an explicit activity and counts the launch
	public static boolean ExcuteApp(Context context, String packName, String className) {
		boolean ok = new ProcessActivity().ExcuteApp(context, packName, className);
		if (ok)
			CountExecute(context, packName);
		return ok;
	}

	public static void UnInstallApp(Context context, String packName) {
		startActivity(context, new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packName)));
	}

	// Web search for a keyword, through the server's search redirect
	public static void Search(Context context, String keyword) {
		VisitUrl(context, RecommendCenter.RecommendTool.getSearchWebURL(keyword));
	}

	// Search in a channel (e.g. "imagehome"); keyword is already URL-encoded by the caller
	public static void Search(Context context, String channel, String keyword) {
		VisitUrl(context, Setting.WebRoot + "tools/geturl.aspx?w=" + keyword + "&c=" + Setting.UrlEncode(channel));
	}

	// Opens a URL in the desktop's browser window, or the system browser when no desktop runs
	public static void VisitUrl(Context context, String url) {
		try {
			Launcher launcher = Launcher.getInstance(context);
			if (launcher != null) {
				launcher.CreateWindow("WindowsIE", Setting.GetText(context, "DeskIE"), url);
				return;
			}
		} catch (Exception e) {
		}
		VisitUrlEx(context, url);
	}

	public static void OpenCalendarApp(Context context) {
		startActivity(context, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR));
	}

	// The gallery app
	public static void OpenMediaLib(Context context) {
		startActivity(context, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_GALLERY));
	}

	// The system page of an installed app
	public static void ShowAppDetail(Context context, String packName) {
		startActivity(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packName)));
	}

	public static void applyTransTheme(Context context, String themeName, String themePackage) {
		applyTransTheme(context, themeName, themePackage, false);
	}

	// Hands the theme to ScreenLoader, which stores it and rebuilds the desktop
	public static void applyTransTheme(Context context, String themeName, String themePackage, boolean disableRestart) {
		ThemeData themeData = new ThemeData();
		themeData.Name = themeName == null ? "" : themeName;
		themeData.Package = themePackage == null ? "" : themePackage;
		Intent intent = new Intent(context, ScreenLoader.class);
		intent.putExtra(ThemeData.KEY, themeData);
		intent.putExtra("ScreenLoader.DISABLE_RESTART", disableRestart);
		startActivity(context, intent);
	}

	// Launched packages, most launched first; key = package, value = count. Null when none.
	public static Map.Entry[] getAppExecuteList(Context context) {
		ArrayList<Map.Entry<String, Integer>> list = ReadExecuteList(context);
		if (list.size() == 0)
			return null;
		Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
			public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
				return b.getValue().compareTo(a.getValue());
			}
		});
		return list.toArray(new Map.Entry[list.size()]);
	}

	private static ArrayList<Map.Entry<String, Integer>> ReadExecuteList(Context context) {
		ArrayList<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>();
		String saved = Setting.GetConfig(context, "AppExecuteList", "");
		if (saved == null || saved.equals(""))
			return list;
		for (String item : saved.split(",")) {
			int pos = item.lastIndexOf(':');
			if (pos <= 0)
				continue;
			list.add(new AbstractMap.SimpleEntry<String, Integer>(item.substring(0, pos), Setting.parseInt(item.substring(pos + 1))));
		}
		return list;
	}

	private static void CountExecute(Context context, String packName) {
		ArrayList<Map.Entry<String, Integer>> list = ReadExecuteList(context);
		boolean found = false;
		for (Map.Entry<String, Integer> e : list) {
			if (e.getKey().equals(packName)) {
				e.setValue(e.getValue() + 1);
				found = true;
			}
		}
		if (!found)
			list.add(new AbstractMap.SimpleEntry<String, Integer>(packName, 1));
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Integer> e : list) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(e.getKey()).append(':').append(e.getValue());
		}
		Setting.SetConfig(context, "AppExecuteList", sb.toString());
	}

	private static void startActivity(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}
}
