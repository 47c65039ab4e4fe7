/*
 * Static helpers that open screens of a separate decoration-center app: the filtered center, a
 * detail page and a search page. Every entry point first calls showDownloadDecorCenter, which
 * returns true only when that package is installed at or above a minimum version code; otherwise
 * it shows the theme dialog or an update prompt and launches nothing. Launches use explicit
 * component intents with FLAG_ACTIVITY_NEW_TASK, and if starting the activity throws they fall
 * back to starting the app itself.
 */
package com.obdevex.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.obdevex.R;
import com.obdevex.mobiletool.Execute;
import com.obdevex.mobiletool.Setting;

/**
 * 跳转到主题装饰中心
 */
public class DecorCenter 
{
	/** 即时生效 */
	public final static int NOW_EXPIRE = -1;
	/** 新装生效 */
	public final static int LAST_EXPIRE = 0;
	/** 用户设定生效 */
	public final static int INIT_EXPIRE = 0;
	
	/**
	 * 跳转到装饰中心
	 * 
	 * @param context
	 * @param tag
	 * @param filter
	 *            装饰中心过滤条件
	 */
	public static void go_DecorCenter(Context context, String tag, String filter) {
		// Joins tag and filter with an underscore, e.g. tag "wallpaper" and filter "blue" give
		// "wallpaper_blue", which the other overload then prefixes with the device name.
		go_DecorCenter(context, tag+"_"+filter);
	}
	
	/**
	 * 跳转到装饰中心
	 * 
	 * @param context
	 * @param filter
	 *            装饰中心过滤条件
	 */
	public static void go_DecorCenter(Context context, String filter) {
		if (showDownloadDecorCenter(context)) {
			// device stays null when the app's package matches neither name, and string
			// concatenation then makes the passed value start with "null_".
			String device = null;
			String packageName = context.getApplicationInfo().packageName;
			if (packageName.equals(Setting.getAndroidPackageName(context)))
				device = "android";
			else if (packageName.equals(Setting
					.getWindowsPackageName(context))) {
				device = "windows";
			}
			// Passes "<device>_<filter>" along with the package and activity names, e.g. device
			// "android" and filter "wallpaper_blue" give "android_wallpaper_blue".
			Execute.ExcuteApp(context, "com.zhangshangwindowszhuticenter",
					"com.zhangshangwindowszhuticenter.DecorCenter", device
							+ "_" + filter);
		}
	}

	/**
	 * Returns true only for an installed package whose version code reaches the threshold; the
	 * dialogs it shows don't block, so callers just skip the launch and the user's later choice
	 * acts on its own.
	 */
	private static boolean showDownloadDecorCenter(final Context context) {
		boolean iResult = false;
		PackageInfo pi = Setting.getAppPackageInfo(context,
				"com.zhangshangwindowszhuticenter");
		// Not installed: defers to Setting.showThemeDialog instead of launching.
		if (pi == null) {
			Setting.showThemeDialog(context,
					R.drawable.comm_switch_theme);
		} else {
			// Installed but older than the threshold: offers to download a newer APK, and the
			// result stays false whatever the user picks.
			if (pi.versionCode < 20150501) {
				new CommonDialog(context)
						.setTitle(
								context.getResources().getString(R.string.Tips))
						.setMessage(
								context.getResources().getString(
										R.string.mobilecenter_too_old))
						.setPositiveButton(
								context.getResources().getString(
										R.string.Confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// The APK address is Setting.WebRoot followed by a fixed
										// relative path, so WebRoot must end with a slash.
										String ApkURL = Setting.WebRoot
												+ "resource/download/mobilewindowcenter.apk";
										Execute.downApk(context,
												context.getResources()
														.getString(
																R.string.themecenter),
												ApkURL);
									}
								})
						.setNegativeButton(
								context.getResources().getString(
										R.string.Cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								}).show();
			} else {
				iResult = true;
			}
		}
		return iResult;
	}
	
	/**
	 * 跳转到详情页面
	 * @param context
	 * @param ID
	 * @param PNAME
	 * @param BACK_CENTER
	 */
	public static void go_Detail(Context context, String ID, String PNAME, boolean BACK_CENTER)
	{
		if (showDownloadDecorCenter(context)) {
			Intent intent = new Intent();
			try {
				ComponentName cn = new ComponentName(
						"com.zhangshangwindowszhuticenter",
						"com.zhangshangwindowszhuticenter.DecorDetail");
				intent.setComponent(cn);
				intent.setAction(Intent.ACTION_MAIN);
				// ID and PNAME extras are only added when non-null, so the detail screen sees them
				// absent rather than null; the back-to-center flag is always sent.
				if(ID != null)intent.putExtra("DECORDETAIL_ID", ID);
				if(PNAME != null)intent.putExtra("DECORDETAIL_PNAME", PNAME);
				intent.putExtra("DECORDETAIL_BACKCENTER", BACK_CENTER);
				// Needed because context may not be an Activity, and starting an activity from any
				// other context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				// If the explicit start fails, e.g. with ActivityNotFoundException, opens the
				// app's default screen instead; any failure there is swallowed.
				try {
					Execute.ExcuteApp(context, "com.zhangshangwindowszhuticenter");
				} catch (Exception ee) {
				}
			}
		}
	}
	
	/**
	 * 跳转到详情页面
	 * @param context
	 * @param ID
	 * @param PNAME
	 */
	public static void go_Detail(Context context, String ID, String PNAME)
	{
		go_Detail(context, ID, PNAME, false);
	}
	
	/**
	 * 跳转到详情页面
	 * @param context
	 * @param ID
	 * @param PNAME
	 * @param BACK_CENTER
	 */
	public static void go_Search(Context context, String ID, String PNAME, boolean BACK_CENTER)
	{
		// Builds the same DecorDetail intent and extras as go_Detail.
		if (showDownloadDecorCenter(context)) {
			Intent intent = new Intent();
			try {
				ComponentName cn = new ComponentName(
						"com.zhangshangwindowszhuticenter",
						"com.zhangshangwindowszhuticenter.DecorDetail");
				intent.setComponent(cn);
				intent.setAction(Intent.ACTION_MAIN);
				if(ID != null)intent.putExtra("DECORDETAIL_ID", ID);
				if(PNAME != null)intent.putExtra("DECORDETAIL_PNAME", PNAME);
				intent.putExtra("DECORDETAIL_BACKCENTER", BACK_CENTER);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				try {
					Execute.ExcuteApp(context, "com.zhangshangwindowszhuticenter");
				} catch (Exception ee) {
				}
			}
		}
	}
	
	/**
	 * 跳转到搜索页面
	 * @param context
	 * @param style  	风格
	 * @param type 		类型
	 * @param key		搜索关键字
	 * @param color		颜色类型
	 * @param action	动作
	 */
	public static void go_Search(Context context, String style, String type, String key, String color, String action)
	{
		// Only non-null criteria become DECORSEARCH_* extras, so a search can be narrowed by any
		// subset of style, type, key, color and action.
		if (showDownloadDecorCenter(context)) {
			String KEY_STYLE = "DECORSEARCH_STYLE";
			String KEY_COLOR = "DECORSEARCH_COLOR";
			String KEY_KEY	 = "DECORSEARCH_KEY";
			String KEY_TYPE	 = "DECORSEARCH_TYPE";
			String KEY_ACTION	 = "DECORSEARCH_ACTION";
			Intent intent = new Intent();
			if(style != null)intent.putExtra(KEY_STYLE, style);
			if(type != null)intent.putExtra(KEY_TYPE, type);
			if(key != null)intent.putExtra(KEY_KEY, key);
			if(color != null)intent.putExtra(KEY_COLOR, color);
			if(action != null)intent.putExtra(KEY_ACTION, action);
			try {
				ComponentName cn = new ComponentName(
						"com.zhangshangwindowszhuticenter",
						"com.zhangshangwindowszhuticenter.DecorSearch");
				intent.setComponent(cn);
				intent.setAction(Intent.ACTION_MAIN);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				try {
					// Same fallback as go_Detail: open the app itself and swallow any failure.
					Execute.ExcuteApp(context, "com.zhangshangwindowszhuticenter");
				} catch (Exception ee) {
				}
			}
		}
	}
}
