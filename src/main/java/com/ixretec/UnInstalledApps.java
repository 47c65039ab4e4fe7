/*
 * Shows the installed packages as a grid of icons with names, and tapping one opens a menu to
 * launch or uninstall it, the latter after a confirmation dialog. The constructor fills the grid
 * once from a direct SystemInfo.listPackages call. It then shows a progress dialog while a
 * background thread reloads the packages into listApp; a handler on the constructing thread
 * dismisses the dialog and sets a new adapter over that table. Touch-downs on the grid record the
 * raw point in Setting.MouseX and Setting.MouseY and notify the launcher.
 */
package com.ixretec;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixretec.control.MenuPanel;
import com.ixretec.control.SuperWindow;
import com.ixretec.launcher.Launcher;
import com.ixretec.mobiletool.Execute;
import com.obdevex.control.CommonDialog;
import com.obdevex.control.CustomTextView;
import com.obdevex.control.EventPool;
import com.obdevex.mobiletool.NoSortHashtable;
import com.obdevex.mobiletool.Setting.Rect;
import com.obdevex.mobiletool.SystemInfo;
import com.obdevex.mobiletool.SystemInfo.PInfo;

public class UnInstalledApps extends SuperWindow {
	private Context context;
	private GridView gridview;
	/**
	 * Written by the background thread and read by the handler once its message arrives.
	 */
	private NoSortHashtable listApp;
	private Rect rcWnd;

	public UnInstalledApps(Context context, AbsoluteLayout.LayoutParams lp) {
		super(context);
		this.context = context;
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);

		gridview = new GridView(context);
		gridview.setAdapter(new ImageAdapter(context, SystemInfo.listPackages(context)));
		// Integer division of the screen width by the cell width Setting.int96.
		gridview.setNumColumns(Setting.ScreenWidth / Setting.int96);
		gridview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Setting.MouseX = (int) event.getRawX();
					Setting.MouseY = (int) event.getRawY();
					try {
						Launcher.getInstance(context).DesktopClick();
					} catch (Exception e) {
					}
				}
				return false;
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Declared final so the menu and dialog listeners below can use it.
				final PInfo item = (PInfo) parent.getItemAtPosition(position);
				// Each entry joins localized text, a colon and a command name; the listener
				// compares the name it receives with "ExecuteApp" and "UninstallApp".
				Object[] menuArr = { Setting.GetText(context, "MenuExecuteApp") + ":ExecuteApp",
						Setting.GetText(context, "MenuUninstallApp") + "-:UninstallApp",
				};

				MenuPanel mp = new MenuPanel(context, menuArr);
				mp.setTag("MenuPanel_1");
				mp.data = parent.getItemAtPosition(position);
				// Each command runs in its own try block, so a failure shows a localized message
				// instead of propagating.
				mp.setOnMenuItemClickListener((new EventPool()).new OperateEventListener() {
					@Override
					public void Operate(EventPool.OperateEvent event) {
						String menuName = event.getPara().toString();
						if (menuName.equals("ExecuteApp")) {
							try {
								Execute.ExcuteApp(context, item.pname, item.cname);
							} catch (Exception e) {
								Setting.ShowMessage(context, Setting.GetText(context, "OpenAppError"));
							}
						} else if (menuName.equals("UninstallApp")) {
							// Uninstalling happens only from the positive button; Cancel just
							// closes the dialog.
							CommonDialog dialog = new CommonDialog(context);
							dialog.setTitle(Setting.GetText(context, "Alarm"))
									.setMessage(Setting.GetText(context, "ConfirmUninstallApp"))
									.setIconId(R.drawable.icon_question)
									.setPositiveButton(Setting.GetText(context, "Confirm"),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface arg0, int arg1) {
													// 点击“确认”后的操作
													try {
														Execute.UnInstallApp(context, item.pname);
													} catch (Exception e) {
														Setting.ShowMessage(context, Setting.GetText(context, "UninstallAppFailure"));
													}
												}
											})
									.setNegativeButton(Setting.GetText(context, "Cancel"),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.cancel();
												}
											}).show();
						} else if (menuName.equals("ShowAppDetail")) {
							try {
								Execute.ShowAppDetail(context, item.pname);
							} catch (Exception e) {
								Setting.ShowMessage(context, Setting.GetText(context, "OpenAppError"));
							}
						}
					}
				});
				try {
					// The panel is shown by adding it to the launcher's al layout; if that throws,
					// no menu appears.
					Launcher.getInstance(context).al.addView(mp);
				} catch (Exception e) {
				}
			}
		});
		addView(gridview, new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));

		// Indeterminate, and dismissed only by the handler below.
		final ProgressDialog dialog = ProgressDialog.show(context, Setting.GetText(context, "Tips"),
				Setting.GetText(context, "CollectInstallApps"), true);
		// The no-argument Handler binds to the looper of the thread running the constructor, so
		// dismiss and setAdapter run there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				gridview.setAdapter(new ImageAdapter(context, listApp));
			}
		};

		new Thread() {
			public void run() {
				// Assigned before the message is sent, so handleMessage builds its adapter over
				// the new table.
				listApp = SystemInfo.listPackages(context);
				handler.sendEmptyMessage(0);
			};
		}.start();
	}

	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		// Recomputed from the current Setting.ScreenWidth so the column count follows the new
		// size.
		gridview.setNumColumns(Setting.ScreenWidth / Setting.int96);
		gridview.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
	}

	public class ImageAdapter extends BaseAdapter {
		private NoSortHashtable list;

		public ImageAdapter(Context context, NoSortHashtable list) {
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			// Looks the row up by its position in the NoSortHashtable.
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Builds an icon stacked above its name once per new view; the ViewHolder tag lets
			// recycled views skip this.
			if (convertView == null) {
				LinearLayout myLayout = new LinearLayout(context);
				myLayout.setOrientation(LinearLayout.VERTICAL);
				holder = new ViewHolder();
				holder.icon = new ImageView(context);
				holder.icon.setLayoutParams(new GridView.LayoutParams(Setting.int85, Setting.int85));
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.icon.setPadding(Setting.int8, Setting.int8, Setting.int8, Setting.int8);

				holder.txtName = new CustomTextView(context);
				holder.txtName.setGravity(Gravity.CENTER_HORIZONTAL);
				// Black labels on one line, readable on the light window background, as in CustomShortCut.
				holder.txtName.setTextColor(Color.BLACK);
				holder.txtName.setSingleLine();
				// Long names end in an ellipsis instead of wrapping past the cell height
				// Setting.int25.
				holder.txtName.setEllipsize(android.text.TextUtils.TruncateAt.END);
				holder.txtName.setLayoutParams(new GridView.LayoutParams(Setting.int85, Setting.int25));
				myLayout.addView(holder.icon);
				myLayout.addView(holder.txtName);

				convertView = myLayout;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PInfo dp = (PInfo) list.get(position);
			holder.icon.setImageDrawable(SystemInfo.GetAppIcon(context, dp));
			holder.txtName.setText(dp.appname);
			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			TextView txtName;
		}
	}
}
