package com.ixretec.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;

import com.ixretec.Setting;
import com.ixretec.control.AppBar;
import com.ixretec.control.BaseWindow;
import com.ixretec.control.ClearMemoryButton;
import com.ixretec.control.DeleteZoneButton;
import com.ixretec.control.MenuPanel;
import com.ixretec.control.PostionShower;
import com.ixretec.control.StartMenu;
import com.ixretec.control.WifiPanel;
import com.ixretec.mobiletool.Execute;
import com.ixretec.mobiletool.InstallReceiver;
import com.obdevex.control.DecorCenter;
import com.obdevex.control.EventPool;
import com.obdevex.control.ImageButtonEx;
import com.obdevex.control.RootWiget;
import com.obdevex.control.ScrollLayout;
import com.obdevex.control.WallpaperImage;
import com.obdevex.mobiletool.ButtonStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The desktop (HOME) activity: root layout al holds, bottom to top, wallpaper, desktop grid, windows, taskbar, start menu and popup menus
 */
public class Launcher extends Activity {
	private static Launcher instance = null;
	public AbsoluteLayout al;
	private WallpaperImage wallpaper;
	private CellLayout desktop; // the grid of the page shown (while drawing: of the page being filled)
	private ScrollLayout pages; // with MultiDesktop: one CellLayout a page
	private PostionShower dots; // page dots above the taskbar
	private int curScreen = 0; // the page shown, moban's screen
	// MultiDesktop pages: the first commit names no count (FavorApplication's DEF_SCREEN_ID_0..2 are three)
	private static final int SCREENS = 3;
	private AppBar appBar;
	private StartMenu startMenu;
	private int direction = 1; // 1 portrait, 2 landscape
	CustomWidgetView mLongClickWidget; // the widget whose menu is showing
	private HashMap<View, AbsoluteLayout.LayoutParams> restoreSize = new HashMap<View, AbsoluteLayout.LayoutParams>();
	private AppWidgetHost appWidgetHost;
	private String pickTarget = ""; // the picked file is copied here
	private Runnable pickDone = null; // run after the copy
	private static final int REQUEST_PICK_IMAGE = 1, REQUEST_BIND_WIDGET = 2, REQUEST_EDIT_ICON = 3;
	private int pendingWidgetId = -1;
	private String roomless = ","; // the chosen gadgets that found no room at the last placing: each is named in a message once
	private static final String POPUPS = ",MenuPanel_1,MenuPanel_2,MenuPanel_3,WifiPanel,AudioAdjust,";
	private static final String[][] TOGGLES = { { "ShowSideBars", "ShowSideBars" }, { "DesktopLock", "DesktopLock" }, { "ShowBin", "ShowBin" },
			{ "PlaySystemSound", "PlaySystemSound" }, { "AutoAlertNewVersion", "AutoAlertNewVersion" },
			{ "BootFlashWnd", "BootFlashWnd" }, { "ShowQQ", "ShowQQ" }, { "ShowAudio", "ShowAudio" }, { "ShowSignal", "ShowSignal" },
			{ "ShowWifi", "ShowWifi" }, { "ShowBattary", "ShowBattary" }, { "DoubleClickToOpen", "DoubleClickToOpen" },
			{ "MultiDesktop", "MultiDesktop" }, { "AppBarShowWindows", "AppBarShowWindows" }, { "AppBarShowApps", "AppBarShowApps" },
			{ "IsAdjustStartButton", "IsAdjustStartButton" },
			{ "IsAdjustStartMenu", "IsAdjustStartMenu" }, { "IsAdjustSiderBar", "IsAdjustSiderBar" }, { "IsAdjustStatusBar", "IsAdjustStatusBar" },
			{ "isShowIconMask", "isShowIconMask" } };
	private static final String[][] GROUPS = { { "AdjustScreen", "DefaultIconSize,AdjustScreen1,AdjustScreen2,AdjustScreen3,AdjustScreen4,AdjustScreen5" },
			{ "CurrentOrientation", "ScreenLandscape,ScreenPortrait,ScreenAuto" },
			{ "TimeFormat", "HMS,HM,YMD,Luner,Week,Alternate" },
			{ "AlarmMode", "NoClock,HalfClock,OClock" }, { "AlarmBeep", "VoiceAlarm,MusicAlarm" },
			{ "SystemStyle", "Windows7Style,VistaStyle,XPStyle,DefaultWindowStyle" }, { "SideBarFromMode", "SideBarFromTop,SideBarFromMiddle,SideBarFromBottom" } };
	// settings menu groups: the first item is the group name, the rest are windows, choice groups (GROUPS) or toggles (TOGGLES)
	private static final String[][] MENU = { { "Customize", "SettingDesktopIcon", "SettingDesktopBg", "SettingSideBar", "SettingWidget", "SettingCustomMenu", "NewFolder", "TaskManager" },
			{ "Display", "AdjustScreen", "CurrentOrientation", "SystemStyle" }, { "Clock", "TimeFormat", "AlarmMode", "AlarmBeep" },
			{ "TaskbarIcons", "ShowQQ", "ShowAudio", "ShowSignal", "ShowWifi", "ShowBattary", "AppBarShowWindows", "AppBarShowApps" },
			{ "Tint", "IsAdjustStartButton", "IsAdjustStartMenu", "IsAdjustSiderBar", "IsAdjustStatusBar" },
			{ "DesktopOptions", "ShowSideBars", "SideBarFromMode", "DesktopLock", "ShowBin", "DoubleClickToOpen", "MultiDesktop" },
			{ "Look", "isShowIconMask" },
			{ "System", "PlaySystemSound", "AutoAlertNewVersion", "BootFlashWnd" } };
	private static final String STYLE_CODES = ",Windows7Style=1,VistaStyle=2,XPStyle=3,DefaultWindowStyle=,"; // values of the SystemStyle setting

	public static Launcher getInstance(Context ctx) {
		return instance;
	}

	public LayoutInflater getInflater() {
		return getLayoutInflater();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this; // the AppBar and StartMenu constructors call back getInstance(ctx).al
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
		super.onCreate(savedInstanceState);
		if (Setting.int10 == 0)
			Setting.InitSettingPara(this);
		SetOrientation();
		Setting.GetRealScreenSize(this);
		al = new AbsoluteLayout(this);
		setContentView(al, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		appWidgetHost = new AppWidgetHost(this, 1024);
		DrawDesktop();
		InstallReceiver.registerReceiver(this);
		com.obdevex.control.AdControl.init(this);
		startService(new Intent(this, com.obdevex.data.WeatherUpdateService.class));
		if (Setting.IsAutoAlertNewVersion)
			Setting.checkVersion(this, 2, false, false);
		if (!Setting.hasShowedFlashWindow || Setting.IsBootFlashWnd)
			startActivity(new Intent(this, com.ixretec.FlashWindow.class));
	}

	/**
	 * Rebuilds the whole desktop for the current screen size; open windows are kept
	 */
	private void DrawDesktop() {
		direction = Setting.ScreenWidth < Setting.ScreenHeight ? 1 : 2;
		ArrayList<View> windows = new ArrayList<View>();
		for (int i = 0; i < al.getChildCount(); i++)
			if (al.getChildAt(i) instanceof BaseWindow)
				windows.add(al.getChildAt(i));
		if (appBar != null)
			appBar.Unregister();
		al.removeAllViews();
		wallpaper = new WallpaperImage(this);
		al.addView(wallpaper, new AbsoluteLayout.LayoutParams(Setting.ScreenWidth, Setting.ScreenHeight, 0, 0));
		try {
			wallpaper.setWallpaper(Setting.getDeskBgDrawable(this));
		} catch (Exception e) {
		}
		DrawDeskIcons();
		for (View w : windows)
			al.addView(w);
		int w = Math.min(Setting.Ratio(280), Setting.ScreenWidth), h = Math.min(Setting.Ratio(430), Setting.ScreenHeight - Setting.AppBarHeight);
		startMenu = new StartMenu(this, new AbsoluteLayout.LayoutParams(w, h, 0, Setting.ScreenHeight - Setting.AppBarHeight - h));
		startMenu.setVisibility(View.INVISIBLE);
		al.addView(startMenu);
		appBar = new AppBar(this, new AbsoluteLayout.LayoutParams(Setting.ScreenWidth, Setting.AppBarHeight, 0, Setting.ScreenHeight - Setting.AppBarHeight));
		al.addView(appBar);
		DrawAppBarButton();
	}

	private int WorkSpaceHeight() {
		return Setting.WorkSpaceHeight > 0 ? Setting.WorkSpaceHeight : Setting.ScreenHeight - Setting.AppBarHeight;
	}

	/**
	 * Reads the desktop items of the current orientation from moban and draws them into the desktop grid: the first screen, or with MultiDesktop
	 * SCREENS grids as pages, each with its recycle bin
	 */
	public void DrawDeskIcons() {
		if (desktop != null)
			al.removeView(desktop);
		if (pages != null)
			al.removeView(pages);
		if (dots != null)
			al.removeView(dots);
		pages = null;
		dots = null;
		int screens = Setting.IsMultiDesktop ? SCREENS : 1;
		if (screens > 1) {
			Setting.appendRecycleBin(this, screens); // a bin on every screen
			LauncherModel.mDesktopItemsLoaded = false;
		}
		curScreen = Math.min(curScreen, screens - 1);
		CellLayout[] cells = new CellLayout[screens];
		for (int s = 0; s < screens; s++)
			cells[s] = NewCellLayout(s);
		desktop = cells[curScreen];
		int at = wallpaper == null ? 0 : al.indexOfChild(wallpaper) + 1;
		if (screens == 1)
			al.addView(desktop, at);
		else
			ShowPages(cells, at);
		AppendSideBars(false);
		String toolBars = Setting.GetConfig(this, "ToolBars", Setting.InitSideBars);
		for (ApplicationInfo info : LauncherModel.loadDesktopItems(direction)) {
			if (info.screen < 0 || info.screen >= screens)
				continue;
			desktop = cells[info.screen];
			if (info.itemType == ApplicationInfo.ITEM_SIDEBAR) {
				String code = info.intent.getAction().substring(info.intent.getAction().lastIndexOf('.') + 1);
				if (toolBars.indexOf("," + code + ",") == -1) {
					LauncherModel.deleteItemFromDatabase(info); // a widget already removed from ToolBars
					continue;
				}
				if (Setting.IsShowSideBars)
					AddSideBarView(info, code);
			} else if (info.itemType == 1002 && info.intent.hasExtra("appWidgetId")) {
				AddWidgetView(info);
			} else {
				AddDeskIconView(info);
			}
		}
		desktop = cells[curScreen];
	}

	/**
	 * The empty grid of one screen: a tap closes the menus, a long press opens the settings menu
	 */
	private CellLayout NewCellLayout(int screen) {
		boolean portrait = direction == 1;
		CellLayout desktop = new CellLayout(this, screen, direction, AlmostNexusSettingsHelper.getDesktopColumns(portrait), AlmostNexusSettingsHelper.getDesktopRows(portrait),
				Setting.ScreenWidth, WorkSpaceHeight());
		desktop.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Setting.MouseX = (int) event.getRawX();
					Setting.MouseY = (int) event.getRawY();
				}
				return false;
			}
		});
		desktop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DesktopClick();
			}
		});
		desktop.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				DesktopClick();
				showSystemMenu(getSettingMenu());
				return true;
			}
		});
		return desktop;
	}

	/**
	 * MultiDesktop: the grids as pages of a ScrollLayout, swiped or chosen by the page dots above the taskbar; the wallpaper scrolls with the pages
	 */
	private void ShowPages(CellLayout[] cells, int at) {
		pages = new ScrollLayout(this, null);
		pages.setLoopMode(false);
		for (CellLayout cl : cells)
			pages.addView(cl);
		al.addView(pages, at, new AbsoluteLayout.LayoutParams(Setting.ScreenWidth, WorkSpaceHeight(), 0, 0));
		dots = new PostionShower(this, new AbsoluteLayout.LayoutParams(Setting.ScreenWidth, Setting.int16, 0, WorkSpaceHeight() - Setting.int16), cells.length);
		dots.setOnClickPositionListener(new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent e) {
				pages.setToScreen(Integer.parseInt(e.getPara().toString()));
			}
		});
		al.addView(dots, at + 1);
		pages.setOnSwichedPage(new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent e) {
				ShowScreen((Integer) e.getPara());
			}
		});
		pages.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
				int span = v.getWidth() * (((ViewGroup) v).getChildCount() - 1); // while swiping: 0 on the first page, 1 on the last
				if (span > 0 && wallpaper != null)
					wallpaper.setCurrentOffset(Math.max(0f, Math.min(1f, x / (float) span)));
			}
		});
		pages.setToScreen(curScreen);
		ShowScreen(curScreen);
	}

	/**
	 * The page shown becomes the current screen: new icons and gadgets go there, its dot turns red, the wallpaper moves to its part
	 */
	private void ShowScreen(int screen) {
		if (pages == null || screen < 0 || screen >= pages.getChildCount())
			return;
		curScreen = screen;
		desktop = (CellLayout) pages.getChildAt(screen);
		dots.switchToPage(screen);
		if (wallpaper != null)
			wallpaper.setCurrentOffset(screen / (float) (pages.getChildCount() - 1));
	}

	private static int[] SideBarSpan(String code) {
		return code.startsWith("SideBarWeather") ? new int[] { 2, 3 } : new int[] { 2, 2 };
	}

	private static Class<?> SideBarClass(String code) {
		try {
			return Class.forName("com.ixretec.control." + code);
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Widgets in the ToolBars setting that have a class but are not yet on a screen shown: stored in moban in free cells of the current screen, starting
	 * from the right-hand column, from the top, middle or bottom (SideBarFromMode); replace places the gadgets of the current screen again (the mode changed)
	 */
	private void AppendSideBars(boolean replace) {
		String toolBars = Setting.GetConfig(this, "ToolBars", Setting.InitSideBars), told = roomless;
		roomless = ",";
		ArrayList<ApplicationInfo> items = LauncherModel.loadDesktopItems(direction), bars = new ArrayList<ApplicationInfo>();
		boolean[][] used = new boolean[desktop.cols][desktop.rows];
		String exists = ",";
		for (ApplicationInfo info : items) {
			if (info.screen < 0 || info.screen >= (pages == null ? 1 : pages.getChildCount()))
				continue;
			if (info.itemType == ApplicationInfo.ITEM_SIDEBAR) {
				String action = info.intent.getAction();
				if (toolBars.indexOf("," + action.substring(action.lastIndexOf('.') + 1) + ",") == -1)
					continue; // no longer in ToolBars: DrawDeskIcons deletes it next, so its cells are free for the gadgets just chosen
				exists += info.intent.getAction() + ",";
				if (replace && info.screen == curScreen) {
					bars.add(info);
					continue;
				}
			}
			if (info.screen != curScreen)
				continue;
			for (int x = info.cellX; x < info.cellX + info.spanX && x < desktop.cols; x++)
				for (int y = info.cellY; y < info.cellY + info.spanY && y < desktop.rows; y++)
					if (x >= 0 && y >= 0)
						used[x][y] = true;
		}
		for (ApplicationInfo info : bars) {
			int[] cell = SideBarCell(used, info.spanX, info.spanY);
			if (cell == null)
				continue;
			android.content.ContentValues values = new android.content.ContentValues();
			values.put("cellX", cell[0]);
			values.put("cellY", cell[1]);
			Setting.db.update("moban", values, "_id=?", new String[] { String.valueOf(info.id) });
			LauncherModel.mDesktopItemsLoaded = false;
		}
		for (String code : toolBars.split(",")) {
			if (code.equals("") || SideBarClass(code) == null || exists.indexOf(",com.ixretec.control." + code + ",") != -1)
				continue;
			int[] span = SideBarSpan(code), cell = SideBarCell(used, span[0], span[1]);
			if (cell == null) {
				if (told.indexOf("," + code + ",") == -1)
					Setting.ShowMessage(this, getString(com.ixretec.R.string.set_sidebar_space_notenogth, Setting.GetText(this, code)));
				roomless += code + ",";
				continue;
			}
			ApplicationInfo info = new ApplicationInfo();
			info.itemType = ApplicationInfo.ITEM_SIDEBAR;
			info.title = code;
			info.intent = new Intent("com.ixretec.control." + code);
			info.screen = curScreen;
			info.direction = direction;
			info.cellX = cell[0];
			info.cellY = cell[1];
			info.spanX = span[0];
			info.spanY = span[1];
			LauncherModel.addItemToDatabase(info);
		}
	}

	/**
	 * The first free block of sx*sy cells from the right-hand column, rows tried from the top, the middle or the bottom as SideBarFromMode says; marked used
	 */
	private int[] SideBarCell(boolean[][] used, int sx, int sy) {
		int last = desktop.rows - sy;
		for (int x = desktop.cols - sx; x >= 0; x--) {
			for (int n = 0; n <= last; n++) {
				int y = Setting.SideBarFromMode.equals("SideBarFromTop") ? n : Setting.SideBarFromMode.equals("SideBarFromBottom") ? last - n
						: last / 2 + (n % 2 == 0 ? n / 2 : -(n + 1) / 2); // middle, then alternately below and above
				if (y < 0 || y > last)
					y = n; // past one end of the middle walk: the rest in order
				boolean free = true;
				for (int i = x; i < x + sx; i++)
					for (int j = y; j < y + sy; j++)
						free &= !used[i][j];
				if (!free)
					continue;
				for (int i = x; i < x + sx; i++)
					for (int j = y; j < y + sy; j++)
						used[i][j] = true;
				return new int[] { x, y };
			}
		}
		return null;
	}

	private void AddSideBarView(ApplicationInfo info, String code) {
		try {
			AbsoluteLayout.LayoutParams lp = desktop.cellLayoutParams(info);
			View widget = (View) SideBarClass(code).getConstructor(Context.class, AbsoluteLayout.LayoutParams.class)
					.newInstance(this, new AbsoluteLayout.LayoutParams(lp.width, lp.height, 0, 0));
			desktop.addInCell(new CustomWidgetView(this, info, widget), info);
		} catch (Exception e) {
		}
	}

	private ButtonStyle DeskButtonStyle() {
		return new ButtonStyle(Setting.DeskTextFont == null ? "" : Setting.DeskTextFont, Setting.DeskTextColor == 0 ? 0xFFFFFFFF : Setting.DeskTextColor,
				Setting.DeskTextSize == 0 ? 14 : Setting.DeskTextSize, Setting.DeskTextBold, Setting.DeskTextItalic, Setting.DeskTextShadow,
				Setting.DeskTextUnderLine);
	}

	/**
	 * Function icon android.wincustome.<key>: the icon is the image named in Setting.InitialDesktop (a file at getIconPath can replace it), else the icon stored in the database
	 */
	private Drawable DeskIcon(ApplicationInfo info) {
		String action = info.intent.getAction();
		if (action != null && action.startsWith("android.wincustome.")) {
			Object res = Setting.InitialDesktop().get(action.substring("android.wincustome.".length()));
			if (res != null) {
				String iconPath = Setting.getIconPath(res.toString());
				Bitmap bmp = iconPath != null && new File(iconPath).exists() ? BitmapFactory.decodeFile(iconPath)
						: Setting.readBitMap(this, Setting.GetWindowsDrawableId(this, res.toString()));
				if (bmp != null)
					return new BitmapDrawable(getResources(), bmp);
			}
		} else if (!info.customIcon && info.intent.getComponent() != null) {
			Drawable d = com.obdevex.mobiletool.SystemInfo.GetAppIcon(this, info.intent.getComponent().getPackageName(), info.intent.getComponent().getClassName());
			if (d != null)
				return d;
		}
		return info.icon;
	}

	private void AddDeskIconView(final ApplicationInfo info) {
		String action = info.intent.getAction() == null ? "" : info.intent.getAction();
		final String key = action.startsWith("android.wincustome.") ? action.substring("android.wincustome.".length()) : "";
		String title = info.title == null ? "" : info.title.toString();
		if (key.startsWith("CustomeFolder")) {
			title = getString(com.ixretec.R.string.CustomeFolder, key.substring("CustomeFolder".length()));
		} else if (!key.equals("")) {
			title = Setting.GetText(this, key);
		} else if (title.equals("") && info.intent.getComponent() != null) {
			try {
				title = getPackageManager().getActivityInfo(info.intent.getComponent(), 0).loadLabel(getPackageManager()).toString();
			} catch (Exception e) {
			}
		}
		if (!Setting.isShowWorkspaceText)
			title = "";
		ImageButtonEx btn;
		if (key.equals("RecycleClear")) {
			if (!Setting.isShowBin)
				return;
			btn = new DeleteZoneButton(this, title, DeskIcon(info), true, DeskButtonStyle(), true);
		} else if (key.equals("ClearMemory")) {
			btn = new ClearMemoryButton(this, title, DeskIcon(info), true, DeskButtonStyle(), false);
		} else {
			btn = new ImageButtonEx(this, title, DeskIcon(info), true, DeskButtonStyle());
		}
		int size = Setting.Ratio(Setting.AdjustScreen.startsWith("AdjustScreen") ? 24 + 8 * (Setting.AdjustScreen.charAt(12) - '0') : 48); // AdjustScreen1..5: 32 to 64, DefaultIconSize 48
		if (btn.getChildAt(0) != btn.mText) // the icon: the image, or the clear-memory gadget
			btn.getChildAt(0).getLayoutParams().width = btn.getChildAt(0).getLayoutParams().height = size;
		final ImageButtonEx button = btn;
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DesktopClick();
				// with double-click to open, the first click only selects
				long now = System.currentTimeMillis();
				if (Setting.IsDoubleClickToOpen && (lastClickView != v || now - lastClickTime > 500)) {
					lastClickView = v;
					lastClickTime = now;
					return;
				}
				lastClickView = null;
				OpenDeskItem(button, (ApplicationInfo) button.getTag(), key);
			}
		});
		btn.setOnLongClickListener(dragOnLongClick);
		desktop.addInCell(btn, info);
	}

	// a long press on a desktop icon or app widget starts dragging it, unless the desktop is locked
	private final View.OnLongClickListener dragOnLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			DesktopClick();
			if (!Setting.isDesktopLock)
				((CellLayout) v.getParent()).startDrag(v);
			return true;
		}
	};

	private View lastClickView;
	private long lastClickTime;

	/**
	 * Drops a dragged desktop item: on the recycle bin it is deleted from the desktop and moban (an app widget's id also from the host); otherwise it moves to the nearest free cell, or back where it was when none is free
	 */
	public void DropDeskItem(View v, int rawX, int rawY) {
		ApplicationInfo info = (ApplicationInfo) v.getTag();
		CellLayout desktop = (CellLayout) v.getParent(); // the page it is dragged on
		for (int i = 0; i < desktop.getChildCount(); i++) {
			View bin = desktop.getChildAt(i);
			if (bin == v || !(bin instanceof DeleteZoneButton) || !(((DeleteZoneButton) bin).mImage instanceof DeleteZone))
				continue;
			int[] loc = new int[2];
			bin.getLocationOnScreen(loc);
			if (rawX >= loc[0] && rawX < loc[0] + bin.getWidth() && rawY >= loc[1] && rawY < loc[1] + bin.getHeight()) {
				LauncherModel.deleteItemFromDatabase(info);
				desktop.removeView(v);
				if (info.itemType == 1002)
					appWidgetHost.deleteAppWidgetId(info.intent.getIntExtra("appWidgetId", -1));
				return;
			}
		}
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
		int x = Math.max(0, Math.min(desktop.cols - info.spanX, (lp.x + desktop.cellWidth / 2) / Math.max(1, desktop.cellWidth)));
		int y = Math.max(0, Math.min(desktop.rows - info.spanY, (lp.y + desktop.cellHeight / 2) / Math.max(1, desktop.cellHeight)));
		boolean free = true;
		for (int i = 0; i < desktop.getChildCount(); i++) {
			View o = desktop.getChildAt(i);
			if (o == v || !(o.getTag() instanceof ItemInfo))
				continue;
			ItemInfo oi = (ItemInfo) o.getTag();
			free &= x + info.spanX <= oi.cellX || oi.cellX + oi.spanX <= x || y + info.spanY <= oi.cellY || oi.cellY + oi.spanY <= y;
		}
		if (free) {
			info.cellX = x;
			info.cellY = y;
			android.content.ContentValues values = new android.content.ContentValues();
			values.put("cellX", x);
			values.put("cellY", y);
			Setting.db.update("moban", values, "_id=?", new String[] { String.valueOf(info.id) });
			LauncherModel.mDesktopItemsLoaded = false;
		}
		v.setLayoutParams(desktop.cellLayoutParams(info));
	}

	/**
	 * Click on a desktop icon: a function key opens its window or program, a folder opens CustomShortCut, anything else starts its intent
	 */
	private void OpenDeskItem(ImageButtonEx btn, ApplicationInfo info, String key) {
		String uri = info.intent.toUri(0);
		try {
			if (uri.indexOf("CustomeFolder") != -1) {
				CreateWindow("CustomShortCut", info.title == null ? "" : info.title.toString(), btn);
			} else if (key.equals("DeskMyComputer")) {
				CreateWindow("MyComputer", Setting.GetText(this, "WndMyComputer"), "");
			} else if (key.equals("DeskControlPanel")) {
				CreateWindow("ControlPanel", Setting.GetText(this, "DeskControlPanel"), "");
			} else if (key.equals("MenuApplist")) {
				CreateWindow("InstalledApps", Setting.GetText(this, "WndInstalledApps"), "");
			} else if (key.equals("RecycleClear")) {
				CreateWindow("UnInstalledApps", Setting.GetText(this, "WndUnInstalledApps"), "");
			} else if (key.equals("DeskIE")) {
				ShowIEMenu();
			} else if (key.equals("DeskMessage")) {
				startActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} else if (key.equals("DeskPhone")) {
				startActivity(new Intent(Intent.ACTION_DIAL).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} else if (key.equals("DeskTheme") || key.equals("DeskThemeCenter")) {
				DecorCenter.go_DecorCenter(this, "theme");
			} else if (key.equals("DeskWallpaper")) {
				DecorCenter.go_DecorCenter(this, "wallpaper");
			} else if (key.equals("DeskFont")) {
				DecorCenter.go_DecorCenter(this, "font");
			} else if (key.equals("DeskThemeDiy")) {
				DecorCenter.go_DecorCenter(this, "diy");
			} else if (key.equals("GuessApp")) {
				com.obdevex.control.AdControl.GuessApp(this, new Execute());
			} else if (key.equals("ClearMemory")) {
				ClearMemory();
			} else if (key.equals("") && info.intent.getComponent() == null && Intent.ACTION_VIEW.equals(info.intent.getAction())
					&& android.webkit.URLUtil.isNetworkUrl(info.intent.getDataString())) {
				Execute.VisitUrl(this, info.intent.getDataString()); // a web shortcut opens in the browser window
			} else if (key.equals("")) {
				startActivity(new Intent(info.intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} catch (Exception e) {
			Setting.ShowMessage(this, Setting.GetText(this, "OpenAppError"));
		}
	}

	/**
	 * Kills the background processes of other programs and reports the memory freed
	 */
	private void ClearMemory() {
		android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		long before = mi.availMem;
		java.util.List<android.app.ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list != null)
			for (android.app.ActivityManager.RunningAppProcessInfo pi : list)
				if (pi.importance > android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE && pi.pkgList != null)
					for (String pkg : pi.pkgList)
						if (!pkg.equals(getPackageName()))
							am.killBackgroundProcesses(pkg);
		am.getMemoryInfo(mi);
		Setting.ShowMessage(this, String.format(Setting.GetText(this, "ClearMemoryResult"), Math.max(0, (mi.availMem - before) / 1048576)));
	}

	// ---------------------------------------------------------------- Windows

	public void CreateWindow(String name, String title, Object para) {
		CreateBaseWindow(name, title, para);
	}

	public BaseWindow CreateBaseWindow(String name, String title, String para) {
		return CreateBaseWindow(name, title, (Object) para);
	}

	/**
	 * An open window of the same name is shown, raised and given the parameter; otherwise a new BaseWindow("Wnd_"+name) is made, tagged "Name|Title"
	 */
	private BaseWindow CreateBaseWindow(String name, String title, Object para) {
		ClosePopups(); // the caller decides whether to close the start menu
		if (para == null)
			para = "";
		if (!(para instanceof ImageButtonEx)) {
			BaseWindow old = FindWindow("Wnd_" + name + (para.toString().equals("") ? "" : "_Para_" + para), true);
			if (old == null && (name.equals("WindowsIE") || name.equals("MyComputer")))
				old = FindWindow("Wnd_" + name, false);
			if (old != null) {
				old.ShowWindow(true);
				BringWindowToFront(old);
				old.ProcessPara(para);
				DrawAppBarButton();
				return old;
			}
		}
		try {
			Class.forName("com.ixretec." + name.split("#")[0]);
		} catch (Throwable e) {
			Setting.ShowMessage(this, Setting.GetText(this, "OpenAppError"));
			return null;
		}
		AbsoluteLayout.LayoutParams lp = Setting.IsShowMaxWnd ? MaxSize() : DefaultSize();
		BaseWindow bw = new BaseWindow(this, "Wnd_" + name, title, para, lp);
		if (FindWindow(bw.Name, true) != null) { // the same folder is already open
			BaseWindow old = FindWindow(bw.Name, true);
			bw.FireCloseWindows();
			old.ShowWindow(true);
			BringWindowToFront(old);
			return old;
		}
		bw.setTag(bw.Name);
		bw.setNewTag(title == null ? "" : title);
		if (para instanceof ImageButtonEx && ((ImageButtonEx) para).mImage != null)
			bw.setIcon(((ImageButtonEx) para).mImage.getDrawable());
		restoreSize.put(bw, DefaultSize());
		al.addView(bw);
		BringWindowToFront(bw);
		DrawAppBarButton();
		return bw;
	}

	private AbsoluteLayout.LayoutParams MaxSize() {
		return new AbsoluteLayout.LayoutParams(Setting.ScreenWidth, WorkSpaceHeight(), 0, 0);
	}

	/**
	 * Restored size: 4/5 of the work area, shifted by one title bar for each further window
	 */
	private AbsoluteLayout.LayoutParams DefaultSize() {
		int w = Setting.ScreenWidth * 4 / 5, h = WorkSpaceHeight() * 4 / 5;
		int n = GetWindows().size() % 4;
		int step = Math.max(Setting.TitleBarHeight, Setting.int20);
		return new AbsoluteLayout.LayoutParams(w, h, Math.min((Setting.ScreenWidth - w) / 2 + n * step, Setting.ScreenWidth - w),
				Math.min((WorkSpaceHeight() - h) / 2 + n * step, WorkSpaceHeight() - h));
	}

	private ArrayList<BaseWindow> GetWindows() {
		ArrayList<BaseWindow> list = new ArrayList<BaseWindow>();
		if (al != null)
			for (int i = 0; i < al.getChildCount(); i++)
				if (al.getChildAt(i) instanceof BaseWindow)
					list.add((BaseWindow) al.getChildAt(i));
		return list;
	}

	/**
	 * The topmost visible window
	 */
	public BaseWindow GetTopWindow() {
		ArrayList<BaseWindow> list = GetWindows();
		for (int i = list.size() - 1; i >= 0; i--)
			if (list.get(i).getVisibility() == View.VISIBLE)
				return list.get(i);
		return null;
	}

	private static String TagName(View v) {
		return v.getTag() == null ? null : v.getTag().toString().split("\\|")[0];
	}

	/**
	 * exact: the tag (before |) is the same; otherwise the same once the _Para_ suffix is removed
	 */
	private BaseWindow FindWindow(String name, boolean exact) {
		for (BaseWindow bw : GetWindows()) {
			String tag = TagName(bw);
			if (tag != null && (tag.equals(name) || !exact && Setting.GetWindowName(tag).equals(Setting.GetWindowName(name))))
				return bw;
		}
		return null;
	}

	/**
	 * Brings the window to the front; the taskbar, start menu and popup menus stay above it
	 */
	public void BringWindowToFront(View wnd) {
		wnd.bringToFront();
		if (appBar != null)
			appBar.bringToFront();
		if (startMenu != null)
			startMenu.bringToFront();
		for (int i = al.getChildCount() - 1; i >= 0; i--) {
			View v = al.getChildAt(i);
			String tag = TagName(v);
			if (tag != null && POPUPS.indexOf("," + tag + ",") != -1)
				v.bringToFront();
		}
	}

	/**
	 * Closes the root layout child (window or menu) tagged wndName: first an exact match on the tag (before |), else a match on the window name without _Para_
	 */
	public void CloseWindow(String wndName) {
		if (al == null || wndName == null)
			return;
		wndName = wndName.split("\\|")[0];
		ArrayList<View> found = new ArrayList<View>();
		for (int i = 0; i < al.getChildCount(); i++)
			if (wndName.equals(TagName(al.getChildAt(i))))
				found.add(al.getChildAt(i));
		if (found.size() == 0 && wndName.startsWith("Wnd_")) {
			for (int i = 0; i < al.getChildCount(); i++) {
				String tag = TagName(al.getChildAt(i));
				if (tag != null && Setting.GetWindowName(tag).equals(Setting.GetWindowName(wndName)))
					found.add(al.getChildAt(i));
			}
		}
		boolean isWindow = false;
		for (View v : found) {
			if (v instanceof BaseWindow) {
				((BaseWindow) v).FireCloseWindows();
				restoreSize.remove(v);
				isWindow = true;
			}
			al.removeView(v);
		}
		if (isWindow)
			DrawAppBarButton();
	}

	/**
	 * Maximise fills the work area; restore goes back to the size before maximising. wndName is the
	 * window's whole name, parameter included, so of two windows of one class only that one changes
	 */
	public void ResizeWindow(String wndName, boolean maximize) {
		BaseWindow bw = FindWindow(wndName, true);
		if (bw == null)
			return;
		if (maximize) {
			restoreSize.put(bw, (AbsoluteLayout.LayoutParams) bw.getLayoutParams());
			bw.AdjustPosition(MaxSize());
		} else {
			AbsoluteLayout.LayoutParams lp = restoreSize.get(bw);
			bw.AdjustPosition(lp == null || lp.width >= Setting.ScreenWidth ? DefaultSize() : lp);
		}
	}

	// ---------------------------------------------------------------- Desktop and menus

	/**
	 * Click on the empty desktop: closes the start menu and all popup menus and hides the keyboard
	 */
	public void DesktopClick() {
		if (startMenu != null && startMenu.getVisibility() == View.VISIBLE)
			startMenu.setVisibility(View.INVISIBLE);
		ClosePopups();
		showSoftInput(false);
	}

	private void ClosePopups() {
		for (String tag : POPUPS.split(","))
			if (!tag.equals(""))
				CloseWindow(tag);
	}

	public void DisplayStartMenu() {
		if (startMenu == null)
			return;
		if (startMenu.getVisibility() == View.VISIBLE) {
			startMenu.setVisibility(View.INVISIBLE);
		} else {
			ClosePopups();
			startMenu.setVisibility(View.VISIBLE);
			startMenu.bringToFront();
		}
	}

	public void CloseMenu() {
		DesktopClick();
	}

	public void showSoftInput(boolean show) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null)
			return;
		View focus = getCurrentFocus();
		if (show) {
			if (focus != null)
				imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		} else if (al != null) {
			imm.hideSoftInputFromWindow(al.getWindowToken(), 0);
		}
	}

	public void DrawAppBarButton() {
		if (appBar != null)
			appBar.DrawAppBarButton();
	}

	/**
	 * Applies the taskbar colour/transparency to the start menu and widgets (AppBar has already applied it to itself)
	 */
	public void synAdjust() {
		if (startMenu != null)
			startMenu.adjustEffect();
		if (desktop != null)
			for (int i = 0; i < desktop.getChildCount(); i++)
				if (desktop.getChildAt(i) instanceof CustomWidgetView && ((CustomWidgetView) desktop.getChildAt(i)).getWidget() instanceof RootWiget)
					((RootWiget) ((CustomWidgetView) desktop.getChildAt(i)).getWidget()).adjustEffect();
	}

	/**
	 * Opens or closes the Wifi panel above WifiStatus; a panel that hid itself counts as closed
	 */
	public void ShowWifiPanelWnd(int left) {
		View old = al.findViewWithTag("WifiPanel");
		if (old != null) {
			al.removeView(old);
			if (old.getVisibility() == View.VISIBLE)
				return;
		}
		DesktopClick();
		int w = Math.min(Setting.Ratio(300), Setting.ScreenWidth), h = Math.min(Setting.Ratio(400), WorkSpaceHeight());
		WifiPanel wp = new WifiPanel(this, new AbsoluteLayout.LayoutParams(w, h, Math.max(0, Math.min(left, Setting.ScreenWidth - w)), WorkSpaceHeight() - h));
		wp.setTag("WifiPanel");
		al.addView(wp);
	}

	/**
	 * Opens the browser set in Setting.DefaultBrowser; for "BrowserByManual" shows a chooser menu and returns true
	 */
	public boolean ShowIEMenu() {
		if (Setting.DefaultBrowser.equals("BrowserByManual")) {
			Object[] menuArr = { Setting.GetText(this, "DeskIE") + ":BrowserByWindowsIE", Setting.GetText(this, "MenuSystemBrowser") + ":BrowserBySystem" };
			MenuPanel mp = new MenuPanel(this, menuArr);
			mp.setTag("MenuPanel_1");
			mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
				public void Operate(EventPool.OperateEvent e) {
					DesktopClick();
					OpenBrowser(e.getPara().toString());
				}
			});
			al.addView(mp);
			return true;
		}
		OpenBrowser(Setting.DefaultBrowser);
		return false;
	}

	private void OpenBrowser(String browser) {
		if (browser.equals("BrowserBySystem")) {
			try {
				startActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return;
			} catch (Exception e) {
			}
		}
		CreateWindow("WindowsIE", Setting.GetText(this, "DeskIE"), "");
	}

	/**
	 * Deletes the widget whose menu is showing: removes it from the desktop, moban (both orientations) and the ToolBars setting
	 */
	public void ButtonDelete() {
		CustomWidgetView cwv = mLongClickWidget;
		if (cwv == null)
			return;
		ApplicationInfo info = (ApplicationInfo) cwv.getTag();
		String action = info.intent.getAction();
		String code = action.substring(action.lastIndexOf('.') + 1);
		Setting.db.delete("moban", "itemType=? and intent=?", new String[] { String.valueOf(ApplicationInfo.ITEM_SIDEBAR), info.intent.toUri(0) });
		LauncherModel.mDesktopItemsLoaded = false;
		Setting.SetConfig(this, "ToolBars", Setting.GetConfig(this, "ToolBars", Setting.InitSideBars).replace("," + code + ",", ","));
		if (cwv.getParent() != null)
			((ViewGroup) cwv.getParent()).removeView(cwv);
		mLongClickWidget = null;
	}

	/**
	 * When not signed in, opens the registration prompt and returns true
	 */
	public boolean CheckLoginStatus() {
		if (Setting.IsLogin())
			return false;
		CreateWindow("RegisterTips", Setting.GetText(this, "RegistTips"), "");
		return true;
	}

	// ---------------------------------------------------------------- Settings menu

	/**
	 * The desktop settings menu (MenuPanel format); check marks come from the menu status set by Setting.initPara
	 */
	public Object[] getSettingMenu() {
		ArrayList<Object> menu = new ArrayList<Object>();
		for (String[] row : MENU) {
			ArrayList<Object> sub = new ArrayList<Object>();
			for (int i = 1; i < row.length; i++) {
				String[] group = null;
				for (String[] g : GROUPS)
					if (g[0].equals(row[i]))
						group = g;
				if (group == null) {
					boolean isWnd = row[i].startsWith("Setting") || row[i].equals("TaskManager");
					sub.add(Setting.GetText(this, "Menu" + row[i]) + (isWnd ? "..:" : ":") + row[i]);
					continue;
				}
				ArrayList<Object> values = new ArrayList<Object>();
				for (String key : group[1].split(","))
					values.add(Setting.GetText(this, "Menu" + key) + ":" + key);
				sub.add(new Object[] { Setting.GetText(this, "Menu" + group[0]) + ":" + group[0], values.toArray() });
			}
			menu.add(new Object[] { Setting.GetText(this, "Menu" + row[0]) + ":" + row[0], sub.toArray() });
		}
		return menu.toArray();
	}

	public void showSystemMenu(Object[] menuArr) {
		MenuPanel mp = new MenuPanel(this, menuArr);
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent e) {
				executeDesktopMenu(e.getPara().toString());
			}
		});
		al.addView(mp);
	}

	/**
	 * Runs a settings menu key: a toggle is inverted and saved, a choice group saves the chosen value; then the settings are reread and applied at once
	 */
	public void executeDesktopMenu(String key) {
		if (key.startsWith("Setting") || key.equals("TaskManager")) {
			CreateWindow(key, Setting.GetText(this, "Menu" + key), "");
			return;
		}
		if (key.equals("NewFolder")) { // a desktop folder icon under the first CustomeFolder<n> no desktop item names
			int n = 1;
			while (android.database.DatabaseUtils.queryNumEntries(Setting.db, "moban", "intent like ?", new String[] { "%CustomeFolder" + n + "%" }) > 0)
				n++;
			DrawDeskIcons("fixshortcut,CustomeFolder" + n + ",desktop_mydocument:");
			return;
		}
		boolean handled = false;
		for (String[] t : TOGGLES)
			if (t[0].equals(key)) {
				Setting.SetConfig(this, t[1], !Setting.getMenuStatus(key));
				handled = true;
			}
		for (String[] group : GROUPS)
			if (("," + group[1] + ",").indexOf("," + key + ",") != -1) {
				String value = key;
				if (group[0].equals("SystemStyle")) {
					value = STYLE_CODES.substring(STYLE_CODES.indexOf("," + key + "=") + key.length() + 2);
					value = value.substring(0, value.indexOf(","));
				}
				Setting.SetConfig(this, group[0], value);
				handled = true;
			}
		if (!handled)
			return;
		Setting.initPara(this);
		if (key.startsWith("SideBarFrom")) {
			AppendSideBars(true); // the gadgets move at once
		} else if (key.startsWith("Screen")) {
			SetOrientation();
		} else if (key.equals("AlarmMode") || key.endsWith("Clock")) {
			Setting.UpdateAlarmClock(this);
		} else if (key.equals("isShowIconMask")) {
			com.ixretec.mobiletool.SystemInfo.reloadIcons(this); // the cached icons keep the frames they were made with
		}
		DrawDesktop();
	}

	private void SetOrientation() {
		if (Setting.CurrentOrientation.equals("ScreenLandscape"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (Setting.CurrentOrientation.equals("ScreenPortrait"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	// ---------------------------------------------------------------- Clock menu

	public void setAlarmMode(String mode) {
		executeDesktopMenu(mode);
	}

	public void setAlarmBeep(String beep) {
		executeDesktopMenu(beep);
	}

	public void setTimeFormat(String format) {
		executeDesktopMenu(format);
	}

	/**
	 * Picks the hours for the hourly chime, kept in Setting.AlarmHours / setting AlarmHours (",08,...,21,")
	 */
	public void AlarmHoursSet() {
		final String[] hours = new String[24];
		final boolean[] checked = new boolean[24];
		for (int i = 0; i < 24; i++) {
			hours[i] = (i < 10 ? "0" : "") + i;
			checked[i] = Setting.AlarmHours.indexOf("," + hours[i] + ",") != -1;
		}
		new AlertDialog.Builder(this).setTitle(Setting.GetText(this, "MenuAlarmHoursSet")).setMultiChoiceItems(hours, checked, new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface d, int which, boolean isChecked) {
				checked[which] = isChecked;
			}
		}).setPositiveButton(Setting.GetText(this, "Confirm"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				StringBuilder sb = new StringBuilder(",");
				for (int i = 0; i < 24; i++)
					if (checked[i])
						sb.append(hours[i]).append(",");
				Setting.AlarmHours = sb.toString();
				Setting.SetConfig(Launcher.this, "AlarmHours", Setting.AlarmHours);
				Setting.UpdateAlarmClock(Launcher.this);
			}
		}).setNegativeButton(Setting.GetText(this, "Cancel"), null).show();
	}

	/**
	 * Picks a local audio file as the hourly chime, copied to CurrentAppPath+"alarm.mp3"
	 */
	public void AddWebRing() {
		PickFile("audio/*", Setting.CurrentAppPath + "alarm.mp3", null);
	}

	// ---------------------------------------------------------------- Pictures

	public void SetStartMenuPhoto() {
		PickFile("image/*", Setting.CurrentAppPath + "userthumb_startmenu_logo.png", new Runnable() {
			public void run() {
				RecreateStartMenu();
			}
		});
	}

	public void DefaultStartMenuPhoto() {
		new File(Setting.CurrentAppPath + "userthumb_startmenu_logo.png").delete();
		RecreateStartMenu();
	}

	public void SetPhoto(String widgetId) {
		PickFile("image/*", Setting.CurrentAppPath + "albumthumb" + widgetId + ".png", new Runnable() {
			public void run() {
				RefreshWidgets();
			}
		});
	}

	public void DefaultPhoto(String widgetId) {
		new File(Setting.CurrentAppPath + "albumthumb" + widgetId + ".png").delete();
		RefreshWidgets();
	}

	/**
	 * Window background: true picks a local image (setting AppListBg), false clears it
	 */
	public void SetAppBackground(boolean set) {
		if (set) {
			PickFile("image/*", Setting.CurrentAppPath + "applistbg.png", new Runnable() {
				public void run() {
					Setting.SetConfig(Launcher.this, "AppListBg", Setting.CurrentAppPath + "applistbg.png");
				}
			});
		} else {
			Setting.SetConfig(this, "AppListBg", "");
		}
	}

	private void PickFile(String type, String target, Runnable done) {
		pickTarget = target;
		pickDone = done;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType(type);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(i, REQUEST_PICK_IMAGE);
		} catch (Exception e) {
			Setting.ShowMessage(this, Setting.GetText(this, "OpenAppError"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			if (SaveUri(data.getData(), pickTarget) && pickDone != null)
				pickDone.run();
		} else if (requestCode == REQUEST_EDIT_ICON) {
			if (resultCode == RESULT_OK && pickDone != null)
				pickDone.run();
		} else if (requestCode == REQUEST_BIND_WIDGET) {
			if (resultCode == RESULT_OK)
				PlaceWidget(pendingWidgetId);
			else if (pendingWidgetId != -1)
				appWidgetHost.deleteAppWidgetId(pendingWidgetId);
			pendingWidgetId = -1;
		}
	}

	private boolean SaveUri(Uri uri, String target) {
		try {
			new File(target).getParentFile().mkdirs();
			InputStream in = getContentResolver().openInputStream(uri);
			FileOutputStream out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void RecreateStartMenu() {
		DrawDesktop();
	}

	private void RefreshWidgets() {
		if (desktop != null)
			for (int i = 0; i < desktop.getChildCount(); i++)
				if (desktop.getChildAt(i) instanceof CustomWidgetView && ((CustomWidgetView) desktop.getChildAt(i)).getWidget() instanceof RootWiget)
					((RootWiget) ((CustomWidgetView) desktop.getChildAt(i)).getWidget()).refresh();
	}

	// ---------------------------------------------------------------- Desktop icons

	/**
	 * Intent URIs of all desktop items on the current screen of the current orientation, separated by ";"
	 */
	public String QueryInstallApps() {
		StringBuilder sb = new StringBuilder();
		for (ApplicationInfo info : LauncherModel.loadDesktopItems(direction))
			if (info.screen == curScreen)
				sb.append(info.intent.toUri(0)).append(";");
		return sb.toString();
	}

	public int getVacantCellsCount() {
		return Setting.getVacantCellsCount(curScreen, direction, true);
	}

	public boolean checkValidCell() {
		if (Setting.getVacantCell(curScreen, direction, true).cellX >= 0)
			return true;
		Setting.ShowMessage(this, getString(com.ixretec.R.string.set_desktopicon_space_notenogth, 0));
		return false;
	}

	/**
	 * Adds program pkg/cls to the first free desktop cell; with no program, extra is the intent to keep (WindowsIE's web page, named by EXTRA_SHORTCUT_NAME)
	 */
	public boolean AddShortCut(String pkg, String cls, Object extra) {
		if (pkg == null && extra instanceof Intent ? !AddIntentItem((Intent) extra) : !AddAppItem(new ComponentName(pkg, cls)))
			return false;
		DrawDeskIcons();
		BringLayers();
		return true;
	}

	/**
	 * Stores an intent shortcut (a web page, with the browser's icon) in the first free cell of the current screen
	 */
	private boolean AddIntentItem(Intent intent) {
		ApplicationInfo info = new ApplicationInfo();
		info.intent = intent;
		info.title = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		Bitmap bmp = Setting.readBitMap(this, Setting.GetWindowsDrawableId(this, "desktop_ie"));
		info.customIcon = bmp != null;
		info.icon = bmp == null ? null : new BitmapDrawable(getResources(), bmp);
		return AddInFreeCell(info);
	}

	/**
	 * Stores a program shortcut in the first free cell of the current screen
	 */
	private boolean AddAppItem(ComponentName cn) {
		ApplicationInfo info = new ApplicationInfo();
		info.intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(cn);
		info.title = "";
		return AddInFreeCell(info);
	}

	/**
	 * Stores info in the first free cell of the current screen; false when there is none
	 */
	private boolean AddInFreeCell(ApplicationInfo info) {
		CellLayout.CellInfo cell = Setting.getVacantCell(curScreen, direction, true);
		if (cell.cellX < 0)
			return false;
		info.screen = curScreen;
		info.direction = direction;
		info.cellX = cell.cellX;
		info.cellY = cell.cellY;
		return LauncherModel.addItemToDatabase(info);
	}

	/**
	 * Parses a list of "favorite,pkg,cls:" and "fixshortcut,key,image:" entries and puts each in a free cell
	 */
	public void DrawDeskIcons(String list) {
		for (String item : list.split(":")) {
			String[] p = item.split(",");
			if (p.length < 3)
				continue;
			CellLayout.CellInfo cell = Setting.getVacantCell(curScreen, direction, true);
			if (cell.cellX < 0)
				break;
			if (p[0].equals("favorite")) {
				AddAppItem(new ComponentName(p[1], p[2]));
			} else if (p[0].equals("fixshortcut")) {
				Setting.appendFixShortcut(this, "android.wincustome." + p[1], p[2], curScreen, direction, cell.cellX, cell.cellY, 1, 1, "");
			}
		}
		LauncherModel.mDesktopItemsLoaded = false;
		DrawDeskIcons();
		BringLayers();
	}

	/**
	 * After the desktop is redrawn, the windows, taskbar and menus go back above it
	 */
	private void BringLayers() {
		for (BaseWindow bw : GetWindows())
			bw.bringToFront();
		if (appBar != null)
			BringWindowToFront(appBar);
	}

	public void RefreshDeskIcons() {
		try {
			wallpaper.setWallpaper(Setting.getDeskBgDrawable(this));
		} catch (Exception e) {
		}
		DrawDeskIcons();
		BringLayers();
	}

	/**
	 * Changes a desktop icon's image and saves it in its record
	 */
	public void UpdateBtuttonIcon(ImageButtonEx deskBtn, Drawable icon) {
		if (icon != null && !(icon instanceof BitmapDrawable)) { // an app icon is often no bitmap: drawn into one, so its record can keep it
			int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : Setting.IconHeight, h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : Setting.IconHeight;
			Bitmap bmp = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
			icon.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
			icon.draw(new android.graphics.Canvas(bmp));
			icon = new BitmapDrawable(getResources(), bmp);
		}
		if (deskBtn.mImage != null)
			deskBtn.mImage.setImageDrawable(icon);
		if (!(deskBtn.getTag() instanceof ApplicationInfo))
			return;
		ApplicationInfo info = (ApplicationInfo) deskBtn.getTag();
		info.icon = icon;
		info.customIcon = true;
		android.content.ContentValues values = new android.content.ContentValues();
		info.onAddToDatabase(values);
		Setting.db.update("moban", values, "_id=?", new String[] { String.valueOf(info.id) });
		LauncherModel.mDesktopItemsLoaded = false;
	}

	/**
	 * The icon editor (EditIconActivity, extra NAME_KEY = "pkg:cls") saves the chosen icon to Setting.getIconPath(pkg, cls) and answers RESULT_OK
	 */
	public void UpdateAppIcon(final String pkg, final String cls, boolean b, int maxW, int maxH) {
		pickDone = new Runnable() {
			public void run() {
				com.obdevex.mobiletool.SystemInfo.UpdateAppIcon(pkg, cls);
				DrawDeskIcons();
				BringLayers();
			}
		};
		startActivityForResult(new Intent(this, com.obdevex.control.EditIconActivity.class)
				.putExtra(com.obdevex.control.EditIconActivity.NAME_KEY, pkg + ":" + cls), REQUEST_EDIT_ICON);
	}

	public void RestoreDefaultAppIcon(String pkg, String cls, boolean b) {
		new File(Setting.getIconPath(pkg, cls)).delete();
		com.obdevex.mobiletool.SystemInfo.UpdateAppIcon(pkg, cls);
		DrawDeskIcons();
		BringLayers();
	}

	/**
	 * Puts an Android app widget on the desktop: allocates an id and asks for bind permission when needed
	 */
	public void AddWidget(AppWidgetProviderInfo info) {
		int id = appWidgetHost.allocateAppWidgetId();
		if (AppWidgetManager.getInstance(this).bindAppWidgetIdIfAllowed(id, info.provider)) {
			PlaceWidget(id);
		} else {
			pendingWidgetId = id;
			Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider);
			startActivityForResult(i, REQUEST_BIND_WIDGET);
		}
	}

	private void PlaceWidget(int id) {
		AppWidgetProviderInfo pi = AppWidgetManager.getInstance(this).getAppWidgetInfo(id);
		CellLayout.CellInfo cell = Setting.getVacantCell(curScreen, direction, true);
		if (pi == null || cell.cellX < 0) {
			appWidgetHost.deleteAppWidgetId(id);
			return;
		}
		ApplicationInfo info = new ApplicationInfo();
		info.itemType = 1002;
		info.intent = new Intent("android.appwidget.action.APPWIDGET_PICK").putExtra("appWidgetId", id);
		info.title = pi.provider.flattenToString();
		info.screen = curScreen;
		info.direction = direction;
		info.cellX = cell.cellX;
		info.cellY = cell.cellY;
		info.spanX = Math.max(1, Math.min(desktop.cols - cell.cellX, (pi.minWidth + desktop.cellWidth - 1) / Math.max(1, desktop.cellWidth)));
		info.spanY = Math.max(1, Math.min(desktop.rows - cell.cellY, (pi.minHeight + desktop.cellHeight - 1) / Math.max(1, desktop.cellHeight)));
		LauncherModel.addItemToDatabase(info);
		AddWidgetView(info);
	}

	private void AddWidgetView(ApplicationInfo info) {
		int id = info.intent.getIntExtra("appWidgetId", -1);
		AppWidgetProviderInfo pi = AppWidgetManager.getInstance(this).getAppWidgetInfo(id);
		if (pi == null)
			return;
		AppWidgetHostView hv = appWidgetHost.createView(this, id, pi);
		hv.setOnLongClickListener(dragOnLongClick);
		desktop.addInCell(hv, info);
	}

	@Override
	protected void onStart() {
		super.onStart();
		appWidgetHost.startListening();
	}

	@Override
	protected void onStop() {
		appWidgetHost.stopListening();
		super.onStop();
	}

	/**
	 * Online icon: SearchPngIcon downloads the chosen PNG to Setting.getIconPath(pkg, cls)
	 */
	public void UpdateAppIconOnline(final String pkg, final String cls, boolean b, int maxW, int maxH) {
		String desc = pkg;
		try {
			desc = getPackageManager().getActivityInfo(new ComponentName(pkg, cls), 0).loadLabel(getPackageManager()).toString();
		} catch (Exception e) {
		}
		// SearchPngIcon makes the URL itself through GetUrl, so it takes the bare path
		ShowSearchPng(desc, Setting.getIconPath(pkg, cls), "Tools/SearchPngIcon.aspx", new Runnable() {
			public void run() {
				com.obdevex.mobiletool.SystemInfo.UpdateAppIcon(pkg, cls);
				DrawDeskIcons();
				BringLayers();
			}
		});
	}

	/**
	 * An online window background: the style gallery (SearchCustomStyle, which takes the bare path) unpacks the chosen style into CurrentAppPath+name+"/",
	 * whose wndbg.png (the image AppListBg replaces) becomes setting AppListBg. The first commit names no gallery path: the stand-in's style gallery is used
	 */
	public void AppBackgroundOnline() {
		DesktopClick();
		final com.ixretec.control.SearchCustomStyle sc = new com.ixretec.control.SearchCustomStyle(this, Setting.GetText(this, "MenuAppBackgroundOnline"),
				Setting.CurrentAppPath + "applistbg.png", "Tools/GetClassicStyle.aspx", MaxSize());
		sc.setTag("SearchCustomStyle");
		sc.setOnGetStyleCompleteListener(new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent e) {
				al.removeView(sc);
				File bg = new File(Setting.CurrentAppPath + e.getPara() + "/wndbg.png");
				if (!"CloseEvent".equals(String.valueOf(e.getPara())) && bg.exists())
					Setting.SetConfig(Launcher.this, "AppListBg", bg.getAbsolutePath());
			}
		});
		al.addView(sc);
		BringWindowToFront(sc);
	}

	private void ShowSearchPng(String desc, String path, String url, final Runnable done) {
		DesktopClick();
		final com.ixretec.control.SearchPngIcon sp = new com.ixretec.control.SearchPngIcon(this, desc, path, url, MaxSize());
		sp.setTag("SearchPngIcon");
		sp.setOnDownloadPngListener(new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent e) {
				al.removeView(sp);
				if (!"CloseEvent".equals(String.valueOf(e.getPara())))
					done.run();
			}
		});
		al.addView(sp);
		BringWindowToFront(sp);
	}

	public void AutoAlertNewVersion() {
		executeDesktopMenu("AutoAlertNewVersion");
		Setting.ShowMessage(this, Setting.GetText(this, Setting.IsAutoAlertNewVersion ? "AutoAlertNewVersionOn" : "AutoAlertNewVersionOff"));
	}

	/**
	 * Sends the system and device info through a share (mail etc.)
	 */
	public void ReportSystemInfo() {
		Execute.ShareText(this, Setting.GetText(this, "ProductName"), Setting.GetSystemInfo() + "\n" + Setting.GetDeviceInfo(this));
	}

	/**
	 * Downloads the latest install package and installs it
	 */
	public void DownloadSetupApk() {
		// packages download from WebRoot+"resource/download/", as in DecorCenter
		Execute.downApk(this, Setting.GetText(this, "ProductName"), Setting.WebRoot + "resource/download/" + getPackageName() + ".apk");
	}

	// ---------------------------------------------------------------- Activity

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		DesktopClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TakePendingApps();
		if (!LauncherModel.mDesktopItemsLoaded) {
			DrawDeskIcons();
			BringLayers();
		}
	}

	/**
	 * Installs/uninstalls noted by InstallReceiver: removed programs leave the desktop, new ones go into free desktop cells
	 */
	private void TakePendingApps() {
		for (Object pkg : Setting.nsDeletePenddingApps.keySet().toArray()) {
			Setting.db.delete("moban", "intent like ?", new String[] { "%component=" + pkg + "/%" });
			LauncherModel.mDesktopItemsLoaded = false;
		}
		Setting.nsDeletePenddingApps.clear();
		for (Object pkg : Setting.nsTaskPenddingApps.keySet().toArray()) {
			Intent launch = getPackageManager().getLaunchIntentForPackage(pkg.toString());
			if (launch != null && launch.getComponent() != null && QueryInstallApps().indexOf("component=" + pkg + "/") == -1)
				AddAppItem(launch.getComponent());
		}
		Setting.nsTaskPenddingApps.clear();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Setting.GetRealScreenSize(this);
		DrawDesktop();
		for (BaseWindow bw : GetWindows())
			bw.AdjustPosition(Setting.IsShowMaxWnd ? MaxSize() : DefaultSize());
		BringLayers();
	}

	/**
	 * BACK: closes menus first, else goes to the topmost window; the desktop itself never exits
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean hasPopup = startMenu != null && startMenu.getVisibility() == View.VISIBLE;
			for (String tag : POPUPS.split(","))
				hasPopup |= !tag.equals("") && al.findViewWithTag(tag) != null;
			if (hasPopup) {
				DesktopClick();
			} else if (GetTopWindow() != null) {
				BackToWindow(GetTopWindow());
			}
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showSystemMenu(getSettingMenu());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hands BACK to the window's content class when it handles BACK itself (overrides FireSpecialOperate), else closes the window
	 */
	private void BackToWindow(BaseWindow bw) {
		View wnd = bw.findViewWithTag(bw.Name);
		boolean handles = false;
		try {
			handles = wnd != null && wnd.getClass().getMethod("FireSpecialOperate").getDeclaringClass() != com.obdevex.control.SuperWindow.class;
		} catch (Exception e) {
		}
		if (handles)
			bw.FireSpecialOperate();
		else
			CloseWindow(bw.Name);
	}

	@Override
	protected void onDestroy() {
		if (appBar != null)
			appBar.Unregister();
		InstallReceiver.unregisterReceiver(this);
		com.obdevex.control.AdControl.CloseAd(this);
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
}
