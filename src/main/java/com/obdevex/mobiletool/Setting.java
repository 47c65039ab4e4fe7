package com.obdevex.mobiletool;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obdevex.R;
import com.obdevex.control.AlwaysMarqueeTextView;
import com.obdevex.control.CheckBoxGroup;
import com.obdevex.control.CommonDialog;
import com.obdevex.control.CommonToast;
import com.obdevex.control.CustomCheckBox;
import com.obdevex.control.CustomTextView;
import com.obdevex.control.TextEditView;
import com.obdevex.control.WindowButton;
import com.obdevex.data.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Base of the app's Application class: the shared settings store, screen scaling, the
 * AbsoluteLayout view helpers, drawables, the desktop database and small helpers. Nearly all of it
 * is static; com.ixretec.Setting fills the app's own flags in initPara.
 */
public class Setting extends Application {
	public static class Rect {
		public int left, top, width, height, right, bottom;
	}

	public enum SystemStyle { DefaultWindow, Windows7, Vista, XP }

	// Screen class by the short side: QVGA 240, HVGA 320, SWVGA a short WVGA (480 wide, under 800
	// long), WVGA the rest.
	public enum ScreenRate { QVGA, HVGA, SWVGA, WVGA }

	public static class BarInfo {
		public String code;
		public String name;
	}

	// Design units scaled by Ratio; 0 until InitSettingPara runs.
	public static int int2, int3, int4, int5, int6, int7, int8, int9, int10, int12, int15, int16, int18, int20, int24, int25,
			int30, int32, int34, int36, int38, int40, int45, int50, int56, int60, int70, int72, int80, int85, int96, int100,
			int110, int120, int130, int160, int200, int210, int240, int300;
	public static int ScreenWidth, ScreenHeight, MouseX, MouseY, StatusBarHeight, StatusBarPad, TitleBarHeight, WindowHeight,
			WorkSpaceHeight, AppBarHeight, IconHeight, ListColsWidth;
	// Trial length in days, shown by RegisterTips through "RegTrialTips".
	public static int SpecialAllHeight = 30;
	public static int SDK_INT = Build.VERSION.SDK_INT;
	public static boolean IsEnglish, IsNotChinese, IsQVGA, IsHVGA, IsPlaySystemSound, IsNeedRefreshAppList,
			IsNeedCheckAppList = true, IsAutoAlertNewVersion, IsScrollText, IsShowStatusMenu, IsUseCustomBack, isShowIconMask,
			isShowNewTheme, isShowWorkspaceText, isFirstRun, hasChangeSystemWall, hasShowedFlashWindow;
	// No market build: no ad SDK, AdControl opens WebRoot's home page instead.
	public static boolean haveMaket = false;
	public static String WebRoot, CurrentAppPath = "", SDCardDir = "/", ThemePackage = "", ThemeName = "",
			DefaultScreenLoader = "windowsstyle", AppPackageName, SideBarFromMode = "", DesktopVerticalBgImg = "defaultwall",
			CurrentFontName = "", Version = "";
	public static SystemStyle style_2 = SystemStyle.DefaultWindow;
	public static ScreenRate CurrentScreenRate;
	public static Typeface ThemeFontTypeface;
	public static PackageManager pm;
	public static ActivityManager am;
	public static SQLiteDatabase db;
	public static Resources ThemeResources;
	public static NoSortHashtable nsIconPath = new NoSortHashtable(), nsTaskPenddingApps = new NoSortHashtable();
	public static HashMap<String, Object> cacheConfig = new HashMap<String, Object>(), hsMenuStatus = new HashMap<String, Object>();
	public static int[] DrawableRes;

	// The server root, with a trailing "/". Set once when the class loads (CommonConfig copies it
	// then): the JVM property "webroot" when given, else the stand-in on this machine.
	static {
		WebRoot = System.getProperty("webroot", "http://127.0.0.1:8080/");
		if (!WebRoot.endsWith("/"))
			WebRoot += "/";
	}

	private static Setting instance;
	private static Configuration config;
	private static float rate = 1f, fontRate = 1f;
	private static UserInfo userInfo;
	private static final HashMap<Integer, Bitmap> fileIcons = new HashMap<Integer, Bitmap>();
	private final ArrayList<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		pm = getPackageManager();
		am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		CurrentAppPath = getFilesDir().getAbsolutePath() + "/";
		File sd = Environment.getExternalStorageDirectory();
		SDCardDir = hasSDCard() && sd != null ? sd.getAbsolutePath() + "/" : "/";
		if (AppPackageName == null)
			AppPackageName = getPackageName();
		try {
			Version = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		InitSettingPara(this);
		db = openOrCreateDatabase("launcher.db", MODE_PRIVATE, null);
		// One row per desktop item, per screen and orientation (direction 1 portrait, 2 landscape).
		db.execSQL("CREATE TABLE IF NOT EXISTS moban (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, intent TEXT,"
				+ " container INTEGER, screen INTEGER, direction INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER,"
				+ " spanY INTEGER, itemType INTEGER, appWidgetId INTEGER DEFAULT -1, isShortcut INTEGER, iconType INTEGER,"
				+ " iconPackage TEXT, iconResource TEXT, icon BLOB, uri TEXT, displayMode INTEGER, customIcon INTEGER,"
				+ " filtered INTEGER, isGesture INTEGER, groupFlag TEXT)");
	}

	public static Setting getInstance() {
		return instance;
	}

	public void addActivity(Activity a) {
		if (!activities.contains(a))
			activities.add(a);
	}

	// The app's flavour: com.ixretec.Setting answers true for the Windows build.
	public boolean isWindows() {
		return false;
	}

	// ---------------------------------------------------------------- config

	private static Configuration Config(Context ctx) {
		if (config == null && ctx != null)
			config = new Configuration(ctx.getApplicationContext().getFilesDir().getAbsolutePath() + "/config.properties");
		return config;
	}

	/** The saved value, or def when the key was never saved. */
	public static synchronized String GetConfig(Context ctx, String key, String def) {
		Object v = cacheConfig.get(key);
		if (v == null && Config(ctx) != null) {
			v = config.getValue(key);
			if (v != null)
				cacheConfig.put(key, v);
		}
		return v == null ? def : v.toString();
	}

	public static String GetConfig(Context ctx, String key, boolean def) {
		return GetConfig(ctx, key, String.valueOf(def));
	}

	/** Written through to the properties file at once, so it survives the process. */
	public static synchronized void SetConfig(Context ctx, String key, String value) {
		if (value == null)
			value = "";
		cacheConfig.put(key, value);
		if (Config(ctx) != null) {
			config.setValue(key, value);
			config.saveFile();
		}
	}

	public static void SetConfig(Context ctx, String key, boolean value) {
		SetConfig(ctx, key, String.valueOf(value));
	}

	public static void SetConfig(Context ctx, String key, int value) {
		SetConfig(ctx, key, String.valueOf(value));
	}

	/** Radio group: the entry of the comma list equal to selected is checked, the others not. */
	public static void setMenuStatus(String list, String selected) {
		for (String name : list.split(","))
			hsMenuStatus.put(name, name.equals(selected));
	}

	public static void setMenuStatus(String name, boolean checked) {
		hsMenuStatus.put(name, checked);
	}

	public static boolean getMenuStatus(String name) {
		return Boolean.TRUE.equals(hsMenuStatus.get(name));
	}

	public static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- text

	/** The string resource named key; a missing one gives the key itself. */
	public static String GetText(Context ctx, String key) {
		if (ctx == null || key == null)
			return key;
		int id = ctx.getResources().getIdentifier(key, "string", ctx.getPackageName());
		return id == 0 ? key : ctx.getString(id);
	}

	public static String getWeekOfDate(Context ctx, Date d) {
		return new SimpleDateFormat("EEEE", Locale.getDefault()).format(d);
	}

	// ---------------------------------------------------------------- screen

	/** Design units to pixels: the design screen is 480 on its short side (Ratio(n)=n there). */
	public static int Ratio(int v) {
		return Math.round(v * rate);
	}

	/** A text size in sp that keeps the same share of the screen as Ratio does for lengths. */
	public static int RatioFont(int v) {
		return Math.max(1, Math.round(v * fontRate));
	}

	public static int RatioSideBarFont(int v) {
		return RatioFont(v);
	}

	/** Screen sizes, the locale flags, and every intNN. */
	public static void InitSettingPara(Context ctx) {
		String lang = Locale.getDefault().getLanguage();
		IsEnglish = "en".equals(lang);
		IsNotChinese = !"zh".equals(lang);
		GetScreenSizeInfo(ctx);
	}

	public static void GetScreenSizeInfo(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		setScreen(ctx, dm.widthPixels, dm.heightPixels);
	}

	/** The whole display, bars included (for full-screen windows). */
	public static void GetRealScreenSize(Context ctx) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
		setScreen(ctx, dm.widthPixels, dm.heightPixels);
	}

	private static void setScreen(Context ctx, int w, int h) {
		Resources res = ctx.getResources();
		ScreenWidth = w;
		ScreenHeight = h;
		int s = Math.min(w, h);
		rate = s / 480f;
		fontRate = rate / res.getDisplayMetrics().scaledDensity;
		IsQVGA = s <= 240;
		IsHVGA = !IsQVGA && s <= 320;
		CurrentScreenRate = IsQVGA ? ScreenRate.QVGA : IsHVGA ? ScreenRate.HVGA
				: s <= 480 && Math.max(w, h) < 800 ? ScreenRate.SWVGA : ScreenRate.WVGA;
		for (Field f : Setting.class.getDeclaredFields()) {
			if (f.getType() == int.class && Modifier.isStatic(f.getModifiers()) && f.getName().matches("int\\d+")) {
				try {
					f.setInt(null, Ratio(Integer.parseInt(f.getName().substring(3))));
				} catch (Exception e) {
				}
			}
		}
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		StatusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : Math.round(25 * res.getDisplayMetrics().density);
		TitleBarHeight = int38;
		AppBarHeight = int45;
		WorkSpaceHeight = ScreenHeight - AppBarHeight;
		WindowHeight = WorkSpaceHeight;
		IconHeight = Ratio(80); // a desktop icon with its label (SettingDesktopBg's sample): 48 left no room for the label
		ListColsWidth = Ratio(200); // a list cell holds an icon, a check box and a name of up to 10 letters (100 left the name one letter wide)
	}

	/** Pixel width of text drawn at the given size in sp. */
	public static int GetTextViewWidth(Context ctx, String text, float size) {
		Paint p = new Paint();
		p.setTextSize(size * ctx.getResources().getDisplayMetrics().scaledDensity);
		if (ThemeFontTypeface != null)
			p.setTypeface(ThemeFontTypeface);
		return (int) Math.ceil(p.measureText(text == null ? "" : text));
	}

	// ---------------------------------------------------------------- layout

	/** Note the order: left, top, width, height. */
	public static AbsoluteLayout.LayoutParams CreateLayoutParams(int l, int t, int w, int h) {
		return new AbsoluteLayout.LayoutParams(w, h, l, t);
	}

	public static Rect GetRect(View v) {
		return GetRect(v.getLayoutParams());
	}

	/** From AbsoluteLayout params (other params give their margins as left and top). */
	public static Rect GetRect(ViewGroup.LayoutParams lp) {
		Rect rc = new Rect();
		if (lp instanceof AbsoluteLayout.LayoutParams) {
			rc.left = ((AbsoluteLayout.LayoutParams) lp).x;
			rc.top = ((AbsoluteLayout.LayoutParams) lp).y;
		} else if (lp instanceof ViewGroup.MarginLayoutParams) {
			rc.left = ((ViewGroup.MarginLayoutParams) lp).leftMargin;
			rc.top = ((ViewGroup.MarginLayoutParams) lp).topMargin;
		}
		if (lp != null) {
			rc.width = lp.width;
			rc.height = lp.height;
		}
		rc.right = rc.left + rc.width;
		rc.bottom = rc.top + rc.height;
		return rc;
	}

	/** In a parent that is not an AbsoluteLayout (a button's LinearLayout) a zero size wraps the content. */
	private static <T extends View> T add(ViewGroup p, T v, int l, int t, int w, int h) {
		if (p == null || p instanceof AbsoluteLayout)
			v.setLayoutParams(CreateLayoutParams(l, t, w, h));
		else
			v.setLayoutParams(new ViewGroup.LayoutParams(w == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : w, h == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : h));
		if (p != null)
			p.addView(v);
		return v;
	}

	public static TextView AddTextView(Context ctx, ViewGroup p, String s, int l, int t, int w, int h) {
		TextView tv = new CustomTextView(ctx);
		tv.setText(s);
		return add(p, tv, l, t, w, h);
	}

	/** centerVertical: the text sits in the middle of the height (title and tip lines). */
	public static TextView AddTextView(Context ctx, ViewGroup p, String s, int l, int t, int w, int h, boolean centerVertical) {
		TextView tv = AddTextView(ctx, p, s, l, t, w, h);
		if (centerVertical)
			tv.setGravity(Gravity.CENTER_VERTICAL);
		return tv;
	}

	public static ImageView AddImageView(Context ctx, ViewGroup p, int id, int l, int t, int w, int h) {
		return AddImageView(ctx, p, id == 0 ? null : readBitMap(ctx, id), l, t, w, h, ImageView.ScaleType.FIT_XY);
	}

	public static ImageView AddImageView(Context ctx, ViewGroup p, String name, int l, int t, int w, int h) {
		return AddImageView(ctx, p, readBitMap(ctx, name), l, t, w, h, ImageView.ScaleType.FIT_XY);
	}

	public static ImageView AddImageView(Context ctx, ViewGroup p, Bitmap bmp, int l, int t, int w, int h, ImageView.ScaleType st) {
		ImageView iv = new ImageView(ctx);
		iv.setScaleType(st);
		if (bmp != null)
			iv.setImageBitmap(bmp);
		return add(p, iv, l, t, w, h);
	}

	/** Without the platform button frame; id 0 gives no image. */
	public static ImageButton AddImageButton(Context ctx, ViewGroup p, int id, int l, int t, int w, int h) {
		ImageButton ib = new ImageButton(ctx);
		ib.setBackgroundColor(Color.TRANSPARENT);
		ib.setPadding(0, 0, 0, 0);
		ib.setScaleType(ImageView.ScaleType.FIT_XY);
		if (id != 0)
			ib.setImageBitmap(readBitMap(ctx, id));
		return add(p, ib, l, t, w, h);
	}

	/** Its width follows the text (WindowButton sets it); read it back with GetRect. */
	public static WindowButton AddWindowButton(Context ctx, ViewGroup p, int icon, String text, int l, int t) {
		WindowButton btn = new WindowButton(ctx, icon, text, CreateLayoutParams(l, t, 0, Ratio(52)));
		if (p != null)
			p.addView(btn);
		return btn;
	}

	public static AlwaysMarqueeTextView AddAlwaysMarqueeTextView(Context ctx, ViewGroup p, String s, int l, int t, int w, int h) {
		AlwaysMarqueeTextView tv = new AlwaysMarqueeTextView(ctx);
		tv.setText(s);
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tv.setMarqueeRepeatLimit(-1);
		return add(p, tv, l, t, w, h);
	}

	public static TextEditView AddTextEditView(Context ctx, ViewGroup p, String label, String text, String hint, int l, int t, int w,
			int h) {
		return add(p, new TextEditView(ctx, label, text, hint, null), l, t, w, h);
	}

	public static EditText AddEditText(Context ctx, ViewGroup p, String text, int l, int t, int w, int h) {
		EditText et = new EditText(ctx);
		et.setSingleLine();
		et.setText(text);
		return add(p, et, l, t, w, h);
	}

	/** The key is the box's tag; width 0 fits the text and the check mark. */
	public static CustomCheckBox AddCheckBox(Context ctx, ViewGroup p, String text, String key, int l, int t, int w, int h) {
		CustomCheckBox cb = new CustomCheckBox(ctx);
		cb.setChecked(false);
		cb.setText(text);
		cb.setTextSize(RatioFont(14));
		cb.setTag(key);
		if (w == 0)
			w = GetTextViewWidth(ctx, text, RatioFont(14)) + Ratio(48);
		return add(p, cb, l, t, w, h);
	}

	public static CheckBoxGroup AddCheckBoxGroup(Context ctx, ViewGroup p, int l, int t, int w, int h) {
		// as many columns of Ratio(180) as fit, at least 3: three columns left the gadget list of a landscape window a row too tall
		return add(p, new CheckBoxGroup(ctx, CreateLayoutParams(l, t, w, h), Math.max(3, w / Math.max(1, Ratio(180)))), l, t, w, h);
	}

	/** A window of the given class made with its (Context, LayoutParams) constructor; null on any failure. */
	public static Object createWindowInstance(Context ctx, String cls, AbsoluteLayout.LayoutParams lp) {
		try {
			return Class.forName(cls).getConstructor(Context.class, AbsoluteLayout.LayoutParams.class).newInstance(ctx, lp);
		} catch (Throwable e) {
			return null;
		}
	}

	public static void closeBoard(Context ctx, View v) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && v != null)
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	// ---------------------------------------------------------------- drawables and themes

	/** A bitmap of the caller's own: callers recycle it, so a resource's cached bitmap is copied. */
	private static Bitmap toBitmap(Drawable d) {
		if (d == null)
			return null;
		if (d instanceof BitmapDrawable)
			return ((BitmapDrawable) d).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
		int w = Math.max(1, d.getIntrinsicWidth()), h = Math.max(1, d.getIntrinsicHeight());
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, w, h);
		d.draw(new Canvas(b));
		return b;
	}

	public static Bitmap readBitMap(Context ctx, int id) {
		return id == 0 ? null : readBitMap(ctx.getResources(), id);
	}

	/** The named drawable, from the theme when it has one, else the app's; null when missing. */
	public static Bitmap readBitMap(Context ctx, String name) {
		return toBitmap(readDrawable(ctx, name));
	}

	public static Bitmap readBitMap(Resources res, int id) {
		try {
			Bitmap b = BitmapFactory.decodeResource(res, id);
			return b != null ? b : toBitmap(res.getDrawable(id));
		} catch (Exception e) {
			return null;
		}
	}

	public static Drawable readDrawable(Context ctx, int id) {
		Drawable d = readDrawableFromTheme(ctx, id);
		try {
			return d != null ? d : ctx.getResources().getDrawable(id);
		} catch (Exception e) {
			return null;
		}
	}

	public static Drawable readDrawable(Context ctx, String name) {
		Drawable d = readDrawableFromTheme(ctx, name);
		return d != null ? d : readDrawableFromDef(ctx, name);
	}

	/** The theme's drawable of the same name as the app's id; null without a theme or such a drawable. */
	public static Drawable readDrawableFromTheme(Context ctx, int id) {
		try {
			return ThemeResources == null ? null : readDrawableFromTheme(ctx, ctx.getResources().getResourceEntryName(id));
		} catch (Exception e) {
			return null;
		}
	}

	public static Drawable readDrawableFromTheme(Context ctx, String name) {
		int id = getThemeResourceId(name);
		try {
			return id == 0 ? null : ThemeResources.getDrawable(id);
		} catch (Exception e) {
			return null;
		}
	}

	/** The app's own drawable by name; null when missing. */
	public static Drawable readDrawableFromDef(Context ctx, String name) {
		int id = GetDrawableId(ctx, name);
		try {
			return id == 0 ? null : ctx.getResources().getDrawable(id);
		} catch (Exception e) {
			return null;
		}
	}

	public static int GetDrawableId(Context ctx, String name) {
		return name == null ? 0 : ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
	}

	/** Id of the named drawable in the theme package; 0 without a theme or such a drawable. */
	public static int getThemeResourceId(String name) {
		return ThemeResources == null || name == null ? 0 : ThemeResources.getIdentifier(name, "drawable", ThemePackage);
	}

	/** The drawable name for the current Windows skin: "xp_"/"vista_" + name when the app has it. */
	public static String GetWindowsDrawableId(Context ctx, String name) {
		String prefix = ThemeResources != null ? "" : style_2 == SystemStyle.XP ? "xp_" : style_2 == SystemStyle.Vista ? "vista_" : "";
		return prefix.length() > 0 && ctx != null && GetDrawableId(ctx, prefix + name) != 0 ? prefix + name : name;
	}

	public static String GetWindowsDrawableString(String name) {
		return GetWindowsDrawableId(instance, name);
	}

	/** The values of every int field of an R class. */
	public static int[] getSourceIDS(Context ctx, Class<?> k) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (Field f : k.getFields()) {
			try {
				if (f.getType() == int.class)
					ids.add(f.getInt(null));
			} catch (Exception e) {
			}
		}
		int[] r = new int[ids.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = ids.get(i);
		return r;
	}

	/** Drawable names of another package (scans its resource table). */
	public static ArrayList<String> getDrawableNames(Context ctx, String pkg) {
		ArrayList<String> names = new ArrayList<String>();
		try {
			Resources r = ctx.getPackageManager().getResourcesForApplication(pkg);
			for (int type = 1; type < 0x20; type++) {
				int base = 0x7f000000 | (type << 16);
				try {
					if (!"drawable".equals(r.getResourceTypeName(base)))
						continue;
				} catch (Resources.NotFoundException e) {
					continue;
				}
				try {
					for (int i = 0;; i++)
						names.add(r.getResourceEntryName(base + i));
				} catch (Resources.NotFoundException e) {
				}
			}
		} catch (Exception e) {
		}
		return names;
	}

	/** Sampled decode of a file to about w x h; null when missing or unreadable. */
	public static Bitmap getBmpFromFile(String path, int w, int h) {
		try {
			if (path == null || !new File(path).isFile())
				return null;
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, o);
			o.inSampleSize = w > 0 && h > 0 ? Math.max(1, Math.min(o.outWidth / w, o.outHeight / h)) : 1;
			o.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, o);
		} catch (Throwable e) {
			return null;
		}
	}

	/** The file at path, else the named drawable. */
	public static Bitmap GetBitmapFromFile(Context ctx, String path, String resName, int w, int h) {
		Bitmap b = getBmpFromFile(path, w, h);
		return b != null ? b : readBitMap(ctx, resName);
	}

	/** The file whose path is saved under key, else the named drawable. */
	public static Bitmap GetBitmapFromConfig(Context ctx, String key, String resName, int w, int h) {
		return GetBitmapFromFile(ctx, GetConfig(ctx, key, ""), resName, w, h);
	}

	/** "name.ext" of an unpacked skin in CurrentAppPath, else the drawable name, scaled to w x h; null when neither exists. */
	public static Bitmap getBmpFromResName(Context ctx, String name, String ext, int w, int h) {
		Bitmap b = GetBitmapFromFile(ctx, CurrentAppPath + name + "." + ext, name, w, h);
		return b == null || w <= 0 || h <= 0 ? b : Bitmap.createScaledBitmap(b, w, h, true);
	}

	public static Bitmap GetFileIcon(Context ctx, String path) {
		return GetFileIcon(ctx, new File(path));
	}

	/** The explorer icon for the file's kind. */
	public static Bitmap GetFileIcon(Context ctx, File f) {
		String n = f.getName().toLowerCase(Locale.US);
		String ext = n.lastIndexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.') + 1);
		int id = f.isDirectory() ? R.drawable.explorer_folder
				: ext.matches("png|jpe?g|gif|bmp|webp") ? R.drawable.explorer_image
				: ext.matches("mp3|wav|ogg|wma|amr|mid|m4a|aac|flac") ? R.drawable.explorer_audio
				: ext.matches("avi|mp4|3gp|rmvb|rm|mkv|wmv|flv|mov") ? R.drawable.explorer_avi
				: ext.equals("xml") ? R.drawable.explorer_xml
				: ext.matches("txt|log|lrc|ini") ? R.drawable.explorer_txt
				: ext.matches("zip|rar|7z|gz|tar") ? R.drawable.explorer_zip
				: ext.equals("apk") ? R.drawable.explorer_apk
				: ext.matches("dll|so|jar|dex") ? R.drawable.explorer_dll
				: ext.matches("html?|php|aspx?|jsp") ? R.drawable.explorer_webtext : R.drawable.explorer_unknow;
		Bitmap b = fileIcons.get(id);
		if (b == null) {
			b = readBitMap(ctx, id);
			if (b != null)
				fileIcons.put(id, b);
		}
		return b;
	}

	/** A theme setting: the theme package's string resource named key; "" when there is none. */
	public static String GetConfigFromTheme(Context ctx, String key) {
		try {
			int id = ThemeResources == null ? 0 : ThemeResources.getIdentifier(key, "string", ThemePackage);
			return id == 0 ? "" : ThemeResources.getString(id);
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean GetBooleanConfigFromTheme(Context ctx, String key, boolean def) {
		String s = GetConfigFromTheme(ctx, key);
		return s.length() == 0 ? def : s.equalsIgnoreCase("true");
	}

	/** "#RRGGBB" or "#AARRGGBB" from the theme, else def. */
	public static int GetColorConfigFromTheme(Context ctx, String key, int def) {
		try {
			return Color.parseColor(GetConfigFromTheme(ctx, key));
		} catch (Exception e) {
			return def;
		}
	}

	public static int GetIntegerConfigFromTheme(Context ctx, String key, int def) {
		try {
			return Integer.parseInt(GetConfigFromTheme(ctx, key).trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Loads the saved theme: its package, name and Resources (null when none or not installed). */
	public static void loadThemeInfo(Context ctx) {
		ThemePackage = GetConfig(ctx, "ThemePackage", "");
		ThemeName = GetConfig(ctx, "ThemeName", "");
		CurrentFontName = GetConfig(ctx, "CurrentFontName", "");
		ThemeResources = null;
		if (ThemePackage.length() > 0) {
			try {
				ThemeResources = ctx.getPackageManager().getResourcesForApplication(ThemePackage);
			} catch (Exception e) {
			}
		}
	}

	/** Windows look: a windowsstyle theme, or no theme with the windowsstyle loader. */
	public static boolean isWindowsStyle() {
		return !SystemInfo.isFavorStyle();
	}

	/** Which device kind the theme centre is asked for ("windows" or "android"). */
	public static void setDecorPath(Context ctx, boolean windows) {
		SystemInfo.setWindowsStyleToDecorCenter(windows);
	}

	public static String getWindowsPackageName(Context ctx) {
		return instance != null && instance.isWindows() ? ctx.getPackageName() : "";
	}

	public static String getAndroidPackageName(Context ctx) {
		return instance != null && !instance.isWindows() ? ctx.getPackageName() : "";
	}

	/** Offers the theme centre download when the theme centre app is missing. */
	public static void showThemeDialog(final Context ctx, int icon) {
		new CommonDialog(ctx).setTitle(GetText(ctx, "Tips")).setMessage(ctx.getString(R.string.ex_app_need_install_center))
				.setIconId(icon).setPositiveButton(GetText(ctx, "Confirm"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						Execute.downApk(ctx, ctx.getString(R.string.themecenter), WebRoot + "resource/download/mobilewindowcenter.apk");
					}
				}).setNegativeButton(GetText(ctx, "Cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
					}
				}).show();
	}

	// ---------------------------------------------------------------- files, wallpaper, icons

	/** Where a customised icon of an app (or desktop function) is kept; the file may not exist. */
	public static String getIconPath(String pkg) {
		return getIconPath(pkg, "");
	}

	public static String getIconPath(String pkg, String cls) {
		String key = cls.length() == 0 ? pkg : pkg + "_" + cls;
		Object p = nsIconPath.get(key);
		if (p == null) {
			p = CurrentAppPath + "icons/" + key + ".png";
			nsIconPath.put(key, p);
		}
		return p.toString();
	}

	public static void deleteBgFile() {
		new File(CurrentAppPath + "bg_v.jpg").delete();
	}

	/** Removes the custom icons and the custom wallpaper file. */
	public static void deleteSettedIconsAndWallpaper() {
		File[] icons = new File(CurrentAppPath + "icons").listFiles();
		if (icons != null)
			for (File f : icons)
				f.delete();
		nsIconPath.clear();
		deleteBgFile();
	}

	/** Back to the default wallpaper. */
	public static void DeleteWallPaper(Context ctx) {
		deleteBgFile();
		DesktopVerticalBgImg = "defaultwall";
		SetConfig(ctx, "DesktopVerticalBgImg", DesktopVerticalBgImg);
		SetConfig(ctx, "DesktopHorizontalBgImg", "");
	}

	/** Re-reads the wallpaper choice after the config cache was cleared. */
	public static void resetWindowWallpaper(Context ctx) {
		DesktopVerticalBgImg = GetConfig(ctx, "DesktopVerticalBgImg", "defaultwall");
	}

	public static void SetUseCustomBg(Context ctx, boolean b) {
		IsUseCustomBack = b;
		SetConfig(ctx, "UseCustomBack", b);
	}

	/** Drops the downloaded rings, so the alarm plays the built-in "alarm" sound again. */
	public static void RestoreDefaultRing(Context ctx) {
		File[] files = new File(CurrentAppPath).listFiles();
		if (files != null)
			for (File f : files)
				if (f.getName().matches("alarm(_\\d\\d)?\\.mp3"))
					f.delete();
	}

	public static void saveMyBitmap(Bitmap b, String path) {
		try {
			File f = new File(path);
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
		}
	}

	public static void openFile(Context ctx, String path) {
		Execute.openFile(ctx, path);
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** "pkg:cls^title" gives {"pkg:cls", "title"}; without "^" the whole entry alone. */
	public static String[] GetFileTitle(String s) {
		int i = s.indexOf('^');
		return i < 0 ? new String[] { s } : new String[] { s.substring(0, i), s.substring(i + 1) };
	}

	/** The file name without folder and extension. */
	public static String GetFileTitleFromUrl(String path) {
		String n = path.substring(path.lastIndexOf('/') + 1);
		return n.lastIndexOf('.') < 0 ? n : n.substring(0, n.lastIndexOf('.'));
	}

	/** The extension with its dot, "" when none. */
	public static String GetFileExtNameFromUrl(String path) {
		String n = path.substring(path.lastIndexOf('/') + 1);
		return n.lastIndexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.'));
	}

	public static boolean checkEndsWithInStringArray(String s, String[] exts) {
		for (String e : exts)
			if (s.toLowerCase(Locale.US).endsWith(e.toLowerCase(Locale.US)))
				return true;
		return false;
	}

	// ---------------------------------------------------------------- device, network, server

	/** A server page: WebRoot + path + "?lang=..&ver=..", so callers append "&x=". */
	public static String GetUrl(Context ctx, String path) {
		return WebRoot + path.replaceFirst("^/+", "") + "?lang=" + Locale.getDefault().getLanguage() + "&ver=" + UrlEncode(Version);
	}

	public static String GetSystemInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + ",Android " + Build.VERSION.RELEASE + ",SDK " + SDK_INT;
	}

	/** App, version, screen and language (no device identifiers). */
	public static String GetDeviceInfo(Context ctx) {
		return ctx.getPackageName() + "," + Version + "," + ScreenWidth + "x" + ScreenHeight + "," + Locale.getDefault();
	}

	public static String GetDeviceOrgInfo(Context ctx) {
		return "Brand: " + Build.BRAND + "\nModel: " + Build.MODEL + "\nDevice: " + Build.DEVICE + "\nProduct: " + Build.PRODUCT
				+ "\nAndroid: " + Build.VERSION.RELEASE + " (SDK " + SDK_INT + ")\nScreen: " + ScreenWidth + "x" + ScreenHeight
				+ "\nApp: " + ctx.getPackageName() + " " + Version + "\n";
	}

	public static String GetPhoneStatus(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return "Operator: " + (tm == null ? "" : DealNull(tm.getNetworkOperatorName())) + "\nSIM state: "
				+ (tm == null ? 0 : tm.getSimState()) + "\nWi-Fi: " + isWifiConnected(ctx) + "\n";
	}

	/** The line number when the app may read it, else "". */
	public static String GetPhoneNumber(Context ctx) {
		try {
			if (ctx.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
				return "";
			return DealNull(((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number());
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isWifiConnected(Context ctx) {
		try {
			NetworkInfo ni = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Asks WebRoot for the newest version and compares it, number by number, with Version: a newer one
	 * is offered for download (the Launcher's setup package); with showTips the same one, or no answer,
	 * is told too.
	 */
	public static void checkVersion(final Context ctx, int mode, final boolean showTips, boolean manual) {
		new AQuery(ctx).ajax(GetUrl(ctx, "Tools/GetNewVersion.aspx"), String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String newest, AjaxStatus status) {
				String[] n = DealNull(newest).trim().split("\\."), v = Version.split("\\.");
				int d = 0;
				for (int i = 0; d == 0 && i < Math.max(n.length, v.length); i++)
					d = parseInt(i < n.length ? n[i] : "0") - parseInt(i < v.length ? v[i] : "0");
				if (newest != null && d > 0)
					new CommonDialog(ctx).setTitle(GetText(ctx, "MenuCheckNewVersion")).setIconId(R.drawable.icon_question)
							.setMessage(String.format(GetText(ctx, "NewVersionFound"), newest.trim()))
							.setPositiveButton(GetText(ctx, "Confirm"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int w) {
									com.ixretec.launcher.Launcher.getInstance(ctx).DownloadSetupApk();
								}
							}).setNegativeButton(GetText(ctx, "Cancel"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int w) {
								}
							}).show();
				else if (showTips)
					ShowMessage(ctx, String.format(GetText(ctx, newest == null ? "CheckVersionFailure" : "NewestVersion"), Version));
			}
		});
	}

	public static PackageInfo getAppPackageInfo(Context ctx, String pkg) {
		try {
			return ctx.getPackageManager().getPackageInfo(pkg, 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static List<ActivityManager.RecentTaskInfo> GetRecentTaskInfo(Context ctx) {
		try {
			return ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getRecentTasks(20, 0);
		} catch (Exception e) {
			return new ArrayList<ActivityManager.RecentTaskInfo>();
		}
	}

	public static void showInstalledAppDetails(Context ctx, String pkg) {
		Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(i);
	}

	/** Asks the home screen to pin a shortcut to the activity; true when the request went out. */
	public static boolean CreateShutcut(Context ctx, String pkg, String cls, String title) {
		try {
			Intent target = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(pkg, cls);
			Bitmap icon = toBitmap(ctx.getPackageManager().getActivityIcon(target));
			ShortcutManager sm = ctx.getSystemService(ShortcutManager.class);
			if (sm == null || !sm.isRequestPinShortcutSupported())
				return false;
			return sm.requestPinShortcut(new ShortcutInfo.Builder(ctx, pkg + "/" + cls).setShortLabel(title).setIntent(target)
					.setIcon(Icon.createWithBitmap(icon)).build(), null);
		} catch (Exception e) {
			return false;
		}
	}

	/** Sign-in is a service this build does not have: nobody is ever signed in. */
	public static boolean IsLogin() {
		return false;
	}

	/** The anonymous user (sign-in always refuses). */
	public static UserInfo getUserInfo(Context ctx) {
		if (userInfo == null)
			userInfo = new UserInfo();
		return userInfo;
	}

	// ---------------------------------------------------------------- side bars

	/** The side-bar gadgets the desktop can hold; the code is the gadget's class name. */
	public static BarInfo[] SideBars(Context ctx) {
		String[] codes = { "SideBarClock", "SideBarWeather", "SideBarWeatherStyle1", "SideBarCalendar", "SideBarCalendarStyle1",
				"SideBarNotesStyle1", "SideBarAlbumStyle1" };
		BarInfo[] bars = new BarInfo[codes.length];
		for (int i = 0; i < codes.length; i++) {
			bars[i] = new BarInfo();
			bars[i].code = codes[i];
			bars[i].name = GetText(ctx, codes[i]);
		}
		return bars;
	}

	/** Code to name for the gadgets of a saved ",A,B," list, in its order. */
	public static NoSortHashtable GetSideBarsEx(Context ctx, String list) {
		NoSortHashtable ns = new NoSortHashtable();
		BarInfo[] bars = SideBars(ctx);
		for (String code : list.split(","))
			for (BarInfo b : bars)
				if (b.code.equals(code) && !ns.containsKey(code))
					ns.put(code, b.name);
		return ns;
	}

	// ---------------------------------------------------------------- messages and sounds

	public static void ShowMessage(Context ctx, String s) {
		CommonToast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
	}

	/** isToast false: a dialog of the given height that stays until confirmed. */
	public static void ShowMessage(Context ctx, String s, boolean isToast, int height) {
		if (isToast) {
			ShowMessage(ctx, s);
			return;
		}
		new CommonDialog(ctx).setTitle(GetText(ctx, "Tips")).setMessage(s).setHeight(height)
				.setPositiveButton(GetText(ctx, "Confirm"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
					}
				}).show();
	}

	/** A plain toast (used when the styled views themselves fail). */
	public static void ShowCommonMessage(Context ctx, String s) {
		Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
	}

	public static void ShowFosToast(Context ctx, int id) {
		Toast.makeText(ctx, id, Toast.LENGTH_SHORT).show();
	}

	/** Plays res/raw/name when the app has it. */
	public static void playSound(Context ctx, String name) {
		int id = ctx.getResources().getIdentifier(name, "raw", ctx.getPackageName());
		if (id == 0)
			return;
		try {
			MediaPlayer mp = MediaPlayer.create(ctx, id);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer m) {
					m.release();
				}
			});
			mp.start();
		} catch (Exception e) {
			// A sound that cannot be played is skipped.
		}
	}

	// ---------------------------------------------------------------- lifecycle

	/** Finishes the tracked activities and ends the process. */
	public static void SystemExit(Context ctx) {
		if (instance != null)
			for (Activity a : instance.activities)
				a.finish();
		System.exit(0);
	}

	/** Starts the app again in a new process. */
	public static void ReSet(Context ctx) {
		if (ctx == null)
			return;
		Intent i = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		if (i != null) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(i);
		}
		SystemExit(ctx);
	}

	// ---------------------------------------------------------------- text and time

	public static String DealNull(Object o) {
		return o == null ? "" : o.toString();
	}

	/** s without leading and trailing sep. */
	public static String DealTrim(String s, String sep) {
		if (s == null)
			return "";
		while (sep.length() > 0 && s.startsWith(sep))
			s = s.substring(sep.length());
		while (sep.length() > 0 && s.endsWith(sep))
			s = s.substring(0, s.length() - sep.length());
		return s;
	}

	/** At most n characters, then suffix when cut. */
	public static String Substring(String s, int n, String suffix) {
		s = DealNull(s);
		return s.length() > n ? s.substring(0, n) + suffix : s;
	}

	/** Replaces the span from startFlag to the next endFlag (both included) with piece. */
	public static String replace(String src, String piece, String startFlag, String endFlag) {
		int i = src.indexOf(startFlag);
		if (i < 0)
			return src;
		int j = src.indexOf(endFlag, i + startFlag.length());
		j = j < 0 ? src.length() : j + endFlag.length();
		return src.substring(0, i) + piece + src.substring(j);
	}

	public static String UrlEncode(String s) {
		try {
			return URLEncoder.encode(DealNull(s), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static String UrlDecode(String s) {
		try {
			return URLDecoder.decode(DealNull(s), "UTF-8");
		} catch (Exception e) {
			return DealNull(s);
		}
	}

	public static String GenerateCheckCode() {
		return GenerateCheckCode(6);
	}

	/** n random letters and digits (no 0/O, 1/I/l). */
	public static String GenerateCheckCode(int n) {
		String chars = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	private static final Random random = new Random();

	/** min..max, both included. */
	public static int getRandomNumber(int min, int max) {
		return max <= min ? min : min + random.nextInt(max - min + 1);
	}

	public static boolean IsEmail(String s) {
		return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	public static String GetCurrentTime() {
		return new SimpleDateFormat(TIME, Locale.US).format(new Date());
	}

	public static String GetCurrentTimeNoSeconds() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
	}

	public static String GetYMD() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/** Whole hours since a GetCurrentTime stamp; a missing or bad stamp counts as long ago. */
	public static int GetHoursSpan(String time) {
		try {
			return (int) ((System.currentTimeMillis() - new SimpleDateFormat(TIME, Locale.US).parse(time).getTime()) / 3600000L);
		} catch (Exception e) {
			return Integer.MAX_VALUE;
		}
	}
}
