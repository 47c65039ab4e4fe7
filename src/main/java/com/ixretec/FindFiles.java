/*
 * Implements a file-search window. It lays out a start-folder field with a folder picker, a
 * keyword field with a search button, a one-line status text and a one-column result list. The
 * search button checks the input, then a worker thread walks the folder tree recursively, adding
 * matching paths to the shared listApp under its lock and posting progress through handlerUI. A
 * per-search handler closes the progress dialog and shows the final count when the walk ends.
 * Tapping a result opens it, and a long press offers copy, move, delete and rename, where copy and
 * move run on their own threads and report back through boolProcessRes.
 */
package com.ixretec;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixretec.control.MenuPanel;
import com.ixretec.control.SelectDir;
import com.ixretec.control.SuperWindow;
import com.ixretec.launcher.Launcher;
import com.ixretec.mobiletool.Execute;
import com.obdevex.control.CommonDialog;
import com.obdevex.control.CustomTextView;
import com.obdevex.control.EventPool;
import com.obdevex.control.EventPool.OperateEvent;
import com.obdevex.control.TextEditView;
import com.obdevex.control.WindowButton;
import com.obdevex.mobiletool.FileOperate;
import com.obdevex.mobiletool.Setting.Rect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@SuppressLint("ViewConstructor")
public class FindFiles extends SuperWindow {

	private WindowButton buttonDir;
	private WindowButton buttonFind;
	private TextEditView textDir;
	private TextEditView textKeyword;
	private GridView gridview;
	private TextView txtInfo;

	/**
	 * Matching paths of the current search, filled by the worker thread and read on the UI thread;
	 * every access is synchronized on the list, and the adapter always gets a copy, so later
	 * additions do not change the rows already shown.
	 */
	private List<String> listApp = new ArrayList<>();
	/**
	 * Trimmed, lowercased keyword of the current search, matched as a substring of lowercased file
	 * names and also shown in the result text.
	 */
	private String key = "";
	/**
	 * Number of matches in the current search; reset to 0 before each walk, and reaching 50 stops
	 * the walk.
	 */
	private int findCount = 0;

	private Context context;
	private com.obdevex.mobiletool.Setting.Rect rcWnd;
	private AbsoluteLayout.LayoutParams lp;

	private Handler handler;

	/**
	 * Status text the worker writes before each handlerUI post; the handler reads the field when
	 * the message is handled, so it shows the latest text at that moment.
	 */
	private String msg = "";
	/**
	 * Outcome of the last copy or move thread, written before that thread posts to its handler,
	 * which reads it to choose the success or failure message.
	 */
	private boolean boolProcessRes = false;
	/**
	 * Raised by cancelling the search dialog or by the 50th match; every level of _getsearch
	 * checks it before each entry and returns.
	 */
	private boolean isNeedCancel = false;

	@SuppressLint("HandlerLeak")
	private Handler handlerUI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			txtInfo.setText(FindFiles.this.msg);
			if (msg.what == 1)
				synchronized (listApp) {
					gridview.setAdapter(new ImageAdapter(context, new ArrayList<>(listApp)));
				}
		}
	};

	/**
	 * Places each control from the rect of the one laid out before it, so the order of these steps
	 * matters: buttonDir at the right edge, textDir filling the space to its left, buttonFind
	 * under buttonDir, the keyword field beside it, the status line below, then the grid in the
	 * remaining height.
	 */
	public FindFiles(Context context, AbsoluteLayout.LayoutParams lp) {
		super(context);
		this.context = context;
		setLayoutParams(lp);
		this.lp = lp;
		rcWnd = Setting.GetRect(lp);
		buttonDir = Setting.AddWindowButton(context, this, R.drawable.btn_folder,
				Setting.GetText(context, "BtnSelectFindDir"), 0, Setting.int6);
		Rect rtDir = Setting.GetRect(buttonDir);
		buttonDir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectFindDir();
			}
		});
		// Moves the folder button flush to the right edge: with a window 800 wide and a button 100
		// wide its left becomes 700.
		buttonDir.setLayoutParams(
				new AbsoluteLayout.LayoutParams(rtDir.width, rtDir.height, lp.width - rtDir.width, rtDir.top));
		rtDir = Setting.GetRect(buttonDir);
		// The start folder is restored from the "SelectFindDir" config entry, falling back to
		// Setting.SDCardDir.
		String path = Setting.GetConfig(context, "SelectFindDir", Setting.SDCardDir);
		textDir = Setting.AddTextEditView(context, this, Setting.GetText(context, "InitialDirLable"), path,
				Setting.GetText(context, "InitialDirHint"), 0, rtDir.top, rtDir.left, Setting.int60);
		// Any touch switches the field to TYPE_NULL so typing is suppressed and the folder is set
		// through the picker; returning false lets the field still handle the touch.
		textDir.GetEditText().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				textDir.GetEditText().setInputType(InputType.TYPE_NULL);
				return false;
			}
		});
		rtDir = Setting.GetRect(textDir);
		buttonFind = Setting.AddWindowButton(context, this, R.drawable.btn_find,
				Setting.GetText(context, "BtnFindDirQuery"), 0, rtDir.bottom);
		Rect rtFind = Setting.GetRect(buttonFind);
		buttonFind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QueryFiles();
			}
		});
		// buttonDir's rect is read again because rtDir now holds textDir's rect; buttonFind takes
		// buttonDir's width and starts at textDir's right edge, so the two buttons share one
		// column.
		Rect rtDir1 = Setting.GetRect(buttonDir);
		buttonFind.setLayoutParams(
				new AbsoluteLayout.LayoutParams(rtDir1.width, rtFind.height, rtDir.right, rtFind.top));
		rtFind = Setting.GetRect(buttonFind);
		// The keyword field reuses textDir's width and height, so both input rows line up.
		textKeyword = Setting.AddTextEditView(context, this, Setting.GetText(context, "FileNameLable"), "",
				Setting.GetText(context, "FileNameHint"), 0, rtFind.top, rtDir.width, rtDir.height);
		rtFind = Setting.GetRect(textKeyword);
		txtInfo = Setting.AddTextView(context, this, Setting.GetText(context, "InputKeywordTips"), rtFind.left,
				rtFind.bottom, lp.width, Setting.int30);
		txtInfo.setTextColor(Color.BLACK);
		txtInfo.setSingleLine();
		txtInfo.setEllipsize(TruncateAt.END);
		Rect rtInfo = Setting.GetRect(txtInfo);

		gridview = new GridView(context);
		gridview.setNumColumns(1);
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Execute.openFile(context, parent.getItemAtPosition(position).toString());
			}
		});
		gridview.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
				ShowContextMenu(parent.getItemAtPosition(pos).toString());
				return true;
			}
		});
		gridview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On each press the launcher is told of a desktop click, with its errors ignored,
				// and the raw screen position is stored in Setting.MouseX and MouseY; returning
				// false keeps the grid's own click and scroll handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					try {
						Launcher.getInstance(context).DesktopClick();
					} catch (Exception ignored) {
					}
					Setting.MouseX = (int) event.getRawX();
					Setting.MouseY = (int) event.getRawY();
				}
				return false;
			}
		});
		// The grid starts a Setting.int6 gap below the status line and takes the rest of the
		// height: with a window 600 high, a status bottom of 150 and a gap g, its top is 150 + g
		// and its height 450 − g.
		addView(gridview, new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height - (rtInfo.bottom + Setting.int6), 0,
				rtInfo.bottom + Setting.int6));
	}

	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		Rect rtDir = Setting.GetRect(buttonDir);
		buttonDir.setLayoutParams(new AbsoluteLayout.LayoutParams(rtDir.width, rtDir.height,
				lp.width - rtDir.width - Setting.int5, rtDir.top));
		rtDir = Setting.GetRect(buttonDir);
		// textDir spans from the left edge up to buttonDir's left side.
		textDir.setLayoutParams(Setting.CreateLayoutParams(0, rtDir.top, rtDir.left, Setting.int60));
		rtDir = Setting.GetRect(textDir);
		Rect rtDir1 = Setting.GetRect(buttonDir);
		Rect rtFind = Setting.GetRect(buttonFind);
		buttonFind.setLayoutParams(
				new AbsoluteLayout.LayoutParams(rtDir1.width, rtFind.height, rtDir.right, rtFind.top));
		rtFind = Setting.GetRect(buttonFind);
		textKeyword.setLayoutParams(Setting.CreateLayoutParams(0, rtFind.top, rtDir.width, rtDir.height));
		rtFind = Setting.GetRect(textKeyword);
		txtInfo.setLayoutParams(Setting.CreateLayoutParams(rtFind.left, rtFind.bottom, lp.width, Setting.int30));
		Rect rtInfo = Setting.GetRect(txtInfo);
		gridview.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height - (rtInfo.bottom + Setting.int6), 0,
				rtInfo.bottom + Setting.int6));
		// An open folder picker, tagged with a "SelectDir" prefix, is resized to fill the new
		// window as well.
		for (int ctrlIndex = 0; ctrlIndex < getChildCount(); ctrlIndex++) {
			if (getChildAt(ctrlIndex).getTag() != null && getChildAt(ctrlIndex).getTag().toString().startsWith("SelectDir")) {
				((SelectDir) getChildAt(ctrlIndex)).AdjustPosition(
					new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
			}
		}
	}

	/**
	 * Opens a folder picker over the whole window; any exception while building it is swallowed,
	 * so nothing opens.
	 */
	private void SelectFindDir() {
		try {
			SelectDir sd = new SelectDir(context, "SelectFindDir", Setting.GetText(context, "InitialDirHint"),
					("/".equals(Setting.SDCardDir) ? "" : Setting.SDCardDir), SelectDir.SelectMode.Dir,
					new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
			sd.bringToFront();
			sd.setTag("SelectDir");
			sd.setOnSelectedDirListener(Objects.requireNonNull(new EventPool()).new OperateEventListener() {
				@Override
				public void Operate(OperateEvent event) {
					String orgDescPath = event.getPara().toString();
					CloseWindow("SelectDir");
					// "CloseEvent" means the picker was dismissed, so the field keeps its old
					// value.
					if (!orgDescPath.equals("CloseEvent")) {
						// A trailing slash is added, so "/sdcard/Download" becomes
						// "/sdcard/Download/".
						if (!orgDescPath.endsWith("/")) {
							orgDescPath += "/";
						}
						textDir.SetText(orgDescPath);
					}
				}
			});
			addView(sd);
		} catch (Exception ignored) {

		}
	}

	private void QueryFiles() {
		// The keyword must keep at least two characters after trimming: "a" is rejected and "ab"
		// accepted.
		key = textKeyword.GetText().trim().toLowerCase();
		if (key.length() <= 1) {
			Setting.ShowMessage(context, Setting.GetText(context, "KeywordLessTwo"));
			return;
		}
		String dir = textDir.GetText().trim();
		if (dir.equals("")) {
			Setting.ShowMessage(context, Setting.GetText(context, "InitialDirHint"));
			return;
		}
		// listFiles returns null when the path is not a readable folder; each failed check shows a
		// message and returns before any earlier results are cleared.
		File[] all_file = new File(dir).listFiles();
		if (all_file == null) {
			Setting.ShowMessage(context, Setting.GetText(context, "InitialDirHint"));
			return;
		}
		// State is reset before the dialog and the worker start, so the count begins at zero and a
		// cancel left over from a previous search does not stop this one.
		findCount = 0;
		synchronized (listApp) {
			listApp.clear();
		}
		isNeedCancel = false;
		final ProgressDialog dialog = ProgressDialog.show(context, Setting.GetText(context, "Tips"),
				Setting.GetText(context, "FindFilesProcess"), true);
		// Cancelling only raises the flag; the walk stops at its next entry, and the worker's
		// final message still closes the dialog and shows the partial results.
		dialog.setCancelable(true);
		dialog.setIndeterminate(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isNeedCancel = true;
			}
		});
		// A new handler per search captures this search's dialog; it receives the single message
		// sent after the walk returns.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				synchronized (listApp) {
					gridview.setAdapter(new ImageAdapter(context, new ArrayList<>(listApp)));
				}
				txtInfo.setText(String.format(Setting.GetText(context, "FindFilesRes"), findCount, key));
			}
		};
		new Thread() {
			@Override
			public void run() {
				// the worker walks the checked, trimmed dir
				_getsearch(new File(dir));
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Walks depth first: non-hidden folders are entered before their later siblings are checked,
	 * hidden folders and hidden files are skipped, and folder names themselves are never matched.
	 * The match is a case-insensitive substring of the file name only, so key "rep" matches
	 * "Report.PDF" but not a file inside a folder named "rep".
	 */
	private void _getsearch(File dir) {
		File[] all_file = dir.listFiles();
		// Folders whose listing returns null are skipped without a message.
		if (all_file != null) {
			for (final File tempFile : all_file) {
				// Before each entry the cancel flag is checked; the last count is posted with what
				// 1 so the list shows the matches found so far.
				if (isNeedCancel) {
					msg = String.format(Setting.GetText(context, "FindFilesRes"), findCount, key);
					handlerUI.sendEmptyMessage(1);
					return;
				}
				if (tempFile.isDirectory() && !tempFile.isHidden())
					_getsearch(tempFile);
				else {
					try {
						if (!tempFile.isHidden()) {
							// Every visited non-hidden file posts its path as progress text with
							// what 0.
							msg = Setting.GetText(context, "FindFileProcessTips") + tempFile.getPath();
							handlerUI.sendEmptyMessage(0);
							if (tempFile.getName().toLowerCase().indexOf(key) != -1) {
								findCount++;
								msg = String.format(Setting.GetText(context, "FindFilesRes"), findCount, key);
								synchronized (listApp) {
									listApp.add(tempFile.getPath());
								}
								// Each match posts what 1, so the list is rebuilt after every new
								// match.
								handlerUI.sendEmptyMessage(1);
								// stop searching after 50 matches
								if (findCount >= 50) {
									// The return leaves only this folder level: raising the cancel
									// flag stops every level; the worker then sends the final
									// message once.
									isNeedCancel = true;
									return;
								}
							}
						}
					} catch (Exception ignored) {
					}
				}
			}
		}
	}

	/**
	 * Each item is a path string; the click handlers read it back through getItemAtPosition and
	 * pass it on to openFile or ShowContextMenu.
	 */
	private class ImageAdapter extends BaseAdapter {
		private List<String> list;

		private ImageAdapter(Context c, List<String> list) {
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
			// A row is built only when no recycled view is given, and its views are kept in a
			// holder stored as the tag for reuse.
			if (convertView == null) {
				LinearLayout myLayout = new LinearLayout(context);
				myLayout.setOrientation(LinearLayout.HORIZONTAL);
				holder = new ViewHolder();
				holder.icon = new ImageView(context);
				holder.icon.setLayoutParams(new GridView.LayoutParams(Setting.int36, Setting.int36));
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.icon.setPadding(Setting.int8, Setting.int8, Setting.int8, Setting.int8);
				holder.txtName = new CustomTextView(context);
				holder.txtName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				holder.txtName.setTextColor(Color.BLACK);
				holder.txtName.setTextSize(Setting.RatioFont(14));
				holder.txtName.setSingleLine();
				// Truncating at the start keeps the end of a long path, the file name, visible.
				holder.txtName.setEllipsize(TruncateAt.START);
				// The name takes the window width minus Setting.int80, leaving room for the icon.
				holder.txtName.setLayoutParams(
						new GridView.LayoutParams(lp.width - Setting.int80, Setting.int36));
				myLayout.addView(holder.icon);
				myLayout.addView(holder.txtName);
				convertView = myLayout;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// An exception while loading the icon or text is ignored and the row is still
			// returned.
			try {
				String path = list.get(position);
				holder.icon.setImageBitmap(Setting.GetFileIcon(context, new File(path)));
				holder.txtName.setText(path);
			} catch (Exception ignored) {

			}
			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			TextView txtName;
		}
	}

	/**
	 * Each menu entry is a label followed by a colon and an id; the panel reports the id, and this
	 * listener dispatches on it with the path captured from the long-pressed row.
	 */
	private void ShowContextMenu(final String filepath) {
		try {
			Object[] menuArr = {Setting.GetText(context, "MenuCopyToFolder") + ":CopyToFolder",
					Setting.GetText(context, "MenuMoveToFolder") + "-:MoveToFolder",
					Setting.GetText(context, "MenuDeleteFile") + ":DeleteFile",
					Setting.GetText(context, "MenuRenameFile") + ":RenameFile"};
			MenuPanel mp = new MenuPanel(context, menuArr);
			mp.setTag("MenuPanel_1");
			mp.setOnMenuItemClickListener(Objects.requireNonNull(new EventPool()).new OperateEventListener() {
				@Override
				public void Operate(OperateEvent event) {
					String menuName = event.getPara().toString();
					if (menuName.equals("CopyToFolder")) {
						Copy(filepath);
					} else if (menuName.equals("MoveToFolder")) {
						Move(filepath);
					} else if (menuName.equals("DeleteFile")) {
						Delete(filepath);
					} else if (menuName.equals("RenameFile")) {
						Rename(filepath);
					}
				}
			});
			// The panel is added to the launcher's al view rather than to this window.
			Launcher.getInstance(context).al.addView(mp);
		} catch (Exception ignored) {

		}
	}

	/**
	 * Splits the path into folder part and name, prefills an editor with the name, and builds the
	 * new path as the folder part plus the typed name.
	 */
	private void Rename(String filepath) {
		final String filePath = FileOperate.getFilePath(filepath);
		final String fileName = FileOperate.getFileName(filepath);
		File file = new File(filepath);
		String typeName;
		if (file.isDirectory()) {
			typeName = Setting.GetText(context, "Foler");
		} else {
			typeName = Setting.GetText(context, "File");
		}
		EditText edit = new EditText(context);
		edit.setText(fileName);
		final String type = typeName;
		CommonDialog builder = new CommonDialog(context).setIconId(R.drawable.icon_notify)
				.setTitle(Setting.GetText(context, "InputTips"))
				.setMessage(String.format(Setting.GetText(context, "RenameFileTips"), typeName))
				.setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface confirmDialog, int arg1) {
						File newFile = new File(filePath + edit.getText().toString());
						// If the target exists, a second dialog asks before renaming; only this
						// confirmed path shows a success message, while the direct rename below
						// reports only failure.
						if (newFile.exists()) {
							new CommonDialog(context).setTitle(Setting.GetText(context, "Alarm"))
									.setMessage(String.format(Setting.GetText(context, "RenameFileExists"), type, filePath + edit.getText().toString()))
									.setIconId(R.drawable.icon_question)
									.setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											try {
												// renameTo reports failure through its result.
												if (!file.renameTo(newFile)) throw new java.io.IOException();
												Setting.ShowMessage(context, String.format(Setting.GetText(context,
														"RenameFileSuccess"), type));
											} catch (Exception e1) {
												Setting.ShowMessage(context, String.format(Setting.GetText(context, "RenameFileFailure"), type));
											}
										}
									})
									.setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.cancel();
										}
									})
									.show();
						} else {
							try {
								// renameTo reports failure through its result.
								if (!file.renameTo(newFile)) throw new java.io.IOException();
							} catch (Exception e1) {
								Setting.ShowMessage(context, String.format(Setting.GetText(context, "RenameFileFailure"), type));
							}
						}
						// The input dialog is closed after either branch, including after the
						// confirmation dialog has only been opened.
						confirmDialog.cancel();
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

	/**
	 * Lets the user pick a target folder, then copies the file or folder there on a worker thread
	 * under its own name and deletes the source.
	 */
	private void Move(final String filepath) {
		final File file = new File(filepath);
		String s;
		if (file.isDirectory()) {
			s = Setting.GetText(context, "Foler");
		} else {
			s = Setting.GetText(context, "File");
		}
		SelectDir sd = new SelectDir(context, "MoveDir", Setting.GetText(context, "SelectMoveFoler"), Setting.SDCardDir,
				SelectDir.SelectMode.Dir,
				new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
		sd.bringToFront();
		sd.setTag("SelectDir");
		final String type = s;
		sd.setOnSelectedDirListener(Objects.requireNonNull(new EventPool()).new OperateEventListener() {
			@Override
			public void Operate(OperateEvent event) {
				final String orgDescPath = event.getPara().toString();
				// Every picker child is removed before the result is handled, whether a folder was
				// chosen or the picker was dismissed.
				RemoveSelectDir();
				if (!orgDescPath.equals("CloseEvent")) {
					final ProgressDialog dialog = ProgressDialog.show(context, Setting.GetText(context, "Tips"),
							Setting.GetText(context, "MoveFileTips"), true);
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							dialog.dismiss();
							if (boolProcessRes) {
								Setting.ShowMessage(context, String.format(Setting.GetText(context, "MoveFileSuccess"), type));
							} else {
								Setting.ShowMessage(context, String.format(Setting.GetText(context, "MoveFileFailure"), type));
							}
						}
					};
					new Thread() {
						@Override
						public void run() {
							try {
								FileOperate fo = new FileOperate();
								String descPath = orgDescPath;
								if (!descPath.endsWith("/")) {
									descPath += "/";
								}
								// The part after the last "/" of the source path, with that slash,
								// is appended to the chosen folder to keep the same name.
								descPath += file.getPath().substring(file.getPath().lastIndexOf("/"));
								fo.copyFile(file, new File(descPath));
								file.delete();
								// Success means the copy returned without throwing; the delete's
								// result is not checked.
								boolProcessRes = true;
							} catch (Exception e) {
								boolProcessRes = false;
							}
							handler.sendEmptyMessage(0);
						}
					}.start();
				}
			}
		});
		addView(sd);
	}

	/**
	 * Removes every child whose tag starts with "SelectDir".
	 */
	public void RemoveSelectDir() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getTag() != null && getChildAt(i).getTag().toString().startsWith("SelectDir")) {
				// i-- so the child moved into the freed slot is tested too.
				removeViewAt(i--);
			}
		}
	}

	/**
	 * Same flow as Move but keeps the source; success again means the copy returned without
	 * throwing.
	 */
	private void Copy(final String filepath) {
		final File file = new File(filepath);
		String s;
		if (file.isDirectory()) {
			s = Setting.GetText(context, "Foler");
		} else {
			s = Setting.GetText(context, "File");
		}
		SelectDir sd = new SelectDir(context, "CopyDir", Setting.GetText(context, "SelectCopyFoler"), Setting.SDCardDir,
				SelectDir.SelectMode.Dir,
				new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
		sd.bringToFront();
		sd.setTag("SelectDir");
		final String type = s;
		sd.setOnSelectedDirListener(Objects.requireNonNull(new EventPool()).new OperateEventListener() {
			@Override
			public void Operate(OperateEvent event) {
				final String orgDescPath = event.getPara().toString();
				RemoveSelectDir();
				if (!orgDescPath.equals("CloseEvent")) {
					final ProgressDialog dialog = ProgressDialog.show(context, Setting.GetText(context, "Tips"),
							Setting.GetText(context, "CopyTips"), true);
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							dialog.dismiss();
							if (boolProcessRes) {
								Setting.ShowMessage(context, String.format(Setting.GetText(context, "CopyFileSuccess"), type));
							} else {
								Setting.ShowMessage(context, String.format(Setting.GetText(context, "CopyFileFailure"), type));
							}
						}
					};
					new Thread() {
						@Override
						public void run() {
							try {
								FileOperate fo = new FileOperate();
								String descPath = orgDescPath;
								if (!descPath.endsWith("/")) {
									descPath += "/";
								}
								descPath += file.getPath().substring(file.getPath().lastIndexOf("/"));
								fo.copyFile(file, new File(descPath));
								boolProcessRes = true;
							} catch (Exception e) {
								boolProcessRes = false;
							}
							handler.sendEmptyMessage(0);
						}
					}.start();
				}
			}
		});
		addView(sd);
	}

	/**
	 * Asks for confirmation and then calls deleteDir on the path, whether it is a file or a
	 * folder; an exception shows the failure message.
	 */
	private void Delete(final String filepath) {
		final File file = new File(filepath);
		String s;
		if (file.isDirectory()) {
			s = Setting.GetText(context, "Foler");
		} else {
			s = Setting.GetText(context, "File");
		}
		final String type = s;
		new CommonDialog(context).setTitle(Setting.GetText(context, "Tips"))
				.setMessage(String.format(Setting.GetText(context, "ConfirmDeleteFile"), s, filepath))
				.setIconId(R.drawable.icon_question)
				.setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							FileOperate fo = new FileOperate();
							fo.deleteDir(file);
							Setting.ShowMessage(context, String.format(Setting.GetText(context, "DeleteFileSuccess"), type));
						} catch (Exception e) {
							Setting.ShowMessage(context, String.format(Setting.GetText(context, "DeleteFileFailure"), type));
						}
					}
				})
				.setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).show();
	}

}
