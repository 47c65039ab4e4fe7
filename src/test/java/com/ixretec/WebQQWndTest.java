package com.ixretec;

import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ixretec.control.BaseWindow;
import com.ixretec.control.QQStatus;
import com.ixretec.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The web QQ window, opened from the taskbar's QQ icon, on a page of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class WebQQWndTest {
	private static int icon(QQStatus qq) {
		return shadowOf(((ImageView) qq.getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void qqIconOpensTheWindowWhichHidesOnCloseAndReportsItsStatus() throws Exception {
		Launcher ln = Desk.start();
		String page = Setting.WebRoot + "home.aspx";
		Setting.SetConfig(ln, "WebQQUrl", page);
		QQStatus qq = Desk.find(ln.al, QQStatus.class).get(0);
		qq.performClick();
		BaseWindow bw = (BaseWindow) Desk.tagged(ln.al, "Wnd_WebQQWnd");
		WebView wv = Desk.find(bw, WebView.class).get(0);
		assertEquals(page, shadowOf(wv).getLastLoadedUrl());

		// every 10 s the page is asked for its content, which the prompt hands back
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("javascript:prompt('local_obj:showSource'"));
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult r) {
			}
		});
		shadowOf(wv).getWebChromeClient().onJsPrompt(wv, page, "local_obj:showSource", "<div class=\"member_msg text_ellipsis\">", result);
		// the taskbar icon reads the status on its own 10-s round
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(R.drawable.qq_nomsg, icon(qq));

		java.lang.reflect.Field close = BaseWindow.class.getDeclaredField("closeBtn");
		close.setAccessible(true);
		((View) close.get(bw)).performClick();
		assertEquals(View.INVISIBLE, bw.getVisibility());
		assertEquals(R.drawable.qq_nomsg, icon(qq));
		qq.performClick();
		assertSame(bw, Desk.tagged(ln.al, "Wnd_WebQQWnd"));
		assertEquals(View.VISIBLE, bw.getVisibility());

		ln.CloseWindow("Wnd_WebQQWnd");
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		assertEquals("about:blank", shadowOf(wv).getLastLoadedUrl());
	}
}
