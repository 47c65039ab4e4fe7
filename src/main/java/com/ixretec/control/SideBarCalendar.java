/*
 * Shows a sidebar calendar tile with a tinted background image, a small month label, and a larger
 * HTML block. That block holds the weekday, a big red day number, and either a weekday string or a
 * Chinese-calendar string. A handler loop redraws the text about once a minute while the view is
 * attached, and the loop stops on detach. refresh runs the same redraw on demand. A tap or a long
 * press opens a one-entry menu whose only action asks the launcher to delete the tile.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.EventPool;
import com.obdevex.control.RootWiget;
import com.obdevex.mobiletool.ChineseCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SideBarCalendar extends AbsoluteLayout implements RootWiget {
	private ImageView imgBg;
	private TextView txtWeek, txtDate;
	private Context context;
	/**
	 * Holds the last HTML text put into the date label, so each redraw can compare its new text
	 * against it.
	 */
	private String clockInfo;
	private Handler handler = new Handler();
	/**
	 * Redraws the tile, then reposts itself 60000 ms later, so one post keeps it running once a
	 * minute until removeCallbacks clears it.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			showCalendar();
			handler.postDelayed(this, 60000);
		}
	};
	private SimpleDateFormat dfWeek = new SimpleDateFormat("E"), dfDay = new SimpleDateFormat("dd");
	/**
	 * Indexed by Date.getMonth(), which is zero-based: in March it returns 2, which selects
	 * "Mar.".
	 */
	private String[] engMonth = "Jan.,Feb.,Mar.,Apr.,May.,Jun.,Jul.,Aug.,Sep.,Oct.,Nov.,Dec.".split(",");

	public SideBarCalendar(Context context, AbsoluteLayout.LayoutParams lp) {
		super(context);
		this.context = context;
		setLayoutParams(lp);
		imgBg = Setting.AddImageView(context, this, R.drawable.calendar, 0, 0, lp.width, lp.height);
		txtWeek = Setting.AddTextView(context, this, "", Setting.Ratio(6), Setting.Ratio(24), Setting.Ratio(56),
				Setting.Ratio(22));
		txtWeek.setGravity(Gravity.CENTER_HORIZONTAL);
		com.obdevex.mobiletool.Setting.Rect rtWeek = Setting.GetRect(txtWeek);
		txtWeek.setTextSize(Setting.RatioFont(11));
		// Sizes the date label to fill from the bottom of the week label down to 20 scaled units
		// above the tile's bottom edge.
		int heightDate = lp.height - rtWeek.bottom - Setting.Ratio(20);
		txtDate = Setting.AddTextView(context, this, "", 0, rtWeek.bottom, lp.width, heightDate);
		txtDate.setGravity(Gravity.TOP);
		txtDate.setTextColor(android.graphics.Color.DKGRAY);
		txtDate.setGravity(Gravity.CENTER);
		txtDate.setTextSize(Setting.RatioFont(13));

		adjustEffect();
	}

	private void showCalendar() {
		String nowClockInfo = "";
		Date now = Calendar.getInstance().getTime();
		nowClockInfo += dfWeek.format(now) + "<br/>";
		// The nested big tags enlarge the day number step by step; QVGA, HVGA and SWVGA screens
		// get four levels instead of five.
		nowClockInfo += (Setting.IsQVGA || Setting.IsHVGA
				|| Setting.CurrentScreenRate == com.obdevex.mobiletool.Setting.ScreenRate.SWVGA ? ""
				: "<big>") + "<big><big><big><big><font color=red>" + dfDay.format(now)
				+ "</font></big></big></big></big></big><br/>";
		if (nowClockInfo != clockInfo) {
			clockInfo = nowClockInfo;
			txtWeek.setText(engMonth[now.getMonth()]);
			try {
				// Any exception from HTML parsing or the lunar-calendar conversion is swallowed,
				// and the label keeps its previous text.
				txtDate.setText(Html.fromHtml(
						clockInfo + (Setting.IsNotChinese ? Setting.getWeekOfDate(context, now)
								: ChineseCalendar.toString(Calendar.getInstance(), false))));
			} catch (Exception e) {

			}
		}

	}

	@Override
	protected void onAttachedToWindow() {
		// A zero delay draws the tile at once after attach, and the runnable then keeps the
		// one-minute cadence.
		handler.postDelayed(runnable, 0);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the pending post so the loop stops while the view is off screen.
		handler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick() {
		// A tap opens the same menu as a long press.
		onLongClick();
	}

	@Override
	public void refresh() {
		showCalendar();
	}

	@Override
	public void adjustEffect() {
		// When sidebar adjusting is on, the background takes the app bar alpha and a MULTIPLY tint
		// in the app bar color, which darkens it toward that color; otherwise it is fully opaque
		// (255) and unfiltered.
		imgBg.setAlpha(Setting.IsAdjustSiderBar ? Setting.AppBarAlpha : 255);
		PorterDuffColorFilter filter = new PorterDuffColorFilter(Setting.AppBarColor, PorterDuff.Mode.MULTIPLY);
		imgBg.setColorFilter(Setting.IsAdjustSiderBar ? filter : null);
	}

	@Override
	public void onLongClick() {
		try {
			// Menu
			Object[] menuArr = { context.getString(R.string.MenuButtonDelete) + ":ButtonDelete" };
			MenuPanel mp = new MenuPanel(context, menuArr);
			mp.setTag("MenuPanel_1");
			mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
				public void Operate(EventPool.OperateEvent event) {
					if (event.getPara().toString().equals("ButtonDelete"))
						Launcher.getInstance(context).ButtonDelete();
				}
			});
			// Adds the menu to the launcher's root layout; any exception here is swallowed and no
			// menu appears.
			Launcher.getInstance(context).al.addView(mp);
		} catch (Exception e) {
		}
	}

}
