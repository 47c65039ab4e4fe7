package com.obdevex.control;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.androidquery.util.XmlDom;
import com.obdevex.favorstyle.util.NetUtil;
import com.obdevex.mobiletool.NoSortHashtable;

import java.util.ArrayList;

/**
 * Application-wide state of the favor part: the network state and the recommendation server's
 * URLs and parsers (those live in RecommendCenter.RecommendTool).
 */
public class Common {
	// 0 no network, 1 Wi-Fi, 2 mobile (NetUtil's codes); kept up to date after init
	public static int mNetWorkState = NetUtil.NETWORN_NONE;
	private static Context mAppContext;
	private static BroadcastReceiver mNetReceiver;

	// Called from Application.onCreate: reads the network state and follows its changes
	public static void init(Context context) {
		mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mNetWorkState = NetUtil.getNetworkState(mAppContext);
		if (mNetReceiver == null) {
			mNetReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					mNetWorkState = NetUtil.getNetworkState(ctx);
				}
			};
			try {
				mAppContext.registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			} catch (Exception e) {
			}
		}
	}

	public static String getAppList(String sort, String key, int pageSize, int page) {
		return RecommendCenter.RecommendTool.getAppList(sort, key, pageSize, page);
	}

	public static String getSearchKeyList(int pageSize) {
		return RecommendCenter.RecommendTool.getSearchKeyList(pageSize);
	}

	public static String getAppSort() {
		return RecommendCenter.RecommendTool.getAppSort();
	}

	public static void parserSearchList(XmlDom xml, ArrayList<String> infos) {
		RecommendCenter.RecommendTool.parserSearchList(xml, infos);
	}

	public static void parserAppGroupList(XmlDom xml, NoSortHashtable hash) {
		RecommendCenter.RecommendTool.parserAppGroupList(xml, hash);
	}

	public static void parserSortAppList(XmlDom xml, NoSortHashtable sort) {
		RecommendCenter.RecommendTool.parserSortAppList(xml, sort);
	}

	// The system wallpaper as a bitmap, null when it cannot be read
	public static Bitmap getWallpaper(Context context) {
		try {
			Drawable d = WallpaperManager.getInstance(context).getDrawable();
			if (d == null)
				return null;
			if (d instanceof BitmapDrawable)
				return ((BitmapDrawable) d).getBitmap();
			int w = Math.max(1, d.getIntrinsicWidth()), h = Math.max(1, d.getIntrinsicHeight());
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			d.setBounds(0, 0, w, h);
			d.draw(canvas);
			return bmp;
		} catch (Throwable e) {	// also a WallpaperManager that cannot load (NoClassDefFoundError on hosts without the wallpaper service): no background
			return null;
		}
	}

	public static int pxFromDp(float dp, DisplayMetrics metrics) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
	}
}
