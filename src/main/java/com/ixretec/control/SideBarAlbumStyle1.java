/*
 * Shows a sidebar album widget: a thumbnail image with a decorative frame drawn over it, both
 * dimmed and tinted together. Its id is built from the parent CustomWidgetView when the widget is
 * attached, and keys the files albumthumb<id>.png and sidebar_allbum_<id>.png in
 * Setting.CurrentAppPath. ShowLoginInfo, which refresh also calls, loads those files or falls back
 * to built-in images. A click or a long click opens a menu; "AlbumStyles" opens a dialog whose web
 * page picks a frame image, which download() saves as this widget's frame file before redrawing.
 */
package com.ixretec.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.launcher.CustomWidgetView;
import com.ixretec.launcher.Launcher;
import com.ixretec.mobiletool.Execute;
import com.obdevex.control.CommonDialog;
import com.obdevex.control.Download;
import com.obdevex.control.EventPool;
import com.obdevex.control.RootWiget;
import com.obdevex.mobiletool.FileOperate;

import java.io.File;
import java.io.IOException;

@SuppressLint("DefaultLocale")
public class SideBarAlbumStyle1 extends AbsoluteLayout implements RootWiget {
	/**
	 * Static and shared by every instance; the web-album menu entry writes this widget's id here
	 * before starting the image search.
	 */
	public static String control_id = "";
	private ImageView imgThumb;
	private ImageView imgFrame;
	private String id;
	private Context context;
	private Bitmap bmp;
	private LayoutParams lp;
	/**
	 * Holds the text after "cmd:setalbumbg:" from the last link tapped in the style dialog; it is
	 * cleared after a successful confirm.
	 */
	private String selectedPara = "";
	private Drawable drawThemeSkin = null;

	public SideBarAlbumStyle1(Context context, LayoutParams lp) {
		super(context);
		this.lp = lp;
		this.context = context;
		setLayoutParams(lp);
		// The thumbnail fills a band from 10% to 80% of the widget height. The frame is added
		// after it, so it is drawn on top of it.
		imgThumb = Setting.AddImageView(context, this, R.drawable.album_nopic,
				0, (int) (lp.height * 0.1), lp.width,
				(int) (lp.height * 0.7));
		imgThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imgFrame = Setting.AddImageView(context, this,
				R.drawable.sidebar_allbum, 0, 0, lp.width, lp.height);
		adjustEffect();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (bmp != null)
			bmp.recycle();
		super.onDetachedFromWindow();
	}

	public String GetControlId() {
		return id;
	}

	@Override
	protected void onAttachedToWindow() {
		// The parent must be a CustomWidgetView, or this cast throws. The id must be set before
		// ShowLoginInfo, because both file names depend on it.
		id = "_id" + ((CustomWidgetView)this.getParent()).id;
		ShowLoginInfo();
		super.onAttachedToWindow();
	}

	protected void SetAlbumStyles() {
		WebControl wc = new WebControl(
				context,
				new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						Setting.ScreenHeight * 3 / 4 - Setting.Ratio(190),
						0, 0), Setting
						.GetUrl(context, "/Tools/GetClassicAlbum.aspx"));
		wc.bringToFront();
		wc.setTag("WebControl");
		wc.setOnGetUrlListener(new EventPool().new OperateEventListener() {

			@Override
			public void Operate(EventPool.OperateEvent event) {
				String url = event.getPara().toString();
				if (url.startsWith("cmd:setalbumbg:")) {
					// For example, "cmd:setalbumbg:a.png|Blue" stores "a.png|Blue". Other links
					// are ignored.
					selectedPara = url.substring("cmd:setalbumbg:".length());
				}
			}

		});
		wc.setBackgroundColor(Color.TRANSPARENT);
		wc.wv.setBackgroundColor(0x00000000);
		CommonDialog builder = new CommonDialog(context)
				.setIconId(R.drawable.icon_alert)
				.setTitle(context.getString(R.string.ex_sidebaralbum_select0))
				.setMessage("")
				.setPositiveButton(Setting.GetText(context, "Confirm"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// With nothing chosen, the dialog stays open and shows a prompt.
								// Otherwise only the part before the first '|' is downloaded, as
								// in "a.png|Blue" giving "a.png".
								if (selectedPara.equals("")) {
									Setting.ShowMessage(
											context,
											context.getString(R.string.ex_sidebaralbum_select1));
								} else {
									String imgurl = selectedPara.split("\\|")[0];
									download(imgurl);
									selectedPara = "";
									dialog.cancel();
								}
							}
						})
				.setNegativeButton(Setting.GetText(context, "Cancel"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
		builder.setView(wc);
		// The dialog is closed only by the button handlers calling cancel(), so Confirm can keep
		// it open when nothing is selected.
		builder.SetAutoCloseMode(false);
		builder.setCancelable(true);
		builder.setHeight(Setting.ScreenHeight * 3 / 4);
		builder.show();
	}

	private void download(String url) {
		Download down = new Download(context, url,
				context.getString(R.string.ex_sidebaralbum_download));
		down.setOnDownloadedListener(new EventPool().new OperateEventListener() {

			@Override
			public void Operate(EventPool.OperateEvent event) {
				String localfile = event.getPara().toString();
				FileOperate fo = new FileOperate();
				// The downloaded file is copied over this widget's frame file and the widget is
				// redrawn. If the copy fails, the exception is swallowed and the old frame stays.
				try {
					fo.copyFile(new File(localfile), new File(
							Setting.CurrentAppPath + "sidebar_allbum_" + id
									+ ".png"));
					refresh();
				} catch (IOException e) {
				}
			}
		});
	}

	public void ShowLoginInfo() {
		String thumbFile = Setting.CurrentAppPath + "albumthumb" + id
				+ ".png";
		File thumb = new File(thumbFile);
		if (thumb.exists()) {
			// The previous bitmap is recycled before it is replaced, so only one decoded thumbnail
			// is held at a time.
			if (bmp != null) {
				bmp.recycle();
			}
			bmp = Setting.getBmpFromFile(thumbFile, lp.width,
					(int) (lp.height * 0.7));
			imgThumb.setImageBitmap(bmp);
		} else {
			imgThumb.setImageBitmap(Setting.readBitMap(context,
					R.drawable.album_nopic));
		}
		String fileName = Setting.CurrentAppPath + "sidebar_allbum_" + id
				+ ".png";
		// The frame comes from a per-widget file if one exists, then from the current theme's
		// drawable, then from the built-in resource.
		if (new File(fileName).exists()) {
			imgFrame.setImageBitmap(Setting.getBmpFromFile(fileName,
					Setting.Ratio(210), Setting.Ratio(217)));
		} else {
			Drawable drawThemeSkin = Setting.readDrawableFromTheme(context,
					R.drawable.sidebar_allbum);
			if (drawThemeSkin == null)
				imgFrame.setImageBitmap(Setting.readBitMap(context,
						R.drawable.sidebar_allbum));
			else
				imgFrame.setImageDrawable(drawThemeSkin);
		}
	}

	@Override
	public void refresh() {
		ShowLoginInfo();
	}

	@Override
	public void adjustEffect() {
		// When sidebar adjustment is on, both images get the bar alpha and a MULTIPLY tint with
		// the bar colour. When it is off, they are fully opaque (255) and the filter is removed.
		imgThumb.setAlpha(Setting.IsAdjustSiderBar ? Setting.AppBarAlpha
				: 255);
		imgFrame.setAlpha(Setting.IsAdjustSiderBar ? Setting.AppBarAlpha
				: 255);
		PorterDuffColorFilter colorMatrixFilter = new PorterDuffColorFilter(
				Setting.AppBarColor, PorterDuff.Mode.MULTIPLY);
		imgThumb.setColorFilter(Setting.IsAdjustSiderBar ? colorMatrixFilter
				: null);
		imgFrame.setColorFilter(Setting.IsAdjustSiderBar ? colorMatrixFilter
				: null);
	}

	@Override
	public void onLongClick() {
		try {
			// Each entry has the form "label...:key". The key after the colon is what the handler
			// below compares against menuName.
			String menuArr[] = new String[6];
			menuArr[0] = Setting.GetText(context, "ToAlbum")
					+ "..:ToAlbum";
			menuArr[1] = Setting.GetText(context, "ToWebAlbum")
					+ "..-:ToWebAlbum";
			menuArr[2] = Setting.GetText(context, "MenuSetPhoto")
					+ "..:SetPhoto";
			menuArr[3] = Setting.GetText(context, "MenuDefaultIconSize")
					+ "-:DefaultPhoto";
			menuArr[4] = context.getString(R.string.ex_view_style_switch)
					+ ":AlbumStyles";
			menuArr[5] = context.getString(R.string.MenuButtonDelete)
					+ ":ButtonDelete";
			MenuPanel mp = new MenuPanel(context, menuArr);
			mp.setTag("MenuPanel_1");
			mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {

				@Override
				public void Operate(EventPool.OperateEvent event) {
					String menuName = event.getPara().toString();
					if (menuName.equals("SetPhoto")) {
						Launcher.getInstance(context).SetPhoto(
								id);
					} else if (menuName.equals("DefaultPhoto")) {
						Launcher.getInstance(context).DefaultPhoto(
								id);
					} else if (menuName.equals("AlbumStyles")) {
						SetAlbumStyles();
					} else if (menuName.equals("ButtonDelete")) {
						Launcher.getInstance(context).ButtonDelete();
					}else if (menuName.equals("ToAlbum")) {
						Execute.OpenMediaLib(context);
					}
					else if (menuName.equals("ToWebAlbum")) {
						SideBarAlbumStyle1.control_id=id;
						Execute.Search(context, "imagehome",
								Setting.UrlEncode("girl"));
					}
				}
			});
			// The menu is added to the launcher's root layout. Any exception while building or
			// showing it is swallowed, so the press then does nothing.
			Launcher.getInstance(context).al.addView(mp);
		} catch (Exception e) {}
	}

	@Override
	public void onClick() {
		// A plain click opens the same menu as a long click.
		onLongClick();
	}
}
