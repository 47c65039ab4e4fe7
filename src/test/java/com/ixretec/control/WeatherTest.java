package com.ixretec.control;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixretec.Desk;
import com.ixretec.Setting;
import com.ixretec.WeatherCity;
import com.ixretec.launcher.CustomWidgetView;
import com.ixretec.launcher.Launcher;
import com.obdevex.data.WatherDetailView;
import com.obdevex.data.WeatherUpdateService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The weather gadget, its city picker and the weather service, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class WeatherTest {
	private Launcher ln;
	private String id;

	@After
	public void city() {
		System.clearProperty("stubs.server.city");
	}

	private SideBarWeather start() {
		ln = Desk.start();
		CustomWidgetView cwv = (CustomWidgetView) Desk.find(ln.al, SideBarWeather.class).get(0).getParent();
		id = "_id" + cwv.id;
		return (SideBarWeather) cwv.getWidget();
	}

	private static String cfg(String key) {
		return Setting.GetConfig(RuntimeEnvironment.getApplication(), key, "");
	}

	private void menu(String name) {
		for (MenuButton b : Desk.find(ln.al, MenuButton.class))
			if (name.equals(b.menuName)) {
				b.performClick();
				return;
			}
		fail("no menu entry " + name);
	}

	/** Clicks the button (of a window or a dialog) labelled with the text of key. */
	static void press(View root, String key) {
		for (com.obdevex.control.WindowButton b : Desk.find(root, com.obdevex.control.WindowButton.class))
			if (Setting.GetText(root.getContext(), key).equals(b.getTextView().getText().toString())) {
				b.performClick();
				return;
			}
		fail("no button " + key);
	}

	private static String get(String path) throws Exception {
		InputStream in = new URL(Setting.WebRoot + path).openStream();
		String s = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return s;
	}

	// today's record of the stand-in for a city: week,url,state,wind,temp,Day
	private static String[] today(String city) throws Exception {
		return get("Tools/GetWeather.aspx?city=" + city).substring(4).split("\\|")[0].split(",");
	}

	private static String text(View root) {
		StringBuilder sb = new StringBuilder();
		for (TextView t : Desk.find(root, TextView.class))
			sb.append(t.getText()).append('\n');
		return sb.toString();
	}

	@Test
	public void gadgetLocatesItsCityAndShowsTheDays() throws Exception {
		// the district is unknown to the server (try=1 fails), so the city is tried (try=2)
		System.setProperty("stubs.server.city", "Shanghai:Pudong");
		final SideBarWeather w = start();
		Desk.until(() -> cfg("AfterTodayWeatherWeek" + id).length() > 0 && text(w).contains("Shanghai"));
		assertEquals("Shanghai", cfg("WeatherCity" + id));
		String[] day = today("Shanghai");
		assertEquals(day[0], cfg("TodayWeatherWeek" + id));
		assertEquals(day[4], cfg("TodayWeatherTempl" + id));
		assertTrue(text(w).contains(day[2]));
		String icon = day[2].contains("rain") ? "weather_xiaoyu" : day[2].startsWith("Show") ? "weather_xiaotozhongyu"
				: day[2].startsWith("Cloud") ? "weather_yin" : "weather_qing";
		assertEquals(icon, Setting.WeatherImage);
		// the menu lists the three days; choosing one shows it
		((View) w.getParent()).performLongClick();
		menu("AfterTodayWeather");
		String after = cfg("AfterTodayWeatherState" + id);
		assertTrue(text(w).contains(after));
		// the settings were kept for this gadget alone
		assertEquals("", cfg("WeatherCity"));
	}

	// the gadget's menu, RegionSetting and the list, a grid item at each of the three levels, then Confirm and Confirm in the question
	private void pick(SideBarWeather w, String list, int... pos) {
		((View) w.getParent()).performLongClick();
		menu("RegionSetting");
		menu(list);
		ShadowLooper.idleMainLooper();
		WeatherCity wc = Desk.find(ln.al, WeatherCity.class).get(0);
		GridView[] grids = Desk.find(wc, GridView.class).toArray(new GridView[0]);
		for (int g = 0; g < 3; g++) {
			grids[g].measure(0, 0);
			grids[g].layout(0, 0, 800, 400);
			ShadowLooper.idleMainLooper();
			grids[g].performItemClick(null, pos[g], 0);
			ShadowLooper.idleMainLooper();
		}
		press(wc, "Confirm");
		press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm");
	}

	@Test
	public void regionPicksACityForThatGadget() throws Exception {
		System.setProperty("stubs.server.city", "Nowhere:Nothing");
		SideBarWeather w = start();
		Desk.until(() -> cfg("WeatherCity" + id).equals("Nowhere"));
		pick(w, "ChinaCitys", 0, 0, 0); // Beijing → Beijing → Haidian (a district the stand-in lacks: Beijing's weather)
		Desk.until(() -> cfg("TodayWeatherWeek" + id).length() > 0);
		assertTrue(cfg("WeatherCity" + id).startsWith("Haidian:"));
		assertEquals(today("Beijing")[2], cfg("TodayWeatherState" + id));
		assertNull(Desk.tagged(ln.al, "Wnd_WeatherCity"));
	}

	@Test
	public void eachWorldCityGetsItsOwnWeather() throws Exception {
		System.setProperty("stubs.server.city", "Nowhere:Nothing");
		SideBarWeather w = start();
		Desk.until(() -> cfg("WeatherCity" + id).equals("Nowhere"));
		// Asia → Japan → Tokyo, Europe → France → Paris, America → United States → San Francisco
		int[][] at = { { 0, 0, 0 }, { 1, 1, 0 }, { 2, 0, 1 } };
		String[] cities = { "Tokyo", "Paris", "San Francisco" };
		for (int i = 0; i < 3; i++) {
			pick(w, "WorldCitys", at[i]);
			final String[] day = today(cities[i].replace(" ", "%20"));
			Desk.until(() -> day[3].equals(cfg("TodayWeatherWind" + id)));
			assertTrue(cfg("WeatherCity" + id).startsWith(cities[i] + ":"));
			assertEquals(day[2], cfg("TodayWeatherState" + id));
			assertTrue(text(w).contains(day[3]));
		}
	}

	@Test
	public void serviceFetchesForTheDetailView() throws Exception {
		System.setProperty("stubs.server.city", "Guangzhou:Tianhe");
		WeatherUpdateService.mAllWeather = null; // static: may hold an earlier test's days
		start();
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(WeatherUpdateService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(WeatherUpdateService.class, started).create().startCommand(0, 1);
		Desk.until(() -> WeatherUpdateService.mAllWeather != null);
		assertEquals(3, WeatherUpdateService.mAllWeather.size());
		assertEquals("Guangzhou", WeatherUpdateService.mAllWeather.get(0).mCity);
		// the detail view shows those days (no opener in the first commit)
		View row = new WatherDetailView(ln, "").getView();
		row.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		row.layout(0, 0, 800, 480);
		TextView city = (TextView) row.findViewById(com.obdevex.R.id.new_city_name);
		assertEquals("Guangzhou", city.getText().toString());
		assertEquals(today("Guangzhou")[2], ((TextView) row.findViewById(com.obdevex.R.id.one_weather_name)).getText().toString());
	}
}
