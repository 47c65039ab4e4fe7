package com.ixretec;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.ixretec.launcher.Launcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/**
 * Runs the program as the host does: the stand-in server behind WebRoot, ScreenLoader started
 * with the launcher intent, and the Launcher it starts.
 */
public final class Desk {
	private Desk() {
	}

	/** Starts the stand-in server once per JVM; its URL is what WebRoot is set to. */
	public static String server() throws Exception {
		if (System.getProperty("webroot") == null)
			System.setProperty("webroot", StubServer.start(0).url());
		return System.getProperty("webroot");
	}

	/** A new process: the saved settings are read again from the config file. */
	public static void newProcess() throws Exception {
		Field f = com.obdevex.mobiletool.Configuration.class.getDeclaredField("config");
		f.setAccessible(true);
		((Properties) f.get(null)).clear();
		f = com.obdevex.mobiletool.Setting.class.getDeclaredField("config");
		f.setAccessible(true);
		f.set(null, null);
		com.obdevex.mobiletool.Setting.cacheConfig.clear();
		com.obdevex.mobiletool.Setting.hsMenuStatus.clear();
	}

	/** Installs an app with a launcher activity cls labelled label, of the given ApplicationInfo category (-1: none). */
	public static ComponentName install(String pkg, String cls, String label, int category) {
		ShadowPackageManager spm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName cn = new ComponentName(pkg, cls);
		ActivityInfo ai = spm.addActivityIfNotPresent(cn);
		ai.nonLocalizedLabel = label;
		ai.applicationInfo.nonLocalizedLabel = label;
		ai.applicationInfo.category = category;
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		spm.addIntentFilterForActivity(cn, f);
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = ai.applicationInfo;
		pi.activities = new ActivityInfo[] { ai };
		spm.installPackage(pi);
		return cn;
	}

	/** Starts ScreenLoader with the MAIN/LAUNCHER intent and follows the intent it starts into the Launcher. */
	public static Launcher start() {
		ScreenLoader loader = Robolectric.buildActivity(ScreenLoader.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Intent next = Shadows.shadowOf(loader).getNextStartedActivity();
		Launcher ln = Robolectric.buildActivity(Launcher.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		return ln;
	}

	/** Lets worker threads and the main looper run until c holds, 10 s at most. */
	public static void until(Callable<Boolean> c) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !c.call() && System.currentTimeMillis() < end; Thread.sleep(10))
			ShadowLooper.idleMainLooper();
		ShadowLooper.idleMainLooper();
	}

	public static <T extends View> ArrayList<T> find(View root, Class<T> type) {
		ArrayList<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/** The first view under root whose tag's text starts with the given prefix. */
	public static View tagged(View root, String prefix) {
		if (root.getTag() != null && root.getTag().toString().startsWith(prefix))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = tagged(((ViewGroup) root).getChildAt(i), prefix);
				if (v != null)
					return v;
			}
		return null;
	}

	/** Lays the activity out at the screen size and writes what it draws to a PNG. */
	public static void shot(Activity a, String file) throws Exception {
		View root = a.getWindow().getDecorView();
		int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
