package com.obdevex.control;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixretec.Desk;
import com.ixretec.control.MenuButton;
import com.ixretec.control.StartMenu;
import com.ixretec.launcher.Launcher;
import com.obdevex.R;
import com.obdevex.lib.viewpagerindicator.TabPageIndicator;
import com.obdevex.mobiletool.Setting;
import com.obdevex.mobiletool.SystemInfo;
import com.obdevex.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The recommendation centre, the icon editor, the theme centre and the ads, opened from the start menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RecommendTest {
	private Launcher ln;
	private Application app;

	@Before
	public void start() {
		Desk.install("org.example.calc", "org.example.calc.Main", "Calculator", -1);
		app = RuntimeEnvironment.getApplication();
		ln = Desk.start();
		shadowOf(app).clearNextStartedActivities();
	}

	/** Runs the main looper until the condition holds (the stand-in answers on other threads). */
	static void until(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 200 && !c.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		assertTrue(c.call());
	}

	private <T extends Activity> T follow(Class<T> cls) {
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private void startMenuButton(int index) {
		ln.al.findViewWithTag("StartBtn").performClick();
		Desk.find(ln.al, StartMenu.class).get(0).findViewWithTag(index).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps tab i of the centre and lets the pager scroll there. */
	private static void tab(RecommendCenter rc, int i) {
		TabPageIndicator ind = (TabPageIndicator) rc.findViewById(R.id.indicator);
		((ViewGroup) ind.getChildAt(0)).getChildAt(i).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static int find(AdapterView<?> av, String title) {
		for (int i = 0; i < av.getCount(); i++) {
			Object o = av.getItemAtPosition(i);
			String t = o instanceof RecommendCenter.AppInfoEx ? ((RecommendCenter.AppInfoEx) o).appname : ((SystemInfo.PInfo) o).appname;
			if (title.equals(t))
				return i;
		}
		return -1;
	}

	private static void tap(AdapterView<?> av, int pos) {
		assertTrue(pos >= 0);
		av.performItemClick(null, pos, pos);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void recommendationCentre() throws Exception {
		startMenuButton(1);
		final RecommendCenter rc = follow(RecommendCenter.class);
		// web tab first: the page of the stand-in's apps (WebView.postUrl leaves no trace in Robolectric)
		assertEquals(1, rc.mTabPager.getCurrentItem());
		assertEquals(View.VISIBLE, rc.findViewById(R.id.web_page_1).getVisibility());
		assertEquals(1, Desk.find(rc.findViewById(R.id.web_content_1), WebControl.class).size());

		// local tab: apps and files found by name
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), "docs").mkdirs();
		new File(Environment.getExternalStorageDirectory(), "docs/calc-notes.txt").createNewFile();
		tab(rc, 0);
		rc.input.setText("calc");
		rc.searchBtn.performClick();
		final ListView apps = (ListView) rc.findViewById(R.id.listapp), files = (ListView) rc.findViewById(R.id.listfile);
		assertTrue(find(apps, "Calculator") >= 0);
		until(() -> files.getCount() == 1);

		// apps tab: the stand-in's groups
		tab(rc, 2);
		until(() -> Desk.find(rc.findViewById(R.id.content), GridView.class).size() == 8);
		GridView tools = Desk.find(rc.findViewById(R.id.content), GridView.class).get(0);
		assertEquals("工具", ((TextView) ((ViewGroup) tools.getParent()).getChildAt(0)).getText().toString());
		assertTrue(find(tools, "Quick Notes") >= 0);
		// "more" (the last cell) opens the group's list
		tap(tools, tools.getCount() - 1);
		RecommendApps ra = follow(RecommendApps.class);
		final ListView list = ((PullToRefreshListView) ra.findViewById(R.id.list)).getRefreshableView();
		until(() -> list.getCount() == 3 + list.getHeaderViewsCount() + list.getFooterViewsCount());

		// a tap on an app opens its detail
		tap(list, find(list, "Pocket Torch"));
		final RecommendDetail rd = follow(RecommendDetail.class);
		until(() -> "Pocket Torch".equals(((TextView) rd.findViewById(R.id.mi_0)).getText().toString()));
		until(() -> ((AdapterView<?>) rd.findViewById(R.id.ov)).getAdapter().getCount() == 3);
		assertEquals(Setting.GetText(app, "recom_app_install1"), ((TextView) rd.findViewById(R.id.b_1)).getText().toString());
		rd.findViewById(R.id.b_0).performClick();
		Intent share = shadowOf(app).getNextStartedActivity();
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Pocket Torch: " + Setting.WebRoot + "files/app/org.standin.torch.apk"));
		// install: the package is downloaded from the stand-in and handed to the installer
		rd.findViewById(R.id.b_1).performClick();
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent inst = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", inst.getType());
		assertTrue(new File(inst.getData().getPath()).length() > 0);

		// a search from the apps tab lists the results a page (9) at a time; pulling up at the end loads the rest
		rc.input.setText("standin");
		rc.searchBtn.performClick();
		RecommendApps found = follow(RecommendApps.class);
		final PullToRefreshListView ptr = (PullToRefreshListView) found.findViewById(R.id.list);
		until(() -> ptr.getRefreshableView().getAdapter().getCount() == 9);
		ptr.getRefreshableView().setSelection(8);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);	// a frame: the list lays out at its end
		long t = android.os.SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 20;
		ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int k = 1; k <= 10; k++)
			ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + k * 10, android.view.MotionEvent.ACTION_MOVE, x, y - k * 25, 0));
		ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x, y - 250, 0));
		until(() -> ptr.getRefreshableView().getAdapter().getCount() == 15);
	}

	@Test
	public void changeIconFromTheStartMenu() throws Exception {
		StartMenu sm = Desk.find(ln.al, StartMenu.class).get(0);
		final GridView g = Desk.find(sm, GridView.class).get(0);
		final Object before = g.getAdapter();
		ln.al.findViewWithTag("StartBtn").performClick();
		until(() -> g.getAdapter() != before);	// the start menu reloads its list through a message from another thread
		java.lang.reflect.Field f = StartMenu.class.getDeclaredField("btnAllPrg");
		f.setAccessible(true);
		((View) f.get(sm)).performClick();
		int calc = find(g, "Calculator");
		g.getOnItemLongClickListener().onItemLongClick(g, null, calc, calc);
		menu("UpdateAppIconFun");
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals("org.example.calc:org.example.calc.Main", i.getStringExtra(EditIconActivity.NAME_KEY));
		final EditIconActivity ed = Robolectric.buildActivity(EditIconActivity.class, i).setup().get();
		ShadowLooper.idleMainLooper();
		// app icons: the strip keeps the apps that have square drawables, the grid shows the icons of one
		final GridView icons = (GridView) ed.findViewById(R.id.allapps_icons);
		until(() -> icons.getAdapter().getCount() > 0);
		final android.widget.ImageView cur = (android.widget.ImageView) ed.findViewById(R.id.current_icon).findViewById(R.id.appitem_icon);
		android.graphics.drawable.Drawable first = cur.getDrawable();
		tap(icons, 0);
		assertNotSame(first, cur.getDrawable());
		// online: the stand-in's icon page names a PNG in its title, which is downloaded and taken
		((android.widget.RadioButton) ed.findViewById(R.id.editicon_onlineicon)).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		WebView wv = Desk.find(ed.findViewById(R.id.editicon_viewpager), WebView.class).get(0);
		shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "cmd:" + Setting.WebRoot + "files/icon/red%20ball.png");
		until(() -> ((BitmapDrawable) cur.getDrawable()).getBitmap().getPixel(24, 10) == 0xFFD03030);
		ed.findViewById(R.id.confirm).performClick();
		assertTrue(ed.isFinishing());
		// the desktop takes the saved icon
		shadowOf(ln).receiveResult(i, shadowOf(ed).getResultCode(), null);
		assertEquals(0xFFD03030, BitmapFactory.decodeFile(Setting.getIconPath("org.example.calc", "org.example.calc.Main")).getPixel(24, 10));
		assertEquals(0xFFD03030, ((BitmapDrawable) SystemInfo.GetAppIcon(ln, "org.example.calc", "org.example.calc.Main")).getBitmap().getPixel(24, 10));

		// restore: a tap on the default icon makes it current again
		EditIconActivity ed2 = Robolectric.buildActivity(EditIconActivity.class, i).setup().get();
		ShadowLooper.idleMainLooper();
		android.widget.ImageView def = (android.widget.ImageView) ed2.findViewById(R.id.default_icon).findViewById(R.id.appitem_icon);
		def.performClick();
		ed2.findViewById(R.id.confirm).performClick();
		shadowOf(ln).receiveResult(i, shadowOf(ed2).getResultCode(), null);
		assertEquals(((BitmapDrawable) def.getDrawable()).getBitmap().getPixel(24, 10),
				((BitmapDrawable) SystemInfo.GetAppIcon(ln, "org.example.calc", "org.example.calc.Main")).getBitmap().getPixel(24, 10));
	}

	private void menu(String name) {
		for (MenuButton mb : Desk.find(ln.al.findViewWithTag("MenuPanel_1"), MenuButton.class))
			if (mb.menuName.equals(name)) {
				mb.performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		fail("no menu entry " + name);
	}

	@Test
	public void themeButtonWithoutTheThemeCentreShowsTheThemeDialog() {
		startMenuButton(4);
		assertNull(shadowOf(app).getNextStartedActivity());
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(Desk.find(d.getWindow().getDecorView(), TextView.class).stream()
				.anyMatch(t -> t.getText().toString().equals(app.getString(R.string.ex_app_need_install_center))));
	}

	@Test
	public void startClassifiesTheInstalledApps() throws Exception {
		IntentFilter camera = new IntentFilter("android.media.action.IMAGE_CAPTURE");
		camera.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(Desk.install("org.example.snap", "org.example.snap.Main", "Snap", -1), camera);
		Desk.install("org.example.tunes", "org.example.tunes.Main", "Music", -1);
		Desk.install("org.example.surf", "org.example.surf.Main", "Surf", -1);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("org.example.surf", "org.example.surf.Main"), web);
		// a new process: no registry yet, and the application's start (Setting.onCreate) makes it
		java.lang.reflect.Field f = FavorApplication.class.getDeclaredField("INSTANCE");
		f.setAccessible(true);
		f.set(null, null);
		FavorApplication fa = FavorApplication.getInstance(app);
		assertEquals("org.example.snap.Main", fa.getAppType(FavorApplication.TYPE_CAMERA).className);
		assertEquals("org.example.tunes.Main", fa.getAppType(FavorApplication.TYPE_MUSIC).className);
		assertEquals("org.example.surf.Main", fa.getAppType(FavorApplication.TYPE_BROWSER).className);
		assertEquals("org.example.calc.Main", fa.getAppType(FavorApplication.TYPE_CALCULATOR).className);
		assertEquals("fos_icon_app_camera", ((FavorApplication.AppsType) fa.sFavorApplication.get("org.example.snap.Main")).iconName);
	}
}
