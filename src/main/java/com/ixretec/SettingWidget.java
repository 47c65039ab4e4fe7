/*
 * Shows a window in which the user picks one installed app widget from a grid and adds it to the
 * launcher. The constructor lays out a title, the grid and Confirm/Cancel buttons, then UpdateData
 * posts a message whose handler queries AppWidgetManager for the installed providers and sets the
 * grid's adapter. The adapter's checkboxes keep at most one row ticked and record the choice in
 * defaultApp as an index into list. SaveDesktopInfo later passes that entry to the launcher and
 * closes the window, while AdjustPosition repeats the constructor's layout arithmetic for a new
 * size.
 */
package com.ixretec;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixretec.control.SuperWindow;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.CustomCheckBox;
import com.obdevex.control.CustomTextView;
import com.obdevex.control.WindowButton;
import com.obdevex.mobiletool.Setting.Rect;

import java.util.ArrayList;
import java.util.List;

public class SettingWidget extends SuperWindow {
	private Context context;
	private com.obdevex.mobiletool.Setting.Rect rcWnd;
	private int listHeight;
	private Handler messageHandler;
	private GridView lvApp;
	private WindowButton buttonConfirm, buttonCancel;
	private TextView labelTitle;
	private List<String> cbsApplicaton = new ArrayList<String>();
	/**
	 * Holds one entry per row view the adapter creates, not one per item, because recycled views
	 * are reused; the click handler unticks all of them to keep a single choice.
	 */
	private List<CheckBox> cbsSelect = new ArrayList<CheckBox>();
	/**
	 * Filled by MessageHandler with the installed providers; both defaultApp and the adapter's
	 * positions index into it.
	 */
	private List<AppWidgetProviderInfo> list;
	/**
	 * Index of the ticked row in list, or -1 when nothing is picked; SaveDesktopInfo refuses to go
	 * on while it is -1.
	 */
	private int defaultApp = -1;

	/**
	 * Runs on the looper given to it by UpdateData, so the provider query and setAdapter happen on
	 * that thread, not on the thread that sent the message.
	 */
	private class MessageHandler extends Handler {
		private MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context);
			list = mAppWidgetManager.getInstalledProviders();
			lvApp.setAdapter(new ApplicationListAdapter(context, list));
		}
	}

	public SettingWidget(Context context, AbsoluteLayout.LayoutParams lp) {
		super(context);
		this.context = context;

		setLayoutParams(lp);

		rcWnd = Setting.GetRect(lp);
		// Leaves Setting.int30 above for the title and Setting.int60 plus a 5-pixel gap below for
		// the buttons; for example, a 600-high window with those values at 30 and 60 gets a list
		// 600-60-5-30 = 505 high.
		listHeight = lp.height - Setting.int60 - 5 - Setting.int30;

		labelTitle = Setting.AddTextView(context, this, Setting.GetText(context, "SelectDesktopIconTips"), 0, 0,
				lp.width, Setting.int30);
		labelTitle.setTextColor(Color.BLACK);
		labelTitle.setTextSize(Setting.RatioFont(16));
		Rect rcTitle = Setting.GetRect(labelTitle);

		lvApp = new GridView(context);
		lvApp.setBackgroundColor(Color.LTGRAY);
		// Integer division, so a 1280-wide screen with 400-wide columns gets 3 columns.
		lvApp.setNumColumns(Setting.ScreenWidth / Setting.ListColsWidth);
		lvApp.setOnTouchListener(new OnTouchListener() {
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
				// Returning false lets the grid still scroll and deliver clicks; this listener
				// only records the raw touch point and notifies the launcher.
				return false;
			}
		});
		lvApp.setTag("lvApp");
		addView(lvApp, new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight, 0, rcTitle.bottom));
		Rect rcApp = Setting.GetRect(lvApp);

		// This first position is provisional: the button is added so its size can be read, and
		// both buttons are moved again below.
		buttonConfirm = Setting.AddWindowButton(context, this, R.drawable.btn_save,
				Setting.GetText(context, "Confirm"), 10, rcApp.bottom + 5);
		Rect rcLogin = Setting.GetRect(buttonConfirm);
		buttonConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SaveDesktopInfo();
			}
		});
		buttonCancel = Setting.AddWindowButton(context, this, R.drawable.btn_close,
				Setting.GetText(context, "Cancel"), rcLogin.width * 3 + 10, rcLogin.top);
		Rect rcCancel = Setting.GetRect(buttonCancel);
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Setting.CloseWindowInButton(context, v);
			}
		});

		// Centres the pair and puts it on the bottom edge; with a width of 500, two 100-wide
		// buttons and Setting.int30 at 30, x = (500-100-100-30)/2 = 135, and Cancel then starts at
		// 235+10 = 245.
		buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height,
				(lp.width - rcLogin.width - rcCancel.width - Setting.int30) / 2, lp.height - rcLogin.height));
		// Read again because Cancel's x comes from Confirm's new right edge.
		rcLogin = Setting.GetRect(buttonConfirm);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcLogin.right + 10,
				rcLogin.top));

		// Must come after lvApp exists, because the posted message's handler sets its adapter.
		UpdateData();
	}

	@Override
	public void AdjustPosition(LayoutParams lp) {
		setLayoutParams(lp);

		rcWnd = Setting.GetRect(lp);
		listHeight = lp.height - Setting.int60 - 5 - Setting.int30;

		labelTitle.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, Setting.int30));
		Rect rcTitle = Setting.GetRect(labelTitle);

		lvApp.setNumColumns(Setting.ScreenWidth / Setting.ListColsWidth);
		lvApp.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight, 0, rcTitle.bottom));

		// Takes the buttons' current sizes, so only their positions change.
		Rect rcLogin = Setting.GetRect(buttonConfirm);
		Rect rcCancel = Setting.GetRect(buttonCancel);
		buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height,
				(lp.width - rcLogin.width - rcCancel.width - Setting.int30) / 2, lp.height - rcLogin.height));
		rcLogin = Setting.GetRect(buttonConfirm);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcLogin.right + 10,
				rcLogin.top));
	}

	/**
	 * The spawned thread only sends an empty message, so the provider query runs later on the
	 * calling thread's looper, after the constructor has returned.
	 */
	private void UpdateData() {
		// 指定一个与当前线程相关联的消息队列
		Looper mainLooper = Looper.myLooper();
		messageHandler = new MessageHandler(mainLooper);

		Thread th2 = new Thread() {
			public void run() {
				messageHandler.sendMessage(Message.obtain());
			}
		};

		// 启动上面创建的线程
		th2.start();
	}

	/**
	 * Adds list.get(defaultApp) through the launcher; any exception there is swallowed and the
	 * window closes anyway.
	 */
	private void SaveDesktopInfo() {
		if (defaultApp == -1) {
			Setting.ShowMessage(context, Setting.GetText(context, "SelectWidgetFirst"));
		} else {
			try {
				Launcher.getInstance(context).AddWidget(list.get(defaultApp));
			} catch (Exception e) {
			}
			Close();
		}
	}

	private class ApplicationListAdapter extends BaseAdapter {

		private List<AppWidgetProviderInfo> list;

		private ApplicationListAdapter(Context context, List<AppWidgetProviderInfo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Builds the icon, checkbox and name row once per new view and keeps the parts in a
			// ViewHolder tag, so recycled views skip this step.
			if (convertView == null) {
				LinearLayout myLayout = new LinearLayout(context);
				myLayout.setOrientation(LinearLayout.HORIZONTAL);
				holder = new ViewHolder();
				holder.cbSelect = new CustomCheckBox(context);
				// Keeps the checkbox from taking focus away from the grid.
				holder.cbSelect.setFocusable(false);
				holder.cbSelect.setFocusableInTouchMode(false);
				holder.cbSelect.setTextColor(Color.BLACK);
				holder.cbSelect.setSingleLine();
				holder.cbSelect.setLayoutParams(new GridView.LayoutParams(Setting.int30, Setting.int50));
				cbsSelect.add(holder.cbSelect);

				holder.txtName = new CustomTextView(context);
				holder.txtName.setTextColor(Color.BLACK);
				holder.txtName.setTextSize(Setting.RatioFont(14));
				// The name fills the window width minus the icon's Setting.int45 and
				// Setting.int60.
				holder.txtName.setLayoutParams(new GridView.LayoutParams(rcWnd.width - Setting.int60 - Setting.int45,
						Setting.int50));
				holder.icon = new ImageView(context);
				holder.icon.setLayoutParams(new GridView.LayoutParams(Setting.int45, Setting.int45));
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				myLayout.addView(holder.icon);
				myLayout.addView(holder.cbSelect);
				myLayout.addView(holder.txtName);

				convertView = myLayout;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Reset on every bind because a recycled checkbox may now stand for a different
			// position.
			holder.cbSelect.setTag("" + position);
			holder.cbSelect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String pos = ((CheckBox) v).getTag().toString();// 取出记录的位置
					if (((CheckBox) v).isChecked()) {
						cbsApplicaton.add(pos);
					} else {
						cbsApplicaton.remove(pos);
					}
				}
			});

			// This listener replaces the one set just above, so cbsApplicaton is never updated by
			// clicks; rows are redrawn from defaultApp below.
			holder.cbSelect.setTag("" + position);
			holder.cbSelect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Launcher.getInstance(context).DesktopClick();
					} catch (Exception e) {
					}
					String pos = ((CheckBox) v).getTag().toString();// 取出记录的位置
					// The state is read before the loop unticks every box and is then restored on
					// the clicked one.
					boolean checkStatus = ((CheckBox) v).isChecked();
					for (CheckBox cd : cbsSelect)
						cd.setChecked(false);
					((CheckBox) v).setChecked(checkStatus);

					if (((CheckBox) v).isChecked()) {
						defaultApp = Setting.parseInt(pos);
					} else if (defaultApp == Setting.parseInt(pos)) {
						// unticking the picked widget unpicks it
						defaultApp = -1;
					}
				}
			});

			AppWidgetProviderInfo dp = list.get(position);
			// the tick follows defaultApp, which the clicks set
			holder.cbSelect.setChecked(defaultApp == position);
			// The label is shortened through Setting.Substring with a limit of 10 and a ".."
			// suffix.
			holder.txtName.setText(Setting.Substring(dp.label, 10, ".."));
			try {
				PackageManager pm = context.getPackageManager();
				// The icon id belongs to the provider's package, so its Resources are fetched
				// through PackageManager; failures are printed and the row is still returned.
				Resources resources = pm.getResourcesForApplication(dp.provider.getPackageName());
				holder.icon.setImageDrawable(resources.getDrawable(dp.icon));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private class ViewHolder {
			CheckBox cbSelect;
			TextView txtName;
			ImageView icon;
		}
	}
}
