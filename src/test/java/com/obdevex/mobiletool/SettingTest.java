package com.obdevex.mobiletool;

import android.content.Context;
import android.widget.AbsoluteLayout;

import com.ixretec.Desk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

/** The base Setting's rules that nearly every file rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SettingTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void configSurvivesANewProcess() throws Exception {
		Setting.SetConfig(ctx, "DeskTextSize", 17);
		Setting.SetConfig(ctx, "IsShowMaxWnd", true);
		Setting.SetConfig(ctx, "DesktopFontName", "");
		Desk.newProcess();
		assertEquals("17", Setting.GetConfig(ctx, "DeskTextSize", "13"));
		assertEquals("true", Setting.GetConfig(ctx, "IsShowMaxWnd", false));
		assertEquals("", Setting.GetConfig(ctx, "DesktopFontName", "x"));
		assertEquals("dflt", Setting.GetConfig(ctx, "NeverSet", "dflt"));
	}

	@Test
	public void textsComeFromTheStringResources() {
		assertEquals(ctx.getString(com.ixretec.R.string.Confirm), Setting.GetText(ctx, "Confirm"));
		assertEquals("Computer", Setting.GetText(ctx, "DeskMyComputer"));
		assertEquals("NoSuchKey", Setting.GetText(ctx, "NoSuchKey"));
	}

	@Test
	public void sizesFollowTheScreen() {
		Setting.InitSettingPara(ctx);
		assertEquals(800, Setting.ScreenWidth);
		assertEquals(60, Setting.int60);
		assertEquals(Setting.int38, Setting.TitleBarHeight);
		assertEquals(Setting.ScreenHeight - Setting.AppBarHeight, Setting.WorkSpaceHeight);
		RuntimeEnvironment.setQualifiers("+xhdpi");
		Setting.InitSettingPara(ctx);
		assertEquals(1600, Setting.ScreenWidth);
		assertEquals(120, Setting.int60);
		assertEquals(Setting.Ratio(10), Setting.int10);
	}

	@Test
	public void windowsAreMadeByClassName() {
		AbsoluteLayout.LayoutParams lp = Setting.CreateLayoutParams(1, 38, 400, 300);
		Object wnd = Setting.createWindowInstance(ctx, "com.ixretec.AboutUs", lp);
		assertTrue(wnd instanceof com.ixretec.AboutUs);
		Setting.Rect rc = Setting.GetRect(lp);
		assertEquals(401, rc.right);
		assertEquals(338, rc.bottom);
		assertNull(Setting.createWindowInstance(ctx, "com.ixretec.MapNavigator", lp));
	}
}
