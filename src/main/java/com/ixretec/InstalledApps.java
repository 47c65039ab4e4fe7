package com.ixretec;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixretec.control.AppRecommendBar;
import com.ixretec.control.AppTopMenuBar;
import com.ixretec.control.ControlPanelTopMenuBar;
import com.ixretec.control.MenuPanel;
import com.ixretec.control.SettingShortCut;
import com.ixretec.control.SuperWindow;
import com.ixretec.control.TabPage;
import com.ixretec.launcher.Launcher;
import com.ixretec.mobiletool.Execute;
import com.obdevex.control.CommonDialog;
import com.obdevex.control.CustomTextView;
import com.obdevex.control.EventPool;
import com.obdevex.control.FavorApplication;
import com.obdevex.mobiletool.NoSortHashtable;
import com.obdevex.mobiletool.Setting.Rect;
import com.obdevex.mobiletool.SystemInfo;
import com.obdevex.mobiletool.SystemInfo.PInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The "all programs" window: one tab a category of Setting.AppList (config "AppList",
 * "name^pkg:cls^Title,...|..."), a last tab "OtherApp" for the apps in no category, and the
 * apps of the chosen tab in a grid. The two menu bars are direct children, since both cast
 * getParent() to this class: the sort bar (sort menu) and, to its right, the control-panel bar
 * (desktop settings, tool menu, help). With "ShowRecommendPanel" on, AppRecommendBar sits under
 * the grid and follows the tab.
 */
public class InstalledApps extends SuperWindow {
	// Categories shown as tabs, so the sort menu offers the rename and delete submenus
	public boolean hasTapPage = false;
	public static boolean isShowRecommendPanel = false;
	public static String RecommendPanelTitle = "";
	// The category shown: an AppList name, or "OtherApp"
	public String currentSort = "OtherApp";

	private AppTopMenuBar amb;
	private ControlPanelTopMenuBar cmb;
	private TabPage tp;
	private GridView gridview;
	private TextView txtEmpty;
	private AppRecommendBar arb;
	// the server's group names, in the order of R.array.ex_ar_autosort
	private static final String[] SERVER_GROUPS = { "生活", "游戏", "社交", "工具", "影音", "摄影", "主题", "阅读", "其他" };
	private Rect rcWnd;
	private List<PInfo> listApp = new ArrayList<PInfo>();

	public InstalledApps(Context context, AbsoluteLayout.LayoutParams lp) {
		super(context);
		this.context = context;
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);

		isShowRecommendPanel = Setting.GetConfig(context, "ShowRecommendPanel", false).equals("true");
		RecommendPanelTitle = Setting.GetConfig(context, "RecommendPanelTitle", Setting.GetText(context, "ex_recom_bar_near"));
		Setting.setMenuStatus("ShowRecommendPanel", isShowRecommendPanel);
		currentSort = Setting.GetConfig(context, "CurrentAppSort", Setting.AppList.size() > 0 ? Setting.AppList.getKey(0) : "OtherApp");

		amb = new AppTopMenuBar(context, SortBarRect());
		addView(amb);
		cmb = new ControlPanelTopMenuBar(context, ToolBarRect());
		addView(cmb);

		gridview = new GridView(context);
		gridview.setColumnWidth(Setting.int96);
		gridview.setNumColumns(GridView.AUTO_FIT);
		gridview.setVerticalSpacing(Setting.int4);
		gridview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Setting.MouseX = (int) event.getRawX();
					Setting.MouseY = (int) event.getRawY();
					try {
						Launcher.getInstance(InstalledApps.this.context).DesktopClick();
					} catch (Exception e) {
					}
				}
				return false;
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				PInfo item = (PInfo) parent.getItemAtPosition(position);
				if (!Execute.ExcuteApp(InstalledApps.this.context, item.pname, item.cname))
					Setting.ShowMessage(InstalledApps.this.context, Setting.GetText(InstalledApps.this.context, "OpenAppError"));
			}
		});
		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				ShowAppMenu((PInfo) parent.getItemAtPosition(position));
				return true;
			}
		});
		addView(gridview);

		txtEmpty = Setting.AddTextView(context, this, Setting.GetText(context, "AddAppTips"), 0, 0, 0, 0);
		txtEmpty.setTextColor(Color.DKGRAY);
		txtEmpty.setGravity(Gravity.CENTER);
		txtEmpty.setTextSize(Setting.RatioFont(14));

		ShowRecommendBar(isShowRecommendPanel);
		Layout();
		DrawTabs();
	}

	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		amb.AdjustPosition(SortBarRect());
		cmb.AdjustPosition(ToolBarRect());
		Layout();
		DrawTabs();
		for (int i = 0; i < getChildCount(); i++)
			if (getChildAt(i).getTag() != null && getChildAt(i).getTag().toString().startsWith("SettingShortCut"))
				((SettingShortCut) getChildAt(i)).AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
	}

	// The sort bar is cut to its first button (Sort); the help button it also holds lies outside
	// and is clipped, as the control-panel bar to its right has one.
	private AbsoluteLayout.LayoutParams SortBarRect() {
		return new AbsoluteLayout.LayoutParams((Setting.IsEnglish ? Setting.int120 : Setting.int100) + Setting.int8, Setting.int50, 0, 0);
	}

	private AbsoluteLayout.LayoutParams ToolBarRect() {
		int left = SortBarRect().width;
		return new AbsoluteLayout.LayoutParams(rcWnd.width - left, Setting.int50, left, 0);
	}

	private int TabTop() {
		return Setting.int50;
	}

	private int TabHeight() {
		return Setting.int40;
	}

	// Grid between the tabs and the recommend panel, which takes the lower two fifths
	private void Layout() {
		int top = TabTop() + TabHeight();
		int rest = rcWnd.height - top;
		int recHeight = arb != null ? rest * 2 / 5 : 0;
		gridview.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, rest - recHeight, 0, top));
		txtEmpty.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width - Setting.int20, Setting.int60, Setting.int10, top + Setting.int20));
		if (arb != null)
			arb.AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width, recHeight, 0, rcWnd.height - recHeight));
	}

	private void ShowRecommendBar(boolean show) {
		if (show && arb == null) {
			int top = TabTop() + TabHeight();
			int recHeight = (rcWnd.height - top) * 2 / 5;
			arb = new AppRecommendBar(context, new AbsoluteLayout.LayoutParams(rcWnd.width, recHeight, 0, rcWnd.height - recHeight));
			addView(arb);
		} else if (!show && arb != null) {
			removeView(arb);
			arb = null;
		}
	}

	/**
	 * Rebuilds the tab strip from Setting.AppList and shows currentSort (the first tab when it is
	 * gone).
	 */
	private void DrawTabs() {
		if (tp != null)
			removeView(tp);
		hasTapPage = Setting.AppList.size() > 0 || isShowRecommendPanel;
		tp = new TabPage(context, new AbsoluteLayout.LayoutParams(rcWnd.width, TabHeight(), 0, TabTop()));
		for (int i = 0; i < Setting.AppList.size(); i++) {
			String key = Setting.AppList.getKey(i);
			tp.AddTab(tp.new TabButtonData(key, "", key, key));
		}
		tp.AddTab(tp.new TabButtonData("OtherApp", "", Setting.GetText(context, "OtherApp"), "OtherApp"));
		tp.setOnTabButtonClickListener(new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent e) {
				ShowSort(e.getPara().toString());
			}
		});
		tp.Show();
		addView(tp);
		if (!currentSort.equals("OtherApp") && !Setting.AppList.containsKey(currentSort))
			currentSort = Setting.AppList.size() > 0 ? Setting.AppList.getKey(0) : "OtherApp";
		tp.SwitchTo("TabButton_" + currentSort);
	}

	// Lists the apps of one category; the choice is remembered for the next opening
	private void ShowSort(String sort) {
		currentSort = sort;
		Setting.SetConfig(context, "CurrentAppSort", sort);
		listApp = GetSortApps(sort);
		gridview.setAdapter(new AppAdapter(listApp));
		txtEmpty.setVisibility(listApp.size() == 0 ? View.VISIBLE : View.INVISIBLE);
		// the bar takes the server's group name of a category named from ex_ar_autosort
		int group = java.util.Arrays.asList(context.getResources().getStringArray(R.array.ex_ar_autosort)).indexOf(sort);
		if (arb != null)
			arb.requestDataBySort(group >= 0 ? SERVER_GROUPS[group] : sort.equals("OtherApp") ? "" : sort);
	}

	/**
	 * Apps of a category: those whose "pkg:cls^" is in its list (SystemInfo.InitAppsByType). For
	 * "OtherApp", the installed apps that no category holds.
	 */
	private List<PInfo> GetSortApps(String sort) {
		if (!sort.equals("OtherApp")) {
			SystemInfo.InitAppsByType(context, "InstalledApps_" + sort, Setting.AppList.get(sort).toString());
			return new ArrayList<PInfo>(SystemInfo.mapApps.get("InstalledApps_" + sort));
		}
		String all = "";
		for (int i = 0; i < Setting.AppList.size(); i++)
			all += "," + Setting.AppList.get(i);
		List<PInfo> list = new ArrayList<PInfo>();
		NoSortHashtable apps = SystemInfo.listPackages(context);
		for (int i = 0; i < apps.size(); i++) {
			PInfo app = (PInfo) apps.get(i);
			if (!all.contains("," + app.pname + ":" + app.cname + "^"))
				list.add(app);
		}
		return list;
	}

	// The list ("pkg:cls^Title" joined by ",") without the entry of app ("pkg:cls"), each entry followed by ","
	private static String RemoveApp(String apps, String app) {
		String res = "";
		for (String item : apps.split(","))
			if (!item.equals("") && !item.startsWith(app + "^"))
				res += item + ",";
		return res;
	}

	// Writes Setting.AppList back to config "AppList" and parses it again
	private void SaveAppList() {
		String list = "";
		for (int i = 0; i < Setting.AppList.size(); i++)
			list += Setting.AppList.getKey(i) + "^" + Setting.AppList.get(i) + "|";
		Setting.SetConfig(context, "AppList", list);
		Setting.InitApplist(context);
	}

	/**
	 * A category name may not hold the list separators, nor be a name the window uses itself;
	 * returns "" (after a message) when it cannot be used.
	 */
	private String CheckSortName(String name, String oldName) {
		name = name.replace("|", "").replace("^", "").replace(",", "").replace(":", "").trim();
		if (name.equals("")) {
			Setting.ShowMessage(context, Setting.GetText(context, "SortNameTips"));
			return "";
		}
		if (!name.equals(oldName) && (Setting.AppList.containsKey(name) || name.equals("OtherApp") || name.equals("RecommendApp"))) {
			Setting.ShowMessage(context, Setting.GetText(context, "SortNameExists"));
			return "";
		}
		return name;
	}

	// Asks for a name; done gets the name the user confirmed
	private void InputSortName(String title, final String oldName, final EventPool.OperateEventListener done) {
		final EditText edit = new EditText(context);
		edit.setSingleLine();
		edit.setText(oldName);
		CommonDialog dialog = new CommonDialog(context).setIconId(R.drawable.icon_alert).setTitle(title)
				.setMessage(Setting.GetText(context, "SortNameTips"))
				.setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						String name = CheckSortName(edit.getText().toString(), oldName);
						if (name.equals(""))
							return;
						d.cancel();
						EventPool.OperateManager om = new EventPool().new OperateManager();
						om.addOperateListener(done);
						om.fireOperate(name);
					}
				}).setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.cancel();
					}
				});
		dialog.setView(edit);
		dialog.SetAutoCloseMode(false);
		dialog.show();
	}

	// Sort menu: a new, empty category, shown at once with the app picker
	public void CreateSort() {
		InputSortName(Setting.GetText(context, "MenuCreateSort"), "", new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent e) {
				String name = e.getPara().toString();
				Setting.AppList.put(name, "");
				SaveAppList();
				currentSort = name;
				DrawTabs();
				AddOrMoveApp();
			}
		});
	}

	/**
	 * Sort menu: renames a category in place (its apps and position stay). "RecommendApp" renames
	 * the recommend panel.
	 */
	public void UpdateSort(final String sort) {
		String oldName = sort.equals("RecommendApp") ? RecommendPanelTitle : sort;
		InputSortName(Setting.GetText(context, "MenuUpdateSort"), oldName, new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent e) {
				String name = e.getPara().toString();
				if (sort.equals("RecommendApp")) {
					RecommendPanelTitle = name;
					Setting.SetConfig(context, "RecommendPanelTitle", name);
					return;
				}
				if (!Setting.AppList.containsKey(sort) || name.equals(sort))
					return;
				NoSortHashtable list = new NoSortHashtable();
				for (int i = 0; i < Setting.AppList.size(); i++) {
					String key = Setting.AppList.getKey(i);
					list.put(key.equals(sort) ? name : key, Setting.AppList.get(i));
				}
				Setting.AppList.clear();
				Setting.AppList.putAll(list);
				SaveAppList();
				if (currentSort.equals(sort))
					currentSort = name;
				DrawTabs();
			}
		});
	}

	/**
	 * Sort menu: after a confirm, drops a category; its apps go back to "OtherApp".
	 * "RecommendApp" hides the recommend panel.
	 */
	public void DeleteSort(final String sort) {
		if (!sort.equals("RecommendApp") && !Setting.AppList.containsKey(sort))
			return;
		new CommonDialog(context).setTitle(Setting.GetText(context, "Alarm"))
				.setMessage(String.format(Setting.GetText(context, "ConfirmDeleteSort"), sort.equals("RecommendApp") ? RecommendPanelTitle : sort))
				.setIconId(R.drawable.icon_question)
				.setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						if (sort.equals("RecommendApp")) {
							SetRecommendPanel(false);
							return;
						}
						Setting.AppList.remove(sort);
						SaveAppList();
						DrawTabs();
					}
				}).setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.cancel();
					}
				}).show();
	}

	// Shows or hides the recommend panel and keeps the choice (config "ShowRecommendPanel")
	public void SetRecommendPanel(boolean show) {
		isShowRecommendPanel = show;
		Setting.SetConfig(context, "ShowRecommendPanel", show);
		Setting.setMenuStatus("ShowRecommendPanel", show);
		ShowRecommendBar(show);
		Layout();
		DrawTabs();
	}

	/**
	 * Sort menu: puts every app that no category holds into the category of its type, named from
	 * R.array.ex_ar_autosort (created when missing). The type is the FavorApplication type the
	 * app was matched to, else the category the package declares. Apps of no known type stay in
	 * "OtherApp"; the categories the user made are kept. Without isConfirmed it asks first.
	 */
	public void SmartSort(boolean isConfirmed) {
		if (!isConfirmed) {
			new CommonDialog(context).setTitle(Setting.GetText(context, "Alarm"))
					.setMessage(Setting.GetText(context, "ConfirmSmartSort")).setIconId(R.drawable.icon_question)
					.setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int which) {
							SmartSort(true);
						}
					}).setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int which) {
							d.cancel();
						}
					}).show();
			return;
		}
		String[] sorts = context.getResources().getStringArray(R.array.ex_ar_autosort);
		FavorApplication favor = FavorApplication.getInstance(context);
		int count = 0;
		for (PInfo app : GetSortApps("OtherApp")) {
			int index = GetAutoSortIndex(favor, app);
			if (index < 0 || index >= sorts.length - 1)
				continue;
			String apps = Setting.AppList.containsKey(sorts[index]) ? Setting.AppList.get(sorts[index]).toString() : "";
			Setting.AppList.put(sorts[index], RemoveApp(apps, app.pname + ":" + app.cname) + app.pname + ":" + app.cname + "^" + app.appname + ",");
			count++;
		}
		SaveAppList();
		DrawTabs();
		Setting.ShowMessage(context, String.format(Setting.GetText(context, "SmartSortDone"), count));
	}

	/**
	 * Index into ex_ar_autosort (0 life, 1 games, 2 social, 3 tools, 4 media, 5 photo, 6 themes,
	 * 7 reading, 8 other), or -1.
	 */
	private int GetAutoSortIndex(FavorApplication favor, PInfo app) {
		Object type = favor.sFavorApplication.get(app.cname);
		if (type instanceof FavorApplication.AppsType && app.pname.equals(((FavorApplication.AppsType) type).packageName)) {
			switch (((FavorApplication.AppsType) type).type) {
			case FavorApplication.TYPE_CAMERA:
			case FavorApplication.TYPE_GALLERY:
				return 5;
			case FavorApplication.TYPE_MUSIC:
				return 4;
			case FavorApplication.TYPE_MAP:
				return 0;
			case FavorApplication.TYPE_PHONE:
			case FavorApplication.TYPE_CONTACTS:
			case FavorApplication.TYPE_MESSAGE:
			case FavorApplication.TYPE_EMAIL:
			case FavorApplication.TYPE_QQ:
			case FavorApplication.TYPE_WEIXIN:
			case FavorApplication.TYPE_WEIBO:
				return 2;
			case FavorApplication.TYPE_THEME:
			case FavorApplication.TYPE_PCSTYLE:
				return 6;
			default:
				return 3;
			}
		}
		try {
			android.content.pm.ApplicationInfo info = context.getPackageManager().getApplicationInfo(app.pname, 0);
			int category = Build.VERSION.SDK_INT >= 26 ? info.category : -1;
			if (category == android.content.pm.ApplicationInfo.CATEGORY_GAME)
				return 1;
			if (category == android.content.pm.ApplicationInfo.CATEGORY_SOCIAL)
				return 2;
			if (category == android.content.pm.ApplicationInfo.CATEGORY_PRODUCTIVITY)
				return 3;
			if (category == android.content.pm.ApplicationInfo.CATEGORY_AUDIO || category == android.content.pm.ApplicationInfo.CATEGORY_VIDEO)
				return 4;
			if (category == android.content.pm.ApplicationInfo.CATEGORY_IMAGE)
				return 5;
			if (category == android.content.pm.ApplicationInfo.CATEGORY_NEWS)
				return 7;
			if (category == android.content.pm.ApplicationInfo.CATEGORY_MAPS)
				return 0;
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * Picks the apps of the current category (SettingShortCut). The chosen apps are moved: they
	 * leave any other category they were in.
	 */
	public void AddOrMoveApp() {
		if (!Setting.AppList.containsKey(currentSort)) {
			Setting.ShowMessage(context, Setting.GetText(context, "AddAppTips"));
			return;
		}
		final String sort = currentSort;
		SettingShortCut sd = new SettingShortCut(context, new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0),
				Setting.AppList.get(sort).toString());
		sd.setTag("SettingShortCut");
		sd.setOnSelectedAppListener(new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent e) {
				String apps = e.getPara().toString();
				CloseWindow("SettingShortCut");
				if (apps.equals("CloseEvent") || !Setting.AppList.containsKey(sort))
					return;
				for (String app : apps.split(","))
					if (app.contains("^"))
						MoveOut(app.substring(0, app.indexOf("^")), sort);
				Setting.AppList.put(sort, apps);
				SaveAppList();
				ShowSort(sort);
			}
		});
		addView(sd);
		sd.bringToFront();
	}

	// Takes app ("pkg:cls") out of every category except keep
	private void MoveOut(String app, String keep) {
		for (int i = 0; i < Setting.AppList.size(); i++) {
			String key = Setting.AppList.getKey(i);
			if (!key.equals(keep))
				Setting.AppList.put(key, RemoveApp(Setting.AppList.get(i).toString(), app));
		}
	}

	// Moves one app into sort ("OtherApp" only takes it out of its category)
	private void MoveTo(PInfo app, String sort) {
		String key = app.pname + ":" + app.cname;
		MoveOut(key, sort);
		if (Setting.AppList.containsKey(sort))
			Setting.AppList.put(sort, RemoveApp(Setting.AppList.get(sort).toString(), key) + key + "^" + app.appname + ",");
		SaveAppList();
		ShowSort(currentSort);
	}

	/**
	 * Long press on an app: the start menu's app menu (open, uninstall, desktop shortcut, rename,
	 * icon, details), then moving it to another category and editing this one.
	 */
	private void ShowAppMenu(final PInfo app) {
		Object[] moveTo = new Object[Setting.AppList.size() + 1];
		for (int i = 0; i < Setting.AppList.size(); i++)
			if (!Setting.AppList.getKey(i).equals(currentSort))
				moveTo[i] = Setting.AppList.getKey(i) + ":MoveTo_" + Setting.AppList.getKey(i);
		if (!currentSort.equals("OtherApp"))
			moveTo[Setting.AppList.size()] = Setting.GetText(context, "OtherApp") + ":MoveTo_OtherApp";
		boolean inSort = !currentSort.equals("OtherApp");
		boolean canMove = false;
		for (Object item : moveTo)
			canMove |= item != null;
		Object[] menuArr = new Object[] { Setting.GetText(context, "MenuOpenApp") + ":OpenApp",
				Setting.GetText(context, "MenuUninstallApp") + ":UninstallApp",
				Setting.GetText(context, "MenuCreateShutCut") + ":CreateShutCut",
				Setting.GetText(context, "MenuRenameFile") + ":Rename",
				Setting.GetText(context, "MenuUpdateAppIconFun") + "-:UpdateAppIconFun",
				Setting.GetText(context, "MenuDetailApp") + "-:DetailApp",
				canMove ? new Object[] { Setting.GetText(context, "MenuMoveToFolder") + ":MoveTo", moveTo } : "",
				inSort ? Setting.GetText(context, "MenuAddAppOrRemove") + ":AddAppOrRemove" : "" };
		MenuPanel mp = new MenuPanel(context, menuArr);
		mp.setTag("MenuPanel_1");
		mp.data = app;
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent event) {
				String menuName = event.getPara().toString();
				Launcher launcher = Launcher.getInstance(context);
				if (menuName.equals("OpenApp")) {
					if (!Execute.ExcuteApp(context, app.pname, app.cname))
						Setting.ShowMessage(context, Setting.GetText(context, "OpenAppError"));
				} else if (menuName.equals("UninstallApp"))
					Execute.UnInstallApp(context, app.pname);
				else if (menuName.equals("CreateShutCut")) {
					if (launcher != null && launcher.checkValidCell())
						Setting.ShowMessage(context, Setting.GetText(context,
								launcher.AddShortCut(app.pname, app.cname, null) ? "CreateShutCutSuccess" : "MenuCreateShutCutFailure"));
				} else if (menuName.equals("Rename"))
					Rename(app);
				else if (menuName.equals("UpdateAppIconFun")) {
					if (launcher != null)
						launcher.UpdateAppIcon(app.pname, app.cname, false, Setting.ScreenWidth, Setting.WorkSpaceHeight);
				} else if (menuName.equals("DetailApp"))
					Setting.showInstalledAppDetails(context, app.pname);
				else if (menuName.startsWith("MoveTo_"))
					MoveTo(app, menuName.substring("MoveTo_".length()));
				else if (menuName.equals("AddAppOrRemove"))
					AddOrMoveApp();
			}
		});
		try {
			Launcher.getInstance(context).al.addView(mp);
		} catch (Exception e) {
		}
	}

	/**
	 * The start menu's rename: the title is kept in config "CustomeAppTitle" as ",pkg:cls^Title,"
	 * and the app list is read again.
	 */
	private void Rename(final PInfo app) {
		final EditText edit = new EditText(context);
		edit.setSingleLine();
		edit.setText(app.appname);
		CommonDialog dialog = new CommonDialog(context).setIconId(R.drawable.icon_alert).setTitle(Setting.GetText(context, "InputTips"))
				.setMessage(Setting.GetText(context, "RenameAppTips"))
				.setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						String title = edit.getText().toString().trim().replace("|", "").replace("^", "").replace(",", "").replace(":", "");
						if (title.equals("") || title.equals(app.appname)) {
							Setting.ShowMessage(context, Setting.GetText(context, "RenameAppTips"));
							return;
						}
						String flag = "," + app.pname + ":" + app.cname + "^";
						String titles = Setting.GetConfig(context, "CustomeAppTitle", "");
						if (titles.contains(flag))
							titles = Setting.replace(titles, flag + title + ",", flag, ",");
						else
							titles += flag + title + ",";
						Setting.SetConfig(context, "CustomeAppTitle", titles.replace(",,", ","));
						SystemInfo.refreshApps(context);
						d.cancel();
						ShowSort(currentSort);
					}
				}).setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.cancel();
					}
				});
		dialog.setView(edit);
		dialog.SetAutoCloseMode(false);
		dialog.show();
	}

	private class AppAdapter extends BaseAdapter {
		private List<PInfo> list;

		public AppAdapter(List<PInfo> list) {
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LinearLayout myLayout = new LinearLayout(context);
				myLayout.setOrientation(LinearLayout.VERTICAL);
				myLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				holder = new ViewHolder();
				holder.icon = new ImageView(context);
				holder.icon.setLayoutParams(new LinearLayout.LayoutParams(Setting.int60, Setting.int60));
				holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				holder.icon.setPadding(Setting.int6, Setting.int6, Setting.int6, Setting.int6);
				holder.txtName = new CustomTextView(context);
				holder.txtName.setGravity(Gravity.CENTER_HORIZONTAL);
				holder.txtName.setTextColor(Color.BLACK);
				holder.txtName.setSingleLine();
				holder.txtName.setTextSize(Setting.RatioFont(12));
				holder.txtName.setLayoutParams(new LinearLayout.LayoutParams(Setting.int85, Setting.int25));
				myLayout.addView(holder.icon);
				myLayout.addView(holder.txtName);
				convertView = myLayout;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PInfo dp = list.get(position);
			holder.icon.setImageDrawable(SystemInfo.GetAppIcon(context, dp));
			holder.txtName.setText(Setting.Substring(dp.appname, 8, ".."));
			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			TextView txtName;
		}
	}
}
