/*
 * Presents a shortcut picker: the upper grid lists the apps from SystemInfo.listPackages with
 * checkboxes, the lower grid shows the chosen ones in order, and buttons confirm, reorder or
 * cancel. The selection lives in one comma-separated string of "package:activity^title" entries.
 * Checking an app appends or removes its entry, and RedrawSelectedAppList reparses the string
 * against the package list to rebuild the lower grid's positions and the upper grid's checked set.
 * Installed apps load on a worker thread behind a progress dialog, and the grids are filled only
 * once the handler runs. Confirm sends the final string and Cancel sends "CloseEvent", both to the
 * listener from setOnSelectedAppListener, before the background bitmap is recycled.
 */
package com.ixretec.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.CommonDialog;
import com.obdevex.control.CustomCheckBox;
import com.obdevex.control.CustomTextView;
import com.obdevex.control.EventPool;
import com.obdevex.control.WindowButton;
import com.obdevex.mobiletool.NoSortHashtable;
import com.obdevex.mobiletool.Setting.Rect;
import com.obdevex.mobiletool.SystemInfo;

import java.util.ArrayList;
import java.util.List;

public class SettingShortCut extends SuperWindow
{
	/**
	 * Selection as comma-separated "package:activity^title" entries. After each
	 * RedrawSelectedAppList it holds only entries matched to a listed package, each followed by a
	 * comma, e.g. "p1:c1^One,p2:c2^Two,".
	 */
	private String SelectedAppList = "";
	/**
	 * Package-list positions, as strings, of the selected apps in the order they appear in
	 * SelectedAppList; this backs the lower grid.
	 */
	private List<String> cbsApplicaton = new ArrayList<String>();
	private ImageButton windowBg;
	private Bitmap bmp;
	private AbsoluteLayout.LayoutParams lp;
	private TextView labelSelected, labelApp;
	private Rect rcWnd;
	private WindowButton buttonSave, buttonCancel, buttonPre, buttonBack;
	private GridView lvSelected, lvApp;
	private Context context;
	/**
	 * Written by the loader thread and read in the handler only after its message arrives.
	 */
	private NoSortHashtable listApp;
	/**
	 * Receives both the saved selection string and the "CloseEvent" string.
	 */
	private EventPool.OperateEventListener mic;

	/**
	 * Index within SelectedAppList of the entry the move buttons swap. It resets to 0 whenever the
	 * lists are rebuilt from AddApp or RedrawAppList, and is set from the tag of a box checked in
	 * the lower grid.
	 */
	private int defaultApp = -1;
	/**
	 * Package positions checked in the upper grid, each wrapped in commas (",3,7,"), so a contains
	 * test for ",3," cannot match 13 or 31.
	 */
	private String checkedIds = ",";
	/**
	 * Position of the checked box in the lower grid, or -1 when none. The move buttons refuse to
	 * act while it is -1, and any click in the upper grid resets it.
	 */
	private int selectedIndex = -1;
	private boolean hasCheckedApp = false;

	public SettingShortCut(Context context, AbsoluteLayout.LayoutParams lp,
			String apps)
	{
		super(context);

		this.context = context;
		this.setLayoutParams(lp);
		this.lp = lp;

		// Every child position below is derived from this rectangle's width and height.
		rcWnd = Setting.GetRect(lp);

		windowBg = Setting.AddImageButton(context, this, 0, 0, 0, rcWnd.width,
				rcWnd.height);
		windowBg.setBackgroundColor(Color.parseColor("#E7E7E7"));
		windowBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		windowBg.setPadding(0, 0, 0, 0);

		// Must run before RedrawAppList, whose handler sets adapters on the grids created here.
		AddAppPage();

		// On a press, records the raw screen point in Setting.MouseX/MouseY and calls the
		// launcher's DesktopClick, ignoring any exception. Returning false leaves the event to
		// normal handling.
		windowBg.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) // 响应触摸事件
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					Setting.MouseX = (int) event.getRawX();
					Setting.MouseY = (int) event.getRawY();
					try
					{
						Launcher.getInstance(context).DesktopClick();
					} catch (Exception e)
					{
					}
				}
				return false;
			}
		});

		this.setClickable(true);
		// Taps on the window itself only record the press position; the launcher is not notified.
		this.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					Setting.MouseX = (int) event.getRawX();
					Setting.MouseY = (int) event.getRawY();
				}
				return false;
			}
		});

		// The initial selection must be stored before RedrawAppList, because its handler parses
		// SelectedAppList once the package list is loaded.
		this.SelectedAppList = apps;
		RedrawAppList();

		SetBackground();
	}

	/**
	 * Re-lays out every child for new window params with the same arithmetic as AddAppPage. Here
	 * the button row always reserves seven gap units and uses the widths read back from the four
	 * buttons.
	 */
	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{
		this.setLayoutParams(lp);

		rcWnd = Setting.GetRect(lp);
		windowBg.setLayoutParams(Setting.CreateLayoutParams(0, 0,
				rcWnd.width, rcWnd.height));

		labelApp.setLayoutParams(Setting.CreateLayoutParams(0, Setting.int10,
				rcWnd.width, Setting.int40));
		Rect rcLabelApp = Setting.GetRect(labelApp);

		// Integer division: a 1280 screen with 300-wide columns gives 4 columns.
		lvApp.setNumColumns(Setting.ScreenWidth / Setting.ListColsWidth);
		lvApp.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width,
				(rcWnd.height - Setting.int70 - Setting.int40 * 2 - Setting.int30) / 2, 0, rcLabelApp.bottom)); // as in the constructor
		Rect rcApp = Setting.GetRect(lvApp);

		labelSelected.setLayoutParams(Setting.CreateLayoutParams(0,
				rcApp.bottom, rcLabelApp.width, rcLabelApp.height));
		Rect rcLabelSelected = Setting.GetRect(labelSelected);

		lvSelected.setNumColumns(Setting.ScreenWidth / Setting.ListColsWidth);

		Rect rcSave = Setting.GetRect(buttonSave);
		Rect rcPre = Setting.GetRect(buttonPre);
		Rect rcBack = Setting.GetRect(buttonBack);
		Rect rcCancel = Setting.GetRect(buttonCancel);

		buttonSave.setLayoutParams(new AbsoluteLayout.LayoutParams(rcSave.width,
				rcSave.height, (lp.width - rcSave.width - rcPre.width
						- rcBack.width - rcCancel.width - Setting.int10 * 7) / 2,
						rcWnd.height - Setting.int70));
		// Each button starts one gap to the right of the previous one's right edge, so rcSave is
		// re-read after every placement.
		rcSave = Setting.GetRect(buttonSave.getLayoutParams());
		buttonPre.setLayoutParams(new AbsoluteLayout.LayoutParams(rcPre.width,
				rcSave.height, rcSave.right + Setting.int10, rcSave.top));
		rcSave = Setting.GetRect(buttonPre);
		buttonBack.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcBack.width, rcSave.height, rcSave.right + Setting.int10,
				rcSave.top));
		rcSave = Setting.GetRect(buttonBack);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcCancel.width, rcSave.height, rcSave.right + Setting.int10,
				rcSave.top));
		rcSave = Setting.GetRect(buttonCancel);

		// The lower grid fills the space from just below its label to a gap above the button row.
		lvSelected.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width,
				rcSave.top - rcLabelSelected.bottom - Setting.int20, 0,
				rcLabelSelected.bottom + Setting.int10));
	}

	/**
	 * Recycles the previous bitmap before loading a new one sized to the window.
	 */
	private void SetBackground()
	{
		if (bmp != null)
		{
			bmp.recycle();
		}
		bmp = Setting.GetBitmapFromConfig(context, "AppListBg", "wndbg",
				rcWnd.width, rcWnd.height);
		windowBg.setImageBitmap(bmp);
	}

	/**
	 * Builds both labels, both grids and the four buttons at provisional positions. It then
	 * re-places the buttons in a centred bottom row and stretches the lower grid down to that row.
	 */
	private void AddAppPage()
	{
		labelApp = Setting.AddTextView(context, this, Setting.GetText(context, "AddShortcutApps"),
				0, Setting.int10, rcWnd.width, Setting.int40);
		labelApp.setTextColor(Color.BLACK);
		labelApp.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		Rect rcLabelApp = Setting.GetRect(labelApp);

		lvApp = new GridView(context);
		lvApp.setNumColumns(Setting.ScreenWidth / Setting.ListColsWidth);
		lvApp.setTag("lvApp");
		// Same press handling as the background, but it notifies the launcher before recording the
		// position.
		lvApp.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event) // 响应触摸事件
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					try
					{
						Launcher.getInstance(context).DesktopClick();
					} catch (Exception e)
					{
					}
					Setting.MouseX = (int) event.getRawX();
					Setting.MouseY = (int) event.getRawY();
				}
				return false;
			}
		});
		// The two grids share what the labels and buttons leave, so in a landscape window the
		// selected grid below keeps its height.
		addView(lvApp, new AbsoluteLayout.LayoutParams(rcWnd.width,
				(rcWnd.height - Setting.int70 - Setting.int40 * 2 - Setting.int30) / 2, 0, rcLabelApp.bottom));
		Rect rcApp = Setting.GetRect(lvApp);

		labelSelected = Setting.AddTextView(context, this, Setting.GetText(context, "SelectedShortcuts"),
				0, rcApp.bottom, rcLabelApp.width, rcLabelApp.height);
		labelSelected.setTextColor(Color.BLACK);
		labelSelected.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		Rect rcLabelSelected = Setting.GetRect(labelSelected);

		lvSelected = new GridView(context);
		lvSelected.setNumColumns(Setting.ScreenWidth / Setting.ListColsWidth);
		lvSelected.setTag("lvSelected");
		lvSelected.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event) // 响应触摸事件
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					try
					{
						Launcher.getInstance(context).DesktopClick();
					} catch (Exception e)
					{
					}
					Setting.MouseX = (int) event.getRawX();
					Setting.MouseY = (int) event.getRawY();
				}
				return false;
			}
		});
		// Provisional size, replaced at the end of this method once the button row is placed.
		addView(lvSelected, new AbsoluteLayout.LayoutParams(
				rcWnd.width,
				rcWnd.height - Setting.int60 - rcApp.height - rcLabelSelected.height
						* 2, 0, rcLabelSelected.bottom));
		Rect rcSelected = Setting.GetRect(lvSelected);

		// Buttons are first added at rough positions only to learn their sizes; the real positions
		// are set further down.
		buttonSave = Setting.AddWindowButton(context, this,
				R.drawable.btn_save, Setting.GetText(context, "Confirm"), Setting.int10, rcSelected.bottom);
		Rect rcSave = Setting.GetRect(buttonSave);
		buttonSave.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SaveDesktopInfo();
			}
		});

		buttonPre = Setting.AddWindowButton(context, this, R.drawable.previous, Setting.GetText(context, "MoveLeft"),
				rcSave.width * 2 + Setting.int10, rcSave.top);
		Rect rcPre = Setting.GetRect(buttonPre);
		buttonPre.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				MoveLeft();
			}
		});

		buttonBack = Setting.AddWindowButton(context, this, R.drawable.next, Setting.GetText(context, "MoveRight"),
				rcSave.width * 2 + Setting.int10, rcSave.top);
		Rect rcBack = Setting.GetRect(buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				MoveRight();
			}
		});

		buttonCancel = Setting.AddWindowButton(context, this,
				R.drawable.btn_close, Setting.GetText(context, "Cancel"), rcSave.width * 3
						+ Setting.int10, rcSave.top);
		Rect rcCancel = Setting.GetRect(buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Cancel sends the literal "CloseEvent" string through the same channel that Save
				// uses for the list, so the listener tells the two apart by value.
				EventPool ep = new EventPool();
				EventPool.OperateManager used = ep.new OperateManager();
				used.addOperateListener(mic);
				used.fireOperate("CloseEvent");
				FireCloseWindows();
			}
		});

		// 在小屏幕上不显示左右移动
		int btnCount = 4;
		// Zero widths collapse the move buttons, and the gap count drops to 2 so the row stays
		// centred.
		if (Setting.ScreenWidth < 1000)
		{
			rcPre.width = 0;
			rcBack.width = 0;
			btnCount = 2;
		}

		// Save's x centres the row. For an 800-wide window, Save and Cancel 100 wide each,
		// Setting.int10 at 10 and btnCount 2, x = (800 - 200 - 20) / 2 = 290.
		buttonSave.setLayoutParams(new AbsoluteLayout.LayoutParams(rcSave.width,
				rcSave.height,
				(lp.width - rcSave.width - rcPre.width - rcBack.width
						- rcCancel.width - Setting.int10 * btnCount) / 2, rcWnd.height
						- Setting.int70));
		rcSave = Setting.GetRect(buttonSave.getLayoutParams());
		// A collapsed button gets no gap, so on small screens Cancel sits one gap after Save.
		buttonPre.setLayoutParams(new AbsoluteLayout.LayoutParams(rcPre.width,
				rcSave.height, rcSave.right
						+ (rcPre.width == 0 ? 0 : Setting.int10), rcSave.top));
		rcSave = Setting.GetRect(buttonPre);
		buttonBack.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcBack.width, rcSave.height, rcSave.right
						+ (rcBack.width == 0 ? 0 : Setting.int10), rcSave.top));
		rcSave = Setting.GetRect(buttonBack);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcCancel.width, rcSave.height, rcSave.right + Setting.int10,
				rcSave.top));
		rcSave = Setting.GetRect(buttonCancel);

		// Final lower grid: from one gap below its label to an extra gap above the buttons,
		// replacing the provisional size.
		lvSelected.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width,
				rcSave.top - rcLabelSelected.bottom - Setting.int20, 0,
				rcLabelSelected.bottom + Setting.int10));
	}

	/**
	 * Rebuilds cbsApplicaton, checkedIds and SelectedAppList from a selection string, then
	 * installs a fresh adapter on the lower grid.
	 */
	private void RedrawSelectedAppList(String strSelectedApp)
	{
		// Wrapping in commas and collapsing ",," normalises leading, trailing and doubled
		// separators. Empty pieces that survive this single pass are skipped by the loop.
		strSelectedApp = "," + strSelectedApp + ",";
		strSelectedApp = strSelectedApp.replace(",,", ",");
		String[] arrSelectedApp = strSelectedApp.split(",");

		cbsApplicaton.clear();
		String apps = "";
		this.checkedIds = ",";

		for (int index = 0; index < arrSelectedApp.length; index++)
		{
			String para = arrSelectedApp[index];
			if (para.equals(""))
			{
				continue;
			}
			// 打开程序名字 :活动名字^别名
			String[] info = Setting.GetFileTitle(para);
			// An entry is dropped from the rebuilt SelectedAppList when its split doesn't give
			// exactly two parts or its package:activity code matches no listed package.
			if (info != null && info.length == 2)
			{
				String btnCode = info[0];
				String btnTitle = info[1].replace("_", "");
				for (int position = 0; position < SystemInfo.listPackages(
						context).size(); position++)
				{
					final SystemInfo.PInfo dp = (SystemInfo.PInfo) SystemInfo.listPackages(context).get(
							position);
					if (btnCode.equals(dp.pname + ":" + dp.cname))
					{
						// A duplicate keeps only its first occurrence in the list, though its
						// position is still appended to checkedIds.
						if (!cbsApplicaton.contains("" + position))
						{
							apps += btnCode + "^" + btnTitle + ",";
							cbsApplicaton.add("" + position);
						}
						checkedIds += position + ",";
						break;
					}
				}
			}
		}
		// From here on the list holds only the kept entries, each ending in a comma.
		SelectedAppList = apps;
		lvSelected.setAdapter(new SelectedListAdapter(context, cbsApplicaton));
	}

	public void setOnSelectedAppListener(EventPool.OperateEventListener mic)
	{
		this.mic = mic;
	}

	/**
	 * Sends the current selection string to the listener through a one-shot OperateManager, then
	 * releases the background bitmap.
	 */
	private void SaveDesktopInfo()
	{
		EventPool ep = new EventPool();
		EventPool.OperateManager used = ep.new OperateManager();
		used.addOperateListener(mic);
		used.fireOperate(SelectedAppList);
		FireCloseWindows();
	}

	/**
	 * Only recycles the background bitmap; notifying the listener is left to Save and Cancel.
	 */
	@Override
	public void FireCloseWindows()
	{
		if (bmp != null)
		{
			bmp.recycle();
		}
	}

	/**
	 * Shows an indeterminate progress dialog while a worker thread loads the package list. The
	 * worker only fetches data. The dialog dismissal, the upper grid's adapter and the reparse of
	 * the selection all run in handleMessage on the thread that created the Handler.
	 */
	private void RedrawAppList()
	{
		final ProgressDialog proDialog = ProgressDialog.show(context,
				Setting.GetText(context, "Tips"), Setting.GetText(context, "CollectInstallApps"), true);
		final Handler handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				proDialog.dismiss();
				lvApp.setAdapter(new ApplicationListAdapter(context, listApp));
				// The move target goes back to the first entry whenever the lists reload.
				defaultApp = 0;
				RedrawSelectedAppList(SelectedAppList);
			}
		};
		new Thread()
		{
			@Override
			public void run()
			{
				listApp = SystemInfo.listPackages(context);
				handler.sendEmptyMessage(0);
			};
		}.start();
	}

	/**
	 * Checking appends ",entry"; unchecking removes every occurrence of the entry text, and
	 * RedrawSelectedAppList cleans up the leftover commas. E.g. "p1:c1^One,p2:c2^Two," minus
	 * "p1:c1^One" becomes ",p2:c2^Two,", which reparses to "p2:c2^Two,".
	 */
	private void AddApp(String app, boolean isChecked)
	{
		if (isChecked)
		{
			SelectedAppList += "," + app;
		} else
		{
			SelectedAppList = SelectedAppList.replace(app, "");
		}
		defaultApp = 0;
		RedrawSelectedAppList(SelectedAppList);
	}

	/**
	 * After confirmation, drops the entry at defaultApp from SelectedAppList and reloads both
	 * grids through RedrawAppList.
	 */
	private void RemoveApp()
	{
		new CommonDialog(context)
				.setTitle(Setting.GetText(context, "Alarm"))
				.setMessage(Setting.GetText(context, "ConfirmRemoveApp"))
				.setIconId(R.drawable.icon_question)
				.setPositiveButton(Setting.GetText(context, "Confirm"),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								String[] curAppArr = SelectedAppList.split(",");
								String apps = "";
								for (int i = 0; i < curAppArr.length; i++)
								{
									if (i != defaultApp)
									{
										apps += curAppArr[i] + ",";
									}
								}
								SelectedAppList = apps;
								RedrawAppList();
							}
						})
				.setNegativeButton(Setting.GetText(context, "Cancel"),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * Swaps the entry at defaultApp with the one before it and shifts both indexes left, so the
	 * moved item stays selected. For "A,B,C," with defaultApp 2, the loop writes A, then C, then
	 * B, giving "A,C,B," before Setting.DealTrim.
	 */
	private void MoveLeft()
	{
		if (selectedIndex == -1)
		{
			Setting.ShowMessage(
					context,
					context.getString(R.string.ex_settingshortcut_select));
			return;
		}
		// At index 0 nothing lies to the left, so only a message is shown.
		if (defaultApp != 0)
		{
			String[] curAppArr = SelectedAppList.split(",");
			String apps = "";
			for (int i = 0; i < curAppArr.length; i++)
			{
				if (i == defaultApp)
				{
					apps += curAppArr[i - 1] + ",";
				} else if (i == defaultApp - 1)
				{
					apps += curAppArr[i + 1] + ",";
				} else
				{
					apps += curAppArr[i] + ",";
				}
			}
			apps = Setting.DealTrim(apps, ",");
			defaultApp--;
			selectedIndex--;
			if (selectedIndex < 0)
			{
				selectedIndex = 0;
			}
			SelectedAppList = apps;
			RedrawSelectedAppList(SelectedAppList);
		} else
		{
			Setting.ShowMessage(context,
					Setting.GetText(context, "CannotMoveLeft"));
		}
	}

	/**
	 * Mirror of MoveLeft that swaps with the next entry. String.split drops the empty piece after
	 * the final comma, so curAppArr.length is the entry count and the last index blocks the move.
	 */
	private void MoveRight()
	{
		if (selectedIndex == -1)
		{
			Setting.ShowMessage(
					context,
					context.getString(R.string.ex_settingshortcut_select));
			return;
		}
		String[] curAppArr = SelectedAppList.split(",");
		if (defaultApp != curAppArr.length - 1)
		{
			String apps = "";
			for (int i = 0; i < curAppArr.length; i++)
			{
				if (i == defaultApp)
				{
					apps += curAppArr[i + 1] + ",";
				} else if (i == defaultApp + 1)
				{
					apps += curAppArr[i - 1] + ",";
				} else
				{
					apps += curAppArr[i] + ",";
				}
			}
			apps = Setting.DealTrim(apps, ",");
			defaultApp++;
			selectedIndex++;
			// If selectedIndex passes the list size, it is pulled back to the last position.
			if (selectedIndex > cbsApplicaton.size())
			{
				selectedIndex = cbsApplicaton.size() - 1;
			}
			SelectedAppList = apps;
			RedrawSelectedAppList(SelectedAppList);
		} else
		{
			Setting.ShowMessage(context,
					Setting.GetText(context, "CannotMoveRight"));
		}
	}

	/**
	 * Upper grid adapter over the loaded package table. Each cell shows an icon, a checkbox and a
	 * name, and the checkbox state comes from checkedIds.
	 */
	public class ApplicationListAdapter extends BaseAdapter
	{
		private NoSortHashtable list;

		public ApplicationListAdapter(Context context, NoSortHashtable listApp)
		{
			this.list = listApp;
		}

		public int getCount()
		{
			return list.size();
		}

		public Object getItem(int position)
		{
			return list.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			ViewHolder holder;
			// Cells are built in code once and then reused through the ViewHolder stored in the
			// tag.
			if (convertView == null)
			{
				LinearLayout myLayout = new LinearLayout(context);
				myLayout.setOrientation(LinearLayout.HORIZONTAL);
				myLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				holder = new ViewHolder();

				holder.cbSelect = new CustomCheckBox(context);
				holder.cbSelect.setFocusable(false);
				holder.cbSelect.setFocusableInTouchMode(false);
				holder.cbSelect.setTextColor(Color.BLACK);
				holder.cbSelect.setSingleLine();
				holder.cbSelect.setLayoutParams(new AbsListView.LayoutParams(
						Setting.int25, Setting.int50));

				holder.txtName = new CustomTextView(context);
				holder.txtName.setTextColor(Color.BLACK);
				holder.txtName.setGravity(Gravity.CENTER_VERTICAL);
				holder.txtName.setSingleLine();
				holder.txtName.setEllipsize(TextUtils.TruncateAt.END);
				holder.txtName.setTextSize(Setting.RatioFont(13));
				holder.txtName.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, Setting.int50));

				holder.icon = new ImageView(context);
				holder.icon.setLayoutParams(new AbsListView.LayoutParams(
						Setting.int40, Setting.int40));
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

				myLayout.addView(holder.icon);
				myLayout.addView(holder.cbSelect);
				myLayout.addView(holder.txtName);

				convertView = myLayout;
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			final SystemInfo.PInfo dp = (SystemInfo.PInfo) list.get(position);
			final String cls = dp.pname + ":" + dp.cname;
			final String title = dp.appname;

			holder.cbSelect.setTag("" + position);
			// The listener is reattached on every bind because a recycled cell may now show a
			// different position.
			holder.cbSelect.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Updates checkedIds at once so a rebind shows the new state, clears the
					// lower-grid selection, and hands the entry to AddApp, which rebuilds
					// checkedIds from the list in any case.
					boolean isChecked = ((CustomCheckBox) v).isChecked();
					if (isChecked)
					{
						checkedIds += position + ",";
					} else
					{
						checkedIds = checkedIds
								.replace("," + position + ",", ",");
					}
					selectedIndex = -1;
					AddApp(cls + "^" + title, isChecked);
				}
			});

			// Set after the listener is attached; setChecked does not fire an OnClickListener, so
			// binding never changes the selection.
			holder.cbSelect.setChecked(checkedIds.contains("," + position + ","));
			holder.txtName.setText(Setting.Substring(title, 10, ".."));
			holder.icon.setImageDrawable(SystemInfo.GetAppIcon(context, dp));

			return convertView;
		}

		private class ViewHolder
		{
			CheckBox cbSelect;
			TextView txtName;
			ImageView icon;
		}
	}

	/**
	 * Lower grid adapter over cbsApplicaton. Each cell looks its app up again through
	 * SystemInfo.listPackages by the stored position, and its checkbox marks the entry the move
	 * buttons act on.
	 */
	public class SelectedListAdapter extends BaseAdapter
	{
		private List<String> list;

		public SelectedListAdapter(Context context, List<String> list)
		{
			this.list = list;
		}

		public int getCount()
		{
			return list.size();
		}

		public Object getItem(int position)
		{
			// Returns the package position parsed from the stored string, not the string itself.
			return Setting.parseInt(cbsApplicaton.get(position));
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				LinearLayout myLayout = new LinearLayout(context);
				myLayout.setOrientation(LinearLayout.HORIZONTAL);
				myLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				holder = new ViewHolder();

				holder.cbSelect = new CustomCheckBox(context);
				holder.cbSelect.setFocusable(false);
				holder.cbSelect.setFocusableInTouchMode(false);
				holder.cbSelect.setTextColor(Color.BLACK);
				holder.cbSelect.setSingleLine();
				holder.cbSelect.setLayoutParams(new AbsListView.LayoutParams(
						Setting.int25, Setting.int50));

				holder.txtName = new CustomTextView(context);
				holder.txtName.setTextColor(Color.BLACK);
				holder.txtName.setGravity(Gravity.CENTER_VERTICAL);
				holder.txtName.setSingleLine();
				holder.txtName.setEllipsize(TextUtils.TruncateAt.END);
				holder.txtName.setTextSize(Setting.RatioFont(13));
				holder.txtName.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, Setting.int50));

				holder.icon = new ImageView(context);
				holder.icon.setLayoutParams(new AbsListView.LayoutParams(
						Setting.int40, Setting.int40));
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

				myLayout.addView(holder.icon);
				myLayout.addView(holder.cbSelect);
				myLayout.addView(holder.txtName);

				convertView = myLayout;
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.cbSelect.setTag("" + position);
			holder.cbSelect.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Checking a box makes it the target for both selectedIndex and defaultApp.
					// Unchecking clears only selectedIndex, which is enough to stop the move
					// buttons.
					boolean checkStatus = ((CheckBox) v).isChecked();
					if (checkStatus)
					{
						selectedIndex = position;
					} else
					{
						selectedIndex = -1;
					}
					String pos = ((CheckBox) v).getTag().toString();
					((CheckBox) v).setChecked(checkStatus);
					if (((CheckBox) v).isChecked())
					{

						defaultApp = Setting.parseInt(pos);
					}
				}
			});
			convertView.setVisibility(View.VISIBLE);

			// After a redraw only the cell at selectedIndex shows checked, whatever other boxes
			// were ticked before.
			holder.cbSelect.setChecked(selectedIndex == position);

			SystemInfo.PInfo dp = (SystemInfo.PInfo) SystemInfo.listPackages(context).get(
					Setting.parseInt(cbsApplicaton.get(position)));
			holder.icon.setImageDrawable(SystemInfo.GetAppIcon(context, dp));
			holder.txtName.setText(dp.appname);

			return convertView;
		}

		private class ViewHolder
		{
			CheckBox cbSelect;
			TextView txtName;
			ImageView icon;
		}
	}
}
