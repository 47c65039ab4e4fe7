/*
 * Builds a task-manager panel with a tab strip across the top and two list views that share the
 * area below it, one for installed apps and one for running services. A tab click shows the list
 * whose tag equals the tab's parameter, hides the other and reloads that list's data.
 * Long-pressing an app opens a menu of actions: open it, uninstall it, show its details or add a
 * launcher shortcut. Touches on either list record the raw screen position in the shared
 * Setting.MouseX and Setting.MouseY fields.
 */
package com.ixretec.control.taskmanage;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixretec.Setting;
import com.ixretec.TaskManager;
import com.ixretec.control.MenuPanel;
import com.ixretec.control.TabPage;
import com.ixretec.launcher.Launcher;
import com.ixretec.mobiletool.Execute;
import com.obdevex.control.EventPool;
import com.obdevex.mobiletool.SystemInfo;

public class TaskManagerCtrl extends AbsoluteLayout {
	public static final String TAG = "TaskManager";
	public static final boolean DEBUG = true;
	private com.obdevex.mobiletool.Setting.Rect rcWnd;
	private Context context;
	private TabPage tp;
	private ListView lvApp;
	private ListView lvService;
	private int tapHeight;

	public TaskManagerCtrl(final Context context, LayoutParams lp) {
		super(context);
		this.context = context;
		this.setLayoutParams(lp);
		this.setBackgroundColor(Color.BLACK);
		// rcWnd sizes the lists, while the tab strip takes its width straight from lp.
		rcWnd = Setting.GetRect(lp);
		tapHeight = Setting.int50;
		lvApp = new ListView(context);
		lvApp.setTag("lvApp");
		lvApp.setVisibility(View.VISIBLE);
		lvApp.setBackgroundColor(Color.parseColor("#dedfde"));
		// On a press, this notifies the launcher (any failure is ignored) and stores the raw
		// coordinates. Returning false lets the list still scroll and handle clicks.
		lvApp.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent me) {
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					try {
						Launcher.getInstance(context).DesktopClick();
					} catch (Exception err) {
					}
					Setting.MouseX = (int) me.getRawX();
					Setting.MouseY = (int) me.getRawY();
				}
				return false;
			}
		});
		lvApp.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
				// The package, class and label are copied into finals so the menu callback can use
				// them after this method returns.
				final SystemInfo.PInfo dp = (SystemInfo.PInfo) parent.getItemAtPosition(pos);
				final String pname = dp.pname;
				final String cname = dp.cname;
				final String appname = dp.appname;

				// Each entry holds a display label and, after the last colon, the action key that
				// the listener below compares.
				Object[] menuArr = { Setting.GetText(context, "MenuOpenApp") + ":OpenApp",
						Setting.GetText(context, "MenuUninstallApp") + ":UninstallApp",
						Setting.GetText(context, "MenuCreateShutCut") + "-:CreateShutCut",
						Setting.GetText(context, "MenuDetailApp") + ":DetailApp", };
				MenuPanel mp = new MenuPanel(context, menuArr);
				mp.setTag("MenuPanel_1");
				mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
					public void Operate(EventPool.OperateEvent e) {
						String menuName = e.getPara().toString();
						if (menuName.equals("OpenApp")) {
							Execute.ExcuteApp(context, pname, cname);
						} else if (menuName.equals("UninstallApp")) {
							Execute.UnInstallApp(context, pname);
						} else if (menuName.equals("DetailApp")) {
							Setting.showInstalledAppDetails(context, pname);
						} else if (menuName.equals("CreateShutCut")) {
							CreateShutCut(pname, cname);
						}
					}
				});

				// The menu is added to the launcher's root layout. If the launcher can't be
				// obtained, no menu appears. Returning true consumes the long press.
				try {
					Launcher ln = Launcher.getInstance(context);
					ln.al.addView(mp);
				} catch (Exception err) {
				}
				return true;
			}
		});
		lvService = new ListView(context);
		lvService.setTag("lvService");
		lvService.setBackgroundColor(Color.parseColor("#dedfde"));
		lvService.setVisibility(View.INVISIBLE);
		lvService.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent me) {
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					try {
						Launcher.getInstance(context).DesktopClick();
					} catch (Exception err) {
					}
					Setting.MouseX = (int) me.getRawX();
					Setting.MouseY = (int) me.getRawY();
				}
				return false;
			}
		});

		// The tab strip is placed at the top-left, full width and tapHeight tall.
		tp = new TabPage(context, new LayoutParams(lp.width, tapHeight, 0, 0));
		// The last argument equals a list's tag, which the click handler matches against the event
		// parameter.
		tp.AddTab(tp.new TabButtonData("application", "apps_icon", Setting.GetText(context, "TaskApp"), "lvApp"));
		tp.AddTab(tp.new TabButtonData("service", "services_icon", Setting.GetText(context, "TaskService"),
				"lvService"));
		tp.setOnTabButtonClickListener(new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent e) {
				String pWndName = e.getPara().toString();
				// Only children whose tag starts with "lv" are touched, so the tab strip is
				// skipped. The matching list becomes visible and every other list becomes
				// invisible.
				for (int i = 0; i < getChildCount(); i++) {
					if (getChildAt(i).getTag() != null) {
						String wndName = getChildAt(i).getTag().toString();
						if (wndName.startsWith("lv")) {
							ListView lv = (ListView) getChildAt(i);
							lv.setVisibility(wndName.equals(pWndName) ? View.VISIBLE : View.INVISIBLE);
							if (wndName.equals(pWndName)) {
								// The service list gets a new adapter each time. The app list only
								// has SystemInfo's package data rebuilt, and its adapter isn't
								// replaced here.
								if (wndName.equals("lvService")) {
									lvService.setAdapter(new TaskListAdapters.ServiceListAdapter(context,
											SystemInfo.getRunningServices()));
								} else if (wndName.equals("lvApp")) {
									SystemInfo.InitInstalledPackages(context, true);
								}
							}
						}
					}
				}
			}
		});
		tp.Show();

		// Both lists sit at the same spot below the strip, so visibility alone decides which one
		// shows.
		this.addView(tp, new LayoutParams(lp.width, tapHeight, 0, 0));
		this.addView(lvApp, new LayoutParams(rcWnd.width, rcWnd.height - tapHeight, 0, tapHeight));
		this.addView(lvService, new LayoutParams(rcWnd.width, rcWnd.height - tapHeight, 0, tapHeight));
		lvApp.setAdapter(new TaskListAdapters.InstallListAdapter(context, SystemInfo.listPackages(context)));
		// Selecting the application tab runs the handler above, so the app list starts out
		// visible.
		tp.SwitchTo("TabButton_application");
	}

	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		this.setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);

		tp.AdjustPosition(lp);

		// Here the lists start 5 pixels lower than in the constructor's layout.
		lvApp.setLayoutParams(new LayoutParams(rcWnd.width, rcWnd.height - tapHeight, 0, tapHeight + 5));
		lvService.setLayoutParams(new LayoutParams(rcWnd.width, rcWnd.height - tapHeight, 0, tapHeight + 5));
	}

	private void CreateShutCut(String packageName, String className) {
		try {
			Launcher ln = Launcher.getInstance(context);
			// On success, the parent is cast to TaskManager and closed. Any exception, including a
			// failed cast, is swallowed after the message has shown.
			if (ln.AddShortCut(packageName, className, null)) {
				Setting.ShowMessage(context, Setting.GetText(context, "CreateShutCutSuccess"));
				((TaskManager) this.getParent()).Close();
			} else {
				Setting.ShowMessage(context, Setting.GetText(context, "MenuCreateShutCutFailure"));
			}
		} catch (Exception err) {
		}
	}
}
