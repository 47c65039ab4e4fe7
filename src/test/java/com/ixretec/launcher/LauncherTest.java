package com.ixretec.launcher;

import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixretec.Desk;
import com.ixretec.FlashWindow;
import com.ixretec.Setting;
import com.ixretec.control.AppBar;
import com.ixretec.control.BaseWindow;
import com.ixretec.control.DeleteZoneButton;
import com.ixretec.control.SideBarClock;
import com.ixretec.control.StartMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** The desktop, started from ScreenLoader as the host does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LauncherTest {
	private Launcher ln;

	@Before
	public void start() throws Exception {
		ln = Desk.start();
	}

	private View deskIcon(String key) {
		for (View v : Desk.find(ln.al, View.class))
			if (v.getTag() instanceof ApplicationInfo && ((ApplicationInfo) v.getTag()).intent.getAction() != null
					&& ((ApplicationInfo) v.getTag()).intent.getAction().equals("android.wincustome." + key))
				return v;
		return null;
	}

	private static int rows(String where) {
		Cursor c = Setting.db.rawQuery("select count(*) from moban where " + where, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void startShowsTheFirstRunDesktop() {
		HashSet<String> keys = new HashSet<String>();
		for (View v : Desk.find(ln.al, View.class))
			if (v.getTag() instanceof ApplicationInfo && ((ApplicationInfo) v.getTag()).intent.getAction().startsWith("android.wincustome."))
				keys.add(((ApplicationInfo) v.getTag()).intent.getAction().substring(19));
		assertEquals(Setting.InitialDesktop().keySet().size(), keys.size());
		assertEquals(1, Desk.find(ln.al, DeleteZoneButton.class).size());
		assertTrue(rows("intent like '%android.wincustome.DeskMyComputer%' and direction=2") > 0);
		assertEquals(1, Desk.find(ln.al, SideBarClock.class).size());
		AppBar bar = Desk.find(ln.al, AppBar.class).get(0);
		assertNotNull(bar.findViewWithTag("StartBtn"));
		assertEquals(ln.al.getChildCount() - 1, ln.al.indexOfChild(bar));
	}

	@Test
	public void startButtonTogglesTheStartMenu() {
		StartMenu sm = Desk.find(ln.al, StartMenu.class).get(0);
		View start = ln.al.findViewWithTag("StartBtn");
		start.performClick();
		assertEquals(View.VISIBLE, sm.getVisibility());
		start.performClick();
		assertEquals(View.INVISIBLE, sm.getVisibility());
		start.performClick();
		ln.showSystemMenu(ln.getSettingMenu());
		assertNotNull(ln.al.findViewWithTag("MenuPanel_1"));
		Desk.find(ln.al, CellLayout.class).get(0).performClick();
		assertEquals(View.INVISIBLE, sm.getVisibility());
		assertNull(ln.al.findViewWithTag("MenuPanel_1"));
	}

	@Test
	public void sendToDesktopPlacesTheProgramAndClosesTheStartMenu() throws Exception {
		Desk.install("org.example.mail", "org.example.mail.Main", "Mail", -1);
		com.obdevex.mobiletool.SystemInfo.ClearPackages();
		Setting.SetConfig(ln, "StartMenuAppList", "org.example.mail:org.example.mail.Main^Mail,");
		StartMenu sm = Desk.find(ln.al, StartMenu.class).get(0);
		ln.al.findViewWithTag("StartBtn").performClick();
		java.lang.reflect.Field f = StartMenu.class.getDeclaredField("gvRecentTask");
		f.setAccessible(true);
		android.widget.GridView list = (android.widget.GridView) f.get(sm);
		Desk.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		for (com.ixretec.control.MenuButton b : Desk.find(ln.al, com.ixretec.control.MenuButton.class))
			if (b.menuName.equals("CreateShutCut"))
				b.performClick();
		assertEquals(1, rows("intent like '%org.example.mail/.Main%'"));
		assertEquals(View.INVISIBLE, sm.getVisibility());
	}

	private View button(BaseWindow bw, String field) throws Exception {
		java.lang.reflect.Field f = BaseWindow.class.getDeclaredField(field);
		f.setAccessible(true);
		return (View) f.get(bw);
	}

	@Test
	public void windowsOpenWithATaskbarButtonAndCanBeMinimisedResizedAndClosed() throws Exception {
		ln.CreateWindow("AboutUs", "About", "");
		ln.CreateWindow("Usage", "Usage", "");
		ShadowLooper.idleMainLooper();
		BaseWindow about = (BaseWindow) Desk.tagged(ln.al, "Wnd_AboutUs"), usage = (BaseWindow) Desk.tagged(ln.al, "Wnd_Usage");
		assertTrue(about.findViewWithTag("Wnd_AboutUs") instanceof com.ixretec.AboutUs);
		ViewGroup running = Desk.find(ln.al, AppBar.class).get(0).GetRunningAppBar();
		assertEquals(2, running.getChildCount());
		button(usage, "minBtn").performClick();
		assertEquals(View.INVISIBLE, usage.getVisibility());
		running.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, usage.getVisibility());
		int width = usage.getLayoutParams().width;
		button(usage, "maxBtn").performClick();
		assertNotEquals(width, usage.getLayoutParams().width);
		button(usage, "maxBtn").performClick();
		assertEquals(width, usage.getLayoutParams().width);
		ln.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(Desk.tagged(ln.al, "Wnd_Usage"));
		button(about, "closeBtn").performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(Desk.find(ln.al, BaseWindow.class).isEmpty());
		assertEquals(0, running.getChildCount());
	}

	@Test
	public void maximizeResizesItsOwnWindowOfTwoWithOneClass() throws Exception {
		ln.CreateWindow("CustomShortCut", "Folder 1", "CustomeFolder1");
		ln.CreateWindow("CustomShortCut", "Folder 2", "CustomeFolder2");
		View one = Desk.tagged(ln.al, "Wnd_CustomShortCut_Para_CustomeFolder1");
		BaseWindow two = (BaseWindow) Desk.tagged(ln.al, "Wnd_CustomShortCut_Para_CustomeFolder2");
		int width = one.getLayoutParams().width;
		button(two, "maxBtn").performClick();
		assertNotEquals(width, two.getLayoutParams().width);
		assertEquals(width, one.getLayoutParams().width);
	}

	@Test
	public void functionIconsOpenTheirWindowsAndGadgetsCanBeDeleted() {
		deskIcon("DeskMyComputer").performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(Desk.tagged(ln.al, "Wnd_MyComputer").findViewWithTag("Wnd_MyComputer") instanceof com.ixretec.MyComputer);
		CustomWidgetView clock = (CustomWidgetView) Desk.find(ln.al, SideBarClock.class).get(0).getParent();
		long id = clock.id;
		clock.performLongClick();
		assertNotNull(ln.al.findViewWithTag("MenuPanel_1"));
		ln.ButtonDelete();
		assertTrue(Desk.find(ln.al, SideBarClock.class).isEmpty());
		assertEquals(0, rows("_id=" + id));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void flashWindowShowsOnTheFirstStartOnly() throws Exception {
		Intent next = Shadows.shadowOf(ln).getNextStartedActivity();
		assertEquals(FlashWindow.class.getName(), next.getComponent().getClassName());
		FlashWindow fw = Robolectric.buildActivity(FlashWindow.class, next).setup().get();
		File png = File.createTempFile("flash", ".png");
		Desk.shot(fw, png.getPath());
		png.delete();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertTrue(fw.isFinishing());
		File wall = new File(Setting.CurrentAppPath + "bg_v.jpg");
		assertTrue(wall.createNewFile());
		// A new process starts with the fields unset and reads the settings saved by the first
		Setting.hasShowedFlashWindow = false;
		RuntimeEnvironment.getApplication().onCreate();
		ln = Desk.start();
		for (Intent i; (i = Shadows.shadowOf(ln).getNextStartedActivity()) != null;)
			assertNotEquals(FlashWindow.class.getName(), i.getComponent().getClassName());
		assertTrue(wall.exists());
	}
}
