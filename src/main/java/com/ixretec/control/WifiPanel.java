/*
 * Builds a Wi-Fi settings panel with a status area for the current network's name and state, a
 * button that toggles the radio, and a one-column grid of scan results. Becoming visible reloads
 * both the list and the status from WifiManager, and the refresh image reloads the list. Tapping a
 * result goes through connectWifi: an open network gets a new profile at once. A secured one opens
 * a dialog that either reuses a saved profile or builds a PSK profile from a typed password, and
 * the three-argument connectWifi then enables and saves that profile. Toggling the radio and each
 * connection attempt hide the panel.
 */
package com.ixretec.control;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.obdevex.control.AlwaysMarqueeTextView;
import com.obdevex.control.CommonDialog;
import com.obdevex.control.ImageButtonEx;

import java.util.List;

/**
 * 
 * Wifi设置的窗体
 * 
 */
public class WifiPanel extends AbsoluteLayout
{
	private Context context;
	private ImageView imgConnectStatus, imgBtnRefresh, wifiBgImg;
	private TextView txtConnectToLable, txtNetName, txtNetStatus,
			txtWifiConnextLstLable;
	private WifiManager wifiManager;
	private ImageButtonEx btnWifiOpen;
	private GridView listWifi;
	/**
	 * Tracks whether the radio is on. The toggle button flips it to choose between opening and
	 * closing the radio, and refreshStatus then overwrites it with what WifiManager reports.
	 */
	private boolean isWifiOpened = false;

	/**
	 * Holds the latest scan results given to the grid adapter; if reading new results throws, the
	 * previous list stays.
	 */
	List<ScanResult> list;

	public WifiPanel(Context context, AbsoluteLayout.LayoutParams lp)
	{
		super(context);
		this.context = context;
		setLayoutParams(lp);

		// If the service lookup throws, wifiManager stays null, and every method here that uses it
		// checks for null and skips its Wi-Fi work.
		try
		{
			wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
		} catch (Exception e)
		{
		}
		wifiBgImg = Setting.AddImageView(context, this, R.drawable.wifipanel,
				0, 0, lp.width, lp.height);

		imgConnectStatus = Setting.AddImageView(context, this,
				R.drawable.wifi_noconnect, Setting.int24, Setting.int50,
				Setting.int36, Setting.int36);

		imgBtnRefresh = Setting.AddImageView(context, this,
				R.drawable.wifi_refresh, Setting.Ratio(230), Setting.int15,
				Setting.int36, Setting.int36);
		imgBtnRefresh.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				refreshWifiList();
			}
		});

		txtConnectToLable = Setting.AddTextView(context, this,
				context.getString(R.string.ex_wifipanel_0), Setting.int24,
				Setting.int18, lp.width - Setting.int24 * 2, Setting.Ratio(26));
		txtConnectToLable.setTextColor(android.graphics.Color.BLACK);

		// The label's bounds supply the row height reused by the network-name and list-header text
		// views.
		com.obdevex.mobiletool.Setting.Rect rtLable = Setting.GetRect(txtConnectToLable);

		txtNetName = Setting.AddTextView(context, this,
				context.getString(R.string.ex_wifipanel_1), Setting.Ratio(65),
				Setting.Ratio(40), lp.width - Setting.Ratio(100), rtLable.height);
		txtNetName.getPaint().setFakeBoldText(true);
		txtNetName.setTextColor(android.graphics.Color.BLACK);
		txtNetName.setSingleLine();
		txtNetName.setEllipsize(TextUtils.TruncateAt.END);
		txtNetName.setTextSize(Setting.RatioFont(12));

		com.obdevex.mobiletool.Setting.Rect rcNetName = Setting.GetRect(txtNetName);

		// Sits directly below the network name, taking its left edge, width and height from the
		// name's bounds.
		txtNetStatus = Setting.AddTextView(context, this,
				context.getString(R.string.ex_wifipanel_2), rcNetName.left,
				rcNetName.bottom, rcNetName.width, rcNetName.height);
		txtNetStatus.setTextColor(android.graphics.Color.BLACK);
		txtNetStatus.setTextSize(Setting.RatioFont(12));

		txtWifiConnextLstLable = Setting.AddTextView(context, this,
				context.getString(R.string.ex_wifipanel_3), Setting.Ratio(22),
				Setting.Ratio(100), lp.width - Setting.Ratio(22), rtLable.height);
		txtWifiConnextLstLable.setTextColor(android.graphics.Color.DKGRAY);

		btnWifiOpen = new ImageButtonEx(context, context.getString(R.string.ex_wifipanel_4),
				R.drawable.btn_check, Setting.int24, Setting.int24, false);
		addView(btnWifiOpen, new AbsoluteLayout.LayoutParams(lp.width
				- Setting.int100, Setting.int32, Setting.int50,
				Setting.Ratio(360)));
		btnWifiOpen.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchAllPrgBtnStatus();
			}
		});
		// If the grid can't be built, the constructor returns here, leaving listWifi null and no
		// list added; refreshWifiList checks for that null.
		try
		{
			listWifi = new GridView(context);
		} catch (Error e)
		{
			return;
		}

		listWifi.setNumColumns(1);
		listWifi.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int position, long id)
			{
				try
				{
					ScanResult item = (ScanResult) adapterView
							.getItemAtPosition(position);
					connectWifi(item);
				} catch (Exception e)
				{
				}
			}
		});
		// Stores where a touch begins, in screen coordinates, into the shared Setting fields.
		// Returning false lets the grid still scroll and fire item clicks.
		listWifi.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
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
		addView(listWifi, new AbsoluteLayout.LayoutParams(Setting.Ratio(265),
				Setting.Ratio(230), Setting.Ratio(15), Setting.Ratio(125)));

	}

	/**
	 * 调整大小、位置
	 * 
	 * @param lp
	 *            大小、位置
	 */
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{
		// Only the panel and its background follow the new size; the other children keep the
		// positions set in the constructor.
		setLayoutParams(lp);
		wifiBgImg.setLayoutParams(Setting.CreateLayoutParams(0, 0,
				lp.width, lp.height));
	}

	/**
	 * 隐藏窗口
	 */
	private void hideWindow()
	{
		setVisibility(View.INVISIBLE);
	}

	/**
	 * 切换Wifi开关状态
	 */
	private void switchAllPrgBtnStatus()
	{
		// The flipped flag picks the action. refreshStatus then resets the flag from the state
		// WifiManager reports, and hiding the panel means it refreshes again when next shown.
		isWifiOpened = !isWifiOpened;
		if (isWifiOpened)
		{
			OpenWifi();
		} else
		{
			CloseWifi();
		}
		refreshStatus();
		hideWindow();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		// hideWindow makes the panel INVISIBLE, so each time it is shown again the scan list and
		// status are reloaded.
		if (visibility == View.VISIBLE)
		{
			refreshWifiList();
			refreshStatus();
		}
		super.onVisibilityChanged(changedView, visibility);
	}

	/**
	 * 打开Wifi
	 */
	public void OpenWifi()
	{
		if (wifiManager != null)
		{
			if (!wifiManager.isWifiEnabled())
			{
				wifiManager.setWifiEnabled(true);
			}
		}
	}

	/**
	 * 关闭Wifi
	 */
	public void CloseWifi()
	{
		if (wifiManager != null)
		{
			if (wifiManager.isWifiEnabled())
			{
				wifiManager.setWifiEnabled(false);
			}
		}
	}

	/**
	 * 刷新网络状态
	 */
	private void refreshStatus()
	{
		if (wifiManager != null)
		{
			// A WIFI_STATE_UNKNOWN state shows the disconnected icon and the default texts; any
			// other state reads the current connection.
			int status = wifiManager.getWifiState();
			isWifiOpened = wifiManager.isWifiEnabled();

			if (status == WifiManager.WIFI_STATE_UNKNOWN)
			{
				imgConnectStatus.setImageResource(R.drawable.wifi_noconnect);
				txtNetName.setText(context.getString(R.string.ex_wifipanel_1));
				txtNetStatus.setText(context.getString(R.string.ex_wifipanel_5));
			} else
			{

				try
				{
					WifiInfo wi = wifiManager.getConnectionInfo();
					// calculateSignalLevel maps RSSI to a level from 0 to 4. Level 0 is shown as
					// no usable connection, with the name Unknown. At higher levels the icon
					// depends only on whether the radio is fully enabled.
					if (WifiManager.calculateSignalLevel(wi.getRssi(), 5) == 0)
					{
						imgConnectStatus
								.setImageResource(R.drawable.wifi_noconnect);
						txtNetName.setText("Unknown");
						txtNetStatus.setText(context.getString(R.string.ex_wifipanel_2));
					} else
					{
						imgConnectStatus
								.setImageResource((status == WifiManager.WIFI_STATE_ENABLED) ? R.drawable.wifi_connect
										: R.drawable.wifi_noconnect);
						// The SSID may come back wrapped in double quotes, which are stripped, so
						// "Home" becomes Home. A null or empty SSID falls back to the default name
						// text.
						txtNetName
								.setText((wi.getSSID() != null && !wi.getSSID()
										.equals("")) ? wi.getSSID().replace(
										"\"", "")
										: context.getString(R.string.ex_wifipanel_1));
						txtNetStatus.setText(getStatusText(status));
					}
				} catch (Exception e)
				{
				}
			}

			// The button label and image follow the radio state read from WifiManager above, not
			// the clicked toggle.
			btnWifiOpen.GetTextView().setText(
					isWifiOpened ? context.getString(R.string.ex_wifipanel_6)
							: context.getString(R.string.ex_wifipanel_7));
			btnWifiOpen.GetImageView().setImageBitmap(
					Setting.readBitMap(context,
							isWifiOpened ? R.drawable.btn_close
									: R.drawable.btn_check));
		}
	}

	/**
	 * 根据状态码，获取网络的状态
	 * 
	 * @param status
	 *            状态码
	 * @return 状态
	 */
	private String getStatusText(int status)
	{
		if (wifiManager != null)
		{

			// A null manager or any code outside these five cases returns the same text as
			// WIFI_STATE_UNKNOWN.
			switch (status)
			{
				case WifiManager.WIFI_STATE_DISABLED:
					return context.getString(R.string.ex_wifipanel_8);
				case WifiManager.WIFI_STATE_ENABLED:
					return context.getString(R.string.ex_wifipanel_10);
				case WifiManager.WIFI_STATE_UNKNOWN:
					return context.getString(R.string.ex_wifipanel_2);
				case WifiManager.WIFI_STATE_DISABLING:
					return context.getString(R.string.ex_wifipanel_9);
				case WifiManager.WIFI_STATE_ENABLING:
					return context.getString(R.string.ex_wifipanel_11);
			}
		}
		return context.getString(R.string.ex_wifipanel_2);
	}

	protected void refreshWifiList()
	{
		if (wifiManager != null)
		{
			try
			{
				list = wifiManager.getScanResults();
			} catch (Exception e)
			{
			}
			// A new adapter is set on each refresh, so the grid shows the whole of the latest
			// list.
			if (list != null && listWifi != null)
				listWifi.setAdapter(new WifiListAdapter(context, list));
		}
	}

	/**
	 * 设置Wifi的参数
	 * 
	 * @param ssid
	 *            Wifi名称
	 * @param password
	 *            密码
	 * @param apConfig
	 *            当前的WifiConfiguration对象，为null时创建一个
	 * @return 设置后的WifiConfiguration
	 */
	private WifiConfiguration setWifiParams(String ssid, String password,
			WifiConfiguration apConfig)
	{

		// Only a null config is filled in. The new profile uses WPA_PSK key management, the RSN
		// protocol and TKIP and CCMP ciphers, with hiddenSSID set and SSID and key wrapped in
		// quotes: ssid Home with key pw gives "Home" and "pw". A non-null config is returned
		// unchanged.
		if (apConfig == null)
		{
			apConfig = new WifiConfiguration();
			apConfig.SSID = "\"" + ssid + "\"";
			apConfig.preSharedKey = "\"" + password + "\"";
			apConfig.hiddenSSID = true;
			apConfig.status = WifiConfiguration.Status.ENABLED;
			apConfig.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.TKIP);
			apConfig.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);
			apConfig.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			apConfig.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			apConfig.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			apConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		}

		return apConfig;
	}

	/**
	 * 获取指定ssid的已保存过的WifiConfiguration对象<br>
	 * 用于判断指定ssid的Wifi信息是否保存过，如果保存过则根据已保存的信息连接
	 * 
	 * @param ssid
	 * @return 已保存的配置；没有保存过则返回null，然后弹出对话框，让用户输入密码并连接
	 */
	private WifiConfiguration getWifiConfiguration(String ssid)
	{
		if (wifiManager != null)
		{
			// Saved profiles hold the SSID in quotes, so the scan SSID is wrapped the same way
			// before comparing; the first match is returned.
			List<WifiConfiguration> lstconfig = wifiManager
					.getConfiguredNetworks();
			for (WifiConfiguration wcf : lstconfig)
			{
				if (wcf.SSID.equals("\"" + ssid + "\""))
				{
					return wcf;
				}
			}
		}
		return null;
	}

	/**
	 * 连接指定的Wifi，开放型的Wifi直接连接，安全型的需要先输入密码
	 * 
	 * @param sr
	 *            ScanResult对象
	 */
	private void connectWifi(ScanResult sr)
	{

		// For a secured network, a saved profile leads to a confirm-only dialog and no saved
		// profile leads to a password prompt; open networks skip dialogs.
		if (isSecurity(sr))
		{
			WifiConfiguration apConfig = getWifiConfiguration(sr.SSID);
			connectWithPassword(sr, "", apConfig);
		} else
		{
			connectWithNoPassword(sr);
		}

	}

	/**
	 * 不需要密码，直接连接
	 * 
	 * @param sr
	 *            ScanResult对象中保存了需要连接的信息
	 */
	private void connectWithNoPassword(ScanResult sr)
	{
		if (wifiManager != null)
		{
			WifiConfiguration config = new WifiConfiguration();

			// The open-network profile has the quoted SSID and no key management, and it is added
			// as a new profile on every tap.
			config.SSID = "\"" + sr.SSID + "\"";

			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

			int networkId = wifiManager.addNetwork(config);
			// addNetwork returns -1 on failure. Then nothing is enabled or saved, but the panel is
			// still hidden.
			if (networkId != -1)
			{
				// Like the secured path, this passes true, so other networks are disabled and the
				// device switches to this one.
				wifiManager.enableNetwork(networkId, true);
				wifiManager.saveConfiguration();
			}
		}
		hideWindow();
	}

	/**
	 * 需要密码，弹出密码输入框进行连接
	 * 
	 * @param sr
	 *            ScanResult对象中保存了需要连接的信息
	 * @param password
	 *            密码
	 * @param apConfig
	 *            用于存储配置文件的对象
	 */
	private void connectWithPassword(final ScanResult sr, final String password,
			final WifiConfiguration apConfig)
	{
		// Quotes are stripped only for the dialog title; setWifiParams builds the quoted form
		// again from sr.SSID.
		final String ssid = sr.SSID.replace("\"", "");
		if (apConfig == null)
		{
			// The EditText is the dialog's input view; on Confirm its trimmed text becomes the key
			// of a newly built profile.
			final EditText edit = new EditText(context);
			edit.setText("");
			CommonDialog builder = new CommonDialog(context)
					.setIconId(R.drawable.icon_alert)
					.setTitle(ssid)
					.setMessage(context.getString(R.string.ex_wifipanel_12))
					.setPositiveButton(
							Setting.GetText(context, "Confirm"),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(
										DialogInterface dialogInterface, int which)
								{
									String password = edit.getText().toString().trim();
									WifiConfiguration apConfig = setWifiParams(sr.SSID,
											password, null);
									connectWifi(sr, password, apConfig);
									dialogInterface.cancel();
								}
							})
					.setNegativeButton(
							Setting.GetText(context, "Cancel"),
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int whichButton)
								{
									dialog.cancel();
								}
							});
			builder.setView(edit);
			// Both buttons of this dialog cancel it themselves, Confirm after starting the
			// connection.
			builder.SetAutoCloseMode(false);
			builder.show();

		} else
		{
			// A saved profile exists, so the user only confirms and no password is read.
			CommonDialog builder = new CommonDialog(context)
					.setIconId(R.drawable.icon_alert)
					.setTitle(ssid)
					.setMessage(context.getString(R.string.ex_wifipanel_13))
					.setPositiveButton(
							Setting.GetText(context, "Confirm"),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(
										DialogInterface dialogInterface, int which)
								{
									// Reconnecting to a saved network passes the saved profile,
									// whose network id is enabled, and this dialog is not cancelled here.
									connectWifi(sr, "", apConfig);
								}
							})
					.setNegativeButton(
							Setting.GetText(context, "Cancel"),
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int whichButton)
								{
									dialog.cancel();
								}
							});

			builder.show();
		}
	}

	/**
	 * 添加到网络配置列表并连接
	 * 
	 * @param sr
	 * @param password
	 * @param apConfig
	 */
	private void connectWifi(ScanResult sr, String password,
			WifiConfiguration apConfig)
	{
		if (wifiManager != null)
		{
			// A profile that already has a network id is enabled as it is. Otherwise it is added
			// first, as with one just built whose networkId is -1. If the id is valid, it is then
			// enabled and saved, as in the open-network path.
			int wcgID = apConfig.networkId != -1 ? apConfig.networkId
					: wifiManager.addNetwork(apConfig);
			if (wcgID != -1)
			{
				wifiManager.enableNetwork(wcgID, true);
				wifiManager.saveConfiguration();
			}
		}

		hideWindow();
	}

	/**
	 * 判断是否为安全的 无密码，直接连接 有密码，弹出密码输入框进行连接
	 */
	public static boolean isSecurity(ScanResult result)
	{
		// Matches substrings of the capabilities text, so "[WPA2-PSK-CCMP][ESS]" contains PSK and
		// counts as secured, while "[ESS]" alone does not.
		return result.capabilities.contains("WEP")
				|| result.capabilities.contains("PSK")
				|| result.capabilities.contains("EAP");
	}

	/**
	 * 
	 * Wifi列表的Adapter
	 * 
	 */
	private class WifiListAdapter extends BaseAdapter
	{

		/**
		 * 保存Wifi扫描结果的列表
		 */
		private List<ScanResult> list;

		/**
		 * 构造方法，初始化
		 * 
		 * @param context
		 * @param scanResults
		 *            扫描结果
		 */
		public WifiListAdapter(Context context, List<ScanResult> scanResults)
		{
			// Keeps a reference to the given list, so counts and items come from that list.
			list = scanResults;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// A row is built only when no recycled view is given; the holder stored as the row's
			// tag gives reused rows their child views directly.
			if (convertView == null)
			{
				LinearLayout myLayout = new LinearLayout(context);
				myLayout.setOrientation(LinearLayout.HORIZONTAL);
				myLayout.setGravity(Gravity.CENTER_VERTICAL);

				holder = new ViewHolder();

				holder.txtName = Setting.AddAlwaysMarqueeTextView(context,
						myLayout, "", 0, 0, 0, 0);
				holder.txtName.setGravity(Gravity.LEFT | Gravity.CENTER);
				holder.txtName.setTextColor(android.graphics.Color.BLACK);
				holder.txtName.setSingleLine();
				holder.txtName.setTextSize(Setting.RatioFont(12));

				holder.txtName.setWidth(Setting.Ratio(208));
				holder.txtName.setHeight(Setting.Ratio(30));

				holder.icon = new ImageView(context);
				holder.icon.setPadding(0, 0, 0, 0);
				holder.icon.setLayoutParams(new AbsListView.LayoutParams(
						Setting.int30, Setting.int30));
				myLayout.addView(holder.icon);

				convertView = myLayout;
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			ScanResult scanResult = list.get(position);

			// If decoding a bitmap runs out of memory, the icon keeps whatever it showed before,
			// and the name is still set.
			try
			{
				// The level is in dBm, so its absolute value grows as the signal weakens. For
				// example, -75 gives 75, which is above 70 and picks wifisignal2; -55 picks
				// wifisignal4; -45 picks wifisignal5. The bands above 80 and above 70 share one
				// image.
				if (Math.abs(scanResult.level) > 100)
				{
					holder.icon.setImageBitmap(Setting.readBitMap(context,
							R.drawable.wifisignal1));
				} else if (Math.abs(scanResult.level) > 80)
				{
					holder.icon.setImageBitmap(Setting.readBitMap(context,
							R.drawable.wifisignal2));
				} else if (Math.abs(scanResult.level) > 70)
				{
					holder.icon.setImageBitmap(Setting.readBitMap(context,
							R.drawable.wifisignal2));
				} else if (Math.abs(scanResult.level) > 60)
				{
					holder.icon.setImageBitmap(Setting.readBitMap(context,
							R.drawable.wifisignal3));
				} else if (Math.abs(scanResult.level) > 50)
				{
					holder.icon.setImageBitmap(Setting.readBitMap(context,
							R.drawable.wifisignal4));
				} else
				{
					holder.icon.setImageBitmap(Setting.readBitMap(context,
							R.drawable.wifisignal5));
				}
			} catch (java.lang.OutOfMemoryError e)
			{
			}

			holder.txtName.setText(scanResult.SSID);
			return convertView;
		}

		/**
		 * Caches the row's icon and name views between reuses.
		 */
		private class ViewHolder
		{
			ImageView icon;
			AlwaysMarqueeTextView txtName;
		}
	}

}
