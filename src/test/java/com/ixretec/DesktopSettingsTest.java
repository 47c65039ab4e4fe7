package com.ixretec;

import android.app.Dialog;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixretec.control.MenuButton;
import com.ixretec.control.SettingShortCut;
import com.ixretec.control.StartMenu;
import com.ixretec.launcher.ApplicationInfo;
import com.ixretec.launcher.CellLayout;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.CheckBoxGroup;
import com.obdevex.control.ImageButtonEx;
import com.obdevex.control.WindowButton;
import com.obdevex.mobiletool.SystemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The desktop's own setting windows, opened from the running desktop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DesktopSettingsTest {
	private Launcher ln;
	private static final String MAIL = "org.example.mail:org.example.mail.Main", NOTES = "org.example.notes:org.example.notes.Main";

	@Before
	public void start() {
		Desk.install("org.example.mail", "org.example.mail.Main", "Mail", -1);
		Desk.install("org.example.notes", "org.example.notes.Main", "Notes", -1);
		SystemInfo.ClearPackages();
		SystemInfo.mapApps.clear();
		ln = Desk.start();
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	private <T extends View> java.util.List<T> all(Class<T> type) {
		return Desk.find(ln.al, type);
	}

	private String cfg(String key) {
		return Setting.GetConfig(ln, key, "");
	}

	// clicks the entries of the open menus in turn
	private void menu(String... keys) {
		for (String k : keys) {
			MenuButton b = null;
			for (MenuButton m : all(MenuButton.class))
				if (m.menuName.equals(k))
					b = m;
			assertNotNull(k, b);
			b.performClick();
			idleMainLooper();
		}
	}

	// long press on the desktop, then Customize and the entry
	private <T extends View> T settings(String key, Class<T> type) {
		all(CellLayout.class).get(0).performLongClick();
		menu("Customize", key);
		return all(type).get(0);
	}

	private static void click(View wnd, String key) {
		for (WindowButton b : Desk.find(wnd, WindowButton.class))
			if (b.getTextView().getText().toString().equals(Setting.GetText(wnd.getContext(), key))) {
				b.performClick();
				idleMainLooper();
				return;
			}
		throw new AssertionError("no button " + key);
	}

	// presses Confirm in the dialog on top
	private void confirmDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		for (TextView t : Desk.find(d.getWindow().getDecorView(), TextView.class))
			if (t.getText().toString().equals(Setting.GetText(ln, "Confirm"))) {
				View v = t;
				while (!v.hasOnClickListeners())
					v = (View) v.getParent();
				v.performClick();
				break;
			}
		idleMainLooper();
	}

	// ticks the row of the grid whose item (a PInfo or a map) names the text
	private static void tick(GridView g, String text) {
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			Object item = g.getAdapter().getItem(i);
			String name = item instanceof SystemInfo.PInfo ? ((SystemInfo.PInfo) item).pname
					: item instanceof AppWidgetProviderInfo ? ((AppWidgetProviderInfo) item).label : String.valueOf(item);
			if (name.contains(text)) {
				Desk.find(g.getAdapter().getView(i, null, g), CheckBox.class).get(0).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		StringBuilder sb = new StringBuilder();
		if (t != null)
			for (TextView tv : Desk.find(t.getView(), TextView.class))
				sb.append(tv.getText());
		return sb.toString();
	}

	// a grid of the window, once its list has loaded
	private static GridView list(final Object wnd, final String name) throws Exception {
		Desk.until(() -> ((GridView) field(wnd, name)).getAdapter() != null);
		return field(wnd, name);
	}

	// the desktop button whose item's intent names the text
	private ImageButtonEx deskButton(String text) {
		for (ImageButtonEx b : Desk.find(all(CellLayout.class).get(0), ImageButtonEx.class))
			if (b.getTag() instanceof ApplicationInfo && ((ApplicationInfo) b.getTag()).intent.toUri(0).contains(text))
				return b;
		return null;
	}

	@Test
	public void desktopIconsPlacesTickedAppsAndFunctionIconsOrSaysThereIsNoRoom() throws Exception {
		Setting.db.delete("moban", "intent like ?", new String[] { "%android.wincustome.DeskPhone%" });
		com.ixretec.launcher.LauncherModel.mDesktopItemsLoaded = false;
		final SettingDesktopIcon wnd = settings("SettingDesktopIcon", SettingDesktopIcon.class);
		GridView apps = list(wnd, "lvApp"), functions = list(wnd, "lvFunctionMenu");
		assertEquals(1, functions.getAdapter().getCount()); // only the icon not on the desktop
		tick(apps, "org.example.mail");
		tick(functions, "DeskPhone");
		click(wnd, "Confirm");
		assertTrue(all(SettingDesktopIcon.class).isEmpty());
		assertNotNull(deskButton("org.example.mail/"));
		assertNotNull(deskButton("DeskPhone;"));

		// a full desktop: nothing is placed and the window says how many places are left
		for (CellLayout.CellInfo c; (c = Setting.getVacantCell(0, 2, true)).cellX >= 0;)
			Setting.appendFixShortcut(ln, "android.wincustome.Filler" + c.cellX + "_" + c.cellY, "desktop_ie", 0, 2, c.cellX, c.cellY, 1, 1, "");
		final SettingDesktopIcon full = settings("SettingDesktopIcon", SettingDesktopIcon.class);
		tick(list(full, "lvApp"), "org.example.notes");
		click(full, "Confirm");
		assertEquals(ln.getString(R.string.set_desktopicon_space_notenogth, 0), toast());
		assertNull(deskButton("org.example.notes/"));
		assertFalse(all(SettingDesktopIcon.class).isEmpty());
	}

	@Test
	public void iconTextStyleIsPickedWithASampleAndSavedThenTheDesktopRedraws() throws Exception {
		SettingDesktopBg wnd = settings("SettingDesktopBg", SettingDesktopBg.class);
		ImageButtonEx sample = field(wnd, "btn");
		click(wnd, "BtnSelect"); // the colour picker: a press in its square, then Confirm
		View picker = Desk.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), View.class).stream()
				.filter(v -> v.getClass().getSimpleName().equals("ColorPickerView")).findFirst().get();
		int side = field(picker, "side");
		picker.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, side * 0.7f, side * 0.3f, 0));
		int picked = android.graphics.Color.HSVToColor(field(picker, "hsv"));
		confirmDialog();
		android.widget.Spinner size = field(wnd, "spinnerSize");
		size.getOnItemSelectedListener().onItemSelected(size, null, 11, 11); // "18 Size"
		((CheckBox) field(wnd, "ckBold")).performClick();
		((CheckBox) field(wnd, "ckUnderLine")).performClick();
		assertNotEquals(0xFFFFFFFF, picked);
		assertEquals(picked, sample.mText.getCurrentTextColor());
		click(wnd, "BtnSave");
		confirmDialog();
		assertEquals("" + picked, cfg("DesktopFontColor"));
		assertEquals("18", cfg("DesktopFontSize"));
		assertEquals("true", cfg("DesktopFontBold"));
		assertEquals("true", cfg("DesktopFontUnderLine"));
		assertTrue(all(SettingDesktopBg.class).isEmpty());
		ImageButtonEx icon = deskButton("DeskMyComputer");
		assertEquals(picked, icon.mText.getCurrentTextColor());
		assertTrue((icon.mText.getPaintFlags() & android.graphics.Paint.UNDERLINE_TEXT_FLAG) != 0);
	}

	@Test
	public void sideBarGadgetsChosenAreShownOnTheDesktopAtOnce() throws Exception {
		SettingSideBar wnd = settings("SettingSideBar", SettingSideBar.class);
		CheckBoxGroup choose = field(wnd, "cbgSetting");
		choose.findViewWithTag("CheckBoxSideBarClock").performClick();
		choose.findViewWithTag("CheckBoxSideBarCalendar").performClick();
		click(wnd, "Confirm");
		assertEquals(",SideBarWeather,SideBarCalendar,", cfg("ToolBars"));
		assertTrue(all(com.ixretec.control.SideBarClock.class).isEmpty());
		assertEquals(1, all(com.ixretec.control.SideBarCalendar.class).size());
		assertTrue(all(SettingSideBar.class).isEmpty());
	}

	@Test
	public void aChosenGadgetThatFindsNoRoomIsNamedInAMessage() throws Exception {
		SettingSideBar wnd = settings("SettingSideBar", SettingSideBar.class);
		CheckBoxGroup choose = field(wnd, "cbgSetting");
		choose.findViewWithTag("CheckBoxSideBarCalendar").performClick();
		choose.findViewWithTag("CheckBoxSideBarAlbumStyle1").performClick();
		click(wnd, "Confirm");
		assertTrue(cfg("ToolBars").contains(",SideBarCalendar,SideBarAlbumStyle1,"));
		assertTrue(all(com.ixretec.control.SideBarAlbumStyle1.class).isEmpty());
		String message = ln.getString(R.string.set_sidebar_space_notenogth, Setting.GetText(ln, "SideBarAlbumStyle1")) + "|";
		assertTrue(said().contains(message));
		// said once: a later redraw, after a settings-menu choice, says nothing of it
		ShadowToast.reset();
		all(CellLayout.class).get(0).performLongClick();
		menu("Clock", "TimeFormat", "HM");
		assertEquals("HM", cfg("TimeFormat"));
		assertFalse(said().contains(message));
	}

	private static String said() {
		String said = "";
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			for (TextView tv : Desk.find(t.getView(), TextView.class))
				said += tv.getText() + "|";
		return said;
	}

	@Test
	public void widgetPickerListsProvidersAndPutsThePickedOneOnTheDesktop() throws Exception {
		AppWidgetProviderInfo p = new AppWidgetProviderInfo();
		p.provider = new ComponentName("org.example.mail", "org.example.mail.Inbox");
		p.label = "Inbox";
		p.initialLayout = android.R.layout.simple_list_item_1;
		p.icon = android.R.drawable.sym_def_app_icon;
		org.robolectric.shadows.ShadowAppWidgetManager awm = shadowOf(android.appwidget.AppWidgetManager.getInstance(ln));
		awm.addInstalledProvider(p);
		awm.setAllowedToBindAppWidgets(true);
		final SettingWidget wnd = settings("SettingWidget", SettingWidget.class);
		click(wnd, "Confirm"); // nothing ticked: it says so and stays open
		assertEquals(Setting.GetText(ln, "SelectWidgetFirst"), toast());
		tick(list(wnd, "lvApp"), "Inbox");
		click(wnd, "Confirm");
		assertTrue(all(SettingWidget.class).isEmpty());
		assertEquals(1, all(android.appwidget.AppWidgetHostView.class).size());
	}

	private static ComponentName started() {
		ComponentName last = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			last = i.getComponent();
		return last;
	}

	// opens the start menu and clicks its row named title (false when there is none)
	private boolean startMenuRow(String title) throws Exception {
		ln.al.findViewWithTag("StartBtn").performClick();
		final GridView list = field(all(StartMenu.class).get(0), "gvRecentTask");
		Desk.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((SystemInfo.PInfo) list.getAdapter().getItem(i)).appname.equals(title)) {
				list.performItemClick(null, i, i);
				idleMainLooper();
				return true;
			}
		ln.DesktopClick();
		return false;
	}

	@Test
	public void startMenuFoldersAreMadeShownEditedAndDeleted() throws Exception {
		final SettingCustomMenu wnd = settings("SettingCustomMenu", SettingCustomMenu.class);
		GridView apps = list(wnd, "lvApp");
		tick(apps, "org.example.mail");
		((com.obdevex.control.TextEditView) field(wnd, "textDirName")).SetText("Tools");
		click(wnd, "Confirm");
		assertEquals(Setting.GetText(ln, "DirNameAddApps"), toast()); // a folder holds two programs or more
		tick(apps, "org.example.notes");
		click(wnd, "Confirm");
		assertEquals(",Tools~" + MAIL + "~" + MAIL + "|" + NOTES + ",", cfg("CustomMenuList"));
		assertTrue(all(SettingCustomMenu.class).isEmpty());

		started();
		assertTrue(startMenuRow("Tools")); // the folder opens a menu of its programs
		menu("Run1");
		assertEquals(new ComponentName("org.example.notes", "org.example.notes.Main"), started());
		assertTrue(startMenuRow("Tools"));
		menu("EditCustomMenu");
		final SettingCustomMenu edit = all(SettingCustomMenu.class).get(0);
		assertEquals(2, list(edit, "lvSelected").getAdapter().getCount());
		click(edit, "MenuButtonDelete");
		confirmDialog();
		assertEquals(",", cfg("CustomMenuList"));
		assertFalse(startMenuRow("Tools"));
	}

	private static byte[] folderIcon() {
		android.database.Cursor c = Setting.db.query("moban", new String[] { "icon" }, "intent like ?", new String[] { "%CustomeFolder1%" }, null, null, null);
		c.moveToFirst();
		byte[] b = c.getBlob(0);
		c.close();
		return b;
	}

	// long press on the folder window's tile, then the menu entry and Confirm
	private void tileMenu(GridView grid, int pos, String key) {
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, pos, pos);
		menu(key);
		confirmDialog();
	}

	@Test
	public void desktopFolderShowsItsProgramsWhichCanBeAddedLaunchedRemovedAndMadeItsIcon() throws Exception {
		// the settings menu's New folder places a fixed shortcut whose key holds CustomeFolder
		all(com.ixretec.launcher.CellLayout.class).get(0).performLongClick();
		menu("Customize", "NewFolder");
		byte[] icon = folderIcon();
		final ImageButtonEx folder = deskButton("CustomeFolder1");
		folder.performClick();
		final CustomShortCut wnd = all(CustomShortCut.class).get(0);
		final GridView grid = list(wnd, "gridview");
		assertEquals(1, grid.getAdapter().getCount()); // the add tile
		grid.performItemClick(null, 0, 0);
		final SettingShortCut pick = Desk.find(wnd, SettingShortCut.class).get(0);
		tick(list(pick, "lvApp"), "org.example.mail");
		tick(list(pick, "lvApp"), "org.example.notes");
		click(pick, "Confirm");
		String key = field(wnd, "code");
		assertEquals(MAIL + "^Mail," + NOTES + "^Notes,", cfg(key));
		assertTrue(Desk.find(wnd, SettingShortCut.class).isEmpty());
		assertEquals(3, grid.getAdapter().getCount());
		started();
		grid.performItemClick(null, 1, 1);
		assertEquals(new ComponentName("org.example.notes", "org.example.notes.Main"), started());

		tileMenu(grid, 0, "DeleteIcon");
		assertEquals("," + NOTES + "^Notes,", cfg(key));
		assertEquals(2, grid.getAdapter().getCount());
		tileMenu(grid, 0, "SetAsDirIcon"); // Notes' icon becomes the folder's, kept in moban; the window closes
		assertTrue(all(CustomShortCut.class).isEmpty());
		assertSame(((ApplicationInfo) folder.getTag()).icon, folder.mImage.getDrawable());
		assertFalse(java.util.Arrays.equals(icon, folderIcon()));
		folder.performClick();
		tileMenu((GridView) field(all(CustomShortCut.class).get(0), "gridview"), 0, "RestoreDirIcon");
		assertArrayEquals(icon, folderIcon());
	}
}
