/*
 * Builds a toolbar strip of four text buttons over a background image, each opening a pop-up menu
 * panel. Each button after the first is placed just right of the one before it, and AdjustPosition
 * repeats that layout for new bar dimensions. A click first updates the shared Setting.MouseX and
 * MouseY fields, then builds a MenuPanel from "label:command" strings and adds it to the
 * Launcher's layout. Chosen commands go by name to the parent view, which must be a WindowsIE. The
 * constructor also sets the saved voice and background-music menu states.
 */
package com.ixretec.control;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.WindowsIE;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.EventPool;
import com.obdevex.control.ImageButtonEx;

public class IETopMenuBar extends AbsoluteLayout {
	/**
	 * Inset used both around the background image and as the base offset of the first button.
	 */
	private int padding = 4;
	private ImageView imgBg;
	private ImageButtonEx btnFile;
	private ImageButtonEx btnView;
	private ImageButtonEx btnFavorate;
	private ImageButtonEx btnTool;
	private Context context;

	public IETopMenuBar(Context mainContext, LayoutParams lp) {
		super(mainContext);
		setLayoutParams(lp);
		context = mainContext;
		// The background is inset on both sides, so a bar 480 wide gives an image 472 wide
		// starting at x = 4.
		imgBg = Setting.AddImageView(context, this, R.drawable.clearbg,
				padding, padding, lp.width - padding * 2, Setting.int56);

		btnFile = new ImageButtonEx(
				context,
				Setting.GetText(context, "BtnFile"),
				R.drawable.clearbg, 0, 0,false);
		// Only the File button gets an explicit size, wider when Setting.IsEnglish is set.
		addView(btnFile,
				new LayoutParams(
						Setting.IsEnglish ? Setting.int120 : Setting.int100,
						Setting.int32, padding + Setting.int4, padding
								+ Setting.int8));
		// The other three buttons take width, height and top from this rectangle, so all four
		// share one size and one row.
		com.obdevex.mobiletool.Setting.Rect rcFile = Setting.GetRect(btnFile);
		btnFile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs before the menu is built, so the Setting mouse fields are updated when the
				// panel is created.
				SetMousePosition(v);
				ShowFileMenu();
			}
		});

		btnView = new ImageButtonEx(
				context,
				Setting.GetText(context,"BtnHistory"),
				R.drawable.clearbg, 0, 0,false);
		// Gap of Setting.int4 between buttons; the next two buttons repeat this from their left
		// neighbour.
		addView(btnView, new LayoutParams(rcFile.width, rcFile.height,
				rcFile.right + Setting.int4, rcFile.top));
		com.obdevex.mobiletool.Setting.Rect rcView = Setting.GetRect(btnView);
		btnView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SetMousePosition(v);
				ShowHistoryMenu();
			}
		});

		btnFavorate = new ImageButtonEx(
				context,
				Setting.GetText(context,"BtnFavorate"),
				R.drawable.clearbg, 0, 0,false);
		addView(btnFavorate, new LayoutParams(rcFile.width, rcFile.height,
				rcView.right + Setting.int4, rcFile.top));
		com.obdevex.mobiletool.Setting.Rect rcFavorate = Setting.GetRect(btnFavorate);
		btnFavorate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SetMousePosition(v);
				ShowFavorateMenu();
			}
		});

		btnTool = new ImageButtonEx(
				context,
				Setting.GetText(context,"BtnTool"),
				R.drawable.clearbg, 0, 0,false);
		addView(btnTool, new LayoutParams(rcFile.width, rcFile.height,
				rcFavorate.right + Setting.int4, rcFile.top));
		btnTool.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SetMousePosition(v);
				ShowToolMenu();
			}
		});
		
		//设置语音、背景音乐菜单状态
		String[] voice = Setting.GetText(context,"VoiceEngines").split(",");
		// VoiceEngines must be comma-separated entries that each contain a colon, or menuPara[1]
		// throws.
		String voices = "";
		for (int i = 0; i < voice.length; i++) {
			String[] menuPara = voice[i].split(":");
			// The part after the first colon becomes a menu name, so "A:x,B:y" yields
			// "voice_x,voice_y," with a trailing comma.
			voices = voices + "voice_" + menuPara[1] + ",";
		}
		
		// With no saved speaker, the default depends on Setting.IsEnglish.
		String VoiceSpeaker = Setting.GetConfig(context,"VoiceSpeaker",Setting.IsEnglish ? "mary" : "vixq");
		Setting.setMenuStatus(voices, "voice_"+VoiceSpeaker); //默认中文为vixq，英文为mary

		String BgMusicSetting = Setting.GetConfig(context,"BgMusicSetting","NoBgMusicSetting");
		// Marks one of the two music options, "NoBgMusicSetting" when nothing is saved.
		Setting.setMenuStatus("HaveBgMusicSetting,NoBgMusicSetting", BgMusicSetting);

	}

	/**
	 * Must place buttons in the same order as the constructor, since each position is read from
	 * the rectangle of the button before it.
	 */
	public void AdjustPosition(LayoutParams lp) {
		setLayoutParams(lp);
		imgBg.setLayoutParams(Setting.CreateLayoutParams(padding, padding,
				lp.width - padding * 2, Setting.int56));

		btnFile.setLayoutParams(new LayoutParams(
				Setting.IsEnglish ? Setting.int120 : Setting.int100,
				Setting.int32, padding + Setting.int4, padding + Setting.int8));
		com.obdevex.mobiletool.Setting.Rect rcFile = Setting.GetRect(btnFile);
		btnView.setLayoutParams(new LayoutParams(rcFile.width, rcFile.height,
				rcFile.right + Setting.int4, rcFile.top));
		com.obdevex.mobiletool.Setting.Rect rcView = Setting.GetRect(btnView);
		btnFavorate.setLayoutParams(new LayoutParams(rcFile.width,
				rcFile.height, rcView.right + Setting.int4, rcFile.top));
		com.obdevex.mobiletool.Setting.Rect rcFavorate = Setting.GetRect(btnFavorate);
		btnTool.setLayoutParams(new LayoutParams(rcFile.width, rcFile.height,
				rcFavorate.right + Setting.int4, rcFile.top));
	}

	private void ShowHistoryMenu() {
		String IEHistory = Setting.GetConfig(context,"IEHistory", "").trim();
		// All history URLs are stored in one config string joined by this separator token.
		String[] urlArr = IEHistory.split("tesufengefu");
		// Slot 0 holds the clear command, so entry i lands at i + 1; blank entries leave their
		// slot null, and an empty history splits into one blank entry.
		Object[] menuArr = new Object[urlArr.length + 1];
		// The "-" is added to the label only when some history exists.
		menuArr[0] = Setting.GetText(context,"MenuClearHistory")
				+ (IEHistory.equals("") ? "" : "-") + ":ClearHistory";
		for (int i = 0; i < urlArr.length; i++) {
			String curUrl = urlArr[i].trim();
			// The label swaps ASCII colons for full-width ones and is cut to 30 characters with
			// "..", while the command after the colon keeps the exact URL.
			if (!curUrl.equals(""))
				menuArr[i + 1] = Setting.Substring(curUrl.replace(":", "："),
						30, "..") + ":" + curUrl;
		}
		// Any exception while building or adding the panel is swallowed and no menu is shown.
		try {
			MenuPanel mp = new MenuPanel(context,menuArr);
			mp.setTag("MenuPanel_1");
			mp.setOnMenuItemClickListener((new EventPool()).new OperateEventListener() {public void Operate(EventPool.OperateEvent event) {
        		String menuName = event.getPara().toString();
				// The command is the stored URL itself; only entries starting with "http", in any
				// case, are opened.
				if (menuName.equals("ClearHistory")) {
					((WindowsIE) getParent()).ClearHistory();
				} else {
					// http:// and https:// entries open.
					if (menuName.toLowerCase().startsWith("http"))
						((WindowsIE) getParent()).OpenUrl(menuName);
				}
        	}});
			(Launcher.getInstance(context).al).addView(mp);
		} catch (Exception e) {
		}
	}

	private void ShowFavorateMenu() {
		// Unlike the history string, this one is not trimmed before splitting.
		String IEFavorate = Setting.GetConfig(context,"IEFavorate", "");
		String[] urlArr = IEFavorate.split("tesufengefu");
		Object[] menuArr = new Object[urlArr.length + 1];
		menuArr[0] = Setting.GetText(context,"MenuAddtoFavorate")
				+ (IEFavorate.equals("") ? "" : "-") + ":AddtoFavorate";
		// 键是menu名称，值是url
		for (int i = 0; i < urlArr.length; i++) {
			String curUrl = urlArr[i].trim();
			if (curUrl.contains("tesudefengefu")) {
				String[] urls = curUrl.split("tesudefengefu");

				// Entries that do not split into exactly two parts leave their slot null.
				if (urls.length == 2 && menuArr.length > i + 1) {
					menuArr[i + 1] = urls[0] + ":" + urls[1];
				}
			}
		}
		try {
			MenuPanel mp = new MenuPanel(context,menuArr);
			mp.setTag("MenuPanel_1");
			mp.setOnMenuItemClickListener((new EventPool()).new OperateEventListener() {public void Operate(EventPool.OperateEvent event) {
        		String menuName = event.getPara().toString();
	        	if (menuName.equals("AddtoFavorate")) {
					((WindowsIE) getParent()).AddtoFavorate();
				} else {
					// http:// and https:// entries open.
					if (menuName.toLowerCase().startsWith("http"))
						((WindowsIE) getParent()).OpenUrl(menuName);
				}
			}});
			(Launcher.getInstance(context).al).addView(mp);
		} catch (Exception e) {
		}
	}

	private void ShowToolMenu() {
		// A fixed menu; the "-" before the colon follows the same label convention as above.
		Object[] menuArr = {
				Setting.GetText(context,"MenuSetAsHome")+":SetAsHome",
				Setting.GetText(context,"MenuToFirstWebPage")+":ToFirstWebPage",
				Setting.GetText(context,"MenuToHomeWebPage")+"-:ToHomeWebPage",
				Setting.GetText(context,"MenuRefresh") + ":RefreshIE"
				};
		try {
			MenuPanel mp = new MenuPanel(context, menuArr);
			mp.setTag("MenuPanel_1");
			mp.setOnMenuItemClickListener((new EventPool()).new OperateEventListener() {public void Operate(EventPool.OperateEvent event) {
        		String menuName = event.getPara().toString();
				// Dispatch is by the command text after the colon in each entry.
				if (menuName.equals("PreWebPage")) {
					((WindowsIE)getParent()).GoForward();
				} else if (menuName.equals("BackWebPage")) {
					((WindowsIE)getParent()).GoBack();
				} else if (menuName.equals("ToFirstWebPage")) {
					((WindowsIE)getParent()).GoFirstPage();
				} else if (menuName.equals("ToHomeWebPage")) {
					((WindowsIE)getParent()).GoHome();
				} else if (menuName.equals("VoiceInput")) {
					Setting.ShowMessage(context, Setting.GetText(context,"VoiceInputTips"));
	    		} else if (menuName.equals("RefreshIE")) {
	    			((WindowsIE)getParent()).RefreshIE();
	    		} else if (menuName.equals("SetAsHome")) {
	    			((WindowsIE)getParent()).SetHome();
	    		}
			}});
			(Launcher.getInstance(context).al).addView(mp);
		} catch (Exception e) {
		}
	}

	private void ShowFileMenu() {
		Object[] menuArr = {
				Setting.GetText(context,"MenuOpenWeb")+"..:OpenWeb",
				Setting.GetText(context,"MenuNewIeWindow")+"..:NewIeWindow",
				Setting.GetText(context,"MenuSaveAsPic")+":SaveAsPic",
				Setting.GetText(context,"MenuCreateWebShortCut")+"-:CreateWebShortCut",
				Setting.GetText(context,"MenuCloseMe")+":CloseMe" };
		try {
			MenuPanel mp = new MenuPanel(context, menuArr);
			mp.setTag("MenuPanel_1");
			mp.setOnMenuItemClickListener((new EventPool()).new OperateEventListener() {public void Operate(EventPool.OperateEvent event) {
        		String menuName = event.getPara().toString();
				if (menuName.equals("CreateWebShortCut")) {
					((WindowsIE) getParent()).SetShortcut();
				} else if (menuName.equals("NewIeWindow")) {
					((WindowsIE)getParent()).NewWindow();
				} else if (menuName.equals("OpenWeb")) {
					((WindowsIE)getParent()).OpenWeb();
				} else if (menuName.equals("SaveAsPic")) {
					((WindowsIE)getParent()).SaveAsPic();
				} else if (menuName.equals("CloseMe")) {
					((WindowsIE)getParent()).Close();
				}
			}});
			(Launcher.getInstance(context).al).addView(mp);
		} catch (Exception e) {
		}
	}

	/**
	 * Adds an offset to the shared mouse fields so the point lies below the clicked button.
	 */
	private void SetMousePosition(View v) {
		try {
			// The clicked view's parent must be this bar; any exception, including a failed cast,
			// leaves the fields as they are.
			com.obdevex.mobiletool.Setting.Rect rt = Setting.GetRect((IETopMenuBar) v.getParent());
			// The offsets below are added to whatever this call leaves in Setting.MouseX and
			// MouseY, so it must run first.
			Setting.GetMousePosition((View) v.getParent());
			// For a button at left 120 in a bar 64 high, MouseX grows by 124 and MouseY by 64.
			Setting.MouseX += Setting.GetRect(v).left + Setting.int4;
			Setting.MouseY += rt.height;
		} catch (Exception e) {
		}
	}
}
