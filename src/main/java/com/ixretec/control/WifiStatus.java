/*
 * Shows a small Wi-Fi signal icon that is refreshed from WifiManager every 10 seconds by a
 * self-reposting handler runnable and on each RSSI_CHANGED broadcast. A tap asks the launcher to
 * show the Wi-Fi panel at the icon's left edge, and a long press opens the system Wi-Fi settings.
 * Unregister stops both refresh sources, and the constructor calls it before registering.
 */
package com.ixretec.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.launcher.Launcher;
import com.ixretec.mobiletool.Execute;

/**
 * 
 * Wifi状态小图标
 * 
 */
public class WifiStatus extends AbsoluteLayout
{
	private Context context;
	private ImageView signalImg, bgImg;
	private ViewGroup menuWnd;
	private WifiManager wifiManager = null;
	private WifiInfo info;

	public WifiStatus(Context context, AbsoluteLayout.LayoutParams lp,
			ViewGroup menuWnd)
	{
		super(context);
		this.context = context;
		this.menuWnd = menuWnd;
		setLayoutParams(lp);

		// The clear background is added after the signal image, so it is layered above it.
		signalImg = Setting.AddImageView(context, this, R.drawable.wifi1, 0, 0,
				lp.width, lp.height);
		bgImg = Setting.AddImageView(context, this, R.drawable.clearbg, 0, 0,
				lp.width, lp.height);

		try
		{
			wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// Field initializers run before the constructor body, so the receiver is never null
			// here and Unregister always runs first. Unregister ignores the error raised when the
			// receiver was never registered.
			if (rssiReceiver != null)
			{
				Unregister();
			}
			context.registerReceiver(rssiReceiver, new IntentFilter(
					"android.net.wifi.RSSI_CHANGED"));
		} catch (Exception e)
		{
		}

		setClickable(true);
		setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				Execute.OpenSettingDlg(context,
						android.provider.Settings.ACTION_WIFI_SETTINGS);
				return true;
			}
		});
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The icon's left edge is passed to the launcher's Wi-Fi panel call; any exception
				// from it is ignored.
				com.obdevex.mobiletool.Setting.Rect rt = Setting.GetRect(v);
				try
				{
					Launcher.getInstance(context).ShowWifiPanelWnd(rt.left);
				} catch (Exception e)
				{
				}
			}
		});
		
		// Runs the first refresh right away on this thread's looper; the runnable then reposts
		// itself every 10 seconds until Unregister is called.
		handler.postDelayed(runnable, 0);
	}
	
	/**
	 * 调整大小、位置
	 * 
	 * @param lp
	 *            大小、位置
	 */
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{
		setLayoutParams(lp);
		signalImg.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width,
				lp.height));
		bgImg.setLayoutParams(Setting.CreateLayoutParams(0, 0,
				lp.width, lp.height));
	}

	/**
	 * 刷新窗口
	 */
	public void RefreshWnd()
	{
		// While Setting.IsShowWifi is false nothing changes; the 10-second loop keeps calling
		// back.
		if (Setting.IsShowWifi)
		{
			int strength;
			WifiManager wifiManager = this.wifiManager;
			try
			{
				if (wifiManager != null)
				{
					try
					{
						// If this throws an Error, info keeps the value from the previous refresh.
						info = wifiManager.getConnectionInfo();
					} catch (java.lang.Error e)
					{
					}
					// A null BSSID means no access point is associated, which is shown with the -1
					// icon. Otherwise the RSSI maps to a level from 0 to 4.
					if (info != null && info.getBSSID() != null)
					{
						strength = WifiManager.calculateSignalLevel(
								info.getRssi(), 5);
						setSignalImage(strength);
					} else
					{
						setSignalImage(-1);
					}
				}
			} catch (Exception e)
			{
			}
		}
	}

	/**
	 * 根据信号强度(0-4)，改变图标
	 * 
	 * @param asu
	 */
	private void setSignalImage(int asu)
	{
		// Levels 0 to 4 map to wifi1 through wifi5; any other value, such as -1, shows wifinull.
		if (asu == 0)
		{
			signalImg.setImageBitmap(Setting.readBitMap(context,
					R.drawable.wifi1));
		} else if (asu == 1)
		{
			signalImg.setImageBitmap(Setting.readBitMap(context,
					R.drawable.wifi2));
		} else if (asu == 2)
		{
			signalImg.setImageBitmap(Setting.readBitMap(context,
					R.drawable.wifi3));
		} else if (asu == 3)
		{
			signalImg.setImageBitmap(Setting.readBitMap(context,
					R.drawable.wifi4));
		} else if (asu == 4)
		{
			signalImg.setImageBitmap(Setting.readBitMap(context,
					R.drawable.wifi5));
		} else
		{
			signalImg.setImageBitmap(Setting.readBitMap(context,
					R.drawable.wifinull));
		}
	}

	/**
	 * Both are created before the constructor body runs, so the constructor can post the runnable
	 * at once.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			RefreshWnd();
			handler.postDelayed(this, 10000);
		}
	};

	/**
	 * 监听系统广播,信号强度发生变化
	 */
	public BroadcastReceiver rssiReceiver = new BroadcastReceiver()
	{
		// Each RSSI change triggers a refresh on top of the 10-second loop.
		public void onReceive(Context context, Intent intent)
		{
			RefreshWnd();
		}
	};
	
	/**
	 * 撤销注册
	 */
	public void Unregister()
	{
		// Removing the callbacks stops the self-reposting loop; unregistering stops the broadcast
		// refreshes.
		handler.removeCallbacks(runnable);
		try{
			context.unregisterReceiver(rssiReceiver);
		}catch(Exception e){}
	}
	
}
