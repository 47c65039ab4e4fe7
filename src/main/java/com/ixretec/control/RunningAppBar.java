package com.ixretec.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.EventPool;

import java.util.ArrayList;

/** 
 * Purpose:  window buttons in the middle of the taskbar, one per open window (AppBarShowWindows), then one per running program (AppBarShowApps); click shows, hides or raises the window, long press sets the taskbar colour and transparency
 **/
public class RunningAppBar extends AbsoluteLayout {
	private Context context;
	private ViewGroup menuWnd;
	private LayoutParams lp;
	private int alpha = 255;
	private PorterDuffColorFilter colorFilter = null;
	private EventPool.OperateEventListener mic = null;
	private ArrayList<ImageView> buttonBgs = new ArrayList<ImageView>();

	public RunningAppBar(Context context, int width, ViewGroup menuWnd) {
		super(context);
		this.context = context;
		this.menuWnd = menuWnd;
		this.lp = new LayoutParams(width, Setting.AppBarHeight, 0, 0);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Setting.MouseX = (int) event.getRawX();
					Setting.MouseY = (int) event.getRawY();
				}
				return false;
			}
		});
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ShowBarMenu();
				return true;
			}
		});
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		if (params instanceof LayoutParams)
			lp = (LayoutParams) params;
	}

	public void AdjustPosition(LayoutParams lp) {
		setLayoutParams(lp);
		DrawAppBarButton();
	}

	public void setOnPositionChangeListener(EventPool.OperateEventListener mic) {
		this.mic = mic;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
		for (ImageView bg : buttonBgs)
			bg.setImageAlpha(alpha);
	}

	public void setColorFilter(PorterDuffColorFilter colorFilter) {
		this.colorFilter = colorFilter;
		for (ImageView bg : buttonBgs)
			bg.setColorFilter(colorFilter);
	}

	/**
	 * Redraws the buttons from the windows (BaseWindow) in the Launcher root layout; in the window tag "Name|Title" the part after | is the button text
	 */
	public void DrawAppBarButton() {
		removeAllViews();
		buttonBgs.clear();
		if (menuWnd == null)
			return;
		ArrayList<BaseWindow> windows = new ArrayList<BaseWindow>();
		for (int i = 0; i < menuWnd.getChildCount() && Setting.IsAppBarShowWindows; i++) {
			if (menuWnd.getChildAt(i) instanceof BaseWindow)
				windows.add((BaseWindow) menuWnd.getChildAt(i));
		}
		ArrayList<String> apps = Setting.IsAppBarShowApps ? RunningApps() : new ArrayList<String>();
		if (windows.size() + apps.size() == 0)
			return;
		int h = lp.height;
		int w = Math.min(Setting.Ratio(150), lp.width / (windows.size() + apps.size()));
		for (int i = 0; i < apps.size(); i++)
			AddAppButton(apps.get(i), (windows.size() + i) * w, w, h);
		BaseWindow top = Launcher.getInstance(context).GetTopWindow();
		for (int i = 0; i < windows.size(); i++) {
			final BaseWindow bw = windows.get(i);
			AbsoluteLayout btn = new AbsoluteLayout(context);
			btn.setTag(bw.Name);
			btn.setLayoutParams(new LayoutParams(w, h, i * w, 0));
			ImageView bg = Setting.AddImageView(context, btn, R.drawable.appbutton_middle1_win7, 0, 0, w, h);
			bg.setScaleType(ImageView.ScaleType.FIT_XY);
			bg.setImageAlpha(bw == top ? alpha : alpha / 2);
			bg.setColorFilter(colorFilter);
			buttonBgs.add(bg);
			Drawable icon = bw.getIcon();
			ImageView img = Setting.AddImageView(context, btn, R.drawable.window_icon, Setting.int5, (h - Setting.int20) / 2, Setting.int20, Setting.int20);
			if (icon != null)
				img.setImageDrawable(icon);
			String tag = bw.getTag() == null ? "" : bw.getTag().toString();
			String title = tag.indexOf("|") != -1 ? tag.substring(tag.indexOf("|") + 1) : Setting.GetWindowName(bw.Name).substring(4);
			TextView txt = Setting.AddTextView(context, btn, title, Setting.int5 * 2 + Setting.int20, 0, w - Setting.int5 * 3 - Setting.int20, h);
			txt.setGravity(Gravity.CENTER_VERTICAL);
			txt.setSingleLine();
			txt.setEllipsize(TextUtils.TruncateAt.END);
			txt.setTextSize(Setting.RatioFont(12));
			txt.setTextColor(bw.getVisibility() == View.VISIBLE ? Color.WHITE : Color.LTGRAY);
			txt.setShadowLayer(2, 1, 1, Color.BLACK);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ClickWindowButton(bw);
				}
			});
			addView(btn);
		}
	}

	/**
	 * Other programs running now (AppBarShowApps) that can be started: their packages
	 */
	private ArrayList<String> RunningApps() {
		ArrayList<String> apps = new ArrayList<String>();
		java.util.List<android.app.ActivityManager.RunningAppProcessInfo> list = ((android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		if (list != null)
			for (android.app.ActivityManager.RunningAppProcessInfo pi : list)
				for (String pkg : pi.pkgList == null ? new String[0] : pi.pkgList)
					if (!pkg.equals(context.getPackageName()) && !apps.contains(pkg) && context.getPackageManager().getLaunchIntentForPackage(pkg) != null)
						apps.add(pkg);
		return apps;
	}

	/**
	 * A taskbar button for a running program: its icon and name; a click brings it to the front
	 */
	private void AddAppButton(final String pkg, int x, int w, int h) {
		AbsoluteLayout btn = new AbsoluteLayout(context);
		btn.setTag("App_" + pkg);
		btn.setLayoutParams(new LayoutParams(w, h, x, 0));
		ImageView bg = Setting.AddImageView(context, btn, R.drawable.appbutton_middle1_win7, 0, 0, w, h);
		bg.setScaleType(ImageView.ScaleType.FIT_XY);
		bg.setImageAlpha(alpha / 2);
		bg.setColorFilter(colorFilter);
		buttonBgs.add(bg);
		ImageView img = Setting.AddImageView(context, btn, R.drawable.window_icon, Setting.int5, (h - Setting.int20) / 2, Setting.int20, Setting.int20);
		String title = pkg;
		try {
			img.setImageDrawable(context.getPackageManager().getApplicationIcon(pkg));
			title = context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(pkg, 0)).toString();
		} catch (Exception e) {
		}
		TextView txt = Setting.AddTextView(context, btn, title, Setting.int5 * 2 + Setting.int20, 0, w - Setting.int5 * 3 - Setting.int20, h);
		txt.setGravity(Gravity.CENTER_VERTICAL);
		txt.setSingleLine();
		txt.setEllipsize(TextUtils.TruncateAt.END);
		txt.setTextSize(Setting.RatioFont(12));
		txt.setTextColor(Color.WHITE);
		txt.setShadowLayer(2, 1, 1, Color.BLACK);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Launcher.getInstance(context).DesktopClick();
				com.obdevex.mobiletool.Execute.ExcuteApp(context, pkg);
			}
		});
		addView(btn);
	}

	/**
	 * A hidden window is shown and raised; the top window is minimised; any other window is raised
	 */
	private void ClickWindowButton(BaseWindow bw) {
		Launcher ln = Launcher.getInstance(context);
		ln.DesktopClick();
		if (bw.getVisibility() == View.VISIBLE && bw == ln.GetTopWindow()) {
			bw.ShowWindow(false);
			if (Setting.IsPlaySystemSound)
				Setting.playSound(context, "minimuswnd");
		} else {
			bw.ShowWindow(true);
			ln.BringWindowToFront(bw);
		}
		DrawAppBarButton();
	}

	/**
	 * Long-press menu: taskbar colour ("color" = white, "color<value>") and transparency ("<alpha>"), handed to AppBar to save and apply
	 */
	private void ShowBarMenu() {
		Object[] menuArr = {
				new Object[] { Setting.GetText(context, "MenuAppBarColor") + ":AppBarColor",
						new Object[] { Setting.GetText(context, "ColorWhite") + ":color",
								Setting.GetText(context, "ColorBlue") + ":color" + 0xFF3A6EA5,
								Setting.GetText(context, "ColorGreen") + ":color" + 0xFF4CAF50,
								Setting.GetText(context, "ColorRed") + ":color" + 0xFFC0392B,
								Setting.GetText(context, "ColorBlack") + ":color" + 0xFF404040 } },
				new Object[] { Setting.GetText(context, "MenuAppBarAlpha") + ":AppBarAlpha",
						new Object[] { "100%:255", "80%:204", "60%:153", "40%:102" } } };
		MenuPanel mp = new MenuPanel(context, menuArr);
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent e) {
				if (mic != null) {
					EventPool.OperateManager om = new EventPool().new OperateManager();
					om.addOperateListener(mic);
					om.fireOperate(e.getPara().toString());
				}
			}
		});
		if (menuWnd != null)
			menuWnd.addView(mp);
	}
}
