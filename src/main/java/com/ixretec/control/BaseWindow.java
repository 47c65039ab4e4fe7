/*
 * Builds a draggable desktop-style window frame around a content view that it creates by
 * reflection from the window name. The frame draws a themed border, a title bar with icon and
 * text, and close, maximize and minimize buttons. The constructor lays everything out once, and
 * AdjustPosition recomputes every child rectangle from new layout params; the buttons call into
 * Launcher to close, resize or hide the window. Content sits directly in this layout or inside a
 * ScrollView, chosen by class name, and both paths use the same content rectangle below the title.
 * Content data events go to the listener set by setOnDataPassListener, and visibility and close
 * calls are forwarded to the content.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixretec.MyComputer;
import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.WindowsIE;
import com.ixretec.launcher.ApplicationInfo;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.BorderTextView;
import com.obdevex.control.EventPool;
import com.obdevex.control.ImageButtonEx;

import java.io.File;

public class BaseWindow extends AbsoluteLayout {
	private Context context;
	private ImageView tl;
	private ImageView tr;
	private ImageView tm;
	private ImageView bl;
	private ImageView br;
	private ImageView bm;
	private ImageView left;
	private ImageView right;
	private ImageView tblank;
	private ImageView titleimg;
	private ImageView icon;
	private TextView mBorder;
	private ScrollView sv = null;
	private ImageButtonEx closeBtn;
	private ImageButtonEx maxBtn;
	private ImageButtonEx minBtn;
	private TextView txtTitle;
	private String Title;
	private int titleBarHeight;
	private int pad;
	/**
	 * Starts as the constructor name and gains a _Para_ suffix once content exists; this full
	 * string is the key passed to Launcher for closing and resizing.
	 */
	public String Name;
	private EventPool.OperateEventListener micData = null;
	/**
	 * Current layout params, replaced by AdjustPosition; SetMaxBtnIcon compares its width with the
	 * screen width to choose the maximize icon.
	 */
	private AbsoluteLayout.LayoutParams lp;
	private ImageButton windowBg;
	/**
	 * Shows the configured background bitmap over the content rectangle; windowBg beneath it stays
	 * disabled and transparent at full size.
	 */
	private ImageButton windowBg1;
	/**
	 * Owned by this window and recycled before a reload and in FireCloseWindows.
	 */
	private Bitmap bmp;
	public  Object para;
	private boolean hasScrollWnd;
	private SuperWindow wnd = null;

	/**
	 * Icon name shown while the window is full width: btnmax when the theme supplies a btnmax
	 * drawable, otherwise btnrestore.
	 */
	private String restoreRes="btnmax";
	
	public Drawable  imgIcon =null;
	/**
	 * name needs at least four leading characters before the content class name, optionally
	 * followed by # and a suffix; o must be non-null when content is created, because its toString
	 * is read.
	 */
	public BaseWindow(Context context, String name, String title, Object o,
			AbsoluteLayout.LayoutParams params) {
		super(context);
		this.para = o;
		this.setLayoutParams(params);
		lp = params;
		this.context = context;
		titleBarHeight = Setting.TitleBarHeight;
		pad = Setting.int5;
		Name = name;
		Title = title;		
		
		windowBg=Setting.AddImageButton(context, this, 0, 0, 0, params.width, params.height);
		windowBg.setEnabled(false);
		windowBg.setScaleType(ImageView.ScaleType.FIT_XY);
		windowBg.setPadding(0, 0, 0, 0);
		windowBg.setBackgroundColor(Color.TRANSPARENT);
		
		windowBg1=Setting.AddImageButton(context, this, R.drawable.clearbg, 0, 0, params.width, params.height);
		windowBg1.setEnabled(true);
		windowBg1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		windowBg1.setPadding(0, 0, 0, 0);
	
		// For example, "abcdWindowsIE#2" yields "WindowsIE#2", then "WindowsIE", and the class
		// com.ixretec.WindowsIE.
		String wndClass = name.substring(4);
		if (wndClass.indexOf("#") != -1) {
			wndClass = wndClass.substring(0, wndClass.indexOf("#"));
		}
		String className = "com.ixretec." + wndClass;
		// These first bounds, one pixel in and just under the title, are replaced later by the
		// AdjustPosition calls near the end of the constructor.
		wnd = (SuperWindow) Setting.createWindowInstance(context, className,
				new LayoutParams(params.width - 2, params.height
						- titleBarHeight - 1, 1, titleBarHeight));		
		
		if (wnd != null) {
			
			// Copied before the content is laid out, so it sees whether a custom AppListBg image
			// exists.
			wnd.hasSetBackground=this.hasSetBackground();
			
			// For a launcher shortcut, the suffix is the part of its intent URI starting at
			// CustomeFolder; otherwise it is the parameter's text, and an empty text adds nothing.
			if (o instanceof ImageButtonEx) {
				ImageButtonEx ibe = (ImageButtonEx) o;
				ApplicationInfo info = (ApplicationInfo) ibe.getTag();
				String uri = info.intent.toUri(0);
				uri = uri.substring(uri.indexOf("CustomeFolder"));
				Name += "_Para_" + uri;
			} else if (!o.toString().equals("")) {
				Name += "_Para_" + o.toString();
			}
			wnd.setTag(Name);
			// Every event the content passes is relayed through FireEvent to this window's own
			// listener.
			wnd.setOnDataPassListener(new EventPool().new OperateEventListener() {

				@Override
				public void Operate(EventPool.OperateEvent operateEvent) {
					FireEvent(operateEvent.getPara());
				}

			});

			// The commas around both the list and the class name force a whole-name match, so a
			// class whose name only contains a listed name does not match.
			hasScrollWnd = ",SettingWidget,WebQQWnd,ControlPanel,MapNavigator,UserPreRegist,LanguageMaster,SettingDesktopBg,FindPass,AboutUs,SettingShortCut,CustomShortCut,FindFiles,SettingTheme,SettingCustomMenu,WindowsIE,RandomChat,MusicPlayer,TaskManager,InstalledApps,MyComputer,UnInstalledApps,SettingDesktopIcon,SettingStartMenuIcon,SettingSideBar,Usage,WeatherCity,"
					.indexOf("," + wndClass + ",") != -1;
			if (hasScrollWnd) {// 不需要滚动视图的window
				if (wnd != null) {
					this.addView(wnd);
				}
			} else {
				// Other content is wrapped in a LinearLayout inside a ScrollView so that it can
				// grow taller than the window.
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				al = new LinearLayout(context);
				sv = new ScrollView(context);
				al.addView(wnd, params2);
				sv.addView(al);
				this.addView(sv, new AbsoluteLayout.LayoutParams(params.width,
						params.height - titleBarHeight, 0, titleBarHeight));
			}
		}

		int width = params.width;
		int height = params.height;
	
		// A theme drawable that is not a nine-patch is replaced by the built-in windowbg resource;
		// with no theme drawable, the border is assembled from nine image views instead.
		Drawable d =	Setting.readDrawableFromTheme(context, R.drawable.windowbg);
		
		if(d != null){
			if(!(d instanceof NinePatchDrawable)){
				d = context.getResources().getDrawable(R.drawable.windowbg);
			}
			setBackgroundDrawable(d);
		}else{
				// Corners are int9 squares, edges stretch between them, and tblank fills the
				// interior.
				tl = Setting.AddImageView(
						context,
						this,
						Setting.GetWindowsDrawableId(context, "tl"),
						0,
						0,
						Setting.int9,
						Setting.int9);
				tr = Setting.AddImageView(
						context,
						this,
						Setting.GetWindowsDrawableId(context, "tr"),
						width - Setting.int9, 0,
						Setting.int9,
						Setting.int9);
				tm = Setting.AddImageView(context, this, Setting.GetWindowsDrawableId(
						context, "tm"), Setting.int9, 0, width - Setting.int9 * 2,
						Setting.int9);
				bl = Setting.AddImageView(context, this, Setting.GetWindowsDrawableId(
						context, "bl"), 0, height - Setting.int9, Setting.int9,
						Setting.int9);
				br = Setting.AddImageView(context, this, Setting.GetWindowsDrawableId(
						context, "br"), width - Setting.int9, height - Setting.int9,
						Setting.int9, Setting.int9);
				bm = Setting.AddImageView(context, this, Setting.GetWindowsDrawableId(
						context, "bm"), Setting.int9, height - Setting.int9, width
						- Setting.int9 * 2, Setting.int9);
				left = Setting.AddImageView(context, this, Setting.GetWindowsDrawableId(
						context, "left"), 0, Setting.int9, Setting.int9, height
						- Setting.int9 * 2);
				right = Setting.AddImageView(context, this, Setting.GetWindowsDrawableId(
						context, "right"), width - Setting.int9, Setting.int9,
						Setting.int9, height - Setting.int9 * 2);
				tblank = Setting.AddImageView(context, this, R.drawable.tblank,
						Setting.int9, Setting.int9, width - Setting.int9 * 2, height
								- Setting.int9 * 2);			
		}
		
		
		
		// Transparent strip along the top that acts as the drag handle through
		// movingEventListener.
		titleimg = Setting.AddImageView(context, this,
				Setting.GetWindowsDrawableId(context, "trans_black"), pad, pad, width
						- pad * 2, Setting.int100);
		
		this.setClickable(true);
		this.setFocusable(true);
		
		titleimg.setOnTouchListener(movingEventListener);
		// With a themed background, the strip's image is cleared.
		if(d != null){
			titleimg.setImageResource(R.drawable.clearbg);
		}
		
		icon = Setting.AddImageView(context, this, R.drawable.window_icon,
				Setting.int9 * 2, Setting.int15, Setting.int16, Setting.int16);		
		
		
		// The close button is anchored int9 from the right and top edges; the maximize and
		// minimize buttons are then placed leftward from its rectangle.
		closeBtn = new ImageButtonEx(
				context,
				Setting.GetWindowsDrawableString("btnclose"),
				new AbsoluteLayout.LayoutParams(
						Setting.Ratio(46),
						Setting.Ratio(26),
						width - Setting.Ratio(46)
								- Setting.int9,
						Setting.int9));
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// WebQQWnd is only hidden like a minimize, so it keeps its state; any other window
				// is closed through Launcher by its full Name.
				if (Name.contains("WebQQWnd")) {
					try {
						Launcher.getInstance(context).DesktopClick();
					} catch (Exception e) {
					}
					if (wnd != null) {
						wnd.setVisibility(View.INVISIBLE);
					}
					BaseWindow.this
							.setVisibility(View.INVISIBLE);
					if (Setting.IsPlaySystemSound) {
						Setting.playSound(context, "minimuswnd");
					}
				} else {
					try {
						Launcher.getInstance(context).DesktopClick();
						Launcher.getInstance(context).CloseWindow(Name);
						if (Setting.IsPlaySystemSound) {
							Setting.playSound(context, "startmenu");
						}
					} catch (Exception e) {
					}
				}
			}
		});
		this.addView(closeBtn);
		com.obdevex.mobiletool.Setting.Rect rcBtn = Setting
				.GetRect(closeBtn);
		
		Drawable dwBtnMax = Setting.readDrawableFromTheme(context, R.drawable.btnmax	);
		restoreRes=dwBtnMax!=null ? "btnmax" : "btnrestore";
		// Placed directly left of the close button, with the same height and top.
		maxBtn = new ImageButtonEx(context,restoreRes,
				new AbsoluteLayout.LayoutParams(Setting.Ratio(26),
						rcBtn.height, rcBtn.left - Setting.Ratio(26),
						rcBtn.top));
		maxBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Launcher.getInstance(context).DesktopClick();
					AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) BaseWindow.this
							.getLayoutParams();
					// Passes true when the window is currently narrower than the screen.
					Launcher.getInstance(context).ResizeWindow(Name,
							lp.width != Setting.ScreenWidth);
					// The flag is toggled and saved to config, so the next windows open in the
					// same mode.
					Setting.IsShowMaxWnd = !Setting.IsShowMaxWnd;
					Setting.SetConfig(context, "IsShowMaxWnd",
							Setting.IsShowMaxWnd);
					SetMaxBtnIcon();
				} catch (Exception e) {
				}
			}
		});
		this.addView(maxBtn);
		com.obdevex.mobiletool.Setting.Rect rcMax = Setting
				.GetRect(maxBtn);
		// Placed directly left of the maximize button.
		minBtn = new ImageButtonEx(
				context,
				Setting.GetWindowsDrawableString("btnmin"),
				new AbsoluteLayout.LayoutParams(Setting.Ratio(27),
						rcBtn.height, rcMax.left - Setting.Ratio(27),
						rcBtn.top));
		minBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Launcher.getInstance(context).DesktopClick();
				} catch (Exception e) {
				}
				if (wnd != null) {
					wnd.setVisibility(View.INVISIBLE);
				}
				BaseWindow.this.setVisibility(View.INVISIBLE);
				if (Setting.IsPlaySystemSound) {
					Setting.playSound(context, "minimuswnd");
				}
			}
		});
		this.addView(minBtn);
		com.obdevex.mobiletool.Setting.Rect rtMin = Setting
				.GetRect(minBtn);

		mBorder = new BorderTextView(context, null);
		mBorder.setBackgroundColor(Color.TRANSPARENT);
		// Underscores in the title are shown as hyphens.
		String s = Title.replace("_", "-");
		// The title spans from just past the icon to int20 short of the minimize button, on one
		// line ending in an ellipsis.
		txtTitle = Setting.AddTextView(context, this, s, Setting.int9
				* 3 + Setting.int16, Setting.int6, rtMin.left
				- Setting.int9 * 3 - Setting.int20, Setting.int30);
		txtTitle.setGravity(Gravity.CENTER_VERTICAL);
		txtTitle.setTextSize(Setting.RatioFont(12));
		txtTitle.setTextColor(Color.DKGRAY);
		txtTitle.setEllipsize(TextUtils.TruncateAt.END);
		txtTitle.setSingleLine();
		com.obdevex.mobiletool.Setting.Rect rcTitle = Setting
				.GetRect(txtTitle);
		// Covers the content rectangle; it is hidden at the end of the constructor.
		this.addView(mBorder, new AbsoluteLayout.LayoutParams(width - pad
				* 2, height - rcTitle.bottom - pad - Setting.int6 + Setting.int3, pad,
				rcTitle.bottom + Setting.int3));
		if (wnd != null) {// 数据视图上点击立即关闭左侧显示列表
			wnd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Launcher.getInstance(context).DesktopClick();
					} catch (Exception e) {
					}
				}
			});
		}

		// Needs windowBg1 and lp to exist, so it runs after both are set.
		SetBackground();
		
		// Content rectangle: with height 400, title bottom 36, pad 5, int6 6 and int3 3, it is 356
		// tall at y 39 and 10 narrower than the window.
		windowBg1.setLayoutParams(new AbsoluteLayout.LayoutParams(width - pad * 2,
				height - rcTitle.bottom - pad - Setting.int6 + Setting.int3, pad, rcTitle.bottom
						+ Setting.int3));
		windowBg1.bringToFront();
		
		
		// The content, or its ScrollView, is raised above windowBg1 so the background image stays
		// behind it.
		if (hasScrollWnd) {
			if (wnd != null) {
				wnd.AdjustPosition(new AbsoluteLayout.LayoutParams(width - pad
						* 2, height - rcTitle.bottom - pad - Setting.int6 + Setting.int3,
						pad, rcTitle.bottom + Setting.int3));
				wnd.bringToFront();
			}
		} else {
			if (sv != null) {
				sv.setLayoutParams(new AbsoluteLayout.LayoutParams(width - pad
						* 2, height - rcTitle.bottom - pad - Setting.int6 + Setting.int3,
						pad, rcTitle.bottom + Setting.int3));
				sv.bringToFront();
			}
			if (wnd != null) {
				// Inside the scroll layout the content sits at its origin, 2 pixels narrower than
				// the ScrollView.
				wnd.AdjustPosition(new AbsoluteLayout.LayoutParams(width - pad
						* 2 - 2, height - rcTitle.bottom - pad - Setting.int6
						+ Setting.int3, 0, 0));
			}
		}
		mBorder.bringToFront();
		mBorder.setVisibility(View.INVISIBLE);
		SetMaxBtnIcon();
	}

	public boolean hasSetBackground() {
		String fileName = Setting.GetConfig(context, "AppListBg",
				"");
		// True only when the AppListBg setting names a file that exists.
		return !fileName.equals("") && new File(fileName).exists();
	}

	public void setTitle(String txt) {
		txtTitle.setText(txt);
		// Reapplies the scaled font size along with the text.
		txtTitle.setTextSize(Setting.RatioFont(12));
	}

	private void SetBackground() {
		// The previous bitmap is recycled before the replacement is loaded at the window's current
		// size.
		if (bmp != null) {
			bmp.recycle();
		}
		bmp = Setting.GetBitmapFromConfig(context, "AppListBg",
				"wndbg", lp.width, lp.height);
		if (windowBg1 != null) {
			windowBg1.setImageBitmap(bmp);
		}
	}

	/**
	 * Children are repositioned in the constructor's order, because each title button is placed
	 * from the rectangle of the one to its right.
	 */
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp1) {
		this.setLayoutParams(lp1);
		lp = lp1;

		windowBg.setLayoutParams(new AbsoluteLayout.LayoutParams(lp1.width, lp1.height, 0,0));
		
		int width = lp1.width;
		int height = lp1.height;
	
		// The border pieces exist only when no theme background drawable was found.
		if (tl != null) {
			tl.setLayoutParams(Setting.CreateLayoutParams(0, 0, Setting.int9,
					Setting.int9));
		}
		if (tr != null) {
			tr.setLayoutParams(Setting.CreateLayoutParams(width - Setting.int9,
					0, Setting.int9, Setting.int9));
		}
		if (tm != null) {
			tm.setLayoutParams(Setting.CreateLayoutParams(Setting.int9,
					0, width - Setting.int9 * 2, Setting.int9));
		}
		if (bl != null) {
			bl.setLayoutParams(Setting.CreateLayoutParams(0, height - Setting.int9,
					Setting.int9, Setting.int9));
		}
		if (br != null) {
			br.setLayoutParams(Setting.CreateLayoutParams(width - Setting.int9,
					height - Setting.int9, Setting.int9, Setting.int9));
		}
		if (bm != null) {
			bm.setLayoutParams(Setting.CreateLayoutParams(
					Setting.int9, height - Setting.int9,
					width - Setting.int9 * 2, Setting.int9));
		}
		if (left != null) {
			left.setLayoutParams(Setting.CreateLayoutParams(0, Setting.int9,
					Setting.int9, height - Setting.int9 * 2));
		}
		if (right != null) {
			right.setLayoutParams(Setting.CreateLayoutParams(width - Setting.int9,
					Setting.int9, Setting.int9, height
					- Setting.int9 * 2));
		}
		if (tblank != null) {
			tblank.setLayoutParams(Setting.CreateLayoutParams(
					Setting.int9, Setting.int9, width - Setting.int9 * 2, height
							- Setting.int9 * 2));
		}

		titleimg.setLayoutParams(Setting.CreateLayoutParams(pad, pad, width - pad
				* 2, Setting.int100));
		icon.setLayoutParams(Setting.CreateLayoutParams(Setting.int9 * 2,
				Setting.int15, Setting.int16, Setting.int16));
	
		
		// The title's top and height never change, so its bottom can be read before the title is
		// repositioned.
		com.obdevex.mobiletool.Setting.Rect rcTitle = Setting
				.GetRect(txtTitle);
		
		closeBtn.setLayoutParams(new AbsoluteLayout.LayoutParams(
				Setting.Ratio(46),
				Setting.Ratio(26), lp1.width
						- Setting.Ratio(46) - Setting.int9,
				Setting.int9));
		com.obdevex.mobiletool.Setting.Rect rcBtn = Setting
				.GetRect(closeBtn);
		maxBtn.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.Ratio(26),
				rcBtn.height, rcBtn.left - Setting.Ratio(26),
				rcBtn.top));
		com.obdevex.mobiletool.Setting.Rect rcMax = Setting
				.GetRect(maxBtn);

		minBtn.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.Ratio(27),
				rcBtn.height, rcMax.left - Setting.Ratio(27),
				rcBtn.top));
		mBorder.setLayoutParams(new AbsoluteLayout.LayoutParams(width - pad
				* 2, height - rcTitle.bottom - pad - Setting.int6 + Setting.int3, pad,
				rcTitle.bottom + Setting.int3));
		com.obdevex.mobiletool.Setting.Rect rtMin = Setting
				.GetRect(minBtn);
		txtTitle.setLayoutParams(Setting.CreateLayoutParams(Setting.int9 * 3
				+ Setting.int16, Setting.int6, rtMin.left - Setting.int9 * 3
				- Setting.int20, Setting.int30));
		windowBg1.setLayoutParams(new AbsoluteLayout.LayoutParams(width - pad * 2,
				height - rcTitle.bottom - pad - Setting.int6 + Setting.int3, pad, rcTitle.bottom
						+ Setting.int3));
		// The content is only re-laid out when its width differs from the new target width, which
		// skips redundant work on a move without a resize.
		if (hasScrollWnd) {
			if (wnd != null
					&& Setting.GetRect(wnd).width != width - pad
							* 2) {
				wnd.AdjustPosition(new AbsoluteLayout.LayoutParams(width - pad
						* 2, height - rcTitle.bottom - pad - Setting.int6 + Setting.int3,
						pad, rcTitle.bottom + Setting.int3));
				wnd.bringToFront();
			}
		} else {
			if (sv != null) {
				sv.setLayoutParams(new AbsoluteLayout.LayoutParams(width - pad
						* 2, height - rcTitle.bottom - pad - Setting.int6 + Setting.int3,
						pad, rcTitle.bottom + Setting.int3));
				sv.bringToFront();
			}
			if (wnd != null
					&& Setting.GetRect(wnd).width != width - pad
							* 2 - 2) {
				wnd.AdjustPosition(new AbsoluteLayout.LayoutParams(width - pad
						* 2 - 2, height - rcTitle.bottom - pad - Setting.int6
						+ Setting.int3, 0, 0));
			}
		}
		// Keeps the close button above the content after content is brought to the front.
		closeBtn.bringToFront();
	}

	private LinearLayout al;

	/**
	 * Moves the window by the raw screen delta between touch events. For example, a raw x going
	 * from 100 to 130 shifts its left edge by 30.
	 */
	private OnTouchListener movingEventListener = new OnTouchListener() {
		int lastX, lastY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();

				// vp is cached on the first move, so the first press on a window does not raise it
				// yet.
				if (vp != null) {
					vp.bringToFront();
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;

				// The parent of the title strip is this window itself.
				if (vp == null) {
					vp = (View) v.getParent();
				}

				int left = vp.getLeft() + dx;
				int top = vp.getTop() + dy;

				// A full-width (maximized) window cannot be dragged.
				if (vp.getWidth() != Setting.ScreenWidth) {
					vp.setLayoutParams(new AbsoluteLayout.LayoutParams(
							vp.getWidth(), vp.getHeight(), left, top));
				}
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			}
			}
			return true;
		}
	};
	private View vp;
	/**
	 * Keeps only the part before the first |, then appends the new tag: "A|B" becomes "A|C" for
	 * tag C, "A" becomes "A|C", and no tag gives "|C".
	 */
	public void setNewTag(String tag) {
		String currentTag = "";
		if (getTag() != null) {
			currentTag = getTag().toString();
		}
		if (currentTag.contains("|")) {
			currentTag = currentTag.split("\\|")[0];
			this.setTag(currentTag + "|" + tag);
		} else {
			this.setTag(currentTag + "|" + tag);
		}
	}

	public void setIcon(Drawable icon2){
		imgIcon = icon2;
	}
	
	public Drawable getIcon() {
		return imgIcon;
	}

	/**
	 * Shows restoreRes while the window spans the screen width, otherwise btnmax; it relies on lp
	 * being up to date.
	 */
	protected void SetMaxBtnIcon() {
		if (maxBtn != null) {
			maxBtn.setImageRes(context,(lp.width == Setting.ScreenWidth) ?restoreRes :    "btnmax"				);
		}
	}

	/**
	 * Does nothing without a listener; otherwise a fresh OperateManager is built on each call to
	 * deliver the object.
	 */
	private void FireEvent(Object o) {
		if (micData != null) {
			EventPool.OperateManager mic = new EventPool().new OperateManager();
			mic.addOperateListener(micData);
			mic.fireOperate(o);
		}
	}

	public void setOnDataPassListener(EventPool.OperateEventListener mic) {
		micData = mic;
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			Launcher.getInstance(context).showSoftInput(false);
		} catch (Exception e) {
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		try {
			Launcher.getInstance(context).showSoftInput(false);
			Launcher.getInstance(context).DrawAppBarButton();
		} catch (Exception e) {
		}
		super.onAttachedToWindow();
	}

	/**
	 * Blank or null text is ignored; WindowsIE content opens the trimmed text as a URL, and
	 * MyComputer content opens it as a URL-decoded directory path.
	 */
	public void ProcessPara(Object para2) {
		if (para2 != null) {
			String res = para2.toString().trim();
			if (!res.equals("")) {
				if (Name.indexOf("WindowsIE") != -1) {
					WindowsIE wi = (WindowsIE) wnd;
					wi.GotoUrl(res);
				} else if (Name.indexOf("MyComputer") != -1) {
					MyComputer wi = (MyComputer) wnd;
					String path = Setting.UrlDecode(res);
					wi.VisitDir(path);
				}
			}
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (wnd != null) {
			wnd.setVisibility(visibility);
		}
	}

	public void ShowWindow(boolean isShow) {
		setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Lets the content react to closing first, then releases the background bitmap.
	 */
	public void FireCloseWindows() {
		if (wnd != null) {
			wnd.FireCloseWindows();
		}
		if (bmp != null) {
			bmp.recycle();
		}
	}

	public void FireSpecialOperate() {
		if (wnd != null) {
			wnd.FireSpecialOperate();
		}
	}
}
