package com.ixretec;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixretec.control.DiskDriver;
import com.ixretec.control.MenuPanel;
import com.ixretec.control.MyComputerMenuBar;
import com.ixretec.control.MyComputerNavigateBar;
import com.ixretec.control.SearchFiles;
import com.ixretec.control.SelectDir;
import com.ixretec.control.SuperWindow;
import com.ixretec.launcher.Launcher;
import com.ixretec.mobiletool.Execute;
import com.obdevex.control.CommonDialog;
import com.obdevex.control.EventPool;
import com.obdevex.mobiletool.FileOperate;
import com.obdevex.mobiletool.MemoryStatus;
import com.obdevex.mobiletool.Setting.Rect;
import com.obdevex.mobiletool.ZipToFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File explorer window. It opens at "Computer" (the disks: C: is "/", D: the SD card) and browses
 * folders below them. The menu bar and the navigation bar are direct children, since both cast
 * getParent() to this class. Paths of folders always end in "/"; "" stands for Computer.
 */
public class MyComputer extends SuperWindow {
	public MyComputerMenuBar tmb;
	// True while the disks are shown; the bars read the field, the File menu the method.
	public boolean isInRoot = true;

	private MyComputerNavigateBar nav;
	private AbsoluteLayout pnlContent;
	private TextView txtStatus;
	private GridView gridview;
	private SearchFiles searchFiles;
	private Rect rcWnd;
	private Rect rcContent;

	private String currentPath = "";
	private List<String> history = new ArrayList<String>();
	private int historyIndex = -1;
	private List<File> entries = new ArrayList<File>();
	private Set<String> selected = new LinkedHashSet<String>();
	private boolean isSelectMode = false;
	private boolean hasReadPara = false;
	private boolean boolProcessRes = false;

	private String listType;
	private String sortType;
	private String sortSequenceType;
	private boolean isShowStatusBar;
	private boolean isShowNavigateBar;
	private boolean isShowExtName;

	public MyComputer(Context context, AbsoluteLayout.LayoutParams lp) {
		super(context);
		this.context = context;
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		setBackgroundColor(Color.WHITE);

		// View settings survive a restart through the config store.
		listType = Setting.GetConfig(context, "MyComputerListType", "ShowBigIcon");
		sortType = Setting.GetConfig(context, "MyComputerSortType", "SortByName");
		sortSequenceType = Setting.GetConfig(context, "MyComputerSortSequence", "SortASC");
		isShowStatusBar = !"false".equals(Setting.GetConfig(context, "IsShowDirStatusBar", "true"));
		isShowNavigateBar = !"false".equals(Setting.GetConfig(context, "IsShowDirNavigateBar", "true"));
		isShowExtName = !"false".equals(Setting.GetConfig(context, "IsShowExtName", "true"));
		SetMenuStatus();

		tmb = new MyComputerMenuBar(context, new AbsoluteLayout.LayoutParams(rcWnd.width, Setting.int50, 0, 0));
		addView(tmb);
		nav = new MyComputerNavigateBar(context, new AbsoluteLayout.LayoutParams(rcWnd.width, Setting.Ratio(34), 0,
				Setting.int50));
		addView(nav);
		txtStatus = Setting.AddTextView(context, this, "", Setting.int8, rcWnd.height - Setting.int30, rcWnd.width
				- Setting.int8, Setting.int30);
		txtStatus.setTextColor(Color.BLACK);
		txtStatus.setSingleLine();
		txtStatus.setEllipsize(TextUtils.TruncateAt.END);
		txtStatus.setGravity(Gravity.CENTER_VERTICAL);
		txtStatus.setTextSize(Setting.RatioFont(12));
		pnlContent = new AbsoluteLayout(context);
		addView(pnlContent);
		PlaceBars();

		history.add("");
		historyIndex = 0;
		ShowPath("");
	}

	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		tmb.AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width, Setting.int50, 0, 0));
		nav.AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width, Setting.Ratio(34), 0, Setting.int50));
		PlaceBars();
		ShowContent();
		// Overlays opened for copy or move cover the whole window again.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getTag() != null && getChildAt(i).getTag().toString().startsWith("SelectDir"))
				((SelectDir) getChildAt(i)).AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width,
						rcWnd.height, 0, 0));
		}
	}

	/**
	 * A path passed to CreateWindow ends up after "_Para_" in the tag BaseWindow gives this window.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!hasReadPara && getTag() != null) {
			hasReadPara = true;
			String tag = getTag().toString();
			if (tag.indexOf("_Para_") != -1) {
				String path = Setting.UrlDecode(tag.substring(tag.indexOf("_Para_") + 6));
				if (path != null && !path.trim().equals(""))
					VisitDir(path.trim());
			}
		}
	}

	/** Places the navigation bar, the content panel and the status line for the shown bars. */
	private void PlaceBars() {
		Rect rcBar = Setting.GetRect(tmb);
		nav.setVisibility(isShowNavigateBar ? VISIBLE : GONE);
		txtStatus.setVisibility(isShowStatusBar ? VISIBLE : GONE);
		int top = isShowNavigateBar ? Setting.GetRect(nav).bottom + Setting.int4 : rcBar.bottom;
		int bottom = isShowStatusBar ? rcWnd.height - Setting.int30 : rcWnd.height;
		txtStatus.setLayoutParams(Setting.CreateLayoutParams(Setting.int8, rcWnd.height - Setting.int30,
				rcWnd.width - Setting.int8, Setting.int30));
		pnlContent.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, Math.max(0, bottom - top), 0, top));
		rcContent = Setting.GetRect(pnlContent);
		if (searchFiles != null)
			searchFiles.AdjustPosition(new AbsoluteLayout.LayoutParams(rcContent.width, rcContent.height, 0,
					rcContent.top));
	}

	private void SetMenuStatus() {
		Setting.setMenuStatus("ShowBigIcon,ShowSmallIcon,ShowDirList", listType);
		Setting.setMenuStatus("SortByName,SortByDate,SortBySize", sortType);
		Setting.setMenuStatus("SortASC,SortDESC", sortSequenceType);
		Setting.setMenuStatus("IsShowDirStatusBar", isShowStatusBar);
		Setting.setMenuStatus("IsShowDirNavigateBar", isShowNavigateBar);
		Setting.setMenuStatus("IsShowExtName", isShowExtName);
	}

	public boolean isInRoot() {
		return isInRoot;
	}

	/* ----------------------------- navigation ----------------------------- */

	/**
	 * Opens a folder (a file opens its folder) and adds it to the history; "" opens Computer.
	 */
	public void VisitDir(String path) {
		String dir = path == null ? "" : path.trim();
		if (!dir.equals("")) {
			File f = new File(dir);
			if (f.isFile())
				f = f.getParentFile();
			if (f == null || !f.isDirectory()) {
				Setting.ShowMessage(context, String.format(Setting.GetText(context, "MyComputerPathNotFound"), dir));
				return;
			}
			dir = f.getPath().endsWith("/") ? f.getPath() : f.getPath() + "/";
		}
		// The entries after the current one are dropped, as in a browser.
		if (!dir.equals(currentPath)) {
			while (history.size() > historyIndex + 1)
				history.remove(history.size() - 1);
			history.add(dir);
			historyIndex = history.size() - 1;
		}
		ShowPath(dir);
	}

	/** Breadcrumb click: the tag of the label, "" for Computer. */
	public void browseTo(String path) {
		VisitDir(path);
	}

	/** Back through the history. */
	public void BackDir() {
		if (historyIndex > 0) {
			historyIndex--;
			ShowPath(history.get(historyIndex));
		}
	}

	/** Forward through the history. */
	public void PreDir() {
		if (historyIndex < history.size() - 1) {
			historyIndex++;
			ShowPath(history.get(historyIndex));
		}
	}

	public void Refresh() {
		ShowPath(currentPath);
	}

	private boolean HasSDCard() {
		String sd = Setting.SDCardDir;
		return sd != null && !sd.equals("") && !sd.equals("/") && new File(sd).isDirectory();
	}

	/** The disk a path lies on: the SD card folder, or "/" for C:. */
	private String GetDiskRoot(String path) {
		if (HasSDCard()) {
			String sd = Setting.SDCardDir.endsWith("/") ? Setting.SDCardDir : Setting.SDCardDir + "/";
			if ((path.endsWith("/") ? path : path + "/").toLowerCase().startsWith(sd.toLowerCase()))
				return sd;
		}
		return "/";
	}

	private String GetDiskChar(String root) {
		return root.equals("/") ? "C" : "D";
	}

	private void ShowPath(String path) {
		RemoveSearch();
		currentPath = path;
		isInRoot = path.equals("");
		selected.clear();
		if (isInRoot)
			nav.ReloadNavigateBar("", "/", "");
		else {
			String root = GetDiskRoot(path);
			nav.ReloadNavigateBar(path, root, GetDiskChar(root));
		}
		LoadEntries();
		ShowContent();
	}

	private void LoadEntries() {
		entries.clear();
		if (isInRoot)
			return;
		File[] files = new File(currentPath).listFiles();
		if (files != null) {
			for (File f : files)
				if (!f.isHidden())
					entries.add(f);
		}
		SortEntries();
	}

	/** Folders come first; the chosen key orders each group, names break ties. */
	private void SortEntries() {
		final boolean asc = !sortSequenceType.equals("SortDESC");
		Collections.sort(entries, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory())
					return a.isDirectory() ? -1 : 1;
				int res = 0;
				if (sortType.equals("SortByDate"))
					res = Long.compare(a.lastModified(), b.lastModified());
				else if (sortType.equals("SortBySize"))
					res = Long.compare(a.isDirectory() ? 0 : a.length(), b.isDirectory() ? 0 : b.length());
				if (res == 0)
					res = a.getName().compareToIgnoreCase(b.getName());
				return asc ? res : -res;
			}
		});
	}

	/** Rebuilds the content panel: disk rows at Computer, the file grid elsewhere. */
	private void ShowContent() {
		pnlContent.removeAllViews();
		gridview = null;
		if (isInRoot)
			ShowDisks();
		else
			ShowFiles();
		UpdateStatus();
	}

	private void ShowDisks() {
		List<String> roots = new ArrayList<String>();
		roots.add("/");
		if (HasSDCard())
			roots.add(Setting.SDCardDir.endsWith("/") ? Setting.SDCardDir : Setting.SDCardDir + "/");
		int top = Setting.int10;
		int width = Math.min(rcContent.width - Setting.int10 * 2, Setting.Ratio(400));
		for (final String root : roots) {
			FileOperate.CardInfo info = new FileOperate().GetCardInfo(root);
			long used = info.TotalSize - info.FreeSize;
			int percent = info.TotalSize > 0 ? (int) (used * 100 / info.TotalSize) : 0;
			String name = Setting.GetText(context, root.equals("/") ? "MyComputerSysDisk" : "MyComputerSDDisk");
			String size = String.format(Setting.GetText(context, "MyComputerDiskSpace"),
					MemoryStatus.formatSize(info.FreeSize, 3), MemoryStatus.formatSize(info.TotalSize, 3));
			DiskDriver dd = new DiskDriver(context, name, size, percent, root, new AbsoluteLayout.LayoutParams(width,
					Setting.Ratio(70), Setting.int10, top));
			dd.setTag(root);
			dd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					VisitDir(root);
				}
			});
			pnlContent.addView(dd);
			top += Setting.Ratio(70) + Setting.int10;
		}
	}

	private void ShowFiles() {
		gridview = new GridView(context);
		int cellWidth = listType.equals("ShowBigIcon") ? Setting.int110 : Setting.int200;
		gridview.setNumColumns(listType.equals("ShowDirList") ? 1 : Math.max(1, rcContent.width / cellWidth));
		gridview.setAdapter(new FileAdapter());
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				File f = entries.get(position);
				if (isSelectMode)
					ToggleSelect(f.getPath());
				else if (f.isDirectory())
					VisitDir(f.getPath());
				else
					Execute.openFile(context, f.getPath());
			}
		});
		// A long press selects the item (unless it is already in the selection) and opens the edit
		// menu for the selection.
		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				String path = entries.get(position).getPath();
				if (!selected.contains(path)) {
					if (!isSelectMode)
						selected.clear();
					selected.add(path);
					RedrawItems();
				}
				ShowEditMenu();
				return true;
			}
		});
		gridview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					try {
						Launcher.getInstance(context).DesktopClick();
					} catch (Exception e) {
					}
					Setting.MouseX = (int) event.getRawX();
					Setting.MouseY = (int) event.getRawY();
				}
				return false;
			}
		});
		pnlContent.addView(gridview, new AbsoluteLayout.LayoutParams(rcContent.width, rcContent.height, 0, 0));
	}

	private void RedrawItems() {
		if (gridview != null && gridview.getAdapter() != null)
			((BaseAdapter) gridview.getAdapter()).notifyDataSetChanged();
		UpdateStatus();
	}

	private void UpdateStatus() {
		int count = isInRoot ? pnlContent.getChildCount() : entries.size();
		txtStatus.setText(String.format(Setting.GetText(context, "MyComputerStatus"), count, selected.size()));
	}

	private String GetDisplayName(File f) {
		String name = f.getName();
		if (!isShowExtName && f.isFile() && name.lastIndexOf(".") > 0)
			name = name.substring(0, name.lastIndexOf("."));
		return name;
	}

	/** One cell per entry: icon above the name (big icons), or icon left of it (small icons, list). */
	private class FileAdapter extends BaseAdapter {
		private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		public int getCount() {
			return entries.size();
		}

		public Object getItem(int position) {
			return entries.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LinearLayout row = new LinearLayout(context);
				holder = new ViewHolder();
				boolean isBig = listType.equals("ShowBigIcon");
				int iconSize = isBig ? Setting.int72 : Setting.int36;
				row.setOrientation(isBig ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
				row.setGravity(isBig ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
				row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						isBig ? Setting.int110 : Setting.int40));
				holder.icon = new ImageView(context);
				holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				holder.icon.setPadding(Setting.int4, Setting.int4, Setting.int4, Setting.int4);
				row.addView(holder.icon, new LinearLayout.LayoutParams(iconSize, iconSize));
				holder.txtName = NewText(isBig ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT | Gravity.CENTER_VERTICAL);
				row.addView(holder.txtName, isBig ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT) : new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.MATCH_PARENT, 1));
				// The list view adds the size and the date of change.
				if (listType.equals("ShowDirList")) {
					holder.txtSize = NewText(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					row.addView(holder.txtSize, new LinearLayout.LayoutParams(Setting.int100,
							LinearLayout.LayoutParams.MATCH_PARENT));
					holder.txtDate = NewText(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					row.addView(holder.txtDate, new LinearLayout.LayoutParams(Setting.int160,
							LinearLayout.LayoutParams.MATCH_PARENT));
				}
				convertView = row;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			File f = entries.get(position);
			try {
				holder.icon.setImageBitmap(Setting.GetFileIcon(context, f));
			} catch (Exception e) {
			}
			holder.txtName.setText(GetDisplayName(f));
			if (holder.txtSize != null) {
				holder.txtSize.setText(f.isDirectory() ? "" : MemoryStatus.formatSize(f.length(), 3));
				holder.txtDate.setText(sdf.format(new Date(f.lastModified())));
			}
			convertView.setBackgroundColor(selected.contains(f.getPath()) ? Color.parseColor("#CCE8FF")
					: Color.TRANSPARENT);
			return convertView;
		}

		private TextView NewText(int gravity) {
			TextView tv = new TextView(context);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(Setting.RatioFont(12));
			tv.setSingleLine();
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setGravity(gravity);
			tv.setPadding(Setting.int4, 0, Setting.int4, 0);
			return tv;
		}

		private class ViewHolder {
			ImageView icon;
			TextView txtName;
			TextView txtSize;
			TextView txtDate;
		}
	}

	/* ----------------------------- view menu ----------------------------- */

	public void IsShowDirStatusBar() {
		isShowStatusBar = !isShowStatusBar;
		Setting.SetConfig(context, "IsShowDirStatusBar", isShowStatusBar);
		Setting.setMenuStatus("IsShowDirStatusBar", isShowStatusBar);
		PlaceBars();
		ShowContent();
	}

	public void IsShowDirNavigateBar() {
		isShowNavigateBar = !isShowNavigateBar;
		Setting.SetConfig(context, "IsShowDirNavigateBar", isShowNavigateBar);
		Setting.setMenuStatus("IsShowDirNavigateBar", isShowNavigateBar);
		PlaceBars();
		ShowContent();
	}

	public void IsShowExtName() {
		isShowExtName = !isShowExtName;
		Setting.SetConfig(context, "IsShowExtName", isShowExtName);
		Setting.setMenuStatus("IsShowExtName", isShowExtName);
		RedrawItems();
	}

	/** "ShowBigIcon", "ShowSmallIcon" or "ShowDirList". */
	public void SetListType(String type) {
		listType = type;
		Setting.SetConfig(context, "MyComputerListType", type);
		Setting.setMenuStatus("ShowBigIcon,ShowSmallIcon,ShowDirList", type);
		ShowContent();
	}

	/** "SortByName", "SortByDate" or "SortBySize". */
	public void SetSortType(String type) {
		sortType = type;
		Setting.SetConfig(context, "MyComputerSortType", type);
		Setting.setMenuStatus("SortByName,SortByDate,SortBySize", type);
		SortEntries();
		RedrawItems();
	}

	/** "SortASC" or "SortDESC". */
	public void SetSortSequenceType(String type) {
		sortSequenceType = type;
		Setting.SetConfig(context, "MyComputerSortSequence", type);
		Setting.setMenuStatus("SortASC,SortDESC", type);
		SortEntries();
		RedrawItems();
	}

	/* ----------------------------- search ----------------------------- */

	/**
	 * Searches the shown folder (at Computer, the SD card) and lays the results over the content.
	 */
	public void beginSearch(String keyword) {
		String key = keyword == null ? "" : keyword.trim();
		if (key.length() < 2) {
			Setting.ShowMessage(context, Setting.GetText(context, "KeywordLessTwo"));
			return;
		}
		String dir = isInRoot ? (HasSDCard() ? GetDiskRoot(Setting.SDCardDir) : "/") : currentPath;
		RemoveSearch();
		searchFiles = new SearchFiles(context, new AbsoluteLayout.LayoutParams(rcContent.width, rcContent.height, 0,
				rcContent.top));
		searchFiles.setTag("SearchFiles");
		addView(searchFiles);
		searchFiles.QueryFiles(key, dir, GetDiskChar(GetDiskRoot(dir)));
	}

	private void RemoveSearch() {
		if (searchFiles != null) {
			removeView(searchFiles);
			searchFiles = null;
		}
	}

	/* ----------------------------- selection ----------------------------- */

	private void ToggleSelect(String path) {
		if (!selected.remove(path))
			selected.add(path);
		RedrawItems();
	}

	public void SelectAll() {
		for (File f : entries)
			selected.add(f.getPath());
		RedrawItems();
	}

	/** Switches multi-selection on or off: while on, a tap selects instead of opening. */
	public void SelectMode() {
		isSelectMode = !isSelectMode;
		if (!isSelectMode)
			selected.clear();
		RedrawItems();
	}

	public void ReverseSelect() {
		for (File f : entries) {
			if (!selected.remove(f.getPath()))
				selected.add(f.getPath());
		}
		RedrawItems();
	}

	private List<String> GetSelected() {
		List<String> res = new ArrayList<String>(selected);
		if (res.size() == 0)
			Setting.ShowMessage(context, Setting.GetText(context, "MyComputerSelectFirst"));
		return res;
	}

	private String GetTypeName(String path) {
		return Setting.GetText(context, new File(path).isDirectory() ? "Foler" : "File");
	}

	/** The edit menu of the selection, opened by a long press. */
	private void ShowEditMenu() {
		Object[] menuArr = {
				Setting.GetText(context, "MenuCopyToFolder") + ":CopyToDir",
				Setting.GetText(context, "MenuMoveToFolder") + "-:MoveToDir",
				Setting.GetText(context, "MenuDeleteFile") + ":DeleteIt",
				Setting.GetText(context, "MenuRenameFile") + "-:RenameIt",
				Setting.GetText(context, "MyComputerMenuSelectAll") + ":SelectAll",
				Setting.GetText(context, "MyComputerMenuReverseSelect") + ":ReverseSelect",
				Setting.GetText(context, "MyComputerMenuSelectMode") + ":SelectMode" };
		Setting.setMenuStatus("SelectMode", isSelectMode);
		MenuPanel mp = new MenuPanel(context, menuArr);
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
			@Override
			public void Operate(EventPool.OperateEvent event) {
				String menuName = event.getPara().toString();
				if (menuName.equals("CopyToDir"))
					CopyToDir();
				else if (menuName.equals("MoveToDir"))
					MoveToDir();
				else if (menuName.equals("DeleteIt"))
					DeleteIt();
				else if (menuName.equals("RenameIt"))
					RenameIt();
				else if (menuName.equals("SelectAll"))
					SelectAll();
				else if (menuName.equals("ReverseSelect"))
					ReverseSelect();
				else if (menuName.equals("SelectMode"))
					SelectMode();
			}
		});
		try {
			Launcher.getInstance(context).al.addView(mp);
		} catch (Exception e) {
		}
	}

	/* ----------------------------- file operations ----------------------------- */

	public void CopyToDir() {
		CopyOrMove(false);
	}

	public void MoveToDir() {
		CopyOrMove(true);
	}

	/**
	 * Picks the target folder with SelectDir, then copies or moves the selection on a worker thread
	 * behind a spinner.
	 */
	private void CopyOrMove(final boolean isMove) {
		final List<String> srcs = GetSelected();
		if (srcs.size() == 0)
			return;
		final String type = GetTypeName(srcs.get(0));
		SelectDir sd = new SelectDir(context, isMove ? "MoveDir" : "CopyDir", Setting.GetText(context,
				isMove ? "SelectMoveFoler" : "SelectCopyFoler"), isInRoot ? Setting.SDCardDir : currentPath,
				SelectDir.SelectMode.Dir, new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
		sd.setTag("SelectDir");
		sd.setOnSelectedDirListener(new EventPool().new OperateEventListener() {
			@Override
			public void Operate(EventPool.OperateEvent event) {
				final String descDir = event.getPara().toString();
				RemoveSelectDir();
				if (descDir.equals("CloseEvent") || descDir.equals(""))
					return;
				final ProgressDialog dialog = ProgressDialog.show(context, Setting.GetText(context, "Tips"),
						Setting.GetText(context, isMove ? "MoveFileTips" : "CopyTips"), true);
				final Handler handler = new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						dialog.dismiss();
						String res = isMove ? (boolProcessRes ? "MoveFileSuccess" : "MoveFileFailure")
								: (boolProcessRes ? "CopyFileSuccess" : "CopyFileFailure");
						Setting.ShowMessage(context, String.format(Setting.GetText(context, res), type));
						Refresh();
					}
				};
				new Thread() {
					@Override
					public void run() {
						boolProcessRes = CopyFiles(srcs, descDir, isMove);
						handler.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		addView(sd);
		sd.bringToFront();
	}

	/** Copies (or moves) each path into destDir; false if any one fails. */
	private boolean CopyFiles(List<String> srcs, String destDir, boolean isMove) {
		FileOperate fo = new FileOperate();
		boolean ok = true;
		for (String s : srcs) {
			try {
				File src = new File(s);
				File dest = new File(destDir, src.getName());
				String sc = src.getCanonicalPath();
				String dc = dest.getCanonicalPath();
				// Never onto itself (that would empty the file) nor into itself.
				if (!src.exists() || dc.equals(sc) || dc.startsWith(sc + "/")) {
					ok = false;
					continue;
				}
				if (isMove && src.renameTo(dest))
					continue;
				fo.copyDirectory(src, dest);
				if (isMove && !fo.deleteDir(src))
					ok = false;
			} catch (Exception e) {
				ok = false;
			}
		}
		return ok;
	}

	private void RemoveSelectDir() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i).getTag() != null && getChildAt(i).getTag().toString().startsWith("SelectDir"))
				removeViewAt(i);
		}
	}

	public void DeleteIt() {
		final List<String> srcs = GetSelected();
		if (srcs.size() == 0)
			return;
		final String type = GetTypeName(srcs.get(0));
		new CommonDialog(context).setTitle(Setting.GetText(context, "Tips"))
				.setMessage(String.format(Setting.GetText(context, "ConfirmDeleteFile"), type,
						TextUtils.join(", ", srcs)))
				.setIconId(R.drawable.icon_question)
				.setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						FileOperate fo = new FileOperate();
						boolean ok = true;
						for (String s : srcs) {
							try {
								ok &= fo.deleteDir(new File(s));
							} catch (Exception e) {
								ok = false;
							}
						}
						Setting.ShowMessage(context, String.format(Setting.GetText(context,
								ok ? "DeleteFileSuccess" : "DeleteFileFailure"), type));
						Refresh();
					}
				})
				.setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).show();
	}

	/** Renames the first selected item within its folder. */
	public void RenameIt() {
		List<String> srcs = GetSelected();
		if (srcs.size() == 0)
			return;
		final File file = new File(srcs.get(0));
		final String type = GetTypeName(file.getPath());
		final EditText edit = new EditText(context);
		edit.setText(file.getName());
		edit.setSingleLine();
		CommonDialog builder = new CommonDialog(context).setIconId(R.drawable.icon_notify)
				.setTitle(Setting.GetText(context, "InputTips"))
				.setMessage(String.format(Setting.GetText(context, "RenameFileTips"), type))
				.setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						final String name = edit.getText().toString().trim();
						final File newFile = new File(file.getParentFile(), name);
						dialogInterface.cancel();
						if (name.equals("") || name.contains("/")) {
							Setting.ShowMessage(context, String.format(Setting.GetText(context, "RenameFileFailure"), type));
						} else if (newFile.exists() && !newFile.getPath().equals(file.getPath())) {
							new CommonDialog(context).setTitle(Setting.GetText(context, "Alarm"))
									.setMessage(String.format(Setting.GetText(context, "RenameFileExists"), type,
											newFile.getPath()))
									.setIconId(R.drawable.icon_question)
									.setPositiveButton(Setting.GetText(context, "Confirm"),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													RenameTo(file, newFile, type);
												}
											})
									.setNegativeButton(Setting.GetText(context, "Cancel"),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													dialog.cancel();
												}
											}).show();
						} else {
							RenameTo(file, newFile, type);
						}
					}
				})
				.setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		builder.setView(edit);
		builder.SetAutoCloseMode(false);
		builder.show();
	}

	private void RenameTo(File file, File newFile, String type) {
		boolean ok = file.renameTo(newFile);
		Setting.ShowMessage(context, String.format(Setting.GetText(context, ok ? "RenameFileSuccess"
				: "RenameFileFailure"), type));
		Refresh();
	}

	/** Asks for a name and makes that folder in the shown folder. */
	public void NewFolder() {
		if (isInRoot)
			return;
		final EditText edit = new EditText(context);
		edit.setText(Setting.GetText(context, "MyComputerNewFolderName"));
		edit.setSingleLine();
		CommonDialog builder = new CommonDialog(context).setIconId(R.drawable.icon_notify)
				.setTitle(Setting.GetText(context, "InputTips"))
				.setMessage(Setting.GetText(context, "MyComputerNewFolderTips"))
				.setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						String name = edit.getText().toString().trim();
						dialogInterface.cancel();
						File dir = new File(currentPath, name);
						if (name.equals("") || name.contains("/") || dir.exists() || !dir.mkdir())
							Setting.ShowMessage(context, String.format(Setting.GetText(context,
									"MyComputerNewFolderFailure"), name));
						Refresh();
					}
				})
				.setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		builder.setView(edit);
		builder.SetAutoCloseMode(false);
		builder.show();
	}

	/** Packs the selection into "<first name>.zip" in the shown folder. */
	public void AddZipFile() {
		List<String> srcs = GetSelected();
		if (srcs.size() == 0)
			return;
		String base = GetFileTitle(new File(srcs.get(0)));
		File zip = new File(currentPath, base + ".zip");
		for (int i = 2; zip.exists(); i++)
			zip = new File(currentPath, base + "(" + i + ").zip");
		try {
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
			try {
				for (String s : srcs) {
					if (!new File(s).getCanonicalPath().equals(zip.getCanonicalPath()))
						ZipAdd(zos, new File(s), new File(s).getName());
				}
			} finally {
				zos.close();
			}
			Setting.ShowMessage(context, String.format(Setting.GetText(context, "MyComputerZipSuccess"), zip.getName()));
		} catch (Exception e) {
			zip.delete();
			Setting.ShowMessage(context, String.format(Setting.GetText(context, "MyComputerZipFailure"), zip.getName()));
		}
		Refresh();
	}

	private void ZipAdd(ZipOutputStream zos, File f, String name) throws Exception {
		if (f.isDirectory()) {
			zos.putNextEntry(new ZipEntry(name + "/"));
			zos.closeEntry();
			File[] children = f.listFiles();
			if (children != null)
				for (File c : children)
					ZipAdd(zos, c, name + "/" + c.getName());
			return;
		}
		zos.putNextEntry(new ZipEntry(name));
		InputStream in = new BufferedInputStream(new FileInputStream(f));
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0)
				zos.write(buf, 0, len);
		} finally {
			in.close();
		}
		zos.closeEntry();
	}

	/** Unpacks each selected .zip into a folder of its name beside it. */
	public void UnZip() {
		List<String> srcs = GetSelected();
		for (String s : srcs) {
			File zip = new File(s);
			String dest = zip.getParent() + "/" + GetFileTitle(zip) + "/";
			try {
				if (!s.toLowerCase().endsWith(".zip"))
					throw new Exception(s);
				ZipToFile.upZipFile(s, dest);
				Setting.ShowMessage(context, String.format(Setting.GetText(context, "MyComputerUnZipSuccess"), dest));
			} catch (Exception e) {
				Setting.ShowMessage(context, String.format(Setting.GetText(context, "MyComputerUnZipFailure"),
						zip.getName()));
			}
		}
		Refresh();
	}

	private String GetFileTitle(File f) {
		String name = f.getName();
		return f.isFile() && name.lastIndexOf(".") > 0 ? name.substring(0, name.lastIndexOf(".")) : name;
	}

	/**
	 * Adds a desktop entry ("DesktopMenuList<n>" = "path^name") for each selected file, the way
	 * FileOperate.SentToDesktop records them.
	 */
	public void CreateDesktopShortCut() {
		List<String> srcs = GetSelected();
		for (String s : srcs) {
			try {
				String count = Setting.GetConfig(context, "DesktopMenuCount", "0");
				new FileOperate().SentToDesktop(context, s);
				boolean ok = !count.equals(Setting.GetConfig(context, "DesktopMenuCount", "0"));
				Setting.ShowMessage(context, Setting.GetText(context, ok ? "CreateShutCutSuccess"
						: "MenuCreateShutCutFailure"));
			} catch (Exception e) {
				Setting.ShowMessage(context, Setting.GetText(context, "MenuCreateShutCutFailure"));
			}
		}
	}

	@Override
	public void FireCloseWindows() {
		super.FireCloseWindows();
		RemoveSearch();
		entries.clear();
		selected.clear();
	}
}
