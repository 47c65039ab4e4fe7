package com.ixretec;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixretec.control.MenuButton;
import com.ixretec.control.SettingFunctionItem;
import com.ixretec.launcher.CellLayout;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.WindowButton;
import com.obdevex.mobiletool.SystemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Control Panel, Task Manager, Uninstall programs, About and Help, each opened from the running desktop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ControlPanelTest {
	private Context app;
	private Launcher ln;

	@Before
	public void installAnApp() {
		app = RuntimeEnvironment.getApplication();
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "org.example.notes";
		ri.activityInfo.name = "org.example.notes.Main";
		ri.activityInfo.applicationInfo = new ApplicationInfo();
		ri.activityInfo.applicationInfo.packageName = "org.example.notes";
		ri.nonLocalizedLabel = "Notes";
		PackageInfo pi = new PackageInfo();
		pi.packageName = "org.example.notes";
		pi.applicationInfo = ri.activityInfo.applicationInfo;
		shadowOf(app.getPackageManager()).installPackage(pi);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
	}

	private Intent next() {
		return shadowOf((android.app.Application) app).getNextStartedActivity();
	}

	private void start() {
		ln = Desk.start();
		while (next() != null) // the boot flash window
			;
	}

	private void menu(String key) {
		for (MenuButton b : Desk.find(ln.al, MenuButton.class))
			if (key.equals(b.menuName)) {
				b.performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		fail("no menu entry " + key);
	}

	private void startMenuButton(int index) {
		ln.al.findViewWithTag("StartBtn").performClick();
		ln.al.findViewWithTag(index).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The desktop icon whose intent names this function key or app package. */
	private View deskIcon(String key) {
		for (View v : Desk.find(ln.al, View.class))
			if (v.getTag() instanceof com.ixretec.launcher.ApplicationInfo) {
				Intent i = ((com.ixretec.launcher.ApplicationInfo) v.getTag()).intent;
				if (("android.wincustome." + key).equals(i.getAction()) || i.getComponent() != null && key.equals(i.getComponent().getPackageName()))
					return v;
			}
		return null;
	}

	/** The tile grid once the panel's loader thread has filled it. */
	private GridView tiles() throws Exception {
		GridView g = (GridView) Desk.tagged(ln.al, "Wnd_ControlPanel").findViewById(R.id.dragGridView);
		for (int i = 0; i < 300 && g.getChildCount() == 0; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		return g;
	}

	private static void touch(View v, int action, float x) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
	}

	private static void tap(View tile) {
		touch(tile, MotionEvent.ACTION_DOWN, 10);
		touch(tile, MotionEvent.ACTION_UP, 10);
	}

	private static int status(GridView g, int i) {
		return ((SettingFunctionItem) g.getAdapter().getItem(i)).getStatus();
	}

	@Test
	public void startMenuControlPanelTogglesWifiReordersTilesAndSetsVolume() throws Exception {
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(false);
		start();
		ln.al.findViewWithTag("StartBtn").performClick();
		ln.al.findViewWithTag(5).performClick();
		// the volume rows reach the slider list only with its notification, on the main thread
		ListView sliders = (ListView) Desk.tagged(ln.al, "Wnd_ControlPanel").findViewById(R.id.draglistView);
		for (int i = 0; i < 100 && sliders.getAdapter().getCount() == 0; i++)
			Thread.sleep(10);
		assertEquals(sliders.getCount(), sliders.getAdapter().getCount());
		GridView g = tiles();
		assertEquals(12, g.getChildCount());
		tap(g.getChildAt(0));
		assertTrue(wm.isWifiEnabled());
		assertEquals("1", Setting.GetConfig(ln, "wifi", ""));
		assertEquals(R.drawable.bg_widget_wifi_1, shadowOf(g.getChildAt(0).findViewById(R.id.item_image).getBackground()).getCreatedFromResId());
		tap(g.getChildAt(0));
		assertFalse(wm.isWifiEnabled());
		// a long press opens the system screen of the tile
		touch(g.getChildAt(0), MotionEvent.ACTION_DOWN, 10);
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 10, TimeUnit.MILLISECONDS);
		touch(g.getChildAt(0), MotionEvent.ACTION_UP, 10);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, next().getAction());
		// lifted and dropped on the third tile, WLAN moves there and the order is saved
		View first = g.getChildAt(0);
		touch(first, MotionEvent.ACTION_DOWN, 10);
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() / 2 + 10, TimeUnit.MILLISECONDS);
		int dx = g.getChildAt(2).getLeft() - first.getLeft();
		touch(first, MotionEvent.ACTION_MOVE, 10 + dx);
		touch(first, MotionEvent.ACTION_UP, 10);
		assertNull(next());
		assertTrue(Setting.GetConfig(ln, "SettingFunctionAllConfig", "").startsWith("gprs_voice_wifi_light_"));
		// the media slider's right end sets the media volume to its maximum
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		sliders.getChildAt(1).findViewById(R.id.item_image_right).performClick();
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void desktopControlPanelTilesApplyEachSetting() throws Exception {
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		start();
		deskIcon("DeskControlPanel").performClick();
		GridView g = tiles(); // wifi gprs voice light plane flashlight account lock orientation gps bluetooth timeout
		tap(g.getChildAt(2));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
		tap(g.getChildAt(2));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
		tap(g.getChildAt(3));
		assertEquals(120, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
		assertEquals(120 / 255f, ln.getWindow().getAttributes().screenBrightness, 0.001);
		tap(g.getChildAt(11));
		assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
		tap(g.getChildAt(10));
		assertTrue(android.bluetooth.BluetoothAdapter.getDefaultAdapter().isEnabled());
		// airplane mode can only be changed in the system screen: the tile keeps its state
		tap(g.getChildAt(4));
		assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, next().getAction());
		assertEquals(0, status(g, 4));
		// changes made elsewhere reach the tiles through the panel's receiver
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1); // read there by the panel; Android hands it on to Settings.Global
		app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		ShadowLooper.idleMainLooper();
		assertEquals(1, status(g, 0));
		assertEquals(1, status(g, 4));
		assertEquals("1", Setting.GetConfig(ln, "plane", ""));
		// lock: first the device admin is asked for, once active the screen locks
		tap(g.getChildAt(7));
		Intent ask = next();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
		ComponentName admin = ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
		tap(g.getChildAt(7));
		assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceLocked());
		// orientation offers the desktop's orientation choices
		tap(g.getChildAt(8));
		menu("ScreenLandscape");
		assertEquals("ScreenLandscape", Setting.GetConfig(ln, "CurrentOrientation", ""));
	}

	@Test
	public void taskbarVolumeIconMutesAndUnmutesToTheSameLevel() throws Exception {
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		start();
		Desk.find(ln.al, com.ixretec.control.AudioStatus.class).get(0).performClick();
		java.lang.reflect.Field f = com.ixretec.control.AudioAdjust.class.getDeclaredField("imgAudio");
		f.setAccessible(true);
		View icon = (View) f.get(Desk.tagged(ln.al, "AudioAdjust"));
		icon.performClick();
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
		icon.performClick();
		assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
	}

	@Test
	public void settingsMenuTaskManagerListsAppsAndServices() throws Exception {
		ActivityManager.RunningServiceInfo rs = new ActivityManager.RunningServiceInfo();
		rs.service = new ComponentName("org.example.notes", "org.example.notes.SyncService");
		rs.process = "org.example.notes:sync";
		rs.pid = 42;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(rs));
		start();
		Desk.find(ln.al, CellLayout.class).get(0).performLongClick();
		menu("Customize");
		menu("TaskManager");
		View tm = Desk.tagged(ln.al, "Wnd_TaskManager");
		ListView apps = (ListView) tm.findViewWithTag("lvApp");
		int notes = -1;
		for (int i = 0; i < apps.getAdapter().getCount(); i++)
			if (((SystemInfo.PInfo) apps.getAdapter().getItem(i)).pname.equals("org.example.notes"))
				notes = i;
		assertTrue(notes >= 0);
		apps.getOnItemLongClickListener().onItemLongClick(apps, null, notes, notes);
		menu("OpenApp");
		assertEquals("org.example.notes.Main", next().getComponent().getClassName());
		apps.getOnItemLongClickListener().onItemLongClick(apps, null, notes, notes);
		menu("DetailApp");
		assertEquals("package:org.example.notes", next().getDataString());
		tm.findViewWithTag("TabButton_service").performClick();
		ListView services = (ListView) tm.findViewWithTag("lvService");
		assertEquals(View.VISIBLE, services.getVisibility());
		assertEquals(42, ((SystemInfo.TaskInfo) services.getAdapter().getItem(0)).pid);
		tm.findViewWithTag("TabButton_application").performClick();
		apps.getOnItemLongClickListener().onItemLongClick(apps, null, notes, notes);
		menu("CreateShutCut");
		assertNotNull(deskIcon("org.example.notes"));
		assertNull(Desk.tagged(ln.al, "Wnd_TaskManager"));
	}

	@Test
	public void recycleBinOpensUninstallProgramsWhichRunsAndUninstallsAfterConfirming() throws Exception {
		start();
		deskIcon("RecycleClear").performClick();
		GridView g = Desk.find(Desk.tagged(ln.al, "Wnd_UnInstalledApps"), GridView.class).get(0);
		for (int i = 0; i < 300 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		int notes = -1;
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			if (((SystemInfo.PInfo) g.getAdapter().getItem(i)).pname.equals("org.example.notes"))
				notes = i;
		g.performItemClick(null, notes, notes);
		menu("ExecuteApp");
		assertEquals("org.example.notes.Main", next().getComponent().getClassName());
		g.performItemClick(null, notes, notes);
		menu("UninstallApp");
		assertNull(next());
		Dialog d = ShadowDialog.getLatestDialog();
		for (WindowButton b : Desk.find(d.getWindow().getDecorView(), WindowButton.class))
			if (b.getTextView().getText().toString().equals(Setting.GetText(ln, "Confirm")))
				b.performClick();
		Intent del = next();
		assertEquals(Intent.ACTION_DELETE, del.getAction());
		assertEquals("package:org.example.notes", del.getDataString());
	}

	@Test
	public void startOffersANewerVersionAndTheAboutMenuSaysThisIsTheNewest() throws Exception {
		System.setProperty("stubs.server.version", "9.0");
		try {
			start();
			Desk.until(() -> ShadowDialog.getLatestDialog() != null);
		} finally {
			System.clearProperty("stubs.server.version");
		}
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(Desk.find(d, TextView.class).stream().anyMatch(t -> t.getText().toString().contains("9.0")));
		for (WindowButton b : Desk.find(d, WindowButton.class))
			if (b.getTextView().getText().toString().equals(Setting.GetText(ln, "Confirm")))
				b.performClick();
		Desk.until(() -> shadowOf((android.app.Application) app).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", next().getType());
		// the stand-in's version is this one
		startMenuButton(6);
		menu("CheckNewVersion");
		Desk.until(() -> ShadowToast.getLatestToast() != null);
		String newest = String.format(Setting.GetText(ln, "NewestVersion"), Setting.Version);
		assertTrue(Desk.find(ShadowToast.getLatestToast().getView(), TextView.class).stream().anyMatch(t -> t.getText().toString().equals(newest)));
	}

	@Test
	public void startMenuAboutOpensAboutAndHelp() throws Exception {
		start();
		startMenuButton(6);
		menu("AboutMe");
		AboutUs about = (AboutUs) Desk.tagged(ln.al, "Wnd_AboutUs").findViewWithTag("Wnd_AboutUs");
		assertNotNull(Desk.find(about, android.widget.TextView.class).stream()
				.filter(t -> t.getText().toString().equals("Version " + Setting.Version)).findFirst().orElse(null));
		startMenuButton(6);
		menu("Usage");
		assertNotNull(Desk.tagged(ln.al, "Wnd_Usage").findViewWithTag("Wnd_Usage"));
	}
}
