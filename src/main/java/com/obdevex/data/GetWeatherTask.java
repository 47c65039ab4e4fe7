package com.obdevex.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.obdevex.mobiletool.Setting;
import com.obdevex.mobiletool.UrlEncode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches the weather of one city or district from WebRoot's Tools/GetWeather.aspx (the reply the
 * side-bar weather gadget reads: "cmd:[try=N|]week,url,state,wind,temp,Day|..."), fills
 * WeatherUpdateService.mAllWeather, caches the reply and tells the handler 0x11 (done) or 0x10 (failed).
 */
public class GetWeatherTask extends AsyncTask<Void, Void, String> {
	private static final String CACHE_KEY = UrlEncode.encode("fosWeatherSave.txt");
	private static final String[] DAYS = { "Today", "NextToday", "AfterToday" };
	private Context mContext;
	private Handler mHandler;
	private String mCity;
	private int mMode;

	// mode 1: a county or district, 2: the city (the server's try=1/2)
	public GetWeatherTask(Context context, Handler handler, String city, int mode) {
		mContext = context;
		mHandler = handler;
		mCity = city == null ? "" : city;
		mMode = mode;
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpURLConnection conn = null;
		try {
			String url = Setting.WebRoot + "Tools/GetWeather.aspx?try=" + mMode + "&mobile=" + UrlEncode.encode(Setting.GetPhoneNumber(mContext))
					+ "&city=" + UrlEncode.encode(mCity) + "&info=" + UrlEncode.encode(Setting.GetDeviceInfo(mContext))
					+ "&sysinfo=" + UrlEncode.encode(Setting.GetSystemInfo());
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != 200)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	@Override
	protected void onPostExecute(String reply) {
		// The city goes first in the cached text, so the cache gives the name back too
		String text = mCity.replace("\n", " ") + "\n" + (reply == null ? "" : reply);
		int re = parseResult(text);
		if (re == WeatherUpdateService.GET_INFO_SUCCESS)
			ConfigCache.setUrlCache(text, CACHE_KEY);
		// A reply with no days or no reply at all is a failure; the detail view and the service both read 0x10
		if (mHandler != null)
			mHandler.sendEmptyMessage(re == WeatherUpdateService.GET_INFO_SUCCESS ? re : WeatherUpdateService.GET_INFO_FAIL);
	}

	/**
	 * Reads "city\n" + reply (or a bare reply) into WeatherUpdateService.mAllWeather, today first.
	 * Returns GET_INFO_SUCCESS when at least one day was read, GET_INFO_FAIL when the reply holds none,
	 * GET_INFO_EXCEPTION when it cannot be read.
	 */
	public static int parseResult(String text) {
		try {
			String city = "", body = text;
			int nl = text.indexOf('\n');
			if (nl != -1) {
				city = text.substring(0, nl).trim();
				body = text.substring(nl + 1);
			}
			body = body.replace("<title>", "").replace("</title>", "").trim();
			if (!body.startsWith("cmd:") || body.indexOf("|") == -1)
				return WeatherUpdateService.GET_INFO_FAIL;
			WeatherInfo[] days = new WeatherInfo[DAYS.length];
			ArrayList<WeatherInfo> others = new ArrayList<WeatherInfo>();
			for (String rec : body.substring(4).split("\\|")) {
				String[] f = rec.split(",");
				// Same records as SideBarWeather: week,url,state,wind,temp,Day; "try=N" and "No Data" days are skipped
				if (f.length != 6 || f[0].trim().equals("No Data"))
					continue;
				WeatherInfo info = new WeatherInfo();
				info.mCity = city;
				info.mWeatherWeek = f[0].trim();
				info.mWeatherUrl = f[1].trim();
				info.mWeatherState = f[2].trim();
				info.mWeatherWind = f[3].trim();
				info.mWeatherTempl = Templ(f[4]);
				info.mFlag = f[5].trim();
				info.mWeatherImage = GetImage(info.mWeatherState);
				int i = java.util.Arrays.asList(DAYS).indexOf(info.mFlag);
				if (i != -1 && days[i] == null)
					days[i] = info;
				else
					others.add(info);
			}
			ArrayList<WeatherInfo> list = new ArrayList<WeatherInfo>();
			for (WeatherInfo d : days)
				if (d != null)
					list.add(d);
			list.addAll(others);
			if (list.size() == 0)
				return WeatherUpdateService.GET_INFO_FAIL;
			WeatherUpdateService.mAllWeather = list;
			return WeatherUpdateService.GET_INFO_SUCCESS;
		} catch (Exception e) {
			return WeatherUpdateService.GET_INFO_EXCEPTION;
		}
	}

	// "20~25" → "20~25℃"; a value with no number (such as 无, "none") is left out, as the chart cannot read it
	private static String Templ(String temp) {
		String t = temp.trim().replace("℃", "").replace("°C", "");
		if (!t.matches("-?\\d+((~|/)-?\\d+)?"))
			return null;
		return t + "℃";
	}

	// The state text picks the icon in the same order as SideBarWeather, with the favor icon names
	private static String GetImage(String state) {
		String s = state.toLowerCase();
		if (state.equals(""))
			return "fos_weather_na";
		if (state.equals("晴") || s.contains("sun") || s.contains("clear") || s.contains("fine"))
			return "fos_weather_weather_qing";
		if (state.equals("阴") || s.contains("cloud"))
			return "fos_weather_weather_yin";
		if (state.equals("雾") || s.contains("fog"))
			return "fos_weather_weather_wu";
		if (state.equals("多云"))
			return "fos_weather_weather_duoyun";
		if (state.equals("多云转晴"))
			return "fos_weather_weather_duoyuntoqing";
		if (state.equals("晴转多云"))
			return "fos_weather_weather_qingtoduoyun";
		if (state.equals("多云转阴"))
			return "fos_weather_weather_duoyuntoyin";
		if (state.equals("阴转多云"))
			return "fos_weather_weather_yintoduoyun";
		if (state.equals("小雨") || state.equals("中雨转小雨") || s.contains("rain"))
			return "fos_weather_weather_xiaoyu";
		if (state.equals("小到中雨") || state.equals("小雨转中雨") || state.equals("阵雨转中雨") || s.contains("shower"))
			return "fos_weather_weather_xiaotozhongyu";
		if (state.equals("中雨"))
			return "fos_weather_weather_zhongyu";
		if (state.equals("阵雨"))
			return "fos_weather_weather_zhenyu";
		if (state.equals("大雨") || state.equals("暴雨"))
			return "fos_weather_weather_dayu";
		if (state.equals("阴转小雨") || state.equals("多云转小雨"))
			return "fos_weather_weather_yintoxiaoyu";
		if (state.equals("小雪") || s.contains("snow"))
			return "fos_weather_weather_xiaoxue";
		if (state.equals("雨夹雪") || s.contains("sleet"))
			return "fos_weather_weather_yujiaxue";
		if (state.contains("雷") || s.contains("thunder"))
			return "fos_weather_weather_lei";
		if (state.contains("雨"))
			return "fos_weather_weather_zhongyu";
		if (state.contains("雪"))
			return "fos_weather_weather_zhongxue";
		if (state.contains("云"))
			return "fos_weather_weather_duoyun";
		return "fos_weather_na";
	}
}
