/*
 * Wraps the AppConnect ad SDK in static helpers, each of which catches and discards any exception
 * so that ad failures never reach the caller. init prepares ad data and the popup ad only on
 * Wi-Fi, and GuessApp, ShowInterAd and the listing helpers then act on whatever AppConnect holds.
 * Setting.haveMaket gates the popup and the banner: when it is false, GuessApp opens the WebRoot
 * home page instead and ShowInterAd does nothing. showAdDetail pairs with getAdInfoList, launching
 * a listed app if it is installed or asking before downloading it.
 */
package com.obdevex.control;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import cn.waps.AdInfo;
import cn.waps.AppConnect;
import cn.waps.AppListener;

import com.obdevex.R;
import com.obdevex.mobiletool.Execute;
import com.obdevex.mobiletool.Setting;
import com.obdevex.mobiletool.SystemInfo;

import java.util.List;

public class AdControl {

	/**
	 * The first getInstance call runs on every network, but ad info and the popup are loaded only
	 * when Wi-Fi is connected.
	 */
	public static void init(Activity context) {
		try {
			AppConnect.getInstance(context);
			if (Setting.isWifiConnected(context)) {
				AppConnect.getInstance(context).initAdInfo();
				AppConnect.getInstance(context).initPopAd(context);
				AppConnect.getInstance(context).setPopAdBack(true);
			}
		} catch (Exception e) {

		}
	}

	public static void GuessApp(final Context context, final Execute exe) {
		if (!Setting.haveMaket) {
			exe.VisitUrlEx(context, Setting.WebRoot + "home.aspx");
		} else {
			try {
				AppConnect.getInstance(context).initPopAd(context);
				// If the popup has no ad to show, the listener falls back to the same home page
				// used when haveMaket is false.
				AppConnect.getInstance(context).setPopAdNoDataListener(new AppListener() {
					@Override
					public void onPopNoData() {
						exe.VisitUrlEx(context, Setting.WebRoot + "home.aspx");
					}
				});
				AppConnect.getInstance(context).showPopAd(context);
			} catch (Exception e) {
			}
		}
	}

	public static void ShowInterAd(Context context, LinearLayout la_inter) {
		if (Setting.haveMaket) {
			try {
				AppConnect.getInstance(context).showBannerAd(context, la_inter);
			} catch (Exception e) {
			}
		}
	}

	public static void CloseAd(Activity context) {
		try {
			AppConnect.getInstance(context).close();
		} catch (Exception e) {
		}
	}

	public static void FeedBack(Context context) {
		try {
			AppConnect.getInstance(context).showFeedback(context);
		} catch (Exception e) {
		}
	}

	public static void showOffers(Context context) {
		try {
			AppConnect.getInstance(context).showOffers(context);
		} catch (Exception e) {
		}
	}

	public static void showAdDetail(final Context context, final AdInfo adInfo) {
		if (adInfo != null) {
			try {
				// An installed app is launched directly; otherwise the user must confirm before
				// AppConnect downloads the ad by its id.
				if (SystemInfo.hasInstalled(context, adInfo.getAdPackage())) {
					Execute.ExcuteApp(context, adInfo.getAdPackage());
				} else {
					new CommonDialog(context)
							.setTitle(Setting.GetText(context, "Alarm"))
							.setMessage(context.getString(R.string.recommend_tips, adInfo.getAdName()))
							.setIconId(R.drawable.icon_question)
							.setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									AppConnect.getInstance(context).downloadAd(context, adInfo.getAdId());
								}
							})
							.setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
								}
							}).show();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns null, not an empty list, when AppConnect throws, so callers must check for null.
	 */
	public static List<AdInfo> getAdInfoList(Context context) {
		List<AdInfo> list = null;
		try {
			list = AppConnect.getInstance(context).getAdInfoList();
		} catch (Exception e) {
		}
		return list;
	}
}
