package com.ixretec.control;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixretec.Desk;
import com.ixretec.Setting;
import com.ixretec.launcher.CustomWidgetView;
import com.ixretec.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The side-bar gadgets on the desktop: their menus, per-gadget settings and the style gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GadgetsTest {
	private Launcher ln;

	// the desktop with the gadgets a user chose in the side-bar settings
	private void start(String toolBars) {
		Setting.SetConfig(RuntimeEnvironment.getApplication(), "ToolBars", toolBars);
		ln = Desk.start();
	}

	private CustomWidgetView gadget(Class<?> type) {
		for (CustomWidgetView c : Desk.find(ln.al, CustomWidgetView.class))
			if (type.isInstance(c.getWidget()))
				return c;
		fail("no gadget " + type.getSimpleName());
		return null;
	}

	private static String cfg(String key) {
		return Setting.GetConfig(RuntimeEnvironment.getApplication(), key, "");
	}

	private void menu(CustomWidgetView c, String name) {
		c.performLongClick();
		for (MenuButton b : Desk.find(ln.al, MenuButton.class))
			if (name.equals(b.menuName)) {
				b.performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		fail("no menu entry " + name);
	}

	private static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	@Test
	public void calendarOpensTheAppAndNotesKeepTheirTextAndStyle() throws Exception {
		start(",SideBarNotesStyle1,SideBarCalendarStyle1,");
		CustomWidgetView notes = gadget(SideBarNotesStyle1.class);
		String id = "_id" + notes.id;
		// the calendar beside it opens the calendar app
		menu(gadget(SideBarCalendarStyle1.class), "OpenCalendar");
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(next.getSelector().hasCategory(Intent.CATEGORY_APP_CALENDAR));
		menu(notes, "SetContent");
		Desk.find(dialog(), EditText.class).get(0).setText("Buy milk");
		WeatherTest.press(dialog(), "Confirm");
		assertEquals("Buy milk", cfg("NotesContent_" + id));
		assertTrue(Desk.find(notes, TextView.class).stream().anyMatch(t -> t.getText().toString().equals("Buy milk")));
		// Style: the gallery page in a dialog; the page reports the pick through its title
		menu(notes, "NotesStyles");
		WebControl wc = Desk.find(dialog(), WebControl.class).get(0);
		InputStream in = new URL(Setting.GetUrl(ln, "/Tools/GetClassicNotes.aspx")).openStream();
		Matcher m = Pattern.compile("document.title='([^']*)'").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		in.close();
		assertTrue(m.find());
		String pick = m.group(1).replace("&amp;", "&");
		shadowOf(wc.wv).getWebChromeClient().onReceivedTitle(wc.wv, pick);
		WeatherTest.press(dialog(), "Confirm");
		final File skin = new File(Setting.CurrentAppPath + "sidebar_notes_" + id + ".png");
		Desk.until(() -> skin.exists() && cfg("NotesTextColor_" + id).length() > 0);
		String colour = pick.substring(pick.indexOf("NotesTextColor_") + 15);
		assertEquals(colour, cfg("NotesTextColor_" + id));
		ShadowLooper.idleMainLooper();
		assertTrue(Desk.find(notes, TextView.class).stream().anyMatch(t -> t.getCurrentTextColor() == Color.parseColor(colour)));
	}

	// the screen's colour at the middle of a view
	private int middle(View v) throws Exception {
		File png = new File(Setting.CurrentAppPath, "screen.png");
		Desk.shot(ln, png.getPath());
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return BitmapFactory.decodeFile(png.getPath()).getPixel(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void clockAndAlbumMenusActOnTheirOwnGadget() throws Exception {
		start(",SideBarClock,SideBarAlbumStyle1,");
		CustomWidgetView clock = gadget(SideBarClock.class), album = gadget(SideBarAlbumStyle1.class);
		menu(clock, "BlueStyle");
		assertEquals("BlueStyle", cfg("ClockSkin_id" + clock.id));
		assertEquals(3, Desk.find(clock, RotateImageView.class).size());
		// the album: pick a photo for this gadget, then back to the default
		menu(album, "SetPhoto");
		Intent pick = shadowOf(ln).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = new File(Setting.CurrentAppPath, "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		android.graphics.Bitmap red = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		red.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(ln).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		File thumb = new File(Setting.CurrentAppPath + "albumthumb_id" + album.id + ".png");
		assertTrue(thumb.exists());
		// an album style from the gallery frames the photo and leaves it in sight
		menu(album, "AlbumStyles");
		WebControl wc = Desk.find(dialog(), WebControl.class).get(0);
		InputStream in = new URL(Setting.GetUrl(ln, "/Tools/GetClassicAlbum.aspx")).openStream();
		Matcher m = Pattern.compile("document.title='([^']*)'").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		in.close();
		assertTrue(m.find());
		shadowOf(wc.wv).getWebChromeClient().onReceivedTitle(wc.wv, m.group(1).replace("&amp;", "&"));
		WeatherTest.press(dialog(), "Confirm");
		final File frame = new File(Setting.CurrentAppPath + "sidebar_allbum__id" + album.id + ".png");
		Desk.until(() -> frame.exists());
		assertEquals(Color.RED, middle(album));
		menu(album, "DefaultPhoto");
		assertFalse(thumb.exists());
		// Delete takes the gadget off the desktop and out of the chosen side-bars
		menu(album, "ButtonDelete");
		assertNull(album.getParent());
		assertEquals(",SideBarClock,", cfg("ToolBars"));
	}
}
