package com.ixretec;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.ixretec.control.BaseWindow;
import com.ixretec.control.MenuButton;
import com.ixretec.launcher.ApplicationInfo;
import com.ixretec.launcher.Launcher;
import com.ixretec.mobiletool.Execute;
import com.obdevex.control.WindowButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The browser window, opened and driven from the running desktop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class WindowsIETest {
	private Launcher ln;

	@Before
	public void start() {
		Setting.DefaultBrowser = "BrowserByManual";
		ln = Desk.start();
		while (shadowOf(ln).getNextStartedActivity() != null)
			; // the boot flash window
	}

	private View deskIcon(String action, String data) {
		for (View v : Desk.find(ln.al, View.class))
			if (v.getTag() instanceof ApplicationInfo) {
				Intent i = ((ApplicationInfo) v.getTag()).intent;
				if (action.equals(i.getAction()) && (data == null || data.equals(i.getDataString())))
					return v;
			}
		return null;
	}

	/** Clicks the entry of the open menu whose command is name. */
	private void menu(String name) {
		for (MenuButton mb : Desk.find(ln.al.findViewWithTag("MenuPanel_1"), MenuButton.class))
			if (mb.menuName.equals(name)) {
				mb.performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		fail("no menu entry " + name);
	}

	/** Opens one of the browser's menus (File, History, Favorites, Tools) and clicks an entry. */
	private void ieMenu(WindowsIE ie, int button, String name) {
		Desk.find(ie.tmb, com.obdevex.control.ImageButtonEx.class).get(button).performClick();
		menu(name);
	}

	private WindowsIE browser(String name) {
		BaseWindow bw = (BaseWindow) Desk.tagged(ln.al, "Wnd_" + name);
		return Desk.find(bw, WindowsIE.class).get(0);
	}

	private static File[] pics() {
		File[] f = new File(Setting.DownloadDir).listFiles((d, n) -> n.startsWith("web_") && n.endsWith(".png"));
		return f == null ? new File[0] : f;
	}

	private static String loaded(WindowsIE ie) {
		return shadowOf((WebView) ie.wc.wv).getLastLoadedUrl();
	}

	@Test
	public void browserIconOpensTheBrowserAsDefaultBrowserSays() {
		deskIcon("android.wincustome.DeskIE", null).performClick();
		menu("BrowserByWindowsIE");
		WindowsIE ie = browser("WindowsIE");
		assertEquals(Setting.WebRoot + "home.aspx", loaded(ie));
		assertEquals(Setting.WebRoot + "home.aspx", Setting.GetConfig(ln, "IEHistory", ""));
		Setting.DefaultBrowser = "BrowserBySystem";
		assertFalse(ln.ShowIEMenu());
		Intent sys = shadowOf(ln).getNextStartedActivity();
		assertTrue(sys.getSelector().hasCategory(Intent.CATEGORY_APP_BROWSER));
		Setting.DefaultBrowser = "BrowserByWindowsIE";
		ln.CloseWindow("Wnd_WindowsIE");
		deskIcon("android.wincustome.DeskIE", null).performClick();
		assertEquals(Setting.WebRoot + "home.aspx", loaded(browser("WindowsIE")));
		Setting.DefaultBrowser = "BrowserByManual";
	}

	@Test
	public void typedUrlsGoToHistoryAndFavouritesAndOpenFromTheirMenus() {
		ln.ShowIEMenu();
		menu("BrowserByWindowsIE");
		WindowsIE ie = browser("WindowsIE");
		String apps = Setting.WebRoot + "tools/appsframe.aspx";
		ieMenu(ie, 0, "OpenWeb");
		Dialog dlg = ShadowDialog.getLatestDialog();
		Desk.find(dlg.getWindow().getDecorView(), EditText.class).get(0).setText(apps.substring(7));
		for (WindowButton b : Desk.find(dlg.getWindow().getDecorView(), WindowButton.class))
			if (b.getTextView().getText().toString().equals(Setting.GetText(ln, "Confirm")))
				b.performClick();
		assertEquals(apps, loaded(ie));
		String home = Setting.WebRoot + "home.aspx";
		assertEquals(apps + "tesufengefu" + home, Setting.GetConfig(ln, "IEHistory", ""));
		Desk.find(ie.tmb, com.obdevex.control.ImageButtonEx.class).get(1).performClick();
		int[] barAt = new int[2]; // the History menu opens at the bar's bottom edge on screen
		ie.tmb.getLocationOnScreen(barAt);
		assertEquals(barAt[1] + ie.tmb.getHeight(), ((android.widget.AbsoluteLayout.LayoutParams) ln.al.findViewWithTag("MenuPanel_1").getLayoutParams()).y);
		menu(home);
		assertEquals(home, loaded(ie));
		assertEquals(home + "tesufengefu" + apps, Setting.GetConfig(ln, "IEHistory", ""));
		ieMenu(ie, 2, "AddtoFavorate");
		ieMenu(ie, 2, "AddtoFavorate");
		String fav = Setting.GetConfig(ln, "IEFavorate", "");
		assertEquals(1, fav.split("tesufengefu").length);
		assertTrue(fav.endsWith("tesudefengefu" + home));
		ie.GotoUrl(apps);
		ieMenu(ie, 2, home);
		assertEquals(home, loaded(ie));
		ieMenu(ie, 1, "ClearHistory");
		assertEquals("", Setting.GetConfig(ln, "IEHistory", ""));
	}

	@Test
	public void navigationFromToolsMenuAndBackKeyAndUrlsHandedToTheOpenWindow() {
		ln.ShowIEMenu();
		menu("BrowserByWindowsIE");
		WindowsIE ie = browser("WindowsIE");
		String home = Setting.WebRoot + "home.aspx", apps = Setting.WebRoot + "tools/appsframe.aspx",
				search = Setting.WebRoot + "tools/geturl.aspx?w=chess";
		for (String url : new String[] { home, apps, search }) {
			Execute.VisitUrl(ln, url);
			shadowOf((WebView) ie.wc.wv).pushEntryToHistory(loaded(ie)); // the page loads
		}
		assertEquals(1, Desk.find(ln.al, WindowsIE.class).size());
		assertEquals(search, loaded(ie));
		ieMenu(ie, 3, "ToFirstWebPage");
		assertEquals(home, ie.GetCurrentUrl());
		ie.GoForward();
		assertEquals(apps, ie.GetCurrentUrl());
		ieMenu(ie, 3, "SetAsHome");
		assertEquals(apps, Setting.GetConfig(ln, "IEHomePage", ""));
		ie.GoForward();
		ln.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(apps, ie.GetCurrentUrl());
		Execute.VisitUrl(ln, search);
		ieMenu(ie, 3, "ToHomeWebPage");
		assertEquals(apps, loaded(ie));
		ieMenu(ie, 3, "RefreshIE");
		assertEquals(1, shadowOf((WebView) ie.wc.wv).getReloadInvocations());
	}

	@Test
	public void newWindowPictureAndDesktopShortcutOfThePage() throws Exception {
		ln.ShowIEMenu();
		menu("BrowserByWindowsIE");
		WindowsIE ie = browser("WindowsIE");
		String apps = Setting.WebRoot + "tools/appsframe.aspx";
		ie.GotoUrl(apps);
		ieMenu(ie, 0, "NewIeWindow");
		assertEquals(apps, loaded(browser("WindowsIE#2")));
		ieMenu(ie, 0, "NewIeWindow");
		assertEquals(apps, loaded(browser("WindowsIE#3")));
		for (File f : pics())
			f.delete();
		ieMenu(ie, 0, "SaveAsPic");
		File[] pics = pics();
		assertEquals(1, pics.length);
		assertTrue(android.graphics.BitmapFactory.decodeFile(pics[0].getPath()).getWidth() > 0);
		ieMenu(ie, 0, "CreateWebShortCut");
		View icon = deskIcon(Intent.ACTION_VIEW, apps);
		ln.CloseWindow("Wnd_WindowsIE#2");
		ln.CloseWindow("Wnd_WindowsIE#3");
		ie.GotoUrl(Setting.WebRoot + "home.aspx");
		icon.performClick();
		assertEquals(apps, loaded(ie));
		assertNull(shadowOf(ln).getNextStartedActivity());
	}
}
