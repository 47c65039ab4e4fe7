/*
 * Shows a pull-to-refresh list of weather entries for one city and keeps it in step with
 * background weather fetches. The constructor inflates the layout, starts a GetWeatherTask when
 * the city name is non-empty, then sets up the list and its adapter. mHandler, passed to each
 * task, treats message 17 as loaded data and 16 as failure. Both the first fill and the success
 * path read the shared WeatherUpdateService.mAllWeather list, using three "N/A" placeholder rows
 * when it is null. A pull on the list repeats the fetch, or shows the failure toast at once when
 * there is no city.
 */
package com.obdevex.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.obdevex.R;
import com.obdevex.pulltorefresh.library.PullToRefreshBase;
import com.obdevex.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class WatherDetailView {

	private Context mContext; // 上下文Context
	private View mView; // 当前根视图
	private PullToRefreshListView mListView;
	private ArrayList<WeatherInfo> mWeatherInfo;
	private int mWidth;
	private WeatherDataAdpter adapter;

	/**
	 * A Handler built with no Looper binds to the constructing thread's looper, so this object
	 * must be created on a looper thread, normally the UI thread, for list updates to run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 17: // weather data loaded
				// Reads the shared static list again rather than a message payload, so whatever
				// the service holds now replaces the rows shown.
				mWeatherInfo = WeatherUpdateService.mAllWeather;
				if (mWeatherInfo == null) {
					mWeatherInfo = new ArrayList<WeatherInfo>();
					WeatherInfo weainfo1 = new WeatherInfo();
					weainfo1.mCity = "N/A";
					weainfo1.mWeatherImage = "fos_weather_na";
					weainfo1.mWeatherState = "N/A";
					WeatherInfo weainfo2 = new WeatherInfo();
					weainfo2.mCity = "N/A";
					weainfo2.mWeatherImage = "fos_weather_na";
					weainfo2.mWeatherState = "N/A";
					WeatherInfo weainfo3 = new WeatherInfo();
					weainfo3.mCity = "N/A";
					weainfo3.mWeatherImage = "fos_weather_na";
					weainfo3.mWeatherState = "N/A";
					mWeatherInfo.add(weainfo1);
					mWeatherInfo.add(weainfo2);
					mWeatherInfo.add(weainfo3);
				}
				mListView.onRefreshComplete();
				adapter.setData(mWeatherInfo);
				adapter.notifyDataSetChanged();
				Toast.makeText(
						mContext,
						mContext.getString(R.string.weather_update_success_message),
						Toast.LENGTH_SHORT).show();
				mListView.onRefreshComplete();
				break;
			// The current rows are kept; only the toast and the end of the refresh indicator
			// happen.
			case 16: // weather update failed
				Toast.makeText(mContext,
						mContext.getString(R.string.weather_update_fail_message),
						Toast.LENGTH_SHORT).show();
				mListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	public WatherDetailView(Context context, String cityName) {
		super();
		this.mContext = context;
		this.mCityName = cityName;
		LayoutInflater mInflater = LayoutInflater.from(context);
		mView = mInflater.inflate(R.layout.weather_detail_lib, null);
		if (this.mCityName != null && !"".equals(mCityName)) {
			// Starts before initView and initData, but handleMessage runs later on this thread's
			// queue, after mListView and adapter are set.
			new GetWeatherTask(this.mContext, this.mHandler, this.mCityName,
					1).execute();
		}
		initView();
		initData();
	}

	public View getView() {
		return this.mView;
	}

	/**
	 * Null or empty disables fetching, both here at construction and on each pull.
	 */
	private String mCityName;

	private void initView() {
		mListView = (PullToRefreshListView) mView
				.findViewById(R.id.weather_listView);
		mListView.setClickable(false);
		mListView.setSelected(false);
		mListView.setLongClickable(false);
		WindowManager m = (WindowManager) mContext
				.getSystemService(android.content.Context.WINDOW_SERVICE);
		// Screen width in pixels for the adapter; it must be read before initData builds the
		// adapter.
		mWidth = m.getDefaultDisplay().getWidth();
	}

	private void initData() {
		// Same three-row placeholder fallback as in mHandler, so the list never starts empty.
		mWeatherInfo = WeatherUpdateService.mAllWeather;
		if (mWeatherInfo == null) {
			mWeatherInfo = new ArrayList<WeatherInfo>();
			WeatherInfo weainfo1 = new WeatherInfo();
			weainfo1.mCity = "N/A";
			weainfo1.mWeatherImage = "fos_weather_na";
			weainfo1.mWeatherState = "N/A";
			WeatherInfo weainfo2 = new WeatherInfo();
			weainfo2.mCity = "N/A";
			weainfo2.mWeatherImage = "fos_weather_na";
			weainfo2.mWeatherState = "N/A";
			WeatherInfo weainfo3 = new WeatherInfo();
			weainfo3.mCity = "N/A";
			weainfo3.mWeatherImage = "fos_weather_na";
			weainfo3.mWeatherState = "N/A";
			mWeatherInfo.add(weainfo1);
			mWeatherInfo.add(weainfo2);
			mWeatherInfo.add(weainfo3);
		}
		adapter = new WeatherDataAdpter(mWeatherInfo, mContext, mWidth);
		mListView.setAdapter(adapter);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (mCityName != null && !"".equals(mCityName)) {
							new GetWeatherTask(mContext, mHandler, mCityName,
									1).execute();
						} else {
							Toast.makeText(
									mContext,
									mContext.getString(R.string.weather_update_fail_message),
									Toast.LENGTH_SHORT).show();
							// No task runs in this branch, so without this call the header would
							// stay in its refreshing state.
							mListView.onRefreshComplete();
						}
					}

				});
	}
}
