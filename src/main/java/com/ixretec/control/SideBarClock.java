/*
 * Draws an analog sidebar clock from stacked full-size images: a skin background, rotatable hour,
 * minute and second hands, then a pin and a cover on top. A handler loop ticks every second; the
 * second hand moves on each tick, while the hour and minute hands are set only when the minute
 * changes. The skin name is stored per widget id; on attach it is read back and mapped to a
 * drawable resource by name. A long press opens a menu of skins plus a delete entry, and picking a
 * skin saves it and redraws the background.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.launcher.CustomWidgetView;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.EventPool;
import com.obdevex.control.RootWiget;

import java.util.Calendar;

public class SideBarClock extends AbsoluteLayout implements RootWiget {
	private Context context;
	private ImageView imgBg, imgPin, imgCover;
	private int imgId;
	private Handler hourHandler;
	private RotateImageView imgHour, imgMinute, imgSecond;
	/**
	 * Ticks each second; it runs from construction, and onAttachedToWindow restarts it.
	 */
	private Runnable updateHour = new Runnable() {
		@Override
		public void run() {
			DrawPointer();
			hourHandler.postDelayed(updateHour, 1000);
		}
	};
	private int oldMinute = -1;
	private String id;
	private String skin;

	public SideBarClock(Context context, AbsoluteLayout.LayoutParams lp) {
		super(context);
		this.context = context;
		setLayoutParams(lp);
		imgBg = Setting.AddImageView(context, this, R.drawable.clearbg, 0, 0, lp.width, lp.height);
		// The images are added back to front, so the hands are drawn over the background and under
		// the pin and cover.
		imgHour = Setting.AddRotateImageView(context, this, R.drawable.clock_h, 0, 0, lp.width, lp.height);
		imgMinute = Setting.AddRotateImageView(context, this, R.drawable.clock_m, 0, 0, lp.width, lp.height);
		imgSecond = Setting.AddRotateImageView(context, this, R.drawable.clock_s, 0, 0, lp.width, lp.height);
		hourHandler = new Handler();
		hourHandler.post(updateHour);
		imgPin = Setting.AddImageView(context, this, R.drawable.clock_a, 0, 0, lp.width, lp.height);
		imgCover = Setting.AddImageView(context, this, R.drawable.clock_b, 0, 0, lp.width, lp.height);

		adjustEffect();
	}

	@Override
	protected void onAttachedToWindow() {
		// The parent must be a CustomWidgetView, and id must be set before initData because the
		// skin key includes it.
		id = "_id" + ((CustomWidgetView) getParent()).id;
		initData();
		drawClockPanel();
		hourHandler.removeCallbacks(updateHour);// one loop only: the one the constructor or an earlier attach posted stops
		hourHandler.post(updateHour);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		hourHandler.removeCallbacks(updateHour);
		super.onDetachedFromWindow();
	}

	private void DrawPointer() {
		Calendar cal = Calendar.getInstance();
		// Calendar.HOUR is the 12-hour value, from 0 to 11.
		int hour = cal.get(Calendar.HOUR);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		// The hour and minute hands move only when the minute changes, but the second hand moves
		// on every tick.
		if (oldMinute != minute) {
			oldMinute = minute;
			// At 3:30, the hour hand gets 3*30 + 270 + 30*30/60 = 375 and the minute hand gets
			// 30*6 + 270 = 450. Integer division makes the hour hand advance one degree every two
			// minutes.
			int hourRotate = hour * 30 + 270 + minute * 30 / 60;
			int minuteRotate = minute * 6 + 270;
			imgHour.setAngle(hourRotate);
			imgMinute.setAngle(minuteRotate);
		}
		// At 45 seconds, the second hand gets 45*6 + 270 = 540.
		int secondRotate = second * 6 + 270;
		imgSecond.setAngle(secondRotate);
	}

	private void initData() {
		// With no saved skin for this widget, the clock uses CustomStyle.
		skin = Setting.GetConfig(context, "ClockSkin" + id, "CustomStyle");
	}

	private void drawClockPanel() {
		Setting.setMenuStatus(
				"ModernStyle,CustomStyle,BlackStyle,FlowerStyle,CartoonStyle,BlueStyle,GlassStyle,BlueFlower",
				skin);
		// The resource is looked up by name, so "BlueFlower" becomes clock_bg_blueflower;
		// getIdentifier returns 0 when no such drawable exists.
		imgId = getResources().getIdentifier(
				"com.ixretec:drawable/clock_bg_" + skin.toLowerCase(), null, null);
		imgBg.setImageBitmap(Setting.readBitMap(context, imgId));
	}

	@Override
	public void onClick() {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void adjustEffect() {
		// When sidebar adjusting is on, the background, cover and pin take the app bar alpha and a
		// MULTIPLY tint; the hands are never tinted.
		imgBg.setAlpha(Setting.IsAdjustSiderBar ? Setting.AppBarAlpha : 255);
		imgCover.setAlpha(Setting.IsAdjustSiderBar ? Setting.AppBarAlpha : 255);
		imgPin.setAlpha(Setting.IsAdjustSiderBar ? Setting.AppBarAlpha : 255);

		PorterDuffColorFilter colorMatrixFilter = new PorterDuffColorFilter(Setting.AppBarColor, PorterDuff.Mode.MULTIPLY);
		imgBg.setColorFilter(Setting.IsAdjustSiderBar ? colorMatrixFilter : null);
		imgCover.setColorFilter(Setting.IsAdjustSiderBar ? colorMatrixFilter : null);
		imgPin.setColorFilter(Setting.IsAdjustSiderBar ? colorMatrixFilter : null);
	}

	@Override
	public void onLongClick() {
		Object[] menuArr = { Setting.GetText(context, "MenuModernStyle") + ":ModernStyle",
				Setting.GetText(context, "MenuCustomStyle") + ":CustomStyle",
				Setting.GetText(context, "MenuBlackStyle") + ":BlackStyle",
				Setting.GetText(context, "MenuFlowerStyle") + ":FlowerStyle",
				Setting.GetText(context, "MenuCartoonStyle") + ":CartoonStyle",
				Setting.GetText(context, "MenuBlueStyle") + ":BlueStyle",
				Setting.GetText(context, "MenuGlassStyle") + ":GlassStyle",
				context.getString(R.string.ex_sidebarclock_blueflower) + "-:BlueFlower",
				context.getString(R.string.MenuButtonDelete) + ":ButtonDelete" };
		MenuPanel mp = new MenuPanel(context, menuArr);
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent event) {
				// Any key other than ButtonDelete is taken as a skin name, saved under this
				// widget's key, and drawn at once.
				skin = event.getPara().toString();
				if (skin.equals("ButtonDelete"))
					Launcher.getInstance(context).ButtonDelete();
				else {
					Setting.SetConfig(context, "ClockSkin" + id, skin);
					drawClockPanel();
				}
			}
		});
		try {
			Launcher.getInstance(context).al.addView(mp);
		} catch (Exception e) {
		}
	}
}
