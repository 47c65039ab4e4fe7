/*
 * Shows a sidebar calendar tile with the weekday, the time as HH:mm and the date, stacked over a
 * skinnable background. A one-second handler loop runs while the view is attached, but the labels
 * change only when the minute changes. drawPanel chooses the background and text colors in order
 * of preference: a per-widget image downloaded earlier, then the theme's image and colors, then
 * the bundled image with white text. The menu can open the calendar app, delete the tile, or start
 * the style picker. The picker is a web page in a dialog; confirming downloads the chosen image,
 * saves its colors under per-widget keys, and redraws.
 */
package com.ixretec.control;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.launcher.CustomWidgetView;
import com.ixretec.launcher.Launcher;
import com.ixretec.mobiletool.Execute;
import com.obdevex.control.CommonDialog;
import com.obdevex.control.Download;
import com.obdevex.control.EventPool;
import com.obdevex.control.RootWiget;
import com.obdevex.mobiletool.FileOperate;
import com.obdevex.mobiletool.Setting.Rect;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SideBarCalendarStyle1 extends AbsoluteLayout implements RootWiget {
	/**
	 * Starts at -1, which no real minute equals, so the first showCalendar call always writes all
	 * three labels.
	 */
	private int oldMinute = -1;
	private ImageView imgBg, imgWeek;
	private TextView txtWeek, txtDate, txtTime;
	private Context context;
	/**
	 * Holds the colors read from the theme; an empty time color tells drawPanel not to look up a
	 * theme image at all.
	 */
	private String CalendarWeekColor = "", CalendarDateColor = "", CalendarTimeColor = "";
	/**
	 * id is the per-widget suffix set on attach; selectedPara holds the picker's latest choice
	 * until Confirm is pressed.
	 */
	private String id, selectedPara = "";
	private Handler handler = new Handler();
	/**
	 * Ticks every second so the displayed minute changes within about a second of the real one,
	 * while showCalendar skips redraws within the same minute.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			showCalendar();
			handler.postDelayed(this, 1000);
		}
	};
	private SimpleDateFormat sdfHHMM = new SimpleDateFormat("HH:mm");
	/**
	 * Month and day are not zero-padded, so month 3, day 7 prints as 3/7 after the year.
	 */
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy/M/d");
	private String skin;

	public SideBarCalendarStyle1(Context context, AbsoluteLayout.LayoutParams lp) {
		super(context);
		this.context = context;
		setLayoutParams(lp);
		CalendarWeekColor = Setting.GetConfigFromTheme(context, "CalendarWeekColor");
		CalendarTimeColor = Setting.GetConfigFromTheme(context, "CalendarTimeColor");
		CalendarDateColor = Setting.GetConfigFromTheme(context, "CalendarDateColor");

		imgBg = Setting.AddImageView(context, this, R.drawable.sidebar_calendar, 0, 0, lp.width, lp.height);
		// The labels are stacked by fractions of the tile height: with a height of 200, the week
		// label spans y 20–60, the time label 60–150, and the date label 150–190.
		txtWeek = Setting.AddTextView(context, this, "", 0, (int) (lp.height * 0.1), lp.width, (int) (lp.height * 0.2));
		txtWeek.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		Rect rtWeek = Setting.GetRect(txtWeek);
		txtWeek.setTextSize(Setting.RatioFont(9));
		txtTime = Setting.AddTextView(context, this, "", 0, rtWeek.bottom, lp.width, (int) (lp.height * 0.45));
		txtTime.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		Rect rtTime = Setting.GetRect(txtTime);
		// QVGA screens get a smaller time font, 16 instead of 22.
		txtTime.setTextSize(Setting.RatioFont(Setting.IsQVGA ? 16 : 22));
		txtDate = Setting.AddTextView(context, this, "", 0, rtTime.bottom, lp.width, (int) (lp.height * 0.2));
		txtDate.setGravity(Gravity.CENTER);
		txtDate.setTextSize(Setting.RatioFont(8));
		adjustEffect();
	}

	private void showCalendar() {
		Date now = new Date();
		int nowMinute = now.getMinutes();
		// Within one minute every tick returns here without touching the views.
		if (nowMinute != oldMinute) {
			if (txtWeek != null) {
				oldMinute = nowMinute;
				if (txtWeek != null)
					txtWeek.setText(Setting.getWeekOfDate(context, now));
				if (txtTime != null)
					txtTime.setText(sdfHHMM.format(now));
				if (txtDate != null)
					txtDate.setText(sf.format(now));
			}
		}
	}

	private void drawPanel() {
		// This file exists only after a style has been downloaded for this widget id, and its
		// presence decides which branch runs.
		String fileName = Setting.CurrentAppPath + "sidebar_calendar_" + id + ".png";
		if (new File(fileName).exists()) {
			imgBg.setImageBitmap(Setting.getBmpFromFile(fileName, Setting.Ratio(210), Setting.Ratio(217)));
			try {
				txtTime.setTextColor(
						Color.parseColor(Setting.GetConfig(context, "CalendarTimeColor_" + id, "#FFFFFF")));
				txtDate.setTextColor(
						Color.parseColor(Setting.GetConfig(context, "CalendarDateColor_" + id, "#FFFFFF")));
				txtWeek.setTextColor(
						Color.parseColor(Setting.GetConfig(context, "CalendarWeekColor_" + id, "#FFFFFF")));
			} catch (Exception ex) {
				txtTime.setTextColor(Color.WHITE);
				txtDate.setTextColor(Color.WHITE);
				txtWeek.setTextColor(Color.WHITE);
			}
		} else {
			Drawable drawThemeSkin = null;
			// The theme image is looked up only when the theme defines a time color, so a theme
			// without calendar colors falls back to the bundled image.
			if (!CalendarTimeColor.equals(""))
				drawThemeSkin = Setting.readDrawableFromTheme(context, R.drawable.sidebar_calendar);
			if (drawThemeSkin == null) {
				imgBg.setImageBitmap(Setting.readBitMap(context, R.drawable.sidebar_calendar));
				txtTime.setTextColor(Color.WHITE);
				txtDate.setTextColor(Color.WHITE);
				txtWeek.setTextColor(Color.WHITE);
			} else {
				try {
					imgBg.setImageDrawable(drawThemeSkin);
					txtTime.setTextColor(Color.parseColor(CalendarTimeColor));
					txtDate.setTextColor(Color.parseColor(CalendarDateColor));
					txtWeek.setTextColor(Color.parseColor(CalendarWeekColor));
				} catch (Exception ex) {
					txtTime.setTextColor(Color.WHITE);
					txtDate.setTextColor(Color.WHITE);
					txtWeek.setTextColor(Color.WHITE);
				}
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		// The parent must be a CustomWidgetView; id has to be set before drawPanel, and before any
		// download, because both the file name and the config keys include it.
		id = "_id" + ((CustomWidgetView) getParent()).id;
		drawPanel();

		// Removing before posting leaves exactly one loop, even after repeated attaches.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 0);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}

	protected void SetCalendarStyles() {
		// The dialog is three quarters of the screen height, and the web view inside it is 190
		// scaled units shorter than the dialog.
		WebControl wc = new WebControl(context, new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				Setting.ScreenHeight * 3 / 4 - Setting.Ratio(190), 0, 0), Setting.GetUrl(context, "/Tools/GetClassicCalendar.aspx"));
		wc.bringToFront();
		wc.setTag("WebControl");
		wc.setOnGetUrlListener(new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent event) {
				String url = event.getPara().toString();
				// Only URLs with this prefix count as a pick; the rest of the URL is stored, and
				// each later pick overwrites the earlier one.
				if (url.startsWith("cmd:setcalendarbg:"))
					selectedPara = url.substring("cmd:setcalendarbg:".length());
			}
		});
		wc.setBackgroundColor(Color.TRANSPARENT);
		wc.wv.setBackgroundColor(Color.TRANSPARENT);

		CommonDialog builder = new CommonDialog(context).setIconId(R.drawable.icon_alert)
				.setTitle(context.getString(R.string.ex_sidebarcalenda_select0)).setMessage("")
				.setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (selectedPara.equals(""))
							Setting.ShowMessage(context, context.getString(R.string.ex_sidebarcalenda_select1));
						else {
							// For example,
							// "img.png|CalendarTimeColor_#FF0000:CalendarWeekColor_#000000" gives
							// the image URL "img.png" and two parameters. The pipe is escaped
							// because split takes a regex.
							String imgurl = selectedPara.split("\\|")[0];
							String[] calendarPara = selectedPara.split("\\|")[1].split(":");
							download(imgurl, calendarPara);
							// The choice is cleared so the next pick starts empty; cancel is
							// called only on this branch, so pressing Confirm with no choice shows
							// a message instead.
							selectedPara = "";
							arg0.cancel();
						}
					}
				}).setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		builder.setView(wc);
		builder.SetAutoCloseMode(false);
		builder.setCancelable(true);
		builder.setHeight(Setting.ScreenHeight * 3 / 4);
		builder.show();
	}

	/**
	 * Downloads the picked image, and on completion installs it for this widget and saves its
	 * colors.
	 */
	private void download(String url, final String[] calendarPara) {
		Download down = new Download(context, url, context.getString(R.string.ex_sidebarcalenda_download));
		down.setOnDownloadedListener(new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent event) {
				String localfile = event.getPara().toString();
				FileOperate fo = new FileOperate();
				try {
					// The copy runs first, so an IOException skips saving the parameters and
					// redrawing.
					fo.copyFile(new File(localfile),
							new File(Setting.CurrentAppPath + "sidebar_calendar_" + id + ".png"));
					for (int i = 0; i < calendarPara.length; i++) {
						// With id "_id7", "CalendarTimeColor_#FF0000" is saved as key
						// "CalendarTimeColor__id7" with value "#FF0000", which is the same key
						// drawPanel builds.
						String paraName = calendarPara[i].split("_")[0];
						String paraValue = calendarPara[i].split("_")[1];
						Setting.SetConfig(context, paraName + "_" + id, paraValue);
					}
					// Redraws so the new file and colors take effect at once.
					drawPanel();
				} catch (IOException e) {
				}
			}
		});
	}

	@Override
	public void refresh() {
		showCalendar();
	}

	@Override
	public void adjustEffect() {
		imgBg.setAlpha(Setting.IsAdjustSiderBar ? Setting.AppBarAlpha : 255);
		PorterDuffColorFilter filter = new PorterDuffColorFilter(Setting.AppBarColor, PorterDuff.Mode.MULTIPLY);
		imgBg.setColorFilter(Setting.IsAdjustSiderBar ? filter : null);
	}

	@Override
	public void onLongClick() {
		// Menu
		Object[] menuArr = { context.getString(R.string.ex_sidebarcalenda_open) + ":OpenCalendar",
				context.getString(R.string.ex_view_style_switch) + ":CalendarStyles",
				context.getString(R.string.MenuButtonDelete) + ":ButtonDelete" };
		// The menu keys are OpenCalendar, CalendarStyles and ButtonDelete, each matched by the
		// listener.
		MenuPanel mp = new MenuPanel(context, menuArr);
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent event) {
				String menuName = event.getPara().toString();
				if (menuName.equals("OpenCalendar"))
					Execute.OpenCalendarApp(context);
				else if (menuName.equals("CalendarStyles"))
					SetCalendarStyles();
				else if (menuName.equals("ButtonDelete"))
					Launcher.getInstance(context).ButtonDelete();
			}
		});
		try {
			Launcher.getInstance(context).al.addView(mp);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick() {
		// A tap opens the same menu as a long press.
		onLongClick();
	}
}
