package com.obdevex.control;

import android.os.Looper;

import com.ixretec.Desk;
import com.ixretec.launcher.Launcher;
import com.obdevex.mobiletool.Setting;
import com.obdevex.mobiletool.UrlEncode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app's own request code (WebTransfer, as the weather gadget calls it) against the stand-in behind WebRoot. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class WebTransferTest {
	private final String[] reply = new String[1];

	// WebTransfer's callback runs on the main looper once android-query's thread has the body
	private String visit(WebTransfer wt, String url) throws Exception {
		reply[0] = null;
		wt.VisitUrl(url);
		for (int i = 0; i < 500 && reply[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (reply[0] == null)
				Thread.sleep(10);
		}
		assertNotNull("no reply from " + url, reply[0]);
		return reply[0];
	}

	@Test
	public void weatherRequestGetsTheCitysThreeDays() throws Exception {
		Launcher ln = Desk.start();
		assertTrue(Setting.WebRoot.startsWith("http://127.0.0.1:"));
		WebTransfer wt = new WebTransfer(ln, "");
		wt.setOnGetTitleListener(new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent e) {
				reply[0] = e.getPara().toString();
			}
		});
		String query = "&mobile=" + UrlEncode.encode(Setting.GetPhoneNumber(ln)) + "&info=" + UrlEncode.encode(Setting.GetDeviceInfo(ln))
				+ "&sysinfo=" + UrlEncode.encode(Setting.GetSystemInfo());

		// SideBarWeather's district try: "cmd:try=1|" and the three records week,url,state,wind,temp,Day from today
		String r = visit(wt, Setting.WebRoot + "Tools/GetWeather.aspx?try=1&city=" + UrlEncode.encode("上海") + query);
		assertTrue(r, r.startsWith("cmd:try=1|"));
		String[] days = r.substring(4).split("\\|");
		assertEquals(4, days.length);
		String[] flags = { "Today", "NextToday", "AfterToday" };
		for (int i = 0; i < 3; i++) {
			String[] f = days[i + 1].split(",");
			assertEquals(6, f.length);
			assertTrue(f[0].startsWith(LocalDate.now().plusDays(i).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH)));
			assertTrue(f[1].contains("city=Shanghai"));
			assertTrue(f[2], "Cloudy,Light rain,Showers,Sunny".contains(f[2]));
			assertEquals("East wind 3", f[3]);
			assertTrue(f[4].matches("\\d+~\\d+"));
			assertEquals(flags[i], f[5]);
		}

		// the path in another case (callers mix Tools/ and tools/), another city: its own records; an unknown city: none
		r = visit(wt, Setting.WebRoot + "tools/getweather.aspx?city=Beijing" + query);
		assertTrue(r, r.startsWith("cmd:") && r.contains("North wind 3") && !r.contains("East wind"));
		assertEquals("cmd:", visit(wt, Setting.WebRoot + "Tools/GetWeather.aspx?city=Atlantis" + query));
	}
}
