/*
 * Lays out a top bar with a background image and two text buttons side by side, and builds pop-up
 * menus whose choices call back into the InstalledApps view that holds the bar. The first button
 * opens a sort menu built from Setting.AppList, and the second shows a message. Each menu is a
 * MenuPanel fed nested Object arrays of "label:name" strings. It gets a shared tag and a listener
 * that matches the name, and is then added to the Launcher's al container. Each click first stores
 * an anchor point in Setting.MouseX and MouseY through SetMousePosition, and the constructor also
 * marks the current voice and background-music choices in Setting's menu status.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ixretec.InstalledApps;
import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.launcher.Launcher;
import com.ixretec.mobiletool.Execute;
import com.obdevex.control.EventPool;
import com.obdevex.control.ImageButtonEx;
import com.obdevex.mobiletool.Setting.Rect;

public class AppTopMenuBar extends AbsoluteLayout {
	private Context context;
	private ImageView imgBg;
	private ImageButtonEx btnView, btnFile;

	/**
	 * Reapplies the constructor's geometry for new bar params. btnFile is placed from btnView's
	 * rectangle, so btnView must be positioned first, and the children must already exist from the
	 * two-argument constructor.
	 */
	public void AdjustPosition(LayoutParams lp) {
		this.setLayoutParams(lp);
		imgBg.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, Setting.int56));
		btnView.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.IsEnglish ? Setting.int120 : Setting.int100, Setting.int32, Setting.int4, Setting.int8));
		Rect rcView = Setting.GetRect(btnView);
		btnFile.setLayoutParams(new AbsoluteLayout.LayoutParams(rcView.width, rcView.height, rcView.right + Setting.int4, rcView.top));
	}

	/**
	 * Creates a bar with no children; AdjustPosition and the click handlers rely on fields that
	 * only the two-argument constructor sets.
	 */
	public AppTopMenuBar(Context mainContext) {
		super(mainContext);
	}

	public AppTopMenuBar(Context mainContext, LayoutParams lp) {
		super(mainContext);
		this.setLayoutParams(lp);
		context = mainContext;
		imgBg = Setting.AddImageView(context, this, R.drawable.menubg, 0, 0, lp.width, Setting.int56);
		btnView = new ImageButtonEx(context, Setting.GetText(context, "BtnSort"), R.drawable.clearbg, 0, 0, false);
		btnView.SetTextColor(Color.BLACK);
		this.addView(btnView, new AbsoluteLayout.LayoutParams(Setting.IsEnglish ? Setting.int120 : Setting.int100, Setting.int32, Setting.int4, Setting.int8));
		Rect rcView = Setting.GetRect(btnView);
		btnView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppTopMenuBar.this.SetMousePosition(v);
				AppTopMenuBar.this.ShowSortMenu();
			}
		});
		btnFile = new ImageButtonEx(context, Setting.GetText(context, "MenuHelp"), R.drawable.clearbg, 0, 0, false);
		btnFile.SetTextColor(Color.BLACK);
		// btnFile copies btnView's size and sits Setting.int4 to its right on the same top, so a
		// change to btnView's width also moves btnFile.
		this.addView(btnFile, new AbsoluteLayout.LayoutParams(rcView.width, rcView.height, rcView.right + Setting.int4, rcView.top));
		btnFile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppTopMenuBar.this.SetMousePosition(v);
				Setting.ShowMessage(context, (Setting.GetText(context, "AppFileTips") + Setting.GetText(context, "AddAppTips")), false, Setting.int240);
			}
		});

		// VoiceEngines is a comma-separated list of "label:name" pairs turned into a "voice_name,"
		// list: "A:x,B:y" yields "voice_x,voice_y,". An entry without a colon throws
		// ArrayIndexOutOfBoundsException here.
		String[] voice = Setting.GetText(context, "VoiceEngines").split(",");
		String voices = "";
		for (int i = 0; i < voice.length; i++) {
			String[] menuPara = voice[i].split(":");
			voices = voices + "voice_" + menuPara[1] + ",";
		}
		// The saved speaker, or the language-based default, marks which voice_ entry of that group
		// is selected.
		String VoiceSpeaker = Setting.GetConfig(context, "VoiceSpeaker", Setting.IsEnglish ? "mary" : "vixq");
		Setting.setMenuStatus(voices, "voice_" + VoiceSpeaker);

		// Background music is a two-choice group; with no saved value the "NoBgMusicSetting" entry
		// is marked.
		String BgMusicSetting = Setting.GetConfig(context, "BgMusicSetting", "NoBgMusicSetting");
		Setting.setMenuStatus("HaveBgMusicSetting,NoBgMusicSetting", BgMusicSetting);
	}

	private void ShowSortMenu() {
		// The cast requires the bar's parent to be an InstalledApps. Without a tap page, the
		// update and delete submenus are replaced by empty strings and the create label gets a "-"
		// suffix.
		boolean hasTapPage = ((InstalledApps) this.getParent()).hasTapPage;
		// There is one slot per sort key plus two spares. Only the first spare is filled, and only
		// when the recommend panel is shown, so the remaining slots stay null.
		Object[] menuUpdate = new Object[Setting.AppList.size() + 2];
		Object[] menuDelete = new Object[Setting.AppList.size() + 2];
		for (int hsIndex = 0; hsIndex < Setting.AppList.size(); hsIndex++) {
			String key = Setting.AppList.getKey(hsIndex).trim();
			// For a key "Games" the entries are "Games:Delete_Games" and "Games:Update_Games"; the
			// name after the colon, Delete_Games, is what the listener below strips back to Games.
			menuDelete[hsIndex] = key + ":Delete_" + key;
			menuUpdate[hsIndex] = key + ":Update_" + key;
		}
		if (InstalledApps.isShowRecommendPanel) {
			menuDelete[Setting.AppList.size()] = InstalledApps.RecommendPanelTitle + ":Delete_" + "RecommendApp";
			menuUpdate[Setting.AppList.size()] = Setting.GetText(context, "MenuRecommendApp") + ":Update_" + "RecommendApp";
		}

		MenuPanel mp = new MenuPanel(context, new Object[] { (Setting.GetText(context, "MenuCreateSort") + (hasTapPage ? "" : "-")) + ":CreateSort", !hasTapPage ? "" : new Object[] { Setting.GetText(context, "MenuUpdateSort") + ":UpdateSort", menuUpdate },
				!hasTapPage ? "" : new Object[] { Setting.GetText(context, "MenuDeleteSort") + "-:DeleteSort", menuDelete },
				Setting.GetText(context, "MenuSmartSort") + ":SmartSort" });
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
			@Override
			public void Operate(EventPool.OperateEvent event) {
				// Checks run in order with contains, so "Delete_" is tested before "Update_". The
				// submenu parents "UpdateSort" and "DeleteSort" contain neither prefix and fall
				// through with no action, and names with "MoveTo_" are ignored.
				String menuName = event.getPara().toString();
				if (menuName.contains("MoveTo_"))
					return;
				else if (menuName.equals("CreateSort"))
					((InstalledApps) AppTopMenuBar.this.getParent()).CreateSort();
				else if (menuName.contains("Delete_"))
					((InstalledApps) AppTopMenuBar.this.getParent()).DeleteSort(menuName.replace("Delete_", ""));
				else if (menuName.contains("Update_"))
					((InstalledApps) AppTopMenuBar.this.getParent()).UpdateSort(menuName.replace("Update_", ""));
				else if (menuName.contains("SmartSort"))
					((InstalledApps) AppTopMenuBar.this.getParent()).SmartSort(false);
			}
		});
		// Any failure adding the panel is swallowed, so the menu simply does not appear.
		try {
			Launcher.getInstance(context).al.addView(mp);
		} catch (Exception e) {
		}
	}

	private void ShowToolMenu() {
		// The background choices form a submenu under one entry. It is followed by a recommend
		// panel entry that the listener does not handle.
		MenuPanel mp = new MenuPanel(context, new Object[] { new Object[] { Setting.GetText(context, "MenuAppBackground") + "-:AppBackground",
				new Object[] { Setting.GetText(context, "AppBackgroundLocal") + ":AppBackgroundLocal", Setting.GetText(context, "MenuAppBackgroundOnline") + "-:AppBackgroundOnline", Setting.GetText(context, "MenuClearAppBackground") + ":ClearAppBackground" } }, Setting.GetText(context, "MenuShowRecommendPanel") + ":ShowRecommendPanel" });
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
			@Override
			public void Operate(EventPool.OperateEvent event) {
				String menuName = event.getPara().toString();
				// Each background choice calls the Launcher first and then closes the parent
				// InstalledApps view.
				if (menuName.equals("AppBackgroundLocal")) {
					Launcher.getInstance(context).SetAppBackground(true);
					((InstalledApps) AppTopMenuBar.this.getParent()).Close();
				} else if (menuName.equals("ClearAppBackground")) {
					Launcher.getInstance(context).SetAppBackground(false);
					((InstalledApps) AppTopMenuBar.this.getParent()).Close();
				} else if (menuName.equals("AppBackgroundOnline")) {
					Launcher.getInstance(context).AppBackgroundOnline();
					((InstalledApps) AppTopMenuBar.this.getParent()).Close();
				}
			}
		});
		try {
			Launcher.getInstance(context).al.addView(mp);
		} catch (Exception e) {
		}
	}

	private void ShowFileMenu() {
		// The parent's currentSort decides the last two entries. Only for "OtherApp" does the app
		// settings label lose its "-" suffix and the add-or-remove entry appear; otherwise that
		// slot is an empty string.
		String code = ((InstalledApps) this.getParent()).currentSort;
		MenuPanel mp = new MenuPanel(context, new Object[] {
				Setting.GetText(context, "MenuAppOperate") + "-:AppOperate",
				Setting.GetText(context, "MenuSysSettings") + ":SysSettings",
				Setting.GetText(context, "MenuAppSettings") + (code.equals("OtherApp") ? "" : "-") + ":AppSettings",
				code.equals("OtherApp") ? "" : Setting.GetText(context, "MenuAddAppOrRemove") + ":AddAppOrRemove" });
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
			@Override
			public void Operate(EventPool.OperateEvent event) {
				String menuName = event.getPara().toString();
				if (menuName.equals("AppOperate")) {
					Setting.ShowMessage(context, Setting.GetText(context, "AppFileTips") + Setting.GetText(context, "AddAppTips"));
				} else if (menuName.equals("SysSettings"))
					Execute.OpenSettingDlg(context, Settings.ACTION_SETTINGS);
				else if (menuName.equals("AppSettings"))
					Execute.OpenSettingDlg(context, Settings.ACTION_APPLICATION_SETTINGS);
				else if (menuName.equals("AddAppOrRemove")) {
					// Errors from AddOrMoveApp are swallowed, so the choice then does nothing
					// visible.
					try {
						((InstalledApps) AppTopMenuBar.this.getParent()).AddOrMoveApp();
					} catch (Exception e) {
					}
				}
			}
		});
		try {
			Launcher.getInstance(context).al.addView(mp);
		} catch (Exception e) {
		}
	}

	private void SetMousePosition(View v) {
		// All steps share one try, so a failure midway leaves whatever mouse values were already
		// set, and the click still goes on to its menu or message.
		try {
			// rt is the bar's rectangle, so its height puts the anchor at the bar's bottom, while
			// v is the tapped button inside it.
			Rect rt = Setting.GetRect((AppTopMenuBar) v.getParent());
			Setting.GetMousePosition((View) v.getParent());
			Setting.MouseX += Setting.GetRect(v).left + Setting.int4;
			// The menu is anchored at the bar's bottom edge on screen, and Setting.int4 right of
			// the tapped button.
			Setting.MouseY += rt.height;
		} catch (Exception ex) {
		}
	}
}
