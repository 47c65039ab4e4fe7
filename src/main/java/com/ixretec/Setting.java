/*
 * Extends the shared base settings class with this launcher's process-wide configuration. Static
 * fields hold the current options, initPara loads each one from persisted config and mirrors it
 * into menu status, and onCreate runs the startup sequence that ends with first-run seeding.
 * Desktop helpers query the moban table by screen and direction to count or find free grid cells,
 * and to insert fixed shortcuts only when no matching intent exists. Style, font and wallpaper
 * helpers write config keys that loadThemeColor, GetSystemStyleMenu and getDeskBgDrawable read
 * back, with SystemFlag as a shared drawable-name prefix. Restart helpers relaunch Launcher and
 * end the process, and UpdateAlarmClock schedules the next half-hour alarm.
 */
package com.ixretec;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ant.liao.GifView;
import com.ixretec.control.RotateImageView;
import com.ixretec.launcher.AlmostNexusSettingsHelper;
import com.ixretec.launcher.ApplicationInfo;
import com.ixretec.launcher.CellLayout;
import com.ixretec.launcher.Launcher;
import com.ixretec.launcher.LauncherProvider;
import com.ixretec.mobiletool.AlarmReceiver;
import com.ixretec.mobiletool.Execute;
import com.ixretec.mobiletool.SystemInfo;
import com.obdevex.control.Common;
import com.obdevex.control.CommonDialog;
import com.obdevex.control.FavorApplication;
import com.obdevex.mobiletool.FileOperate;
import com.obdevex.mobiletool.NoSortHashtable;
import com.obdevex.mobiletool.Rectangle;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Setting extends com.obdevex.mobiletool.Setting {
	/**
	 * Loaded in onCreate from the "hasShowProductThemeGuide" config key; only the exact string
	 * "true" sets it.
	 */
	public static boolean hasShowProductThemeGuide = false;
	/**
	 * Cleared by recycleRes together with the inherited icon-path and task tables.
	 */
	public static NoSortHashtable nsDeletePenddingApps = new NoSortHashtable();
	public static boolean IsBootFlashWnd = false;
	public static boolean IsShowQQ = true;
	public static boolean IsShowAudio = true;
	public static boolean IsShowSignal = true;
	public static boolean IsShowWifi = true;
	public static boolean IsShowBattary = true;
	/**
	 * Comma-delimited hour list with a comma at both ends; initPara replaces it with the stored
	 * value, defaulting to hours 08 through 21.
	 */
	public static String AlarmHours = "";
	public static boolean IsShowFloatBar = false;
	public static boolean IsShowFloatBall = false;
	public static String oldWallPackageName = "";
	public static long oldWallPackageSize = 0;
	public static String OperateMode = "";
	private static String TranslateTo = "en";
	public static boolean IsAdjustStartMenu = true;
	public static boolean IsAdjustStartButton = true;
	public static boolean IsAdjustSiderBar = true;
	public static boolean IsAdjustStatusBar = true;
	public static boolean HasPlayStartSound = false;
	/**
	 * Package names bracketed by commas at both ends, so a whole entry can be matched by searching
	 * for the name wrapped in commas.
	 */
	public static String QQFlag = ",com.tencent.android.pad,com.tencent.qq,com.tencent.minihd.qq,com.tencent.hd.qq,com.tencent.mobileqq,";
	/**
	 * Filled by InitApplist: maps each category name to the rest of its entry after the first "^".
	 */
	public static NoSortHashtable AppList = new NoSortHashtable();
	public static boolean IsCalling = false;
	public static String EarnedMoney = "0.0";
	public static String CurrentLanguage = "simplechinese";
	public static String CurrentOrientation = "ScreenAuto";
	public static String CustomMenuList = "";
	public static String LanguageList = "simplechinese,traditionalchinese,english";
	public static String AdjustScreen;
	public static String SystemFlag = "";
	/**
	 * Searched by GetValidFile, which returns the first entry containing any requested fragment.
	 */
	public static ArrayList<String> ProgrameFiles = new ArrayList<String>();
	public static boolean IsShowSideBars = true;
	public static boolean IsDoubleClickToOpen = false;
	public static boolean IsMultiDesktop = false;
	public static String AutoChangeBackMode = "NotAutoChangeBack";
	public static String TimeFormat = "";
	private static String BarTimeFormat = "";
	public static String AlarmMode = "";
	public static String WeatherImage = "weather_qing";
	private static String UpdateMediaLibMode = "";
	private static String PlayMode = "";
	public static boolean isMusicAlarm;
	public static String DeskTextFont;
	public static int DeskTextColor;
	public static boolean DeskTextBold;
	public static boolean DeskTextUnderLine;
	public static boolean DeskTextItalic;
	public static int DeskTextSize;
	public static boolean DeskTextShadow;
	public static Intent intentLockScreent = null;
	/**
	 * Same comma-bracketed format as QQFlag; initPara shortens it on HVGA and QVGA screens.
	 */
	public static String InitSideBars = ",SideBarUserStatus,SideBarMessageTips,SideBarWeather,SideBarClock,";
	private static String AlarmBeep = "";
	private static boolean IsAutoBoot;
	public static int AppBarAlpha;
	public static int AppBarColor;
	public static boolean isDesktopLock;
	public static boolean isShowBin;
	public static boolean isShowTaskCenter;
	public static boolean IsAutoAlarmMessage;
	public static boolean IsAllowAutoUpdateWeather = true;
	public static String BackgroundDir = "";
	public static String DownloadDir = "";
	public static String SongWordDir = "";
	public static String SongDir = "";
	public static String DefaultBrowser = "BrowserByManual";
	public static String IMServer = "im.launcher.example";
	public static String EmailBox = "";
	public static String CalendarApp = "";
	public static String ContactList = "";
	public static String MusicPlayer = "";
	public static String Recorder = "";
	public static String TakePhoto = "";
	public static String TakeVideo = "";
	public static String MediaLib = "";
	public static String SMSBin = "";
	public static String RegistAlarm;
	public static boolean IsAlarmHelp = false;
	public static String RegistInfo;
	public static boolean IsAppBarShowWindows;
	public static boolean IsAppBarShowApps;
	public static boolean IsShowMaxWnd = true;
	public static boolean IsShowMousePointer = false;
	public static int CellWidth = 0;
	public static int CellHeight = 0;

	/**
	 * Startup order matters: the package name, Common and the decor path are set before
	 * super.onCreate() runs. initPara then fills the static options. The drawable ids come next,
	 * then the theme guide flag, the alarm and the app list. FirstRunSetting runs last, after the
	 * screen size is known.
	 */
	public void onCreate() {
		AppPackageName = "com.ixretec";
		Common.init(this);
		setDecorPath(getApplicationContext(), true);
		// Start of the timing window that debugTime labels refer to.
		startTime = Calendar.getInstance();
		super.onCreate();
		initPara(this);
		// Collects the resource ids declared in R.drawable for later lookup by name.
		DrawableRes = getSourceIDS(this, R.drawable.class);
		hasShowProductThemeGuide = GetConfig(this, "hasShowProductThemeGuide", "false").equals("true");
		FavorApplication.getInstance(getApplicationContext());
		UpdateAlarmClock(this);
		InitApplist(this);
		// Marks the end of initialization; debugTime currently records nothing.
		debugTime("初始化结束");
		DefaultScreenLoader = "windowsstyle";
		GetScreenSizeInfo(this);
		FirstRunSetting(this);
	}

	/**
	 * Reloads the inherited settings first and this class's options second, then reloads icons so
	 * they pick up the new values.
	 */
	public static void reInitPara(Context ctx) {
		InitSettingPara(ctx);
		initPara(ctx);
		SystemInfo.reloadIcons(ctx);
	}

	/**
	 * The button's parent layout carries the window tag. Any failure, such as a parent that is not
	 * an AbsoluteLayout or a ctx that is not a Launcher, is ignored and nothing is closed.
	 */
	static void CloseWindowInButton(Context ctx, View v) {
		try {
			String WndName = GetWindowName((AbsoluteLayout) v.getParent());
			((Launcher) ctx).CloseWindow(WndName);
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns "" for a null view or a view without a tag, otherwise the tag text with any
	 * parameter suffix removed.
	 */
	private static String GetWindowName(View wnd) {
		return wnd != null && wnd.getTag() != null ? GetWindowName(wnd.getTag().toString()) : "";
	}

	/**
	 * Window tags may carry parameters after a "_Para_" marker. Null becomes "", and text without
	 * the marker is returned unchanged.
	 */
	public static String GetWindowName(String wndName) {
		if (wndName == null) {
			wndName = "";
		} else if (wndName.indexOf("_Para_") != -1) {
			// Keeps only the text before the first marker, e.g. "Notepad_Para_file1" gives
			// "Notepad".
			wndName = wndName.substring(0, wndName.indexOf("_Para_"));
		}
		return wndName;
	}

	/**
	 * Counts free cells on one screen and orientation (1 means portrait) by testing every 1x1 cell
	 * against every stored item. The moban table is queried again for each cell. Each overlapping
	 * (cell, item) pair subtracts one, so an item spanning 2x2 removes 4. A query exception stops
	 * the scan and returns the count gathered so far.
	 */
	public static int getVacantCellsCount(int screen, int screenOrientation, boolean isReal) {
		boolean bPortraMode = (screenOrientation == 1);
		int iRamain = 0;
		// With isReal false, rows come from screen size: portrait always measures the longer side
		// and landscape the shorter, whichever way the device is held. For example, a chosen side
		// of 800 less deductions of 70, over a cell height of 96, gives floor(730/96) = 7 rows.
		int rows = isReal ? AlmostNexusSettingsHelper.getDesktopRows(bPortraMode) : (int) Math.floor((((ScreenWidth < ScreenHeight) == bPortraMode ? ScreenHeight
				: ScreenWidth)
				- Ratio(45) - StatusBarHeight - StatusBarPad)
				/ Ratio(96));
		int cols = AlmostNexusSettingsHelper.getDesktopColumns(bPortraMode);
		Cursor c = null;
		try {
			for (int i = 0; i < cols; i++) {
				for (int j = 0; j < rows; j++) {
					// Cell (i, j) as a rectangle from its corner to the next grid line, so it can
					// be compared with an item's span rectangle.
					Rectangle rcEmpty = new Rectangle(i, j, i + 1, j + 1);
					c = db.query("moban", new String[] { "cellX", "cellY", "spanX", "spanY" },
							"screen=" + screen + " and direction=" + screenOrientation, null, null, null, null);
					while (c != null && c.moveToNext()) {
						int cellx = c.getInt(0);
						int celly = c.getInt(1);
						int spanx = c.getInt(2);
						int spany = c.getInt(3);
						Rectangle rcTest = new Rectangle(cellx, celly, cellx + spanx, celly + spany);
						// Every stored item that touches this cell counts, including items
						// spanning many cells.
						if (Rectangle.intersectRect(rcEmpty, rcTest)) {
							iRamain++;
						}
					}
					if (c != null) {
						c.close();
					}
				}
			}
		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// Result is grid size minus overlaps: a 4x7 grid with one 2x2 item gives 28 - 4 = 24.
		return rows * cols - iRamain;
	}

	/**
	 * Scans columns outer and rows inner, so the first free cell in column-major order is returned
	 * as a 1x1 CellInfo for this screen and orientation. If no cell is free or a query fails, an
	 * empty CellInfo is returned instead.
	 */
	public static CellLayout.CellInfo getVacantCell(int screen, int screenOrientation, boolean isReal) {
		boolean bPortraMode = (screenOrientation == 1);
		int rows = isReal ? AlmostNexusSettingsHelper.getDesktopRows(bPortraMode) : (int) Math.floor((((ScreenWidth < ScreenHeight) == bPortraMode ? ScreenHeight
				: ScreenWidth)
				- Ratio(45) - StatusBarHeight - StatusBarPad)
				/ Ratio(96));
		int cols = AlmostNexusSettingsHelper.getDesktopColumns(bPortraMode);
		Cursor c = null;
		try {
			for (int i = 0; i < cols; i++) {
				for (int j = 0; j < rows; j++) {
					Rectangle rcEmpty = new Rectangle(i, j, i + 1, j + 1);
					// Set true when any stored item overlaps this cell, meaning the cell is taken.
					boolean hasEmpty = false;
					c = db.query("moban", new String[] { "cellX", "cellY", "spanX", "spanY" },
							"screen=" + screen + " and direction=" + screenOrientation, null, null, null, null);
					while (c != null && c.moveToNext()) {
						int cellx = c.getInt(0);
						int celly = c.getInt(1);
						int spanx = c.getInt(2);
						int spany = c.getInt(3);
						Rectangle rcTest = new Rectangle(cellx, celly, cellx + spanx, celly + spany);
						if (Rectangle.intersectRect(rcEmpty, rcTest)) {
							hasEmpty = true;
						}
					}
					if (!hasEmpty) {
						CellLayout.CellInfo ci = new CellLayout.CellInfo();
						ci.screen = screen;
						ci.direction = screenOrientation;
						ci.cellX = i;
						ci.cellY = j;
						ci.spanX = 1;
						ci.spanY = 1;
						// The finally block still closes the open cursor when this return leaves
						// the method.
						return ci;
					}
					if (c != null) {
						c.close();
					}
				}
			}
		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return new CellLayout.CellInfo();
	}

	/**
	 * Creates a GIF view at an absolute position with the given size and adds it to the parent.
	 * COVER makes the view show frames scaled into the given dimension.
	 */
	public static GifView AddGifView(final Context ctx, ViewGroup view, int gifid, int left, int top, int width,
			int height) {
		GifView gf1 = new GifView(ctx);
		gf1.setGifImage(gifid);
		gf1.setShowDimension(width, height);
		gf1.setGifImageType(GifView.GifImageType.COVER);
		view.addView(gf1, new AbsoluteLayout.LayoutParams(width, height, left, top));
		return gf1;
	}

	/**
	 * Loads the bitmap resource and delegates with FIT_XY, stretching the image to the full width
	 * and height.
	 */
	public static RotateImageView AddRotateImageView(final Context ctx, ViewGroup view, int img, int left, int top, int width, int height) {
		return AddRotateImageView(ctx, view, readBitMap(ctx, img), left, top, width, height, ImageView.ScaleType.FIT_XY);
	}

	/**
	 * Places the rotate view with absolute layout parameters before adding it, so the parent
	 * should be an AbsoluteLayout.
	 */
	private static RotateImageView AddRotateImageView(final Context ctx, ViewGroup view, Bitmap bm, int left, int top, int width,
			int height, ImageView.ScaleType st) {
		RotateImageView img = new RotateImageView(ctx);
		img.setScaleType(st);
		img.setImageBitmap(bm);
		img.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, left, top));
		view.addView(img);
		return img;
	}

	/**
	 * Uses the application context and request code 0 with FLAG_UPDATE_CURRENT, so each call
	 * reuses the same PendingIntent and replaces the earlier alarm instead of adding one.
	 * RTC_WAKEUP wakes the device to deliver the AlarmReceiver broadcast.
	 */
	public static void UpdateAlarmClock(Context ct) {
		if (ct != null) {
			Intent intent = new Intent(ct.getApplicationContext(), AlarmReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(ct.getApplicationContext(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) ct.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, getNextAlarmTime(), pendingIntent);
		}
	}

	/**
	 * Rounds up to the next half hour: at 10:17 the minute is cleared to 10:00 and 30 is added,
	 * giving 10:30; at 10:45 adding 60 gives 11:00; at exactly 10:30 the result is 11:00.
	 */
	private static long getNextAlarmTime() {
		long time = 0;
		try {
			Calendar now = Calendar.getInstance();
			int minute = now.get(Calendar.MINUTE);
			now.set(Calendar.MINUTE, 0);
			now.set(Calendar.SECOND, 0);
			// The added half second places the alarm just after the boundary rather than on it.
			now.set(Calendar.MILLISECOND, 500);
			now.add(Calendar.MINUTE, minute < 30 ? 30 : 60);
			time = now.getTimeInMillis();
		} catch (Exception e) {
		}
		// Stays 0 if the calendar work throws. AlarmManager delivers a past time such as 0 at
		// once.
		return time;
	}

	/**
	 * win picks between the saved windows and favor theme packages. A saved package becomes the
	 * active ThemePackage; with none saved, the matching default loader is stored and ThemePackage
	 * is cleared. Either way the theme is applied, with an empty package in the second case.
	 */
	public static void SwitchDefaultStyle(final Context ctx, boolean win) {
		String themePackage = win ? GetConfig(ctx, "ThemePackageForWindows", "") : GetConfig(ctx, "ThemePackageForFavor", "");
		if (!themePackage.equals("")) {
			ThemePackage = themePackage;
			SetConfig(ctx, "ThemePackage", ThemePackage);
		} else {
			DefaultScreenLoader = win ? "windowsstyle" : "favorstyle";
			SetConfig(ctx, "ThemePackage", "");
			SetConfig(ctx, "DefaultScreenLoader", DefaultScreenLoader);
		}
		Execute.applyTransTheme(ctx, "", themePackage);
	}

	/**
	 * Clears the theme package and stores the default loader for the chosen mode. Windows mode
	 * also resets desktop fonts, which clears ThemePackageForWindows. Favor mode clears
	 * ThemePackageForFavor directly. disableRestart is passed on to applyTransTheme.
	 */
	public static void SwitchEmptyStyle(final Context ctx, boolean win, boolean disableRestart) {
		if (win) {
			restoreFontToDefault(ctx);
		} else {
			SetConfig(ctx, "ThemePackageForFavor", "");
		}
		DefaultScreenLoader = win ? "windowsstyle" : "favorstyle";
		SetConfig(ctx, "ThemePackage", "");
		SetConfig(ctx, "DefaultScreenLoader", DefaultScreenLoader);
		Execute.applyTransTheme(ctx, "", "", disableRestart);
	}

	/**
	 * Toggles the float ball and asks for confirmation, restarting through Reboot on confirm and
	 * doing nothing on cancel.
	 */
	public static void IsShowFloatBall(final Activity activity) {
		IsShowFloatBall(activity, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				Reboot(activity);
			}
		}, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
	}

	public static void IsShowFloatBall(final Activity activity, DialogInterface.OnClickListener confirmLisstener,
			DialogInterface.OnClickListener cancelLisstener) {
		// The flag is flipped and persisted before the dialog appears, so Cancel keeps the new
		// value; the buttons only decide whether a restart follows.
		IsShowFloatBall = !IsShowFloatBall;
		SetConfig(activity, "IsShowFloatBall", IsShowFloatBall);
		setMenuStatus("IsShowFloatBall", IsShowFloatBall);
		// Null listeners are replaced with no-op ones so both dialog buttons can always be built.
		if (confirmLisstener == null)
			confirmLisstener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface arg0, int arg1) {

				}
			};
		if (cancelLisstener == null)
			cancelLisstener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface arg0, int arg1) {

				}
			};
		// The message fills in the show or hide text for the new state, not the old one.
		new CommonDialog(activity)
				.setTitle(GetText(activity, "Alarm"))
				.setMessage(
						activity.getString(R.string.ex_setting_ball_switch, IsShowFloatBall ? activity
								.getString(R.string.ex_setting_show) : activity.getString(R.string.ex_setting_hide)))
				.setIconId(R.drawable.icon_question).setPositiveButton(GetText(activity, "Confirm"), confirmLisstener)
				.setNegativeButton(GetText(activity, "Cancel"), cancelLisstener).show();
	}

	/**
	 * Seeds defaults when the FirstRunFlag config is missing or the moban table has no rows. A
	 * null cursor or a SQLException leaves needLoadDefaultInfo false, so then only the missing
	 * flag triggers seeding. Any other failure is ignored.
	 */
	public static void FirstRunSetting(Context context) {
		try {
			// 判断是否是非第一次运行
			boolean needLoadDefaultInfo = false;
			Cursor c = null;
			try {
				c = db.query("moban", new String[] { "_id" }, "", null, null, null, null);
				if (c != null) {
					needLoadDefaultInfo = c.getCount() <= 0;
				} else {
					needLoadDefaultInfo = false;
				}
			} catch (SQLException ex) {
			} finally {
				if (c != null)
					c.close();
			}
			// An empty moban table re-runs seeding even after the flag is set, so a cleared
			// desktop gets its default items back.
			if (GetConfig(context, "FirstRunFlag", "").equals("") || needLoadDefaultInfo) {
				SetConfig(context, "FirstRunFlag", "true");
				SetConfig(context, "UseCustomBack", true);
				// Menu entries are "package:class^" items, each followed by a comma, with a
				// leading comma.
				SetConfig(context, "DesktopMenuList", ",com.android.mms:com.android.mms.ui.ConversationList^,"
						+ "com.android.htcdialer:com.android.htcdialer.Dialer^,"
						+ "com.android.htccontacts:com.android.htccontacts.ContactsTabActivity^,"
						+ "com.htc.android.mail:com.htc.android.mail.MailListTab^,"
						+ "com.android.settings:com.android.settings.framework.activity.HtcSettings^,"
						+ "com.uc.browser:com.uc.browser.ActivityUpdate^,");
				LauncherProvider.DatabaseHelper dh = new LauncherProvider.DatabaseHelper(context);
				// Default items are written through the shared db handle, which must already be
				// open; the flags below then mark the run as a first run.
				dh.loadDefaultInfo(context, db);
				hasChangeSystemWall = false;
				isFirstRun = true;
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Same as ReSet.
	 */
	public static void Reboot(Context ctx) {
		ReSet(ctx);
	}

	/**
	 * Restarts through ReSetOriginal; a null context does nothing.
	 */
	public static void ReSet(Context ctx) {
		if (ctx != null) {
			ReSetOriginal(ctx);
		}
	}

	/**
	 * Relaunches the package's launch activity in a new task and ends the process. If the package
	 * has no launch intent, the resulting exception is ignored and nothing happens.
	 */
	public static void ReSetActivity1(Activity ctx) {
		if (ctx != null) {
			try {
				Intent i = ctx.getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(ctx.getBaseContext().getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(i);
				System.exit(0);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Finishes the current Launcher if ctx is one, then starts Launcher in a new task and ends the
	 * process. The new activity therefore starts in a fresh process.
	 */
	public static void ReSetOriginal(Context ctx) {
		if (ctx != null) {
			try {
				if (ctx instanceof Launcher) {
					((Launcher) ctx).finish();
				}
				Intent i = new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setClass(ctx, Launcher.class);
				ctx.startActivity(i);
				// Ends the process right after startActivity returns; any exception before it
				// skips the exit.
				System.exit(0);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Like ReSetOriginal but does not finish the current activity first.
	 */
	public static void ReSetAtOnce(Context ctx) {
		if (ctx != null) {
			try {
				Intent i = new Intent();
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setClass(ctx, Launcher.class);
				ctx.startActivity(i);
				System.exit(0);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Empties the inherited menu-status and config caches, then resets the window wallpaper.
	 */
	public static void reinit(Context ctx) {
		hsMenuStatus.clear();
		cacheConfig.clear();
		resetWindowWallpaper(ctx);
	}

	public boolean isWindows() {
		return true;
	}

	/**
	 * Set in onCreate at startup.
	 */
	static private Calendar startTime;
	private static StringBuffer timespan = new StringBuffer("");

	public static void debugTime(String name) {
	}

	public static void ShowDebugTime(Context ctx) {
		ShowMessage(ctx, timespan.toString());
	}

	/**
	 * Parses "|"-separated entries of the form "category^rest", read from config with a text
	 * resource as default. Entries without "^" are skipped. The map is cleared first, so calling
	 * this again rebuilds it from scratch.
	 */
	public static void InitApplist(Context context) {
		String sList = GetConfig(context, "AppList", GetText(context, "AppList"));
		sList += "|";
		String[] strApplist = sList.split("\\|");
		AppList.clear();
		for (String strApp : strApplist) {
			if (strApp.contains("^")) {
				String[] arrApp = strApp.split("\\^");
				String sortName = arrApp[0];
				// Keeps everything after the first "^", so "Tools^a^b" maps "Tools" to "a^b".
				String strAppList = strApp.substring(strApp.indexOf("^") + 1);
				// On duplicate categories the first entry wins.
				if (!AppList.containsKey(sortName))
					AppList.put(sortName, strAppList);
			}
		}
	}

	/**
	 * Each desktop font option follows the same rule. If its config key is empty, the theme value
	 * is read and written to config, so later calls use the stored value. Otherwise the stored
	 * value is parsed.
	 */
	public static void loadThemeColor(Context context) {
		if (GetConfig(context, "DesktopFontColor", "").equals("")) {
			DeskTextColor = GetColorConfigFromTheme(context, "DeskTextColor", Color.WHITE);
			SetConfig(context, "DesktopFontColor", DeskTextColor);
		} else {
			DeskTextColor = parseInt(GetConfig(context, "DesktopFontColor", Color.WHITE + ""));
			// A stored color of 0 is replaced with white.
			if (DeskTextColor == 0)
				DeskTextColor = Color.WHITE;
		}
		if (GetConfig(context, "DesktopFontBold", "").equals("")) {
			DeskTextBold = GetBooleanConfigFromTheme(context, "DeskTextBold", false);
			SetConfig(context, "DesktopFontBold", DeskTextBold);
		} else {
			DeskTextBold = GetConfig(context, "DesktopFontBold", "false").equals("true");
		}
		if (GetConfig(context, "DesktopFontUnderLine", "").equals("")) {
			DeskTextUnderLine = GetBooleanConfigFromTheme(context, "DeskTextUnderLine", false);
			SetConfig(context, "DesktopFontUnderLine", DeskTextUnderLine);
		} else {
			DeskTextUnderLine = GetConfig(context, "DesktopFontUnderLine", "false").equals("true");
		}
		if (GetConfig(context, "DesktopFontItalic", "").equals("")) {
			DeskTextItalic = GetBooleanConfigFromTheme(context, "DeskTextItalic", false);
			SetConfig(context, "DesktopFontItalic", DeskTextItalic);
		} else {
			DeskTextItalic = GetConfig(context, "DesktopFontItalic", "false").equals("true");
		}
		if (GetConfig(context, "DesktopFontShadow", "").equals("")) {
			// Shadow defaults to on, unlike the other style options.
			DeskTextShadow = GetBooleanConfigFromTheme(context, "DeskTextShadow", true);
			SetConfig(context, "DesktopFontShadow", DeskTextShadow);
		} else {
			DeskTextShadow = GetConfig(context, "DesktopFontShadow", "true").equals("true");
		}
		if (GetConfig(context, "DesktopFontSize", "").equals("")) {
			// Theme size is scaled by RatioFont before it is stored, so the stored value is
			// already scaled and is not scaled again on later reads.
			DeskTextSize = RatioFont(GetIntegerConfigFromTheme(context, "DeskTextSize", 13));
			SetConfig(context, "DesktopFontSize", DeskTextSize);
		} else {
			DeskTextSize = parseInt(GetConfig(context, "DesktopFontSize", RatioFont(13) + ""));
		}
	}

	/**
	 * Loads every option from config into the static fields. Boolean options count as true only
	 * for the exact string "true". Grouped options pass setMenuStatus a comma list of the group's
	 * option names plus the current value. Theme colors, theme info and storage directories are
	 * handled last.
	 */
	public static void initPara(Context ctx) {
		AlarmHours = GetConfig(ctx, "AlarmHours", ",08,09,10,11,12,13,14,15,16,17,18,19,20,21,");
		EarnedMoney = GetConfig(ctx, "EarnedMoney", "0.0");
		IsShowSideBars = GetConfig(ctx, "ShowSideBars", "true").equals("true");
		IsShowMaxWnd = GetConfig(ctx, "IsShowMaxWnd", "true").equals("true");
		setMenuStatus("ShowSideBars", IsShowSideBars);
		IsAdjustStartButton = GetConfig(ctx, "IsAdjustStartButton", "true").equals("true");
		setMenuStatus("IsAdjustStartButton", IsAdjustStartButton);
		oldWallPackageName = GetConfig(ctx, "oldWallPackageName", "");
		try {
			oldWallPackageSize = Long.parseLong(GetConfig(ctx, "oldWallPackageSize", "0"));
		} catch (Exception ex) {
		}
		IsAdjustStartMenu = GetConfig(ctx, "IsAdjustStartMenu", "true").equals("true");
		setMenuStatus("IsAdjustStartMenu", IsAdjustStartMenu);
		IsAdjustSiderBar = GetConfig(ctx, "IsAdjustSiderBar", "true").equals("true");
		setMenuStatus("IsAdjustSiderBar", IsAdjustSiderBar);
		AdjustScreen = GetConfig(ctx, "AdjustScreen", "DefaultIconSize");
		// The current value is one of the listed option names, e.g. the default "DefaultIconSize".
		setMenuStatus("AdjustScreen1,AdjustScreen2,AdjustScreen3,AdjustScreen4,AdjustScreen5,DefaultIconSize",
				AdjustScreen);
		IsAdjustStatusBar = GetConfig(ctx, "IsAdjustStatusBar", "true").equals("true");
		setMenuStatus("IsAdjustStatusBar", IsAdjustStatusBar);

		RegistAlarm = GetText(ctx, "RegistAlarm");
		RegistInfo = GetText(ctx, "RegistInfo");
		// The directory text resource is a format string filled with SDCardDir.
		BackgroundDir = String.format(GetText(ctx, "BackgroundDir"), SDCardDir);
		WeatherImage = GetConfig(ctx, "WeatherImage", "weather_qing");
		AppBarAlpha = parseInt(GetConfig(ctx, "AppBarAlpha", "255"));
		AppBarColor = parseInt(GetConfig(ctx, "AppBarColor", "-1"));
		CustomMenuList = GetConfig(ctx, "CustomMenuList", ",");
		OperateMode = GetConfig(ctx, "OperateMode", "TranslateMode");
		setMenuStatus("TranslateMode,ChangeSoundMode,ChatMode", OperateMode);
		TranslateTo = GetConfig(ctx, "TranslateTo", "en");
		setMenuStatus("en,jp", TranslateTo);
		IsDoubleClickToOpen = GetConfig(ctx, "DoubleClickToOpen", "false").equals("true");
		setMenuStatus("DoubleClickToOpen", IsDoubleClickToOpen);
		IsMultiDesktop = GetConfig(ctx, "MultiDesktop", "false").equals("true");
		setMenuStatus("MultiDesktop", IsMultiDesktop);
		AutoChangeBackMode = GetConfig(ctx, "AutoChangeBackMode", "NotAutoChangeBack");
		setMenuStatus("NotAutoChangeBack,ChangeBgWhenBoot,ChangeBgWhenActive", AutoChangeBackMode);
		IsAlarmHelp = GetConfig(ctx, "AlarmHelp", "false").equals("true");
		IsAppBarShowWindows = GetConfig(ctx, "AppBarShowWindows", "true").equals("true");
		setMenuStatus("AppBarShowWindows", IsAppBarShowWindows);
		IsAppBarShowApps = GetConfig(ctx, "AppBarShowApps", "false").equals("true");
		setMenuStatus("AppBarShowApps", IsAppBarShowApps);
		CurrentOrientation = GetConfig(ctx, "CurrentOrientation", "ScreenPortrait");
		setMenuStatus("ScreenLandscape,ScreenPortrait,ScreenAuto", CurrentOrientation);

		// Smaller screens get shorter default side bar lists.
		if (IsHVGA) {
			InitSideBars = ",SideBarUserStatus,SideBarWeather,SideBarClock,";
		} else if (IsQVGA) {
			InitSideBars = ",SideBarUserStatus,SideBarClock,";
		}
		IsAllowAutoUpdateWeather = GetConfig(ctx, "AllowWeatherAutoUpdate", "true").equals("true");
		setMenuStatus("AllowAutoUpdate", IsAllowAutoUpdateWeather);

		isDesktopLock = GetConfig(ctx, "DesktopLock", "false").equals("true");
		setMenuStatus("DesktopLock", isDesktopLock);
		isShowBin = GetConfig(ctx, "ShowBin", "true").equals("true");
		setMenuStatus("ShowBin", isShowBin);
		isShowTaskCenter = GetConfig(ctx, "ShowTaskCenter", "true").equals("true");
		setMenuStatus("ShowTaskCenter", isShowTaskCenter);
		IsPlaySystemSound = GetConfig(ctx, "PlaySystemSound", "true").equals("true");
		setMenuStatus("PlaySystemSound", IsPlaySystemSound);
		IsAutoAlertNewVersion = GetConfig(ctx, "AutoAlertNewVersion", "true").equals("true");
		setMenuStatus("AutoAlertNewVersion", IsAutoAlertNewVersion);
		IsUseCustomBack = GetConfig(ctx, "UseCustomBack", "true").equals("true");

		IsBootFlashWnd = GetConfig(ctx, "BootFlashWnd", "false").equals("true");
		setMenuStatus("BootFlashWnd", IsBootFlashWnd);
		hasShowedFlashWindow = GetConfig(ctx, "hasShowedFlashWindow", "false").equals("true");
		IsShowQQ = GetConfig(ctx, "ShowQQ", "true").equals("true");
		setMenuStatus("ShowQQ", IsShowQQ);
		// Menu status already shows the stored value; only the flag is forced off for English.
		if (IsEnglish)
			IsShowQQ = false;
		IsShowAudio = GetConfig(ctx, "ShowAudio", "true").equals("true");
		setMenuStatus("ShowAudio", IsShowAudio);
		IsShowSignal = GetConfig(ctx, "ShowSignal", "true").equals("true");
		setMenuStatus("ShowSignal", IsShowSignal);
		IsShowWifi = GetConfig(ctx, "ShowWifi", "true").equals("true");
		setMenuStatus("ShowWifi", IsShowWifi);
		IsShowFloatBar = GetConfig(ctx, "IsShowFloatBar", "false").equals("true");
		setMenuStatus("IsShowFloatBar", IsShowFloatBar);

		isShowIconMask = GetConfig(ctx, "isShowIconMask", "true").equals("true");
		setMenuStatus("isShowIconMask", isShowIconMask);
		isShowWorkspaceText = GetConfig(ctx, "isShowWorkspaceText", "true").equals("true");
		IsShowFloatBall = GetConfig(ctx, "IsShowFloatBall", "false").equals("true");
		setMenuStatus("IsShowFloatBall", IsShowFloatBall);
		IsShowBattary = GetConfig(ctx, "ShowBattary", "true").equals("true");
		setMenuStatus("ShowBattary", IsShowBattary);
		IsShowMousePointer = GetConfig(ctx, "ShowMousePointer", "false").equals("true");
		setMenuStatus("ShowMousePointer", IsShowMousePointer);

		IsScrollText = GetConfig(ctx, "ScrollText", "false").equals("true");
		setMenuStatus("ScrollText", IsScrollText);
		TimeFormat = GetConfig(ctx, "TimeFormat", "HMS");
		setMenuStatus("HMS,HM,YMD,Luner,Week,Alternate", TimeFormat);
		BarTimeFormat = GetConfig(ctx, "BarTimeFormat", "BarYMD");
		setMenuStatus("BarYMD,BarLuner,BarAlternate", BarTimeFormat);
		IsAutoBoot = GetConfig(ctx, "IsAutoBoot", "true").equals("true");
		setMenuStatus("IsAutoBoot", IsAutoBoot);
		AlarmMode = GetConfig(ctx, "AlarmMode", "HalfClock");
		setMenuStatus("NoClock,HalfClock,OClock", AlarmMode);
		SideBarFromMode = GetConfig(ctx, "SideBarFromMode", "SideBarFromMiddle");
		setMenuStatus("SideBarFromTop,SideBarFromMiddle,SideBarFromBottom", SideBarFromMode);
		UpdateMediaLibMode = GetConfig(ctx, "UpdateMediaLibMode", "UpdateAudio");
		setMenuStatus("UpdateAllMedia,UpdateAudio,UpdateVideo", UpdateMediaLibMode);
		PlayMode = GetConfig(ctx, "PlayMode", "SequencePlay");
		setMenuStatus("RandomPlay,SequencePlay", PlayMode);
		AlarmBeep = GetConfig(ctx, "AlarmBeep", "MusicAlarm");
		setMenuStatus("VoiceAlarm,MusicAlarm", AlarmBeep);
		isMusicAlarm = AlarmBeep.equals("MusicAlarm");
		IsShowStatusMenu = GetConfig(ctx, "ShowStatusMenu", "false").equals("true");
		setMenuStatus("ShowStatusMenu", IsShowStatusMenu);
		TitleBarHeight = int38;
		DesktopVerticalBgImg = GetConfig(ctx, "DesktopVerticalBgImg", "defaultwall");

		DeskTextFont = GetConfig(ctx, "DesktopFontName", "");

		// Style codes "1", "2" and "3" select three named styles; any other value, including
		// empty, selects DefaultWindow.
		String styleStr = GetConfig(ctx, "SystemStyle", "");
		if (styleStr.equals("2"))
			style_2 = SystemStyle.Vista;
		else if (styleStr.equals("3"))
			style_2 = SystemStyle.XP;
		else if (styleStr.equals("1"))
			style_2 = SystemStyle.Windows7;
		else
			style_2 = SystemStyle.DefaultWindow;

		// GetSystemStyleMenu also sets SystemFlag as a side effect, so this call must come after
		// style_2 is assigned.
		setMenuStatus("Windows7Style,VistaStyle,XPStyle,DefaultWindowStyle", Setting.GetSystemStyleMenu());

		isShowNewTheme = GetConfig(ctx, "isShowNewTheme", "true").equals("true");
		setMenuStatus("isShowNewTheme", isShowNewTheme);

		// Font options load before theme info.
		loadThemeColor(ctx);
		loadThemeInfo(ctx);

		// Each directory is created if missing. If it still does not exist, for example because
		// storage is unavailable, the path falls back to "/".
		if (!new File(BackgroundDir).exists()) {
			FileOperate fo = new FileOperate();
			fo.CreateMultiDir(BackgroundDir);
			if (!new File(BackgroundDir).exists())
				BackgroundDir = "/";
		}
		DownloadDir = SDCardDir + "Windows7/download/";
		if (!new File(DownloadDir).exists()) {
			FileOperate fo = new FileOperate();
			fo.CreateMultiDir(DownloadDir);
			if (!new File(DownloadDir).exists())
				DownloadDir = "/";
		}

		SongWordDir = SDCardDir + "Windows7/songword/";
		if (!new File(SongWordDir).exists()) {
			FileOperate fo = new FileOperate();
			fo.CreateMultiDir(SongWordDir);
			if (!new File(SongWordDir).exists())
				SongWordDir = "/";
		}
		SongDir = SDCardDir + "Windows7/song/";
		if (!new File(SongDir).exists()) {
			FileOperate fo = new FileOperate();
			fo.CreateMultiDir(SongDir);
			if (!new File(SongDir).exists())
				SongDir = "/";
		}

	}

	/**
	 * Returns the menu name of the active style and sets the SystemFlag drawable prefix. A loaded
	 * theme clears both. XP uses "xp_", and every style not matched earlier uses "vista_".
	 */
	public static String GetSystemStyleMenu() {
		String StyleMenu;

		if (ThemeResources != null) {
			StyleMenu = "";
			SystemFlag = "";
		} else {
			if (style_2 == SystemStyle.DefaultWindow) {
				SystemFlag = "";
				StyleMenu = "DefaultWindowStyle";
			} else if (style_2 == SystemStyle.Windows7) {
				SystemFlag = "";
				StyleMenu = "Windows7Style";
			} else if (style_2 == SystemStyle.XP) {
				SystemFlag = "xp_";
				StyleMenu = "XPStyle";
			} else {
				SystemFlag = "vista_";
				StyleMenu = "VistaStyle";
			}
		}

		return StyleMenu;
	}

	/**
	 * Uses reflection on the hidden ActivityManagerNative to set a system-wide locale.
	 * "traditionalchinese" maps to TAIWAN, "simplechinese" to CHINA, and anything else to ENGLISH.
	 * Any failure, such as a missing class or permission, is ignored and the locale stays
	 * unchanged.
	 */
	private static void ChangeSysLanguage(final Context ctx) {
		try {
			Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");
			Object am = activityManagerNative.getMethod("getDefault").invoke(activityManagerNative);
			Object config = am.getClass().getMethod("getConfiguration").invoke(am);

			Locale locale;
			if (CurrentLanguage.equals("traditionalchinese")) {
				locale = Locale.TAIWAN;
			} else if (CurrentLanguage.equals("simplechinese")) {
				locale = Locale.CHINA;
			} else {
				locale = Locale.ENGLISH;
			}
			config.getClass().getDeclaredField("locale").set(config, locale);
			// Marks the locale as chosen by the user before the configuration is pushed.
			config.getClass().getDeclaredField("userSetLocale").setBoolean(config, true);
			am.getClass().getMethod("updateConfiguration", Configuration.class).invoke(am, config);
		} catch (Exception e) {
		}
	}

	/**
	 * Prefixes a drawable name with SystemFlag, e.g. "xp_" and "wall" give "xp_wall".
	 */
	public static String GetSkinedDrawableString(String img) {
		return SystemFlag + img;
	}

	/**
	 * Empties the pending-app and icon-path tables, skipping any that are null.
	 */
	public static void recycleRes(Context context) {
		if (nsDeletePenddingApps != null)
			nsDeletePenddingApps.clear();
		if (nsIconPath != null)
			nsIconPath.clear();
		if (nsTaskPenddingApps != null)
			nsTaskPenddingApps.clear();
	}

	/**
	 * Builds the desktop background from the custom file bg_v.jpg under CurrentAppPath together
	 * with a theme resource name sized to the screen. Only vWallBg is returned; in landscape it
	 * receives the horizontal result.
	 */
	public static Drawable getDeskBgDrawable(Context context) {

		int hWallDone = 0;
		Drawable hWallBg = null;
		int vWallDone = 0;
		Drawable vWallBg = null;
		String wallRes = "wall";

		String fileName;
		Bitmap dw;
		boolean isOldTheme;

		fileName = CurrentAppPath + "bg_v.jpg";

		// A theme counts as old when it has "wall_v" but no plain "wall" resource.
		isOldTheme = (getThemeResourceId("wall_v") != 0 && getThemeResourceId("wall") == 0);

		if (isOldTheme) {
			// Old themes choose by current shape: portrait uses "wall_v", and landscape uses
			// "wall_h" if present, otherwise "wall".
			if (ScreenWidth < ScreenHeight) {
				if (vWallDone == 0) {
					if (getThemeResourceId("wall_v") != 0)
						wallRes = "wall_v";
					dw = GetBitmapFromFile(context, fileName, wallRes, ScreenWidth, ScreenHeight);
					vWallBg = new BitmapDrawable(dw);
				}
			} else {
				if (hWallDone == 0) {
					if (getThemeResourceId("wall_h") != 0)
						wallRes = "wall_h";
					dw = GetBitmapFromFile(context, fileName, wallRes, ScreenWidth, ScreenHeight);
					hWallBg = new BitmapDrawable(dw);
				}
				vWallBg = hWallBg;
			}

		} else {

			if (vWallDone == 0) {
				// New themes use the style-prefixed name, e.g. "xp_wall" when SystemFlag is "xp_".
				dw = GetBitmapFromFile(context, fileName, SystemFlag + wallRes, ScreenWidth, ScreenHeight);
				vWallBg = new BitmapDrawable(dw);
			}
		}

		return vWallBg;
	}

	/**
	 * Same result as GetSkinedDrawableString; context is not used.
	 */
	public static String GetSkinedDrawableId(Context context, String img) {
		String value = "";
		value = SystemFlag + img;
		return value;
	}

	/**
	 * Cached check result: -1 not yet checked, 1 found, 2 not found.
	 */
	private static int OphoneFlag = -1;

	/**
	 * Checks once whether any recent task's base component is in the package "oms.home" and caches
	 * the answer. An exception during the scan counts as not found.
	 */
	public static boolean IsOPhone(Context ctx) {
		boolean isOPhone = true;
		if (OphoneFlag == -1) {
			List<ActivityManager.RecentTaskInfo> infos = null;
			try {
				infos = GetRecentTaskInfo(ctx);
				for (int i = 0; i < infos.size(); i++) {
					ActivityManager.RecentTaskInfo info = infos.get(i);
					// A match returns at once; the finally block still clears the list.
					if (info.baseIntent.getComponent().getPackageName().equals("oms.home")) {
						OphoneFlag = 1;
						return isOPhone;
					}
				}

			} catch (Exception ex) {
			} finally {
				if (infos != null)
					infos.clear();
			}
			// Reached when no task matched or the scan threw.
			OphoneFlag = 2;
		}
		isOPhone = OphoneFlag == 1;
		return isOPhone;
	}

	/**
	 * Turns the custom background on, deletes the background file and stores the default vertical
	 * wallpaper, an empty horizontal one and a white font color. The static DesktopVerticalBgImg
	 * is updated too, so no reload is needed.
	 */
	public static void RestoreDeskBg(Context context) {
		SetUseCustomBg(context, true);
		deleteBgFile();
		SetConfig(context, "DesktopVerticalBgImg", "defaultwall"); // 设为默认图片
		DesktopVerticalBgImg = "defaultwall";
		SetConfig(context, "DesktopHorizontalBgImg", ""); // 设为默认图片
		SetConfig(context, "DesktopFontColor", Color.WHITE + ""); // 设为默认颜色
	}

	/**
	 * Stores the view's top-left screen coordinates in MouseX and MouseY.
	 */
	public static void GetMousePosition(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		MouseX = location[0];
		MouseY = location[1];
	}

	/**
	 * Copies the chosen image to bg_v.jpg, the file getDeskBgDrawable reads. A failed copy is
	 * ignored and the custom background is still enabled.
	 */
	public static void CopyDesktopBg(Context context, String filePath) {
		try {
			FileOperate fo = new FileOperate();
			try {
				fo.copyFile(new File(filePath), new File(CurrentAppPath + "bg_v.jpg"));
			} catch (Exception ex) {
			}
			SetUseCustomBg(context, true);
		} catch (Exception ex) {
		}
	}

	/**
	 * Writes the same defaults loadThemeColor would use when the theme gives none: white, not
	 * bold, underline or italic, shadow on, size RatioFont(13). It also clears the saved windows
	 * theme package, so SwitchDefaultStyle then falls back to the default loader.
	 */
	public static void restoreFontToDefault(Context ctx) {
		DeskTextColor = Color.WHITE;
		SetConfig(ctx, "DesktopFontColor", DeskTextColor);
		DeskTextBold = false;
		SetConfig(ctx, "DesktopFontBold", DeskTextBold);
		DeskTextUnderLine = false;
		SetConfig(ctx, "DesktopFontUnderLine", DeskTextUnderLine);
		DeskTextItalic = false;
		SetConfig(ctx, "DesktopFontItalic", DeskTextItalic);
		DeskTextShadow = true;
		SetConfig(ctx, "DesktopFontShadow", DeskTextShadow);
		DeskTextSize = RatioFont(13);
		SetConfig(ctx, "DesktopFontSize", DeskTextSize);
		SetConfig(ctx, "ThemePackageForWindows", "");
	}

	/**
	 * True if the theme sets IsXP, or if the stored style is XP and the windows style is active.
	 */
	public static boolean isXPStyle(Context cx) {
		return GetBooleanConfigFromTheme(cx, "IsXP", false) || (style_2 == SystemStyle.XP && isWindowsStyle());
	}

	/**
	 * Returns the first ProgrameFiles entry that contains any of the fragments, ignoring case, or
	 * "" for a null array or no match. With entries "/a/Music.apk" and a fragment "music", the
	 * first entry is returned.
	 */
	public String GetValidFile(String[] ArrPath) {
		if (ArrPath == null)
			return "";
		Iterator<String> it = ProgrameFiles.iterator();
		while (it.hasNext()) {
			String file = it.next();
			for (int i = 0; i < ArrPath.length; i++) {
				// List order decides, not fragment order: an earlier file matching a later
				// fragment wins over a later file matching the first one.
				if (file.toLowerCase().indexOf(ArrPath[i].toLowerCase()) != -1)
					return file;
			}
		}
		return "";
	}

	/**
	 * Maps desktop item keys to their drawable names.
	 */
	public static NoSortHashtable InitialDesktop() {
		NoSortHashtable desk = new NoSortHashtable();
		desk.put("DeskMyComputer", "desktop_mycomputer");
		desk.put("DeskControlPanel", "desktop_controlpanel");
		desk.put("RecycleClear", "desktop_recycleclear");
		desk.put("MenuApplist", "desktop_applist");
		desk.put("DeskIE", "desktop_ie");
		desk.put("DeskMessage", "desktop_message");
		desk.put("DeskPhone", "desktop_phone");
		desk.put("DeskTheme", "fos_icon_app_theme");
		desk.put("GuessApp", "desktop_daohang");
		desk.put("DeskThemeCenter", "desktop_themecenter");
		desk.put("DeskWallpaper", "desktop_wallpaper");
		desk.put("DeskFont", "desktop_font");
		desk.put("DeskThemeDiy", "desktop_themediy");
		desk.put("ClearMemory", "desktop_clearmemory");
		return desk;
	}

	/**
	 * Adds a recycle bin at cell (0,0) on each screen for both orientations, 1 and 2.
	 * appendFixShortcut skips any place that already has one.
	 */
	public static void appendRecycleBin(Context mContext, int screens) {
		for (int screen = 0; screen < screens; screen++) {
			appendFixShortcut(mContext, "android.wincustome.RecycleClear", "desktop_recycleclear", screen, 1, 0, 0, 1,
					1, "");
			appendFixShortcut(mContext, "android.wincustome.RecycleClear", "desktop_recycleclear", screen, 2, 0, 0, 1,
					1, "");
		}
	}

	/**
	 * Inserts a fixed 10001-type shortcut unless the screen and orientation already hold an item
	 * whose intent contains packageName. It returns false when one exists or the insert fails. If
	 * the duplicate check throws, the insert still goes ahead.
	 */
	public static boolean appendFixShortcut(Context mContext, String packageName, String className, int screen,
			int orientation, int cellx, int celly, int spanx, int spany, String groupFlag) {
		Cursor c = null;
		try {
			// The package name is bound as a parameter and wrapped in % wildcards, so any intent
			// containing it counts as a match.
			c = db.query("moban", new String[] { "cellX", "cellY", "spanX", "spanY" }, "screen=" + screen
					+ " and direction=" + orientation + " and intent like ? ", new String[] { "%" + packageName + "%" },
					null, null, null);
			if (c != null && c.getCount() > 0) {
				if (c != null) {
					c.close();
				}

				return false;
			}
		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		ApplicationInfo info = new ApplicationInfo();

		// className is looked up as a drawable name in this package, e.g. "desktop_recycleclear".
		info.icon = new BitmapDrawable(readBitMap(mContext, mContext.getResources().getIdentifier(
				"com.ixretec:drawable/" + className, null, null)));

		info.customIcon = true;
		info.filtered = true;
		info.title = "";
		info.isGesture = false; // 没有手势
		info.intent = new Intent(packageName);
		info.itemType = 10001;
		// Container -100 places the item directly on the desktop.
		info.container = -100L;
		info.screen = screen;
		info.direction = orientation;
		info.cellX = cellx;
		info.cellY = celly;
		info.spanX = spanx;
		info.spanY = spany;
		info.groupFlag = groupFlag;

		ContentValues values = new ContentValues();
		info.onAddToDatabase(values);
		// SQLiteDatabase.insert returns -1 on failure, so only a real row id gives true.
		return db.insert("moban", null, values) > 0;
	}

}
