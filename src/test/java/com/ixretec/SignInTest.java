package com.ixretec;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixretec.control.BaseWindow;
import com.ixretec.control.MenuButton;
import com.ixretec.control.SideBarWeather;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.TextEditView;
import com.obdevex.control.WindowButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Registration and sign-in: the stand-in always refuses, so nobody becomes registered. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SignInTest {
	private Launcher ln;

	@Before
	public void start() {
		ln = Desk.start();
	}

	private static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		for (TextView tv : Desk.find(root, TextView.class))
			sb.append(tv.getText()).append('\n');
		return sb.toString();
	}

	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? "" : texts(t.getView());
	}

	private <T extends View> T window(Class<T> type) {
		ArrayList<T> found = Desk.find(ln.al, type);
		return found.isEmpty() ? null : found.get(0);
	}

	private static WindowButton button(View wnd, String key) {
		for (WindowButton b : Desk.find(wnd, WindowButton.class))
			if (b.getTextView().getText().toString().equals(Setting.GetText(wnd.getContext(), key)))
				return b;
		throw new AssertionError("no button " + key);
	}

	// clicks and waits (bounded) for the reply from the stand-in to be shown
	private String send(View button, String key) throws Exception {
		String want = Setting.GetText(ln, key);
		button.performClick();
		for (int i = 0; i < 500 && !toast().contains(want); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return toast();
	}

	private static void fill(View wnd, String... values) {
		ArrayList<TextEditView> fields = Desk.find(wnd, TextEditView.class);
		for (int i = 0; i < values.length; i++)
			fields.get(i).SetText(values[i]);
	}

	private RegisterTips openTipsFromWeather() {
		boolean auto = Setting.IsAllowAutoUpdateWeather;
		window(SideBarWeather.class).onClick();
		for (MenuButton mb : Desk.find(ln.al, MenuButton.class))
			if ("AllowAutoUpdate".equals(mb.menuName))
				mb.performClick();
		// the toggle is refused: not registered
		assertEquals(auto, Setting.IsAllowAutoUpdateWeather);
		assertEquals("" + auto, Setting.GetConfig(ln, "AllowWeatherAutoUpdate", "" + auto));
		RegisterTips tips = window(RegisterTips.class);
		assertNotNull(tips);
		assertTrue(texts(tips).contains(Setting.RegistAlarm));
		return tips;
	}

	@Test
	public void weatherToggleOpensRegisterTipsAndSignInIsRefused() throws Exception {
		RegisterTips tips = openTipsFromWeather();
		button(tips, "Try").performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains(String.format(Setting.GetText(ln, "RegTrialTips"), Setting.SpecialAllHeight)));
		d.dismiss();

		button(tips, "BtnLogin").performClick();
		assertNull(window(RegisterTips.class));
		UserLogin login = window(UserLogin.class);
		assertNotNull(login);
		// an empty field is refused before sending
		button(login, "BtnLogin").performClick();
		assertTrue(toast().contains(Setting.GetText(ln, "AccountIsNeed")));
		fill(login, "alice");
		button(login, "BtnLogin").performClick();
		assertTrue(toast().contains(Setting.GetText(ln, "PasswordIsNeed")));
		fill(login, "alice", "secret");
		assertTrue(send(button(login, "BtnLogin"), "LoginFailureAccount").contains(Setting.GetText(ln, "LoginFailureAccount")));
		assertFalse(Setting.IsLogin());
		assertEquals("", Desk.find(login, TextEditView.class).get(1).GetText());

		// a forgotten password: FindPass sends the e-mail and check code; the stand-in knows no account
		button(login, "ForgetPass").performClick();
		assertNull(window(UserLogin.class));
		FindPass find = window(FindPass.class);
		ArrayList<TextEditView> f = Desk.find(find, TextEditView.class);
		f.get(0).SetText("alice@example.org");
		button(find, "Confirm").performClick();
		assertTrue(toast().contains(Setting.GetText(ln, "VerifyIsNeed")));
		f.get(2).SetText(f.get(1).GetText());
		assertTrue(send(button(find, "Confirm"), "FindPassFalureEmail").contains(Setting.GetText(ln, "FindPassFalureEmail")));
		assertNotNull(window(FindPass.class));
		assertFalse(Setting.IsLogin());
	}

	@Test
	public void registrationIsRefusedAndCancelCloses() throws Exception {
		button(openTipsFromWeather(), "Cancel").performClick();
		assertNull(window(RegisterTips.class));

		button(openTipsFromWeather(), "BtnRegist").performClick();
		assertNull(window(RegisterTips.class));
		UserReg reg = window(UserReg.class);
		assertNotNull(reg);
		fill(reg, "bob", "pw1", "bob");
		button(reg, "BtnRegist").performClick();
		assertTrue(toast().contains(Setting.GetText(ln, "EmailIsWrong")));
		fill(reg, "bob", "pw1", "bob@example.org");
		assertTrue(send(button(reg, "BtnRegist"), "RegFailureClosed").contains(Setting.GetText(ln, "RegFailureClosed")));
		assertFalse(Setting.IsLogin());
		button(reg, "Cancel").performClick();
		assertNull(window(UserReg.class));
		for (BaseWindow bw : Desk.find(ln.al, BaseWindow.class))
			fail("left open: " + bw.getTag());
	}
}
