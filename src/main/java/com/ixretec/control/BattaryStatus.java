/*
 * Shows the battery charge as an icon with the percentage number centered over it, both sized to
 * fill this view. The constructor builds both children and registers a receiver for battery-change
 * broadcasts on the given context. Each broadcast then updates the text and picks an icon by level
 * and charging state, but only while Setting.IsShowBattary is true. Unregister stops the updates,
 * and a long press opens the system settings screen.
 */
package com.ixretec.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.mobiletool.Execute;

/**
 * 电池状态
 * 
 */
class BattaryStatus extends AbsoluteLayout
{
	/*
	 * 电池信息广播
	 */
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The flag is read on every broadcast, so turning it off freezes the last shown values
			// rather than hiding them.
			if (Setting.IsShowBattary)
			{
				String action = intent.getAction();
				if (Intent.ACTION_BATTERY_CHANGED.equals(action))
				{
					int level = intent.getIntExtra("level", 0);
					int scale = intent.getIntExtra("scale", 100);
					int BattaryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
					// Converts the raw level to a percent with integer division, so level 45 of
					// scale 50 gives 90 and 199 of 200 gives 99; a missing scale defaults to 100,
					// which leaves the level unchanged.
					level = level * 100 / scale;
					txtPercent.setText(level + "");
					// While charging, each band uses its charge icon: level 37 falls in 20 to 39
					// and shows the 20 charge icon. A full 100 uses the plain full icon in both
					// branches, and a value above 100 matches no band and keeps the previous icon.
					if (BattaryStatus == BatteryManager.BATTERY_STATUS_CHARGING)
					{
						if (level < 10)
						{
							battaryImg.setImageBitmap(Setting.readBitMap(context, R.drawable.stat_sys_battery_0_charge));// "stat_sys_battery_0_charge"
						}
						else if (level >= 10 && level < 20)
						{
							battaryImg.setImageBitmap(Setting.readBitMap(context, R.drawable.stat_sys_battery_10_charge));// "stat_sys_battery_10_charge"
						}
						else if (level >= 20 && level < 40)
						{
							battaryImg.setImageBitmap(Setting.readBitMap(context, R.drawable.stat_sys_battery_20_charge));// "stat_sys_battery_20_charge"
						}
						else if (level >= 40 && level < 60)
						{
							battaryImg.setImageBitmap(Setting.readBitMap(context, R.drawable.stat_sys_battery_40_charge));// "stat_sys_battery_40_charge"
						}
						else if (level >= 60 && level < 80)
						{
							battaryImg.setImageBitmap(Setting.readBitMap(context, R.drawable.stat_sys_battery_60_charge));// "stat_sys_battery_60_charge"
						}
						else if (level >= 80 && level < 100)
						{
							battaryImg.setImageBitmap(Setting.readBitMap(context, R.drawable.stat_sys_battery_80_charge));// "stat_sys_battery_80_charge"
						}
						else if (level == 100)
						{
							battaryImg.setImageBitmap(Setting.readBitMap(context, R.drawable.stat_sys_battery_100));// "stat_sys_battery_100"
						}
					}
					else
					{
						// Bands are 0 to 9, 10 to 19, then 20-point steps up to 99, each showing
						// the icon named for its lower bound.
						if (level < 10)
						{
							battaryImg.setImageBitmap(Setting.readBitMap(context, R.drawable.stat_sys_battery_0));// "stat_sys_battery_0"
						}
						else if (level >= 10 && level < 20)
						{
							battaryImg.setImageBitmap(Setting.readBitMap(context, R.drawable.stat_sys_battery_10));// "stat_sys_battery_10"
						}
						else if (level >= 20 && level < 40)
						{
							battaryImg.setImageBitmap(Setting.readBitMap(context, R.drawable.stat_sys_battery_20));// "stat_sys_battery_20"
						}
						else if (level >= 40 && level < 60)
						{
							battaryImg.setImageBitmap(Setting.readBitMap(context, R.drawable.stat_sys_battery_40));// "stat_sys_battery_40"
						}
						else if (level >= 60 && level < 80)
						{
							battaryImg.setImageBitmap(Setting.readBitMap(context, R.drawable.stat_sys_battery_60));// "stat_sys_battery_60"
						}
						else if (level >= 80 && level < 100)
						{
							battaryImg.setImageBitmap(Setting.readBitMap(context, R.drawable.stat_sys_battery_80));// "stat_sys_battery_80"
						}
						else if (level == 100)
						{
							battaryImg.setImageBitmap(Setting.readBitMap(context, R.drawable.stat_sys_battery_100));// "stat_sys_battery_100"
						}
					}
				}
			}
		}
	};

	/*
	 * 调整位置
	 */
	void AdjustPosition(LayoutParams lp)
	{
		setLayoutParams(lp);
		// Both children are stretched to the full new size at the origin, so the text stays
		// centered on top of the icon.
		battaryImg.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
		txtPercent.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
	}

	private Context context;

	BattaryStatus(final Context context, LayoutParams lp, ViewGroup menuWnd)
	{
		super(context);
		this.context = context;
		this.menuWnd = menuWnd;
		setLayoutParams(lp);
		// 电池图标
		battaryImg = Setting.AddImageView(context, this, R.drawable.stat_sys_battery_unknown, 0, 0, lp.width, lp.height);
		// 电量百分比
		txtPercent = Setting.AddTextView(context, this, "0", 0, 0, lp.width, lp.height);
		txtPercent.setGravity(Gravity.CENTER);
		txtPercent.setTextColor(Color.YELLOW);
		txtPercent.setTextSize(Setting.RatioFont(9));
		// 电池信息注册
		if (mBatteryInfoReceiver != null)
		{
			// The receiver field is initialized before this body runs, so this unregister always
			// happens first; on a fresh instance the receiver is not registered yet and the
			// resulting exception is swallowed inside Unregister.
			Unregister();
		}
		// Unregister later uses the stored context, which is the same one registered here.
		context.registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// Returning true consumes the long press so no click follows it.
				Execute.OpenSettingDlg(context, android.provider.Settings.ACTION_SETTINGS);
				return true;
			}
		});
	}

	void Unregister()
	{
		try
		{
			// Any exception, such as when the receiver was never registered or was already
			// removed, is ignored, so repeated calls have no effect after the first.
			context.unregisterReceiver(mBatteryInfoReceiver);
		}
		catch (Exception e)
		{
		}
	}

	// 电池图标
	private ImageView battaryImg;
	// 电量百分比
	private TextView txtPercent;
	// 菜单窗口
	private ViewGroup menuWnd;
}
