package com.ixretec;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixretec.control.AppRecommendBar;
import com.ixretec.control.AppTopMenuBar;
import com.ixretec.control.ControlPanelTopMenuBar;
import com.ixretec.control.MenuButton;
import com.ixretec.control.SettingShortCut;
import com.ixretec.control.StartMenu;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.CustomCheckBox;
import com.obdevex.control.ImageButtonEx;
import com.obdevex.control.RecommendDetail;
import com.obdevex.data.ActivityData;
import com.obdevex.mobiletool.SystemInfo.PInfo;
import com.obdevex.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The "Programs" window (InstalledApps), opened from the running desktop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class InstalledAppsTest {
	private Launcher ln;

	@Before
	public void start() {
		Desk.install("com.android.calculator2", "com.android.calculator2.Calculator", "Calculator", -1);
		Desk.install("org.example.game", "org.example.game.Main", "Space Game", ApplicationInfo.CATEGORY_GAME);
		Desk.install("org.example.misc", "org.example.misc.Main", "Misc", -1);
		ln = Desk.start();
	}

	// Start button, then the start menu's "Programs" button (index 3 of ex_ar_recom)
	private InstalledApps open() {
		ln.al.findViewWithTag("StartBtn").performClick();
		Desk.find(ln.al, StartMenu.class).get(0).findViewWithTag(3).performClick();
		ShadowLooper.idleMainLooper();
		return Desk.find(ln.al, InstalledApps.class).get(0);
	}

	private static GridView grid(InstalledApps ia) {
		for (int i = 0; i < ia.getChildCount(); i++)
			if (ia.getChildAt(i) instanceof GridView)
				return (GridView) ia.getChildAt(i);
		return null;
	}

	private static ArrayList<String> apps(GridView g) {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			names.add(((PInfo) g.getAdapter().getItem(i)).pname);
		return names;
	}

	private void tab(InstalledApps ia, String sort) {
		ia.findViewWithTag("TabButton_" + sort).performClick();
		ShadowLooper.idleMainLooper();
	}

	// Clicks the entry of the menu (or submenu) last opened on the desktop
	private void menu(String key) {
		MenuButton hit = null;
		for (MenuButton b : Desk.find(ln.al, MenuButton.class))
			if (key.equals(b.menuName))
				hit = b;
		assertNotNull("menu entry " + key, hit);
		hit.performClick();
		ShadowLooper.idleMainLooper();
	}

	private static ImageButtonEx button(View bar, String text) {
		for (ImageButtonEx b : Desk.find(bar, ImageButtonEx.class))
			for (TextView t : Desk.find(b, TextView.class))
				if (t.getText().toString().equals(text))
					return b;
		return null;
	}

	// Types into the dialog's input (if any) and presses its OK button
	private static void confirm(String input) {
		Dialog d = ShadowDialog.getLatestDialog();
		View root = d.getWindow().getDecorView();
		if (input != null)
			Desk.find(root, EditText.class).get(0).setText(input);
		click(root, "OK");
	}

	@Test
	public void opensWithCategoryTabsAndStartsApps() {
		InstalledApps ia = open();
		for (int i = 0; i < Setting.AppList.size(); i++)
			assertNotNull(ia.findViewWithTag("TabButton_" + Setting.AppList.getKey(i)));
		assertNotNull(ia.findViewWithTag("TabButton_OtherApp"));
		assertEquals("Tools", ia.currentSort);
		GridView g = grid(ia);
		assertEquals("[com.android.calculator2]", apps(g).toString());
		tab(ia, "OtherApp");
		assertTrue(apps(g).contains("org.example.game") && !apps(g).contains("com.android.calculator2"));

		int pos = apps(g).indexOf("org.example.game");
		g.performItemClick(null, pos, 0);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(new ComponentName("org.example.game", "org.example.game.Main"), started.getComponent());
		g.getOnItemLongClickListener().onItemLongClick(g, null, pos, 0);
		assertNotNull(ln.al.findViewWithTag("MenuPanel_1"));
		menu("DetailApp");
		assertEquals("package:org.example.game", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		// the desktop's "Programs" icon opens the same window
		ia.Close();
		ShadowLooper.idleMainLooper();
		assertTrue(Desk.find(ln.al, InstalledApps.class).isEmpty());
		for (View v : Desk.find(ln.al, View.class))
			if (v.getTag() instanceof com.ixretec.launcher.ApplicationInfo
					&& "android.wincustome.MenuApplist".equals(((com.ixretec.launcher.ApplicationInfo) v.getTag()).intent.getAction()))
				v.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, Desk.find(ln.al, InstalledApps.class).size());
	}

	@Test
	public void sortMenuEditsCategoriesAndKeepsThem() throws Exception {
		InstalledApps ia = open();
		View sort = button(ia, "Sort");
		sort.performClick();
		menu("CreateSort");
		confirm("Fun");
		assertEquals("Fun", ia.currentSort);
		// the picker opens at once: tick the game, then OK
		SettingShortCut pick = Desk.find(ia, SettingShortCut.class).get(0);
		GridView all = (GridView) pick.findViewWithTag("lvApp");
		for (int i = 0; i < 100 && all.getAdapter() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		int pos = -1;
		for (int i = 0; i < all.getAdapter().getCount(); i++)
			if (((PInfo) all.getAdapter().getItem(i)).pname.equals("org.example.game"))
				pos = i;
		Desk.find(all.getAdapter().getView(pos, null, all), CustomCheckBox.class).get(0).performClick();
		click(pick, "OK");
		String game = "org.example.game:org.example.game.Main^Space Game,";
		assertTrue(Setting.GetConfig(ln, "AppList", "").contains("|Fun^" + game + "|"));
		GridView g = grid(ia);
		assertEquals("[org.example.game]", apps(g).toString());

		// long press: move it out to "Other programs"
		g.getOnItemLongClickListener().onItemLongClick(g, null, 0, 0);
		menu("MoveTo");
		menu("MoveTo_OtherApp");
		assertTrue(Setting.GetConfig(ln, "AppList", "").contains("|Fun^|"));
		assertEquals(0, g.getAdapter().getCount());

		sort.performClick();
		menu("UpdateSort");
		menu("Update_Fun");
		confirm("Play");
		assertTrue(Setting.GetConfig(ln, "AppList", "").contains("|Play^|"));
		assertNotNull(ia.findViewWithTag("TabButton_Play"));

		sort.performClick();
		menu("DeleteSort");
		menu("Delete_Play");
		confirm(null);
		assertFalse(Setting.GetConfig(ln, "AppList", "").contains("Play"));
		assertNull(ia.findViewWithTag("TabButton_Play"));

		// smart sort puts the game under Games (its package's category); Misc has none and stays
		sort.performClick();
		menu("SmartSort");
		confirm(null);
		assertTrue(Setting.GetConfig(ln, "AppList", "").contains("|Games^" + game + "|"));
		tab(ia, "OtherApp");
		assertEquals("[org.example.misc]", apps(g).toString());
		Desk.newProcess();
		Setting.InitApplist(ln);
		assertEquals(game, Setting.AppList.get("Games"));
	}

	// Clicks the button under root that shows text
	private static void click(View root, String text) {
		for (TextView t : Desk.find(root, TextView.class))
			if (t.getText().toString().equals(text)) {
				View v = t;
				while (!v.hasOnClickListeners())
					v = (View) v.getParent();
				v.performClick();
				break;
			}
		ShadowLooper.idleMainLooper();
	}

	// The menu last opened sits at the bar's bottom edge on screen, int4 right of the tapped button
	private void assertMenuUnder(View bar, View button) {
		int[] barAt = new int[2], buttonAt = new int[2];
		bar.getLocationOnScreen(barAt);
		button.getLocationOnScreen(buttonAt);
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) ln.al.findViewWithTag("MenuPanel_1").getLayoutParams();
		assertEquals(buttonAt[0] + Setting.int4, lp.x);
		assertEquals(barAt[1] + bar.getHeight(), lp.y);
	}

	@Test
	public void toolMenuSetsTheBackgroundAndDesktopButtonOpensSettings() {
		InstalledApps ia = open();
		AppTopMenuBar sortBar = Desk.find(ia, AppTopMenuBar.class).get(0);
		button(sortBar, "Sort").performClick();
		assertMenuUnder(sortBar, button(sortBar, "Sort"));
		ln.DesktopClick();
		ControlPanelTopMenuBar bar = Desk.find(ia, ControlPanelTopMenuBar.class).get(0);
		button(bar, "Desktop").performClick();
		assertNotNull(ln.al.findViewWithTag("MenuPanel_1"));
		ln.DesktopClick();

		Setting.SetConfig(ln, "AppListBg", "/x/applistbg.png");
		button(bar, "Tools").performClick();
		assertMenuUnder(bar, button(bar, "Tools"));
		menu("AppBackground");
		menu("ClearAppBackground");
		assertEquals("", Setting.GetConfig(ln, "AppListBg", "x"));
		assertTrue(Desk.find(ln.al, InstalledApps.class).isEmpty());

		ia = open();
		button(Desk.find(ia, ControlPanelTopMenuBar.class).get(0), "Tools").performClick();
		menu("AppBackground");
		menu("AppBackgroundLocal");
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(ln).getNextStartedActivityForResult().intent.getAction());

		ia = open();
		button(Desk.find(ia, ControlPanelTopMenuBar.class).get(0), "Tools").performClick();
		menu("AppBackground");
		menu("AppBackgroundOnline");
		assertTrue(Desk.find(ln.al, InstalledApps.class).isEmpty());
		assertNotNull(Desk.tagged(ln.al, "Search")); // the online picker
	}

	// Waits for the stand-in's answer to reach the grid
	private static void waitFor(GridView g, int count) throws Exception {
		for (int i = 0; i < 200 && g.getAdapter().getCount() != count; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(count, g.getAdapter().getCount());
	}

	@Test
	public void recommendBarShowsTheCategoryAppsFromTheServer() throws Exception {
		// the categories smart sort names Games and Photo, beside the default ones
		Setting.SetConfig(ln, "AppList", Setting.GetText(ln, "AppList") + "|Games^|Photo^");
		Setting.InitApplist(ln);
		InstalledApps ia = open();
		button(Desk.find(ia, ControlPanelTopMenuBar.class).get(0), "Tools").performClick();
		menu("ShowRecommendPanel");
		assertEquals("true", Setting.GetConfig(ln, "ShowRecommendPanel", ""));
		AppRecommendBar arb = Desk.find(ia, AppRecommendBar.class).get(0);
		PullToRefreshGridView ptr = Desk.find(arb, PullToRefreshGridView.class).get(0);
		GridView g = ptr.getRefreshableView();
		tab(ia, "Photo");
		waitFor(g, 1); // the stand-in's group 摄影
		assertEquals("Photo Booth", ((com.obdevex.control.RecommendCenter.AppInfoEx) g.getAdapter().getItem(0)).appname);
		tab(ia, "Games");
		waitFor(g, 3); // 游戏
		assertEquals("Falling Blocks", ((com.obdevex.control.RecommendCenter.AppInfoEx) g.getAdapter().getItem(0)).appname);

		tab(ia, "Media");
		waitFor(g, 2);
		// pull down: the list is fetched again from the first page
		View root = ln.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 800, 480);
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 20; y <= 400; y += 20)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 400, 0));
		((com.obdevex.control.RecommendCenter.AppInfoEx) g.getAdapter().getItem(0)).appname = "stale";
		waitFor(g, 2);
		for (int i = 0; i < 100 && "stale".equals(((com.obdevex.control.RecommendCenter.AppInfoEx) g.getAdapter().getItem(0)).appname); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("Music Box", ((com.obdevex.control.RecommendCenter.AppInfoEx) g.getAdapter().getItem(0)).appname);

		g.performItemClick(null, 1, 0);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RecommendDetail.class.getName(), i.getComponent().getClassName());
		ActivityData data = (ActivityData) i.getParcelableExtra("data");
		assertEquals("org.standin.radio", data.action);
		assertEquals("Media", data.title);
	}
}
