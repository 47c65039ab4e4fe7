package cn.waps;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the waps ad SDK (AppConnect), which no registry serves: it serves no ads and
 * reaches no server. The ad list is empty, the pop-up ad tells its listener there is no ad, the
 * banner, feedback form and offer wall show nothing, and an ad download is refused. Only the
 * members the app calls.
 */
public class AppConnect {
	private static AppConnect instance;
	private AppListener popAdNoDataListener;

	private AppConnect() {
	}

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null)
			instance = new AppConnect();
		return instance;
	}

	/** No ad info to fetch: the list stays empty. */
	public void initAdInfo() {
	}

	/** No pop-up ad to load. */
	public void initPopAd(Context context) {
	}

	/** Whether back closes a pop-up ad; there is none to close. */
	public void setPopAdBack(boolean back) {
	}

	public void setPopAdNoDataListener(AppListener listener) {
		popAdNoDataListener = listener;
	}

	/** There is never a pop-up ad: the no-data listener is told so. */
	public void showPopAd(Context context) {
		if (popAdNoDataListener != null)
			popAdNoDataListener.onPopNoData();
	}

	/** No banner: the layout is left as it is. */
	public void showBannerAd(Context context, LinearLayout layout) {
	}

	public void showFeedback(Context context) {
	}

	public void showOffers(Context context) {
	}

	/** No ad can be downloaded. */
	public void downloadAd(Context context, String adId) {
	}

	public List<AdInfo> getAdInfoList() {
		return new ArrayList<AdInfo>();
	}

	/** Drops the listener and the instance. */
	public void close() {
		popAdNoDataListener = null;
		synchronized (AppConnect.class) {
			instance = null;
		}
	}
}
