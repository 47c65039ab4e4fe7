package com.ixretec;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixretec.control.DiskDriver;
import com.ixretec.control.MenuButton;
import com.ixretec.control.MyComputerNavigateBar;
import com.ixretec.control.SearchFiles;
import com.ixretec.control.SelectDir;
import com.ixretec.control.StartMenu;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.WindowButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My Computer and Find Files, opened from the running desktop, on folders the test makes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MyComputerTest {
	private Launcher ln;
	private File dir, sub;

	@Rule
	public TemporaryFolder sd = new TemporaryFolder();

	@Before
	public void start() throws Exception {
		// The host has no SD card mounted: the device's card is a folder of the test's own.
		Setting.SDCardDir = sd.getRoot().getPath() + "/";
		ln = Desk.start();
		dir = new File(Setting.SDCardDir, "mc");
		sub = new File(dir, "Sub");
		sub.mkdirs();
		new File(dir, "Dest").mkdir();
		write(new File(dir, "a.txt"), 300, 1000000000000L);
		write(new File(dir, "b.LOG"), 10, 1500000000000L);
		write(new File(sub, "abc.txt"), 5, 1500000000000L);
	}

	private static void write(File f, int size, long time) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		f.setLastModified(time);
	}

	/** Lets the worker threads and the main looper (with its delayed posts) run until c holds. */
	private static void until(BooleanSupplier c) throws Exception {
		for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		}
		assertTrue(c.getAsBoolean());
	}

	private MyComputer mc() {
		return Desk.find(ln.al, MyComputer.class).get(0);
	}

	/** The folder the path bar shows: the path its last label is tagged with. */
	private static String shown(MyComputer mc) {
		String path = null;
		for (TextView t : Desk.find(mc.findViewWithTag("ExplorerNaviBar"), TextView.class))
			if (t.getTag() != null)
				path = t.getTag().toString();
		return path;
	}

	private static String path(File f) {
		return f.getPath() + "/";
	}

	/** Clicks the entry of the open menu (or submenu) whose command is name. */
	private void menu(String name) {
		for (MenuButton b : Desk.find(ln.al, MenuButton.class))
			if (b.menuName.equals(name)) {
				b.performClick();
				return;
			}
		fail("no menu entry " + name);
	}

	private static GridView grid(View root) {
		for (GridView g : Desk.find(root, GridView.class))
			if (g.getAdapter() != null)
				return g;
		return null;
	}

	/** Columns the grid lays out (known only after a measure). */
	private static int cols(GridView g) {
		g.measure(View.MeasureSpec.makeMeasureSpec(g.getLayoutParams().width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(g.getLayoutParams().height, View.MeasureSpec.EXACTLY));
		return g.getNumColumns();
	}

	private static int pos(GridView g, String name) {
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			Object o = g.getAdapter().getItem(i);
			String s = o instanceof SelectDir.IconifiedText ? ((SelectDir.IconifiedText) o).getText() : o.toString();
			if (s.endsWith("/" + name) || s.endsWith("/" + name + "/"))
				return i;
		}
		return -1;
	}

	private static String names(GridView g) {
		String s = "";
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			s += ((File) g.getAdapter().getItem(i)).getName() + ",";
		return s;
	}

	private static void longPress(GridView g, String name) {
		int p = pos(g, name);
		g.getOnItemLongClickListener().onItemLongClick(g, null, p, p);
	}

	/** Types text (if any) into the latest dialog and clicks its Confirm button. */
	private static void confirm(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		View root = d.getWindow().getDecorView();
		if (text != null)
			Desk.find(root, EditText.class).get(0).setText(text);
		for (WindowButton b : Desk.find(root, WindowButton.class))
			if (b.getTextView().getText().toString().equals(Setting.GetText(d.getContext(), "Confirm")))
				b.performClick();
	}

	/** In the open SelectDir, taps the folders in turn and confirms the last. */
	private static void choose(View owner, String... folders) throws Exception {
		final SelectDir sd = Desk.find(owner, SelectDir.class).get(0);
		for (final String f : folders) {
			until(() -> grid(sd) != null && pos(grid(sd), f) >= 0);
			grid(sd).performItemClick(null, pos(grid(sd), f), 0);
		}
		for (WindowButton b : Desk.find(sd, WindowButton.class))
			if (b.getTextView().getText().toString().equals(Setting.GetText(sd.getContext(), "Confirm")))
				b.performClick();
		assertTrue(Desk.find(owner, SelectDir.class).isEmpty());
	}

	@Test
	public void startMenuOpensComputerWithDisksAndFoldersBrowseWithHistoryAndBreadcrumb() throws Exception {
		ln.al.findViewWithTag("StartBtn").performClick();
		StartMenu sm = Desk.find(ln.al, StartMenu.class).get(0);
		for (View v : Desk.find(sm, View.class))
			if (Integer.valueOf(0).equals(v.getTag()))
				v.performClick();
		MyComputer mc = mc();
		assertTrue(mc.isInRoot && mc.isInRoot());
		java.util.ArrayList<DiskDriver> disks = Desk.find(mc, DiskDriver.class);
		assertEquals(2, disks.size());
		assertEquals("/", disks.get(0).getTag());
		disks.get(1).performClick();
		assertEquals(Setting.SDCardDir, shown(mc));
		GridView g = grid(mc);
		g.performItemClick(null, pos(g, "mc"), 0);
		g = grid(mc);
		assertEquals("Dest,Sub,a.txt,b.LOG,", names(g));
		g.performItemClick(null, pos(g, "Sub"), 0);
		assertEquals(path(sub), shown(mc));
		// A tapped file opens through Execute.openFile.
		g = grid(mc);
		g.performItemClick(null, pos(g, "abc.txt"), 0);
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals(Uri.fromFile(new File(sub, "abc.txt")), it.getData());
		assertEquals("text/plain", it.getType());
		// Back, forward, and the breadcrumb's labels (tagged with their paths).
		MyComputerNavigateBar nav = Desk.find(mc, MyComputerNavigateBar.class).get(0);
		nav.getChildAt(0).performClick();
		assertEquals(path(dir), shown(mc));
		nav.getChildAt(0).performClick();
		nav.getChildAt(1).performClick();
		assertEquals(path(dir), shown(mc));
		nav.findViewWithTag(Setting.SDCardDir).performClick();
		assertEquals(Setting.SDCardDir, shown(mc));
		nav.findViewWithTag("").performClick();
		assertTrue(mc.isInRoot);
	}

	@Test
	public void viewAndFileMenusSetLayoutSortBarsAndExtensions() throws Exception {
		ln.CreateWindow("MyComputer", "", path(dir));
		MyComputer mc = mc();
		View view = mc.tmb.getChildAt(2), file = mc.tmb.getChildAt(1);
		view.performClick();
		menu("ShowDirList");
		assertEquals(1, cols(grid(mc)));
		view.performClick();
		menu("ShowBigIcon");
		int big = cols(grid(mc));
		view.performClick();
		menu("ShowSmallIcon");
		assertTrue(cols(grid(mc)) > 1 && cols(grid(mc)) < big);
		view.performClick();
		menu("DirSequence");
		menu("SortBySize");
		assertEquals("Dest,Sub,b.LOG,a.txt,", names(grid(mc)));
		view.performClick();
		menu("DirSequence");
		menu("SortDESC");
		assertEquals("Sub,Dest,a.txt,b.LOG,", names(grid(mc)));
		view.performClick();
		menu("DirSequence");
		menu("SortByDate");
		assertEquals("Sub,Dest,b.LOG,a.txt,", names(grid(mc)));
		int h = grid(mc).getLayoutParams().height;
		view.performClick();
		menu("IsShowDirStatusBar");
		view.performClick();
		menu("IsShowDirNavigateBar");
		assertEquals(View.GONE, Desk.find(mc, MyComputerNavigateBar.class).get(0).getVisibility());
		assertTrue(grid(mc).getLayoutParams().height > h);
		file.performClick();
		menu("IsShowExtName");
		View row = grid(mc).getAdapter().getView(pos(grid(mc), "a.txt"), null, grid(mc));
		assertEquals("a", Desk.find(row, TextView.class).get(0).getText().toString());
		write(new File(dir, "c.txt"), 1, 1000L);
		view.performClick();
		menu("DirRefresh");
		assertTrue(pos(grid(mc), "c.txt") >= 0);
		// A new process keeps the choices.
		mc.Close();
		Desk.newProcess();
		ln.CreateWindow("MyComputer", "", path(dir));
		mc = mc();
		assertEquals("Sub,Dest,b.LOG,a.txt,c.txt,", names(grid(mc)));
		// At Computer the View menu holds only the navigation bar and Close.
		mc.browseTo("");
		mc.tmb.getChildAt(2).performClick();
		assertEquals(2, Desk.find(ln.al, MenuButton.class).size());
	}

	@Test
	public void fileAndEditMenusMakeCopyMoveRenameAndDelete() throws Exception {
		ln.CreateWindow("MyComputer", "", path(dir));
		MyComputer mc = mc();
		mc.tmb.getChildAt(1).performClick();
		menu("NewFolder");
		confirm("Made");
		assertTrue(new File(dir, "Made").isDirectory());
		assertTrue(pos(grid(mc), "Made") >= 0);
		longPress(grid(mc), "a.txt");
		menu("CopyToDir");
		choose(mc, "Dest");
		until(() -> new File(dir, "Dest/a.txt").length() == 300 && !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(new File(dir, "a.txt").exists());
		longPress(grid(mc), "b.LOG");
		menu("MoveToDir");
		choose(mc, "Sub");
		until(() -> pos(grid(mc), "b.LOG") == -1);
		assertTrue(new File(sub, "b.LOG").exists());
		longPress(grid(mc), "a.txt");
		menu("RenameIt");
		confirm("z.txt");
		assertTrue(new File(dir, "z.txt").exists() && !new File(dir, "a.txt").exists());
		longPress(grid(mc), "Made");
		menu("DeleteIt");
		confirm(null);
		assertFalse(new File(dir, "Made").exists());
		assertEquals(-1, pos(grid(mc), "Made"));
	}

	@Test
	public void searchBoxSearchesTheShownFolderThroughSearchFiles() throws Exception {
		ln.CreateWindow("MyComputer", "", path(dir));
		MyComputer mc = mc();
		EditText box = Desk.find(Desk.find(mc, MyComputerNavigateBar.class).get(0), EditText.class).get(0);
		box.setText("AB");
		int dialogs = ShadowDialog.getShownDialogs().size();
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size()); // one press, one search
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		SearchFiles sf = Desk.find(mc, SearchFiles.class).get(0);
		GridView hits = Desk.find(sf, GridView.class).get(0);
		assertEquals(1, hits.getAdapter().getCount());
		assertEquals(new File(sub, "abc.txt").getPath(), hits.getAdapter().getItem(0).toString());
		String res = String.format(Setting.GetText(mc.getContext(), "FindFilesRes"), 1, "AB");
		boolean shown = false;
		for (TextView t : Desk.find(sf, TextView.class))
			shown |= t.getText().toString().equals(res);
		assertTrue(shown);
		mc.BackDir();
		assertTrue(Desk.find(mc, SearchFiles.class).isEmpty());
	}

	@Test
	public void findFilesChoosesAFolderFindsAndWorksOnAHit() throws Exception {
		// The first commit names no opener for FindFiles: it is opened as a window by name.
		ln.CreateWindow("FindFiles", "", "");
		FindFiles ff = Desk.find(ln.al, FindFiles.class).get(0);
		java.util.ArrayList<WindowButton> buttons = Desk.find(ff, WindowButton.class);
		buttons.get(0).performClick();
		choose(ff, "mc");
		java.util.ArrayList<EditText> texts = Desk.find(ff, EditText.class);
		assertEquals(path(dir), texts.get(0).getText().toString());
		texts.get(1).setText("a");
		buttons.get(1).performClick();
		assertNull(grid(ff));
		texts.get(1).setText(" TXT ");
		buttons.get(1).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		GridView g = grid(ff);
		assertEquals(2, g.getAdapter().getCount());
		g.performItemClick(null, pos(g, "abc.txt"), 0);
		assertEquals(Uri.fromFile(new File(sub, "abc.txt")),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
		longPress(g, "a.txt");
		menu("CopyToFolder");
		choose(ff, "mc", "Sub");
		until(() -> new File(sub, "a.txt").exists() && !ShadowDialog.getLatestDialog().isShowing());
		longPress(g, "abc.txt");
		menu("RenameFile");
		confirm("q.txt");
		assertTrue(new File(sub, "q.txt").exists());
		longPress(g, "a.txt");
		menu("DeleteFile");
		confirm(null);
		assertFalse(new File(dir, "a.txt").exists());
	}

	@Test
	public void aPathParameterOpensThatFolder() throws Exception {
		for (View v : Desk.find(ln.al, View.class))
			if (v.getTag() instanceof com.ixretec.launcher.ApplicationInfo
					&& "android.wincustome.DeskMyComputer".equals(((com.ixretec.launcher.ApplicationInfo) v.getTag()).intent.getAction()))
				v.performClick();
		MyComputer mc = mc();
		assertTrue(mc.isInRoot);
		// An open window goes to a path given later (BaseWindow.ProcessPara); a new one reads
		// it from its tag (a file opens its folder).
		ln.CreateWindow("MyComputer", "", path(sub));
		assertSame(mc, mc());
		assertEquals(path(sub), shown(mc));
		ln.CreateWindow("MyComputer", "", path(dir) + "none");
		assertEquals(path(sub), shown(mc));
		mc.Close();
		ln.CreateWindow("MyComputer", "", new File(dir, "a.txt").getPath());
		assertEquals(path(dir), shown(mc()));
	}
}
