/*
 * Builds a start-menu panel and refreshes its program list each time the panel is shown. The panel
 * holds a logo image, a full-size background image, a column of shortcut buttons, a search box, a
 * toggle button and a one-column grid of programs, all placed at fixed positions. Making the panel
 * visible sends one message from a short-lived thread to a handler on the caller's looper. That
 * handler rebuilds both program lists and resets the toggle, which then switches the grid between
 * every installed package and the start-menu list. Pop-up menus are MenuPanel objects added to the
 * launcher's layout, and each item string ends with ":" and a key that the listener compares.
 * Search keywords are cached in static fields shared by every instance.
 */
package com.ixretec.control;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.launcher.Launcher;
import com.ixretec.mobiletool.Execute;
import com.obdevex.control.AdControl;
import com.obdevex.control.AlwaysMarqueeTextView;
import com.obdevex.control.Common;
import com.obdevex.control.CommonDialog;
import com.obdevex.control.DecorCenter;
import com.obdevex.control.EventPool;
import com.obdevex.control.EventPool.OperateEvent;
import com.obdevex.control.ImageButtonEx;
import com.obdevex.control.RecommendCenter;
import com.obdevex.mobiletool.NoSortHashtable;
import com.obdevex.mobiletool.Setting.Rect;
import com.obdevex.mobiletool.Setting.SystemStyle;
import com.obdevex.mobiletool.SystemInfo;
import com.obdevex.mobiletool.SystemInfo.PInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map.Entry;

/**
 * An absolute layout whose children are placed by pixel values from Setting.Ratio and the
 * Setting.intN sizes, so positions scale with the screen rather than being measured.
 */
public class StartMenu extends AbsoluteLayout {
	/**
	 * Replaced on every UpdateData call and bound to the looper of the thread that called it.
	 */
	private Handler messageHandler;
	private ImageButtonEx btnAllPrg;

	private ImageView menuBgImg, imgLogo;
	private Bitmap bmp;
	/**
	 * Position and size of the logo; width and height are also the decode size for the custom logo
	 * bitmap.
	 */
	private int left,top,width,height;
	
	private StartmenuSearch search;	

	private GridView gvRecentTask;
	/**
	 * Every installed package as returned by SystemInfo.listPackages; it is reassigned, not just
	 * cleared, on each rebuild and is shown while isAllPrgOpened is true.
	 */
	private NoSortHashtable listApp = new NoSortHashtable();
	/**
	 * Keys are "pkg:cls" for configured apps, the bare package name for apps taken from usage
	 * order, and "CustomMenu~" plus the name for folders.
	 */
	private NoSortHashtable listStartMenuApp = new NoSortHashtable();
	private Context context;
	private Rect rcWnd;
	private AQuery aq;

	/**
	 * Uses the launcher's al view as the menu host when a launcher instance exists, otherwise
	 * null.
	 */
	public StartMenu(Context context, LayoutParams lp) {
		super(context);
		ViewGroup menuWnd = null;
		if (Launcher.getInstance(context) != null)
			menuWnd = Launcher.getInstance(context).al;
		InitStartMenu(context, lp, menuWnd);
	}

	public StartMenu(Context context, LayoutParams lp, ViewGroup menuWnd) {
		super(context);
		InitStartMenu(context, lp, menuWnd);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	private ViewGroup menuWnd = null;

	/**
	 * Keeps the drawable set in InitStartMenu unless the custom logo file exists; the old bitmap
	 * is recycled before a new one is decoded so repeated calls do not keep two copies.
	 */
	private void ShowLoginInfo() {
		String thumbFile = Setting.CurrentAppPath
				+ "userthumb_startmenu_logo.png";
		File thumb = new File(thumbFile);
		if (thumb.exists()) {
			if (bmp != null)
				bmp.recycle();
			bmp = Setting.getBmpFromFile(thumbFile, width, height);
			imgLogo.setImageDrawable(new BitmapDrawable(bmp));
		}
	}

	/**
	 * True while the grid shows listApp; MessageHandler forces it back to false on every refresh.
	 */
	private boolean isAllPrgOpened = false;

	/**
	 * Order matters: rcWnd must be set before DrawButtons (it places the search box and toggle
	 * from the bottom edge), both images must exist before adjustEffect, and search must exist
	 * before requstUpdateSearchKeys sets a keyword.
	 */
	private void InitStartMenu(Context context, LayoutParams lp, ViewGroup menuWnd) {
		this.context = context;
		this.menuWnd = menuWnd;
		this.setLayoutParams(lp);
		aq = new AQuery(context);
		rcWnd = Setting.GetRect(lp);

		left = Setting.Ratio(199);
		top = Setting.int7;
		width = Setting.int50;
		height = Setting.int50;
		imgLogo = Setting.AddImageView(
				context,
				this,
				Setting.GetWindowsDrawableId(context, "lockscreen_logo1"), left, top, width, height);
		imgLogo.setScaleType(ScaleType.CENTER_CROP);

		// 响应点击菜单的头像事件
		imgLogo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ShowLogoMenu();
			}
		});

		// Records where the finger went down in the shared Setting.MouseX/MouseY and returns false
		// so the click listener still runs.
		imgLogo.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Setting.MouseX = (int) event.getRawX();
					Setting.MouseY = (int) event.getRawY();
				}
				return false;
			}
		});
		
		 menuBgImg = Setting.AddImageView
					(context, this,
					Setting.GetSkinedDrawableId(context, "startmenu_bg"),
					0, 0, lp.width, lp.height); 
		DrawButtons();
		
		this.setFocusableInTouchMode(false);
		this.setFocusable(false);

		ShowLoginInfo();

		adjustEffect();

		requstUpdateSearchKeys();
		
		// A tap on the panel's empty area closes the whole menu through the launcher.
		this.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Launcher.getInstance(context).CloseMenu();
            }
        });
	}

	/**
	 * The listener acts on the key after the label, so adding an entry needs both a "label:Key"
	 * string here and a branch below.
	 */
	protected void ShowLogoMenu() {
		Object[] menuArr = new Object[] 
				{ Setting.GetText(context, "MenuSetPhoto") + "..:SetStartMenuPhoto",
						Setting.GetText(context, "MenuDefaultIconSize") + ":DefaultStartMenuPhoto"
		 };
		final MenuPanel mp = new MenuPanel(context, menuArr);
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
					@Override
					public void Operate(OperateEvent event) {
						String menuName = event.getPara().toString();
						if (menuName.equals("SetStartMenuPhoto")) {
							Launcher.getInstance(context).SetStartMenuPhoto();
						} else if (menuName.equals("DefaultStartMenuPhoto")) {
							Launcher.getInstance(context).DefaultStartMenuPhoto();
						}
					}
				});
		 // The panel is only shown when the launcher's host view exists; otherwise the built menu
		 // is dropped.
		 if (Launcher.getInstance(context).al != null)
		 Launcher.getInstance(context).al.addView(mp); // 容错处理
	}

	/**
	 * Only VISIBLE reloads the lists, plays the optional sound and rotates the search keyword, all
	 * before the base call; INVISIBLE and GONE pass straight through.
	 */
	@Override
	public void setVisibility(int visibility) {
		if (visibility == View.INVISIBLE){
		} else if (visibility == View.VISIBLE) {
			UpdateData();
			if (Setting.IsPlaySystemSound)
				Setting.playSound(context, "startmenu");

			requstUpdateSearchKeys();
		}
		super.setVisibility(visibility);
	}

	/**
	 * Builds the start-menu list in three steps: configured apps, then a usage-based fallback only
	 * if none matched, then folders, which are always added and sit outside the try. An exception
	 * in the first two steps is swallowed and leaves the lists partly filled.
	 */
	private void InitStartMenuList() {
		try {
			listApp.clear();
			listStartMenuApp.clear();
			listApp = SystemInfo.listPackages(context);

			// 加载感兴趣的程序列表
			String[] StartMenuAppList = Setting.GetConfig(context, "StartMenuAppList", "").split(",");
			int i;
			for (i = 0; i < StartMenuAppList.length; i++) {
				String para = StartMenuAppList[i];
				// Entries without "^" are skipped; for "com.a:com.a.Main^x" the key is
				// "com.a:com.a.Main", which must equal a package's "pname:cname" to be listed.
				if (para.contains("^")) {
					String app = para.split("\\^")[0];
					for(int j=0; j<listApp.size(); j++){
						PInfo dp = (PInfo) listApp.get(j);
						if (app.equals(dp.pname + ":" + dp.cname)) {
							listStartMenuApp.put(app, dp);
							break;// 设置自定义的应用程序
						}
					}
					// 注意，有可能该程序已烧毁
				}
			}
			
			// The fallback uses the launch-order list from Execute and matches by package name
			// only.
			if(listStartMenuApp.size() <= 0){
				Entry[] mapApp = Execute.getAppExecuteList(context);
				if (mapApp != null) {
					int count=0;
					// The count is checked before each entry, so up to seven apps can be added:
					// after the seventh match count becomes 7 and the loop ends.
					for (i=0; i < mapApp.length && count <= 6; i++) {
						String app=mapApp[i].getKey().toString();
						for(int j=0; j<listApp.size(); j++){
							PInfo dp = (PInfo) listApp.get(j);
							if (app.equals(dp.pname)) {
								listStartMenuApp.put(dp.pname, dp);
								count++;
								break;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		// The folders made in SettingCustomMenu (",name~defPkg:cls~pkg:cls|pkg:cls,")
		// follow the programs, one row each with the icon of the folder's default program.
		customMenus.clear();
		// Example: "Games~com.a:com.a.Main~com.b:B|com.c:C" gives a row named Games that uses the
		// icon of com.a/com.a.Main. The empty piece from a leading comma has one part and is
		// skipped.
		for (String menu : Setting.CustomMenuList.split(",")) {
			String[] parts = menu.split("~");
			if (parts.length < 3 || parts[1].indexOf(":") == -1)
				continue;
			PInfo folder = new SystemInfo().new PInfo();
			folder.pname = parts[1].split(":")[0];
			folder.cname = parts[1].split(":")[1];
			folder.appname = parts[0];
			listStartMenuApp.put("CustomMenu~" + parts[0], folder);
			customMenus.put(folder, menu);
		}
	}

	/**
	 * Rows are looked up with the same PInfo objects the adapter hands back, so a grid row can be
	 * recognised as a folder; it is cleared on each rebuild.
	 */
	private java.util.HashMap<PInfo, String> customMenus = new java.util.HashMap<PInfo, String>(); // folder row to its CustomMenuList entry

	/**
	 * A start-menu folder opens a menu of its programs and "Edit folder", which opens
	 * SettingCustomMenu with the folder name (there it can be changed or deleted)
	 */
	private void ShowCustomMenu(String menu) {
		// The menu string is the stored folder record: parts[0] is the name, parts[1] the default
		// program and parts[2] the programs.
		final String[] parts = menu.split("~");
		final String[] apps = parts[2].split("\\|");
		ArrayList<Object> menuArr = new ArrayList<Object>();
		// A fresh package list is fetched so the labels follow the programs that are currently
		// installed.
		NoSortHashtable installed = SystemInfo.listPackages(context);
		// Programs that are not installed are left out, but the index i is still used in the key,
		// so "Run"+i always points to the right slot in apps.
		for (int i = 0; i < apps.length; i++) {
			PInfo dp = (PInfo) installed.get(apps[i]);
			if (dp != null)
				menuArr.add(dp.appname.replace(":", "\uff1a") + (i == apps.length - 1 ? "-" : "") + ":Run" + i);
		}
		menuArr.add(Setting.GetText(context, "MenuEditCustomMenu") + "..:EditCustomMenu");
		MenuPanel mp = new MenuPanel(context, menuArr.toArray());
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
			@Override
			public void Operate(OperateEvent event) {
				String key = event.getPara().toString();
				// The start menu is closed before either action runs.
				HideStartMenu();
				if (key.equals("EditCustomMenu")) {
					Launcher.getInstance(context).CreateWindow("SettingCustomMenu", Setting.GetText(context, "MenuEditCustomMenu"), parts[0]);
				} else if (key.startsWith("Run")) {
					// For key "Run2", substring(3) gives "2", so apps[2] such as "com.c:C" is
					// split into package com.c and class C.
					String app = apps[Setting.parseInt(key.substring(3))];
					Execute.ExcuteApp(context, app.split(":")[0], app.split(":")[1]);
				}
			}
		});
		Launcher.getInstance(context).al.addView(mp);
	}

	/**
	 * The handler runs on the calling thread's looper, so the rebuild happens on that thread after
	 * the current call returns; the new thread only sends the empty message.
	 */
	private void UpdateData() {
		Looper looper = Looper.myLooper();
		messageHandler = new MessageHandler(looper);
		new Thread() {
			@Override
			public void run() {
				messageHandler.sendMessage(Message.obtain());
			}
		}.start();
	}

	/**
	 * One transparent button per entry of R.array.ex_ar_recom, stacked downward; the click
	 * listener picks an action by array index, so the array order must match branches 0 to 6.
	 */
	private void DrawButtons() {
		int index;
		String[] array = context.getResources().getStringArray(R.array.ex_ar_recom);
		// These locals hide the logo's fields; the first button starts lower in the Vista style
		// (Ratio 48 versus 60).
		int top = Setting.Ratio(Setting.style_2 == SystemStyle.Vista ? 48 : 60) + Setting.int15;
		int left = Setting.Ratio(172) + Setting.int8;
		int height = Setting.Ratio(36);
		int width = Setting.Ratio(94)+(Setting.IsQVGA?2:0);
		int btnTextColor;
		if (Setting.isXPStyle(context))
			btnTextColor = android.graphics.Color.BLACK;
		else
			btnTextColor = android.graphics.Color.WHITE;
				
		for (index=0; index < array.length; index++) {
			ImageButtonEx btn = new ImageButtonEx(context, array[index], R.drawable.clearbg, 0, 0, false);
			btn.SetTextColor(btnTextColor);
			addView(btn, new LayoutParams(width, height, left, top));
			Rect rcThemeCenter = Setting.GetRect(btn);
			// Each button moves the next one down by its own rect height, so the buttons stack
			// with no gap.
			top += rcThemeCenter.height;
			btn.setTag(index);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Buttons 5 and 6 leave the menu open, and button 2 closes it only when
						// ShowIEMenu returns false; any exception is swallowed.
						int index = Integer.parseInt(v.getTag().toString());
						if(index == 0){
							Launcher.getInstance(context).CreateWindow("MyComputer", Setting.GetText(context, "WndMyComputer"), "");
							HideStartMenu();
						}else if(index == 1){
							RecommendCenter.go_Center(context);
							HideStartMenu();
						}else if(index == 2){
							if(!Launcher.getInstance(context).ShowIEMenu())
								HideStartMenu();
						}else if(index == 3){
							Launcher.getInstance(context).CreateWindow("InstalledApps", Setting.GetText(context, "WndInstalledApps"), "");
							HideStartMenu();
						}else if(index == 4){
							DecorCenter.go_DecorCenter(context, "theme");
							HideStartMenu();
						}else if(index == 5){
							Launcher.getInstance(context).CreateWindow("ControlPanel",Setting.GetText(context, "DeskControlPanel"), "");
						}else if(index == 6){
							showAboutMenu();
						}
					} catch (Exception ex) {
					}
				}
			});
		}

		// The search box sits Ratio(50) above the bottom and the toggle Ratio(86) above it, so
		// both follow the window height in rcWnd.
		int imgTop = rcWnd.height - Setting.Ratio(50);
		search = new StartmenuSearch(context, new LayoutParams(Setting.Ratio(260), Setting.Ratio(45), Setting.Ratio(12), imgTop));
		addView(search);

		btnAllPrg = new ImageButtonEx(
				context,
				Setting.GetText(context, "AppGroupAll"),
				R.drawable.next, 
				Setting.int32, Setting.int32, false);
		this.addView(btnAllPrg, new LayoutParams(Setting.Ratio(152), Setting.int32, 
				Setting.Ratio(12),rcWnd.height - Setting.Ratio(86)));
		// The flag is flipped first so the adapter gets the list that matches the new label.
		btnAllPrg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchAllPrgBtnStatus();
				if (gvRecentTask != null)
					gvRecentTask.setAdapter(new RecentTaskAdapter(context,
						isAllPrgOpened ? listApp : listStartMenuApp));
			}
		});
		
		// If the grid cannot be created, the method returns early and the grid listeners and
		// showLoginBtn are skipped; the later null checks on gvRecentTask cover this case.
		try{
			gvRecentTask = new GridView(context);
		} catch (OutOfMemoryError er) { return;	}
		
		if(gvRecentTask != null)
			gvRecentTask.setNumColumns(1);
		gvRecentTask.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				try {
					PInfo item = (PInfo) parent.getItemAtPosition(position);				
					// A folder row opens its program menu instead of launching its default
					// program.
					if (customMenus.containsKey(item)) { // a folder row
						ShowCustomMenu(customMenus.get(item));
						return;
					}
					// The application context is used for the launch, and the menu closes only
					// after a successful launch.
					Execute.ExcuteApp(context.getApplicationContext(), item.pname,
							item.cname);		
					HideStartMenu();
				} catch (Exception e) {}
			}
		});

		gvRecentTask.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// Returning true consumes the long press, so no click follows it.
				PInfo dp = (PInfo)parent.getItemAtPosition(pos);
				if (customMenus.containsKey(dp)) // a folder row has no program menu
					ShowCustomMenu(customMenus.get(dp));
				else
					showAppMenu(dp);				
				return true;
			}
		});

		gvRecentTask.setOnTouchListener(new OnTouchListener() {
	    	@Override
	    	public boolean onTouch(View v, MotionEvent event) {
		    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    		Setting.MouseX=(int)event.getRawX(); 
		    		Setting.MouseY=(int)event.getRawY();
		    	}    		
		    	return false;
		    }
		});		

		if (gvRecentTask != null){
			// The grid is ten Ratio(32) rows tall minus Setting.int8.
			addView(gvRecentTask, new LayoutParams(Setting.Ratio(152), Setting.Ratio(32)*10 - Setting.int8,
					Setting.Ratio(8),Setting.Ratio(24)));
		}
		
		setClickable(true);
		setOnTouchListener(new OnTouchListener() {
	    	@Override
	    	public boolean onTouch(View v, MotionEvent event) {
		    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    		Setting.MouseX=(int)event.getRawX(); 
		    		Setting.MouseY=(int)event.getRawY();
		    	}    		
		    	return false;
		    }
		});
		
		showLoginBtn();
	}
	
	private void showLoginBtn(){
	}
	
	/**
	 * Every choice closes the start menu first; ReInstall asks for confirmation before asking the
	 * launcher to download the setup package, and the whole menu build is guarded by a catch-all.
	 */
	private void showAboutMenu() {
		try {	
			Object[] menuArr = new Object[] { 
					Setting.GetText(context, "MenuUsage") + "-:Usage",
					Setting.GetText(context, "MenuCheckNewVersion") + ":CheckNewVersion",
					Setting.GetText(context, "MenuReInstall") + ":ReInstall",
					Setting.GetText(context, "MenuUninstallMe") + "-:UninstallMe",
					Setting.GetText(context, "MenuAboutMe") + "..:AboutMe",
					Setting.GetText(context, "about_menu_feedback") + ":FeedBack" };

			final MenuPanel mp = new MenuPanel(context, menuArr);
			mp.setTag("MenuPanel_1");
			mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
						@Override
						public void Operate(OperateEvent event) {
							HideStartMenu();
							String menuName = event.getPara().toString();

							if (menuName.equals("UserMenu")){
								Execute.VisitUrl(context, Setting.GetUrl(context,"UpdateLogFile.aspx"));
							} else if (menuName.equals("CheckNewVersion")) {
		                    	Setting.checkVersion(context, 2, true,true);							
							} else if (menuName.equals("ReportSystemInfo")) {
								if (Launcher.getInstance(context) != null)
									Launcher.getInstance(context).ReportSystemInfo();
							} else if (menuName.equals("AboutMe")) {
								if (Launcher.getInstance(context) != null)
									Launcher.getInstance(context).CreateWindow("AboutUs", Setting.GetText(context, "WndAboutUs"), "");
							} else if (menuName.equals("UninstallMe")) {
								Execute.UnInstallApp(context, context.getPackageName());
							} else if (menuName.equals("AutoAlertNewVersion")) {
								if (Launcher.getInstance(context) != null)
									Launcher.getInstance(context).AutoAlertNewVersion();
							} else if (menuName.equals("Usage")) {
								if (Launcher.getInstance(context) != null)
									Launcher.getInstance(context).CreateWindow("Usage", Setting.GetText(context, "WndUsage"), "");
							} else if (menuName.equals("ReInstall")) {
								new CommonDialog(context)
								.setTitle(Setting.GetText(context, "ReInstallOnline"))
								.setMessage(Setting.GetText(context, "ConfirmReinstall"))
								.setIconId(R.drawable.icon_question)
								.setPositiveButton(Setting.GetText(context, "Confirm"),
								 new DialogInterface.OnClickListener() {
						 		 public void onClick(DialogInterface dialog, int whichButton) {
								 if (Launcher.getInstance(context) != null)
									Launcher.getInstance(context).DownloadSetupApk();
						 		 }
						 		 })
						 		.setNegativeButton(Setting.GetText(context, "Cancel"),
								 new DialogInterface.OnClickListener() {
							 	public void onClick(DialogInterface dialog, int whichButton) {
								 	dialog.cancel();}
								 })
								 .show();
							} else if (menuName.equals("FeedBack")) {
									AdControl.FeedBack(context);
							}
						}
			});
			
			if (Launcher.getInstance(context) != null)
				Launcher.getInstance(context).al.addView(mp); // 容错处理
		} catch (Exception e) {}
	}

	/**
	 * The package, class and title are copied into finals for the listener; Rename receives
	 * "pkg:cls", the same key format that the CustomeAppTitle config uses.
	 */
	private void showAppMenu(PInfo dp) {
		final String pname = dp.pname;
		final String cname = dp.cname;
		final String title = dp.appname;

		Object[] menuArr = new Object[] { 
				Setting.GetText(context, "MenuOpenApp") + ":OpenApp",
				Setting.GetText(context, "MenuUninstallApp") + ":UninstallApp",
				Setting.GetText(context, "MenuCreateShutCut") + ":CreateShutCut",
				Setting.GetText(context, "MenuRenameFile") + ":Rename",
				Setting.GetText(context, "MenuUpdateAppIconFun") + "-:UpdateAppIconFun", 
				Setting.GetText(context, "MenuDetailApp") + ":DetailApp",  
		};
		
		final MenuPanel mp = new MenuPanel(context, menuArr);
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
					@Override
					public void Operate(OperateEvent event) {
						String menuName = event.getPara().toString();
						if (menuName.equals("OpenApp")) {
							Execute.ExcuteApp(context, pname, cname);
						} else if (menuName.equals("UninstallApp")) {
							Execute.UnInstallApp(context, pname);
						} else if (menuName.equals("DetailApp")) 
							Setting.showInstalledAppDetails(context, pname);
						 else if (menuName.equals("CreateShutCut")) {
							CreateShutCut(pname, cname);
						} else if (menuName.equals("Rename")) {
							Rename(pname + ":" + cname, title);
						} else if (menuName.equals("UpdateAppIconFun")) {
							if (Launcher.getInstance(context) != null)
								Launcher.getInstance(context).UpdateAppIcon(pname, cname, false,
										Setting.ScreenWidth,Setting.WorkSpaceHeight);
						} else if (menuName.equals("RestoreDefaultAppIcon")) {
							if (Launcher.getInstance(context) != null)
								Launcher.getInstance(context).RestoreDefaultAppIcon(pname, cname,false);
						} else if (menuName.equals("UpdateAppIconOnline")) {
							if (Launcher.getInstance(context) != null)
								Launcher.getInstance(context).UpdateAppIconOnline(pname,
										cname, false, Setting.ScreenWidth,
										Setting.WorkSpaceHeight);
						}
						// Runs after any choice, including keys that match no branch.
						HideStartMenu();
					}
				});

		try{
			if (Launcher.getInstance(context) != null)
				Launcher.getInstance(context).al.addView(mp); // 容错处理
		}catch (Exception ex) {}
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		showLoginBtn();
		super.onVisibilityChanged(changedView, visibility);
	}

	/**
	 * Closing is left to the launcher's DisplayStartMenu; nothing happens when there is no
	 * launcher instance.
	 */
	protected void HideStartMenu() {
		if (Launcher.getInstance(context) != null)
			Launcher.getInstance(context).DisplayStartMenu();
	}
	
	protected void HideStartMenuOnly() {
		if (Launcher.getInstance(context) != null)
			Launcher.getInstance(context).DisplayStartMenu();
	}

	/**
	 * When all programs are shown the button reads "TaskBack" with the previous icon; otherwise it
	 * reads "AppGroupAll" with the next icon.
	 */
	private void switchAllPrgBtnStatus() {
		isAllPrgOpened = !isAllPrgOpened;
		btnAllPrg.GetTextView().setText(isAllPrgOpened ? 
				Setting.GetText(context, "TaskBack")
				: Setting.GetText(context, "AppGroupAll"));
		btnAllPrg.GetImageView().setImageBitmap(
				Setting.readBitMap(context,
						isAllPrgOpened ? R.drawable.previous : R.drawable.next));
	}
	
	/**
	 * Keeps one ",pkg:cls^title," record per app in the CustomeAppTitle config. Example: app
	 * "com.a:com.a.Main" with title "Mail" gives flag ",com.a:com.a.Main^", and a new record
	 * ",com.a:com.a.Main^Mail," is appended; an existing record that starts with the flag is
	 * rewritten through Setting.replace instead.
	 */
	private void SetCustomeAppTitle(String app, String sortTitle) {
		String flag = app;	
		if (!app.startsWith(","))
			flag = "," + flag;
		if (!app.endsWith("^"))
			flag = flag + "^";

		String customeAppTitle = Setting.GetConfig(context,"CustomeAppTitle", "");
		if (customeAppTitle.contains(flag)) {
			customeAppTitle = Setting.replace(customeAppTitle, flag + sortTitle + ",", flag, ",");
		} else
			customeAppTitle += flag + sortTitle + ",";
		// Joining two records can leave ",,", which is collapsed so the stored text keeps single
		// separators.
		customeAppTitle = customeAppTitle.replace(",,", ",");
		Setting.SetConfig(context, "CustomeAppTitle", customeAppTitle);
		// The app list is refreshed so the new title is used the next time the lists are built.
		SystemInfo.refreshApps(context);
	}

	private void Rename(final String app, final String orgTitle) {
		final EditText edit = new EditText(context);
		edit.setText(orgTitle);

		CommonDialog builder = new CommonDialog(context)
				.setIconId(R.drawable.icon_alert)
				.setTitle(Setting.GetText(context, "InputTips"))
				.setMessage(Setting.GetText(context, "RenameAppTips"))
				.setPositiveButton(Setting.GetText(context, "Confirm"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								String sortTitle = edit.getText().toString()
										.trim();
								// '|', '^', ',' and ':' delimit config records, so they are
								// removed to keep the stored title from breaking the format.
								sortTitle = sortTitle.replace("|", "");
								sortTitle = sortTitle.replace("^", "");
								sortTitle = sortTitle.replace(",", "");
								sortTitle = sortTitle.replace(":", "");
								// An empty or unchanged name shows the tip again;
								// SetAutoCloseMode(false) keeps the dialog open so the user can
								// retry.
								if (!sortTitle.equals("")
										&& !sortTitle.equals(orgTitle)) {
									SetCustomeAppTitle(app, sortTitle);
									// Rebuilds the lists so the grid shows the new title.
									UpdateData();
									arg0.cancel();
								} else
									Setting.ShowMessage(
											context,
											Setting.GetText(context,
													"RenameAppTips"));
							}
						})
				.setNegativeButton(Setting.GetText(context, "Cancel"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int whichButton) {dialog.cancel();	}
						});
		builder.setView(edit);
		builder.SetAutoCloseMode(false);
		builder.show();
	}

	/**
	 * A shortcut is only attempted when the launcher reports a free cell; failures, including a
	 * missing launcher, are swallowed.
	 */
	private void CreateShutCut(String packageName, String className) {
		try{
			if(Launcher.getInstance(context).checkValidCell()){
				if (Launcher.getInstance(context)
						.AddShortCut(packageName, className, null))
					Setting.ShowMessage(context,
							Setting.GetText(context, "CreateShutCutSuccess"));
				else
					Setting.ShowMessage(context,
							Setting.GetText(context, "MenuCreateShutCutFailure"));
			}
		}catch (Exception ex) {}
	}

	public void RefreshEarnedMoney() {
	}
	
	/**
	 * With IsAdjustStartMenu on, both images take the app bar alpha and a MULTIPLY tint of
	 * AppBarColor; with it off they are fully opaque (255) and untinted.
	 */
	public void adjustEffect() {
		menuBgImg.setAlpha( Setting.IsAdjustStartMenu ? Setting.AppBarAlpha:255);
		imgLogo.setAlpha( Setting.IsAdjustStartMenu ? Setting.AppBarAlpha:255);
		
        PorterDuffColorFilter colorMatrixFilter = new PorterDuffColorFilter(Setting.AppBarColor, PorterDuff.Mode.MULTIPLY);
		menuBgImg.setColorFilter(Setting.IsAdjustStartMenu ? colorMatrixFilter : null);
		imgLogo.setColorFilter(Setting.IsAdjustStartMenu ? colorMatrixFilter : null);
	}
	
	private class MessageHandler extends Handler {
		private MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Setting the flag to true and then toggling leaves it false with the "AppGroupAll"
			// label, so each refresh returns the grid to the start-menu list.
			InitStartMenuList();
			isAllPrgOpened = true;
			switchAllPrgBtnStatus();
			if (gvRecentTask != null)
				gvRecentTask.setAdapter(new RecentTaskAdapter(context, listStartMenuApp));
		}
	}

	/**
	 * Shows the table passed in; positions are read with NoSortHashtable's index lookup, so row
	 * order is the insertion order used when the list was built.
	 */
	private class RecentTaskAdapter extends BaseAdapter {
        public RecentTaskAdapter(Context c,NoSortHashtable listStartMenuApp) {
        	list = listStartMenuApp;
		 }
		
		private NoSortHashtable list;

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		private class ViewHolder {
			ImageView icon;
			AlwaysMarqueeTextView txtName;
		}
		
		public View getView(int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;
			// New rows are built only when none can be reused; recycled rows reach their icon and
			// name views through the ViewHolder tag.
			if (convertView == null) {
				LinearLayout myLayout = new LinearLayout(context);
				myLayout.setOrientation(LinearLayout.HORIZONTAL);
				myLayout.setGravity(Gravity.CENTER_VERTICAL);
				holder = new ViewHolder();
				
				holder.icon = new ImageView(context);
				// A 40-pixel icon with 8 pixels of padding on each side, followed by a single-line
				// scrolling name.
				holder.icon.setLayoutParams(new GridView.LayoutParams(Setting.int40,Setting.int40));
				holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.icon.setPadding(Setting.int8, Setting.int8, Setting.int8, Setting.int8);				
				myLayout.addView(holder.icon);
				
				holder.txtName = Setting.AddAlwaysMarqueeTextView(context,myLayout,"", 0, 0, 0,0);
				holder.txtName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				holder.txtName.setTextColor(android.graphics.Color.BLACK);
				holder.txtName.setSingleLine();
				holder.txtName.setTextSize(Setting.RatioFont(12));

				// Lets the row show the pressed state of its children.
				myLayout.addStatesFromChildren();
				convertView = myLayout;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			PInfo dp = (PInfo) list.get(position);
			// Icon and name are set on every call because recycled rows still hold an earlier
			// item's values.
			Drawable dw= SystemInfo.GetAppIcon(context, dp);
			holder.icon.setImageDrawable(dw);	
			
			holder.txtName.setText(dp.appname);
			return convertView;
		}
	}
	
	/**
	 * Static, so every StartMenu instance shares one keyword list and one fetch time.
	 */
	private static ArrayList<String> searchKeys = new ArrayList<String>();
	/**
	 * Set when the class loads, so the first request still fetches only because the list is empty.
	 */
	private static long checkTime= Calendar.getInstance().getTimeInMillis();
	
	public void requstUpdateSearchKeys() {
		// The cache is used when it holds keywords and less than 14,400,000 ms (four hours) have
		// passed since checkTime; an empty list always triggers a fetch.
		if (! ( (searchKeys.isEmpty()) || (Calendar.getInstance().getTimeInMillis()-checkTime) > 1000*60*60*4 )){
			int index = Setting.getRandomNumber(0, searchKeys.size()-1);
			if(search!= null)
				search.setKeyword(searchKeys.get(index));
			return;
		}
		
		// The time is stamped before the request, so a failed fetch is not retried within four
		// hours unless the list is still empty.
		checkTime= Calendar.getInstance().getTimeInMillis();
		String url = Common.getSearchKeyList(200);
		aq.ajax(url, XmlDom.class, -1, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom xml, AjaxStatus status) {
				super.callback(url, xml, status);
				parserSearchList(url, xml, status);
			}
		});
	}
	
	/**
	 * A non-200 status or missing XML returns false and changes nothing; an empty parse keeps the
	 * old keywords, and a random keyword is shown whenever any exist.
	 */
	public boolean parserSearchList(String url, XmlDom xml, AjaxStatus status) {
		if (status.getCode() != 200 || xml == null)
			return false;
		
		ArrayList<String> searchKeys1 = new ArrayList<String>();
		Common.parserSearchList(xml, searchKeys1);
		if (! searchKeys1.isEmpty())
			searchKeys = searchKeys1;

		if (!searchKeys.isEmpty()) {
			int index = Setting.getRandomNumber(0, searchKeys.size()-1);
			if(search!= null)
				search.setKeyword(searchKeys.get(index));
		}
		
		return true;
	}
}
