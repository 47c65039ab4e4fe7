package com.ixretec.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.GridView;

import com.ixretec.*;
import com.ixretec.control.*;
import com.ixretec.mobiletool.AlarmReceiver;
import com.obdevex.control.CommonDialog;
import com.obdevex.control.ImageButtonEx;
import com.obdevex.control.ScrollLayout;
import com.obdevex.control.WallpaperImage;
import com.obdevex.data.WeatherUpdateService;
import com.obdevex.mobiletool.AudioService;
import com.obdevex.mobiletool.MockedHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The desktop's menus and settings and the Launcher actions its windows and controls call, from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DesktopMenuTest {
	private Launcher ln;
	private Application app;

	@Before
	public void start() {
		ln = Desk.start();
		app = RuntimeEnvironment.getApplication();
	}

	private String cfg(String key) {
		return Setting.GetConfig(ln, key, "");
	}

	private <T extends View> java.util.ArrayList<T> all(Class<T> type) {
		return Desk.find(ln.al, type);
	}

	/** The menu entry (in any open MenuPanel) whose key is given. */
	private MenuButton menu(String key) {
		for (MenuButton b : all(MenuButton.class))
			if (b.menuName.equals(key))
				return b;
		throw new AssertionError("no menu entry " + key);
	}

	private static boolean checked(MenuButton b) throws Exception {
		Field f = MenuButton.class.getDeclaredField("btnChecked");
		f.setAccessible(true);
		return ((View) f.get(b)).getVisibility() == View.VISIBLE;
	}

	private View deskItem(String part) {
		for (View v : all(View.class))
			if (v.getTag() instanceof ApplicationInfo && ((ApplicationInfo) v.getTag()).intent.toUri(0).contains(part))
				return v;
		return null;
	}

	private static String one(String sql) {
		Cursor c = Setting.db.rawQuery(sql, null);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	/** An app with a launcher activity, as the package manager would list it. */
	private ComponentName install(String pkg) {
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, f);
		return cn;
	}

	@Test
	public void settingsMenuEntriesShowTheirCheckMarkSaveTheirKeyAndApplyAtOnce() throws Exception {
		all(CellLayout.class).get(0).performLongClick();
		menu("DesktopOptions").performClick();
		assertTrue(checked(menu("ShowBin")));
		menu("ShowBin").performClick();
		assertEquals("false", cfg("ShowBin"));
		assertTrue(all(DeleteZoneButton.class).isEmpty());
		all(CellLayout.class).get(0).performLongClick();
		menu("Display").performClick();
		menu("SystemStyle").performClick();
		assertFalse(checked(menu("XPStyle")));
		menu("XPStyle").performClick();
		assertEquals("3", cfg("SystemStyle"));
		assertEquals("xp_", Setting.SystemFlag);
		// the applications window's "desktop settings" button opens the same menu
		ln.CreateWindow("InstalledApps", "Programs", "");
		Desk.find(all(ControlPanelTopMenuBar.class).get(0), ImageButtonEx.class).get(0).performClick();
		menu("DesktopOptions").performClick();
		assertFalse(checked(menu("ShowBin")));
	}

	@Test
	public void theWeatherAutoUpdateIsNotInTheSettingsMenu() {
		all(CellLayout.class).get(0).performLongClick();
		menu("System").performClick();
		menu("PlaySystemSound"); // the group is open
		for (MenuButton b : all(MenuButton.class))
			assertNotEquals("AllowAutoUpdate", b.menuName);
		boolean auto = Setting.IsAllowAutoUpdateWeather;
		ln.executeDesktopMenu("AllowAutoUpdate");
		assertEquals(auto, Setting.IsAllowAutoUpdateWeather);
	}

	private int iconSize() {
		return ((ImageButtonEx) deskItem("android.wincustome.DeskMyComputer")).mImage.getLayoutParams().width;
	}

	@Test
	public void iconSizeResizesTheDesktopIconsAtOnceAndAfterARestart() {
		all(CellLayout.class).get(0).performLongClick();
		menu("Display").performClick();
		menu("AdjustScreen").performClick();
		menu("AdjustScreen1").performClick();
		int small = iconSize();
		ln.executeDesktopMenu("AdjustScreen5");
		int large = iconSize();
		assertTrue(small < large);
		app.onCreate(); // a new process
		ln = Desk.start();
		assertEquals(large, iconSize());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void iconFramesOffRedrawsTheAppIconsWithoutFramesAtOnce() {
		ComponentName cn = install("org.example.maps");
		ln.AddShortCut(cn.getPackageName(), cn.getClassName(), null);
		int framed = iconPixel("org.example.maps/.Main");
		ln.executeDesktopMenu("isShowIconMask");
		assertNotEquals(framed, iconPixel("org.example.maps/.Main"));
	}

	/** A pixel of the icon's left edge, where a frame is drawn. */
	private int iconPixel(String part) {
		android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) ((ImageButtonEx) deskItem(part)).mImage.getDrawable()).getBitmap();
		return b.getPixel(1, b.getHeight() / 2);
	}

	private float wallpaperOffset() throws Exception {
		Field f = WallpaperImage.class.getDeclaredField("currentOffset");
		f.setAccessible(true);
		return f.getFloat(all(WallpaperImage.class).get(0));
	}

	private void toggleMultiDesktop() {
		all(CellLayout.class).get(0).performLongClick();
		menu("DesktopOptions").performClick();
		menu("MultiDesktop").performClick();
		ShadowLooper.idleMainLooper(); // lays the desktop out
	}

	@Test
	public void multiDesktopPagesEachHaveABinAndSwipingMovesTheWallpaperAndWhereIconsGo() throws Exception {
		toggleMultiDesktop();
		assertEquals("true", cfg("MultiDesktop"));
		ScrollLayout pages = all(ScrollLayout.class).get(0);
		assertEquals(3, pages.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(i, ((CellLayout) pages.getChildAt(i)).mCellInfo.screen);
			assertEquals(1, Desk.find(pages.getChildAt(i), DeleteZoneButton.class).size());
		}
		assertEquals(1, all(PostionShower.class).size());
		assertEquals(0f, wallpaperOffset(), 0.001);
		long t = SystemClock.uptimeMillis();
		int y = pages.getHeight() / 2;
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 700 }, { MotionEvent.ACTION_MOVE, 650 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_UP, 100 } })
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, e[0], e[1], y, 0));
		assertEquals(0.5f, wallpaperOffset(), 0.001); // the second of three pages
		ComponentName cn = install("org.example.maps");
		assertTrue(ln.AddShortCut(cn.getPackageName(), cn.getClassName(), null));
		assertEquals("1", one("select screen from moban where intent like '%org.example.maps%'"));
		assertSame(all(ScrollLayout.class).get(0).getChildAt(1), deskItem("org.example.maps/.Main").getParent());
		assertEquals(0.5f, wallpaperOffset(), 0.001);

		toggleMultiDesktop();
		assertTrue(all(ScrollLayout.class).isEmpty() && all(PostionShower.class).isEmpty());
		assertEquals(1, all(CellLayout.class).size());
		assertEquals(0, all(CellLayout.class).get(0).mCellInfo.screen);
		assertNull(deskItem("org.example.maps/.Main"));
	}

	@Test
	public void gadgetsMoveWithTheirPlacementAndTheTaskbarListsRunningPrograms() {
		CustomWidgetView clock = (CustomWidgetView) all(SideBarClock.class).get(0).getParent();
		long id = clock.id;
		ln.executeDesktopMenu("SideBarFromBottom");
		CellLayout desk = all(CellLayout.class).get(0);
		clock = (CustomWidgetView) all(SideBarClock.class).get(0).getParent();
		assertEquals(id, clock.id);
		ApplicationInfo info = (ApplicationInfo) clock.getTag();
		assertEquals(desk.rows, info.cellY + info.spanY);
		assertEquals(String.valueOf(info.cellY), one("select cellY from moban where _id=" + id));
		ln.executeDesktopMenu("SideBarFromTop");
		assertEquals("0", one("select cellY from moban where _id=" + id));

		install("org.example.notes");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
				Collections.singletonList(new ActivityManager.RunningAppProcessInfo("org.example.notes", 99, new String[] { "org.example.notes" })));
		View running = all(AppBar.class).get(0).GetRunningAppBar();
		assertNull(running.findViewWithTag("App_org.example.notes"));
		ln.executeDesktopMenu("AppBarShowApps");
		running = all(AppBar.class).get(0).GetRunningAppBar();
		running.findViewWithTag("App_org.example.notes").performClick();
		assertEquals("org.example.notes", shadowOf(ln).getNextStartedActivity().getComponent().getPackageName());
	}

	/** A long press on v, then a drag from it onto the recycle bin. */
	private void dragToBin(View v) {
		ShadowLooper.idleMainLooper(); // lays the desktop out
		View bin = all(DeleteZoneButton.class).get(0);
		int[] from = new int[2], to = new int[2];
		v.getLocationOnScreen(from);
		bin.getLocationOnScreen(to);
		v.performLongClick();
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, from[0], from[1] }, { MotionEvent.ACTION_MOVE, to[0], to[1] }, { MotionEvent.ACTION_UP, to[0], to[1] } })
			all(CellLayout.class).get(0).dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1] + 5, e[2] + 5, 0));
	}

	@Test
	public void desktopIconsAreAddedRedrawnAndDeletedByDraggingToTheBin() throws Exception {
		ComponentName cn = install("org.example.maps");
		int vacant = ln.getVacantCellsCount();
		assertTrue(ln.checkValidCell());
		assertTrue(ln.AddShortCut(cn.getPackageName(), cn.getClassName(), null));
		assertEquals(vacant - 1, ln.getVacantCellsCount());
		assertTrue(ln.QueryInstallApps().contains("org.example.maps/.Main"));
		assertNotNull(deskItem("org.example.maps/.Main"));

		dragToBin(deskItem("android.wincustome.DeskMyComputer"));
		assertNull(deskItem("android.wincustome.DeskMyComputer"));
		assertNull(one("select _id from moban where direction=2 and intent like '%DeskMyComputer%'"));
	}

	@Test
	public void lockedDesktopKeepsItsIconsAndDoubleClickOpensOnTheSecondClick() {
		ln.executeDesktopMenu("DesktopLock");
		ln.executeDesktopMenu("DoubleClickToOpen");
		View pc = deskItem("android.wincustome.DeskMyComputer");
		String cell = one("select cellX||','||cellY from moban where _id=" + ((ApplicationInfo) pc.getTag()).id);
		pc.performLongClick();
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			all(CellLayout.class).get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, a, a == 0 ? 10 : 310, a == 0 ? 10 : 230, 0));
		assertEquals(cell, one("select cellX||','||cellY from moban where _id=" + ((ApplicationInfo) pc.getTag()).id));
		pc.performClick();
		assertNull(Desk.tagged(ln.al, "Wnd_MyComputer"));
		pc.performClick();
		assertNotNull(Desk.tagged(ln.al, "Wnd_MyComputer"));
	}

	@Test
	public void anAppWidgetAsksForBindingThenLandsOnTheDesktopAndInMoban() {
		AppWidgetProviderInfo pi = new AppWidgetProviderInfo();
		pi.provider = new ComponentName("org.example.clock", "org.example.clock.Widget");
		pi.minWidth = 100;
		pi.minHeight = 40;
		ShadowAppWidgetManager wm = shadowOf(AppWidgetManager.getInstance(app));
		wm.addInstalledProvider(pi);
		wm.setAllowedToBindAppWidgets(false);
		ln.AddWidget(pi);
		Intent ask = shadowOf(ln).getNextStartedActivityForResult().intent;
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, ask.getAction());
		int id = ask.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		wm.bindAppWidgetId(id, pi.provider);
		shadowOf(ln).receiveResult(ask, Activity.RESULT_OK, new Intent());
		assertEquals(1, all(AppWidgetHostView.class).size());
		assertEquals("1002", one("select itemType from moban where intent like '%appWidgetId=" + id + "%'"));
	}

	static int deletedWidgetId = -1;

	/** The host forgets a deleted widget id: recorded here. */
	@Implements(AppWidgetHost.class)
	public static class RecordingHost extends ShadowAppWidgetHost {
		@Implementation
		protected void deleteAppWidgetId(int id) {
			deletedWidgetId = id;
		}
	}

	@Test
	@Config(shadows = RecordingHost.class)
	public void anAppWidgetDraggedToTheBinLeavesTheDesktopMobanAndTheHost() {
		AppWidgetProviderInfo pi = new AppWidgetProviderInfo();
		pi.provider = new ComponentName("org.example.clock", "org.example.clock.Widget");
		shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(pi);
		shadowOf(AppWidgetManager.getInstance(app)).setAllowedToBindAppWidgets(true);
		ln.AddWidget(pi);
		AppWidgetHostView hv = all(AppWidgetHostView.class).get(0);
		dragToBin(hv);
		assertTrue(all(AppWidgetHostView.class).isEmpty());
		assertNull(one("select _id from moban where intent like '%appWidgetId=" + hv.getAppWidgetId() + "%'"));
		assertEquals(hv.getAppWidgetId(), deletedWidgetId);
	}

	@Test
	public void newFolderPlacesTheNextFolderIconWhichOpensItsWindow() {
		for (int i = 0; i < 2; i++) {
			all(CellLayout.class).get(0).performLongClick();
			menu("Customize").performClick();
			menu("NewFolder").performClick();
		}
		assertNotNull(deskItem("CustomeFolder1;"));
		ImageButtonEx second = (ImageButtonEx) deskItem("CustomeFolder2;");
		assertEquals(ln.getString(R.string.CustomeFolder, "2"), second.mText.getText().toString());
		second.performClick();
		assertNotNull(Desk.tagged(ln.al, "Wnd_CustomShortCut_Para_CustomeFolder2;"));
	}

	private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };

	/** The picker's answer: a picture from a gallery provider. */
	private void pick(Intent request) {
		Uri uri = Uri.parse("content://org.example.gallery/photo1");
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(PNG));
		shadowOf(ln).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void picturesAreSavedWhereTheirReadersLook() throws Exception {
		StartMenu sm = all(StartMenu.class).get(0);
		Field f = StartMenu.class.getDeclaredField("imgLogo");
		f.setAccessible(true);
		((View) f.get(sm)).performClick();
		menu("SetStartMenuPhoto").performClick();
		Intent pick = shadowOf(ln).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		pick(pick);
		File logo = new File(Setting.CurrentAppPath + "userthumb_startmenu_logo.png");
		assertEquals(PNG.length, logo.length());
		ln.DefaultStartMenuPhoto();
		assertFalse(logo.exists());

		ln.SetAppBackground(true);
		pick(shadowOf(ln).getNextStartedActivityForResult().intent);
		assertEquals(PNG.length, new File(cfg("AppListBg")).length());
		ln.SetAppBackground(false);
		assertEquals("", Setting.GetConfig(ln, "AppListBg", "x"));
	}

	private static String loaded(View overlay) {
		return shadowOf((WebView) ((WebControl) overlay.findViewWithTag("WebControl")).wv).getLastLoadedUrl();
	}

	/** WebControl posts its pages; this WebView records a post as the page loaded. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		@Implementation
		protected void postUrl(String url, byte[] postData) {
			loadUrl(url);
		}
	}

	/** Presses Confirm on the latest CommonDialog. */
	private static void confirmLatestDialog() throws Exception {
		Field f = CommonDialog.class.getDeclaredField("confirmListener");
		f.setAccessible(true);
		((DialogInterface.OnClickListener) f.get(ShadowDialog.getLatestDialog())).onClick(null, -1);
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void onlineIconAndWindowBackgroundGalleriesOpenTheServerPages() throws Exception {
		ln.UpdateAppIconOnline("com.ixretec", "com.ixretec.ScreenLoader", false, Setting.ScreenWidth, Setting.WorkSpaceHeight);
		assertEquals(Setting.WebRoot + "Tools/SearchPngIcon.aspx", loaded(Desk.tagged(ln.al, "SearchPngIcon")));
		ln.AppBackgroundOnline();
		String url = loaded(Desk.tagged(ln.al, "SearchCustomStyle"));
		assertEquals(Setting.WebRoot + "Tools/GetClassicStyle.aspx", url);
		String page = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
		Matcher m = Pattern.compile("'(cmd:[^']*\\|([^'|]*))'").matcher(page);
		assertTrue(m.find());
		// the page's choice (its title), confirmed: the style is fetched and its window background becomes AppListBg
		WebView wv = ((WebControl) Desk.tagged(ln.al, "SearchCustomStyle").findViewWithTag("WebControl")).wv;
		shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, m.group(1));
		confirmLatestDialog();
		Desk.until(() -> !cfg("AppListBg").equals(""));
		assertEquals(new File(Setting.CurrentAppPath + m.group(2) + "/wndbg.png").getAbsolutePath(), cfg("AppListBg"));
		assertTrue(new File(cfg("AppListBg")).length() > 0);
		assertNull(Desk.tagged(ln.al, "SearchCustomStyle"));
	}

	/** Long press on the taskbar clock, then the submenu. */
	private void clockMenu(String sub) {
		all(View.class).stream().filter(v -> v.getClass().getSimpleName().equals("AppBarClock")).findFirst().get().performLongClick();
		menu(sub).performClick();
	}

	@Test
	public void clockMenuSetsTheChimeAndTheReceiverRingsTheHour() throws Exception {
		clockMenu("ClockAlarmSetting");
		menu("HalfClock").performClick();
		assertEquals("HalfClock", cfg("AlarmMode"));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		clockMenu("CloseShowSetting");
		menu("HM").performClick();
		assertEquals("HM", Setting.TimeFormat);
		clockMenu("ClockAlarmSetting");
		assertTrue(checked(menu("HalfClock")));
		menu("VoiceAlarm").performClick();
		assertEquals("VoiceAlarm", cfg("AlarmBeep"));
		assertFalse(Setting.isMusicAlarm);

		// the hour ticked in the hours dialog rings at :00 in a time zone where it is :00 now
		TimeZone tz = TimeZone.getDefault();
		try {
			long now = System.currentTimeMillis();
			TimeZone.setDefault(new SimpleTimeZone((int) -(now % 3600000L) + 2000, "Chime"));
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			String hh = (hour < 10 ? "0" : "") + hour;
			for (boolean on = Setting.AlarmHours.contains("," + hh + ","); ; on = !on) { // each visit toggles the hour
				ln.AlarmHoursSet();
				AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
				d.getListView().setSelection(hour); // a row takes its ticked state when it is shown
				ShadowLooper.idleMainLooper();
				d.getListView().performItemClick(d.getListView(), hour, hour);
				d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				ShadowLooper.idleMainLooper();
				assertEquals(!on, cfg("AlarmHours").contains("," + hh + ","));
				if (!on)
					break;
			}
			shadowOf(app).clearStartedServices();
			new AlarmReceiver().onReceive(app, new Intent());
			Intent ring = shadowOf(app).getNextStartedService();
			assertEquals(AudioService.class.getName(), ring.getComponent().getClassName());
			assertEquals("alarm_" + hh, ring.getStringExtra("FilePath"));
			assertNotEquals(0, app.getResources().getIdentifier("com.ixretec:raw/alarm_" + hh, null, null));
		} finally {
			TimeZone.setDefault(tz);
		}
	}

	@Test
	public void taskbarAndStartMenuCallsOpenWhatTheyName() throws Exception {
		WifiStatus wifi = all(WifiStatus.class).get(0);
		wifi.performClick();
		assertEquals(1, all(WifiPanel.class).size());
		wifi.performClick();
		assertTrue(all(WifiPanel.class).isEmpty());

		ln.ReportSystemInfo();
		Intent share = shadowOf(ln).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(android.os.Build.MODEL));
		boolean alert = Setting.IsAutoAlertNewVersion;
		ln.AutoAlertNewVersion();
		assertEquals(String.valueOf(!alert), cfg("AutoAlertNewVersion"));

		assertTrue(ln.CheckLoginStatus());
		assertNotNull(Desk.tagged(ln.al, "Wnd_RegisterTips"));
	}

	private static AbsoluteLayout.LayoutParams place(View parent, String field) throws Exception {
		Field f = parent.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return (AbsoluteLayout.LayoutParams) ((View) f.get(parent)).getLayoutParams();
	}

	private void tapNetwork(String ssid, String capabilities) throws Exception {
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(
				Collections.singletonList(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", capabilities, -50, 2412)));
		all(WifiStatus.class).get(0).performClick();
		Field f = WifiPanel.class.getDeclaredField("listWifi");
		f.setAccessible(true);
		((GridView) f.get(all(WifiPanel.class).get(0))).performItemClick(null, 0, 0);
	}

	@Test
	public void wifiPanelHiddenByAConnectOpensAgainOnOneTap() throws Exception {
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		tapNetwork("Cafe", "[ESS]");
		assertEquals(View.INVISIBLE, all(WifiPanel.class).get(0).getVisibility());
		// the open network is added and switched to
		assertEquals(android.util.Pair.create(wm.getConfiguredNetworks().get(0).networkId, true), shadowOf(wm).getLastEnabledNetwork());
		WifiStatus wifi = all(WifiStatus.class).get(0);
		wifi.performClick();
		assertEquals(View.VISIBLE, all(WifiPanel.class).get(0).getVisibility());
	}

	@Test
	public void aSavedSecuredNetworkIsConfirmedAndSwitchedToByItsId() throws Exception {
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		android.net.wifi.WifiConfiguration saved = new android.net.wifi.WifiConfiguration();
		saved.SSID = "\"Home\"";
		int id = wm.addNetwork(saved);
		tapNetwork("Home", "[WPA2-PSK-CCMP][ESS]");
		confirmLatestDialog();
		assertEquals(1, wm.getConfiguredNetworks().size());
		assertEquals(android.util.Pair.create(id, true), shadowOf(wm).getLastEnabledNetwork());
	}

	@Test
	public void taskbarPanelsHoldTheControlsPlacedInThem() throws Exception {
		all(WifiStatus.class).get(0).performClick();
		WifiPanel wp = all(WifiPanel.class).get(0);
		AbsoluteLayout.LayoutParams off = place(wp, "btnWifiOpen");
		assertTrue(off.y + off.height <= wp.getLayoutParams().height);
		all(AudioStatus.class).get(0).performClick();
		AudioAdjust aa = all(AudioAdjust.class).get(0);
		AbsoluteLayout.LayoutParams percent = place(aa, "textPercent");
		assertTrue(percent.y + percent.height <= aa.getLayoutParams().height);
	}

	@Test
	public void reinstallDownloadsThePackageFromTheServerAndInstallsIt() throws Exception {
		shadowOf(ln).clearNextStartedActivities(); // the intro window of the first run
		ln.DownloadSetupApk();
		Desk.until(() -> shadowOf(ln).peekNextStartedActivity() != null);
		Intent install = shadowOf(ln).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void processActivityInstallsAMissingAppAndStartsItOnceAdded() throws Exception {
		shadowOf(app).clearNextStartedActivities();
		org.robolectric.Robolectric.buildActivity(ProcessActivity.class, new Intent()
				.putExtra("PackagePara", "org.example.game:org.example.game.Main").putExtra("ApkFile", "/sdcard/game.apk")).create();
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
		assertNull(shadowOf(app).getNextStartedActivity());
		ComponentName game = install("org.example.game");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.game")));
		ShadowLooper.idleMainLooper();
		assertEquals(game, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void launcherStartsItsServicesAndTakesInstalledAndRemovedApps() throws Exception {
		assertEquals(FlashWindow.class.getName(), shadowOf(ln).getNextStartedActivity().getComponent().getClassName());
		assertEquals(WeatherUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		PackageManager pm = app.getPackageManager();
		assertNotNull(pm.getActivityInfo(new ComponentName(app, ProcessActivity.class), 0));
		assertNotNull(pm.getActivityInfo(new ComponentName(app, MockedHomeActivity.class), PackageManager.MATCH_DISABLED_COMPONENTS));

		install("org.example.chat");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.chat")));
		ShadowLooper.idleMainLooper();
		assertTrue(Setting.nsTaskPenddingApps.containsKey("org.example.chat"));
		ln.onResume(); // the desktop shown again
		assertNotNull(deskItem("org.example.chat/.Main"));
		assertTrue(Setting.nsTaskPenddingApps.isEmpty());
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.chat")));
		ShadowLooper.idleMainLooper();
		ln.onResume(); // the desktop shown again
		assertNull(deskItem("org.example.chat/.Main"));
		assertNull(one("select _id from moban where intent like '%org.example.chat%'"));
	}
}
