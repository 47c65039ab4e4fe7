/*
 * Builds a 56-unit-high menu bar with a background image and three black-text buttons laid out
 * left to right, each the size of the first and placed int4 past the right edge of the one before
 * it. The constructor also stores, through Setting.setMenuStatus, which voice-engine entry and
 * which background-music option are current, using saved config. Every button click first calls
 * SetMousePosition and then either opens the launcher's settings menu, opens a MenuPanel tool
 * menu, or shows a tips message. Each menu is a nested Object array of "title:command" strings;
 * its listener compares the command the event carries and acts on the parent, which it casts to
 * InstalledApps, so the bar must sit inside that view.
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

public class ControlPanelTopMenuBar extends AbsoluteLayout
{
	/**
	 * Redoes the constructor's layout for new params. Each button's position is read from the
	 * previous button with GetRect after its params are set, so the three calls must stay in this
	 * order: btnView at x = int4 (width int120 in English, else int100), btnTool at btnView's
	 * right + int4, btnFile at btnTool's right + int4.
	 */
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{
		setLayoutParams(lp);
		
		// The background is stretched to the new bar width but keeps the fixed int56 height.
		imgBg.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, Setting.int56));
		
		btnView.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.IsEnglish ? Setting.int120 : Setting.int100, Setting.int32, Setting.int4, Setting.int8));
		Rect rcView = Setting.GetRect(btnView);	
		btnTool.setLayoutParams(new AbsoluteLayout.LayoutParams(rcView.width, rcView.height, rcView.right + Setting.int4, rcView.top));
		Rect rcTool = Setting.GetRect(btnTool);	
		btnFile.setLayoutParams(new AbsoluteLayout.LayoutParams(rcTool.width, rcTool.height, rcTool.right + Setting.int4, rcTool.top));		
	}	
	
	public ControlPanelTopMenuBar(Context mainContext)
	{
		super(mainContext);
	}	
	
	private ImageView imgBg;
	private ImageButtonEx btnView;
	private ImageButtonEx btnTool;
	private ImageButtonEx btnFile;
	private Context context;
	
	public ControlPanelTopMenuBar(Context context, AbsoluteLayout.LayoutParams lp)
	{
		super(context);
		setLayoutParams(lp);

		this.context = context;		
		imgBg = Setting.AddImageView(this.context, this, R.drawable.menubg, 0, 0, lp.width, Setting.int56);
			
		btnView = new ImageButtonEx(context, Setting.GetText(context, "MenuDesktopSetting"), R.drawable.clearbg, 0, 0, false);
		btnView.SetTextColor(Color.BLACK);
		// Only this first button gets an explicit size; the other two copy its width and height
		// through GetRect.
		addView(btnView, new AbsoluteLayout.LayoutParams(Setting.IsEnglish ? Setting.int120 : Setting.int100, Setting.int32, Setting.int4, Setting.int8));  
		Rect rcView = Setting.GetRect(btnView);
		btnView.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Runs before the menu opens so the shared Setting.MouseX/MouseY already point
				// just below this button.
				SetMousePosition(v); 
				Launcher.getInstance(context).showSystemMenu(Launcher.getInstance(context).getSettingMenu()); 
			}
		});
		
		
		btnTool = new ImageButtonEx(context, Setting.GetText(context, "BtnTool"), R.drawable.clearbg, 0, 0, false);
		btnTool.SetTextColor(Color.BLACK);
		addView(btnTool, new AbsoluteLayout.LayoutParams(rcView.width, rcView.height, rcView.right + Setting.int4, rcView.top));  
		btnTool.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				SetMousePosition(v); 
				ShowToolMenu();
			}
		});
		
		
		Rect rcTool = Setting.GetRect(btnTool);
		btnFile = new ImageButtonEx(context, Setting.GetText(context, "MenuHelp"), R.drawable.clearbg, 0, 0, false);
		btnFile.SetTextColor(Color.BLACK);
		addView(btnFile, new AbsoluteLayout.LayoutParams(rcTool.width, rcTool.height, rcTool.right + Setting.int4, rcTool.top)); 
		btnFile.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				SetMousePosition(v); 
				Setting.ShowMessage(ControlPanelTopMenuBar.this.context, Setting.GetText(ControlPanelTopMenuBar.this.context,"AppFileTips") + Setting.GetText(ControlPanelTopMenuBar.this.context, "AddAppTips"));
			}
		});

		// VoiceEngines is a comma-separated list whose entries must each contain a ':' and whose
		// second field names the voice, so "a:b,c:d" gives "voice_b,voice_d," with a trailing
		// comma.
		String[] voice = Setting.GetText(context, "VoiceEngines").split(",");
		String voices = "";
		for (int i = 0; i < voice.length; i++)
		{
			String[] menuPara = voice[i].split(":");
			voices += "voice_" + menuPara[1]  + ",";
		}
		// The saved speaker decides which voice entry is marked; with no saved value the default
		// depends on Setting.IsEnglish.
		String VoiceSpeaker = Setting.GetConfig(context, "VoiceSpeaker", Setting.IsEnglish ? "mary" : "vixq");
		Setting.setMenuStatus(voices, "voice_" + VoiceSpeaker);
     	
		String BgMusicSetting = Setting.GetConfig(context, "BgMusicSetting", "NoBgMusicSetting");
		// Marks one of the two music options, defaulting to NoBgMusicSetting when nothing is
		// saved.
		Setting.setMenuStatus("HaveBgMusicSetting,NoBgMusicSetting", BgMusicSetting);
	}	
	
	private void ShowSortMenu()
	{
		// Reads hasTapPage from the parent, so the parent must be an InstalledApps or this cast
		// throws.
		boolean hasTapPage = ((InstalledApps)getParent()).hasTapPage;
		Object[] menuUpdate = new Object[Setting.AppList.size()];
		Object[] menuDelete = new Object[Setting.AppList.size()];
		// Builds one update and one delete item per AppList key, trimmed, so a key "Games" gives
		// "Games:Update_Games" and "Games:Delete_Games".
		for (int hsIndex = 0; hsIndex < Setting.AppList.size(); hsIndex++)
		{
			String key = Setting.AppList.getKey(hsIndex).trim();
			menuDelete[hsIndex] = key + ":Delete_" + key;
			menuUpdate[hsIndex] = key + ":Update_" + key;
		}
		
		// When hasTapPage is false, the update and delete submenus are replaced by empty strings
		// and "-" is appended to the create-sort title.
		Object[] menuArr = new Object[]
		{
			Setting.GetText(context, "MenuCreateSort") + (hasTapPage ? "" : "-") + ":CreateSort",
			!hasTapPage ? "" : new Object[]
			{
				Setting.GetText(context, "MenuUpdateSort") + ":UpdateSort",
				menuUpdate
			},
			!hasTapPage ? "" : new Object[]
			{
				Setting.GetText(context, "MenuDeleteSort") + "-:DeleteSort",
				menuDelete
			},
			Setting.GetText(context, "MenuSmartSort") + ":SmartSort", 	
		};
		
		
		MenuPanel mp = new MenuPanel(context, menuArr);
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener()
		{
			@Override
			public final void Operate(EventPool.OperateEvent event)
			{
				String menuName = event.getPara().toString();				
				// The checks use contains and run in order, so a name containing "MoveTo_" is
				// matched first and does nothing, and "Delete_" is tested before "Update_".
				if (menuName.contains("MoveTo_"));
				else if (menuName.equals("CreateSort"))
				{
					((InstalledApps)getParent()).CreateSort();
				}
				else if (menuName.contains("Delete_"))
				{
					((InstalledApps)getParent()).DeleteSort(menuName.replace("Delete_", ""));
				}	
				else if (menuName.contains("Update_"))
				{
					((InstalledApps)getParent()).UpdateSort(menuName.replace("Update_", ""));
				}
				else if (menuName.contains("SmartSort"))
				{
					((InstalledApps)getParent()).SmartSort(false);
				}					
			}
		});		
		
		try
		{
			// The menu is added to the launcher's al view; any exception is swallowed, in which
			// case no menu appears.
			Launcher.getInstance(context).al.addView(mp);
		}
		catch (Exception e) 
		{}
	}
	
	private void ShowToolMenu()
	{
			// Two entries: a background submenu with local, online and clear actions, and a toggle
			// for the recommend panel.
			Object[] menuArr = new Object[]
		{
			new Object[]
			{
				Setting.GetText(context, "MenuAppBackground") + "-:AppBackground",
				new Object[]
				{
					Setting.GetText(context, "AppBackgroundLocal") + ":AppBackgroundLocal",
					Setting.GetText(context, "MenuAppBackgroundOnline") + "-:AppBackgroundOnline",
					Setting.GetText(context, "MenuClearAppBackground") + ":ClearAppBackground"
				}				
			},	
			Setting.GetText(context, "MenuShowRecommendPanel") + ":ShowRecommendPanel",
			
		};
	
		MenuPanel mp = new MenuPanel(context, menuArr);
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener()
		{
			@Override
			public final void Operate(EventPool.OperateEvent event)
			{
				String menuName = event.getPara().toString();
				// Each of the three background actions changes the launcher background and then
				// closes the parent InstalledApps view.
				if (menuName.equals("AppBackgroundLocal"))
				{
					Launcher.getInstance(context).SetAppBackground(true);
					((InstalledApps)getParent()).Close();
				}
				else if (menuName.equals("ClearAppBackground"))
				{
					Launcher.getInstance(context).SetAppBackground(false);
					((InstalledApps)getParent()).Close();
				}
				else if (menuName.equals("AppBackgroundOnline"))
				{
					Launcher.getInstance(context).AppBackgroundOnline();
					((InstalledApps)getParent()).Close();
				}
				else if (menuName.equals("ShowRecommendPanel"))
				{
					((InstalledApps)getParent()).SetRecommendPanel(!InstalledApps.isShowRecommendPanel);
				}
			}
		});		
		
		try
		{
			Launcher.getInstance(context).al.addView(mp);
		}
		catch (Exception e) {}
	}
	private void ShowFileMenu()
	{
		// currentSort must be non-null; when it is "OtherApp", AppSettings gets no "-" suffix and
		// the add-or-remove item is shown, otherwise that slot is an empty string.
		String code= ((InstalledApps)getParent()).currentSort;
		Object[] menuArr = new Object[]
		{
			Setting.GetText(context, "MenuAppOperate") + "-:AppOperate",
			Setting.GetText(context, "MenuSysSettings") + ":SysSettings",
			Setting.GetText(context, "MenuAppSettings") + (code.equals("OtherApp") ? "" : "-") + ":AppSettings",
			code.equals("OtherApp") ? "" : (Setting.GetText(context, "MenuAddAppOrRemove") + ":AddAppOrRemove"),			
		};
		
		MenuPanel mp = new MenuPanel(context, menuArr);
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener()
		{
			@Override
			public final void Operate(EventPool.OperateEvent event)
			{
				String menuName = event.getPara().toString();
				if (menuName.equals("AppOperate"))
				{
	        		Setting.ShowMessage(context, Setting.GetText(context,"AppFileTips") + Setting.GetText(context, "AddAppTips"));
				}
				else if (menuName.equals("SysSettings"))
				{
					// Both settings entries open a system settings screen by its standard Settings
					// action.
					Execute.OpenSettingDlg(context, Settings.ACTION_SETTINGS);  
				}
				else if (menuName.equals("AppSettings"))
				{
					Execute.OpenSettingDlg(context, Settings.ACTION_APPLICATION_SETTINGS); 
				}	
				else if (menuName.equals("AddAppOrRemove"))
				{
					try
					{
						((InstalledApps)getParent()).AddOrMoveApp();
					}
					catch (Exception e) 
					{				
					}							
				}		
			}
		});		
		
		try
		{
			Launcher.getInstance(context).al.addView(mp);
		}
		catch (Exception e) {}
	}
	
	/**
	 * Places the pointer at the button's left + int4 and below the bar, in screen coordinates. The
	 * bar's bottom edge on screen is used as the Y value. Errors such as a non-bar parent are ignored.
	 */
	private void SetMousePosition(View v)
	{
		try
		{
			Rect rt = Setting.GetRect((ControlPanelTopMenuBar)v.getParent());
			// The += lines below build on whatever GetMousePosition leaves in MouseX/MouseY, so it
			// must run first.
			Setting.GetMousePosition((View) v.getParent());
	  		Setting.MouseX += Setting.GetRect(v).left + Setting.int4;
	  		Setting.MouseY += rt.height;
		}
		catch (Exception e) {}
	} 	
}
