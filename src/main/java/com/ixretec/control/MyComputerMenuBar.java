/*
 * Builds the menu strip at the top of the MyComputer window, with a File button and a View button
 * over a background image. Each button first stores a pointer position in Setting.MouseX/MouseY,
 * then builds a MenuPanel from "text:key" strings and adds it to the Launcher's `al` layout. The
 * panel's listener matches the clicked key and calls the matching MyComputer method. Every handler
 * casts getParent() to MyComputer, so the bar only works as a direct child of a MyComputer.
 * enableOperateMenu decides whether the File button shows or the View button takes its slot, and
 * AdjustPosition reapplies that choice after a resize.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ixretec.MyComputer;
import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.EventPool;
import com.obdevex.control.ImageButtonEx;
import com.obdevex.mobiletool.Setting.Rect;

public class MyComputerMenuBar extends AbsoluteLayout
{
	private Context context;
	private ImageButtonEx btnFile, btnTool;
	/**
	 * Added to both File button coordinates here and in enableOperateMenu; at 0 the File button
	 * sits at (Setting.int4, Setting.int8).
	 */
	private int padding = 0;
	private ImageView imgBg;
	/**
	 * Holds the last value passed to enableOperateMenu so AdjustPosition can rebuild the same
	 * button arrangement; the constructor shows both buttons even though this starts false.
	 */
	private boolean isShow = false;

	public MyComputerMenuBar(Context mainContext,
			android.widget.AbsoluteLayout.LayoutParams lp)
	{
		super(mainContext);
		this.setLayoutParams(lp);
		context = mainContext;
		// Spans the full bar width lp.width at height Setting.int56; AdjustPosition resizes it to
		// a new width.
		imgBg = Setting.AddImageView(context, this, R.drawable.menubg, 0, 0, lp.width, Setting.int56);

		// 添加文件菜单按钮
		btnFile = new ImageButtonEx(context, Setting.GetText(context, "BtnFile"), R.drawable.clearbg, 0, 0,
				false);
		btnFile.SetTextColor(Color.BLACK);
		// Button width is Setting.int120 when Setting.IsEnglish, otherwise Setting.int100;
		// enableOperateMenu repeats the same rule.
		this.addView(btnFile,
				new AbsoluteLayout.LayoutParams((Setting.IsEnglish ? Setting.int120 : Setting.int100),
						Setting.int32, padding + Setting.int4, padding + Setting.int8));
		// 添加工具菜单按钮
		Rect rcFile = Setting.GetRect(btnFile);
		btnFile.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Runs before the menu is built so the stored pointer position refers to this
				// button.
				SetMousePosition(v);
				ShowFileMenu();
			}
		});

		btnTool = new ImageButtonEx(context, Setting.GetText(context, "BtnView"), R.drawable.clearbg, 0, 0,
				false);
		btnTool.SetTextColor(Color.BLACK);
		// The View button copies the File button's size and sits Setting.int4 to its right on the
		// same top edge, measured from rcFile after File was added.
		this.addView(btnTool, new AbsoluteLayout.LayoutParams(rcFile.width, rcFile.height, rcFile.right
				+ Setting.int4, rcFile.top));
		btnTool.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SetMousePosition(v);
				ShowViewMenu();
			}
		});

		// Each comma-separated entry must contain a colon, since menuPara[1] is read; "a:x,b:y"
		// gives voices = "voice_x,voice_y," with a trailing comma.
		String[] voice = Setting.GetText(context, "VoiceEngines").split(",");
		String voices = "";
		for (int i = 0; i < voice.length; i++)
		{
			String[] menuPara = voice[i].split(":");
			voices += "voice_" + menuPara[1] + ",";
		}
		String VoiceSpeaker = Setting.GetConfig(context, "VoiceSpeaker", Setting.IsEnglish ? "mary"
				: "vixq");
		// Passes Setting the whole group of voice keys and the one built from the configured
		// speaker, which defaults to "mary" in English and "vixq" otherwise.
		Setting.setMenuStatus(voices, "voice_" + VoiceSpeaker);
		
		String BgMusicSetting = Setting.GetConfig(context, "BgMusicSetting", "NoBgMusicSetting");
		// Same pattern for background music: a two-key group and the configured key, defaulting to
		// NoBgMusicSetting.
		Setting.setMenuStatus("HaveBgMusicSetting,NoBgMusicSetting", BgMusicSetting);
	}
	
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{
		this.setLayoutParams(lp);
		imgBg.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, Setting.int56));
		// Reuses the stored flag so a resize keeps the current File/View arrangement.
		enableOperateMenu(isShow);
	}

	/**
	 * When shown, File is placed at the left and View sits to its right; when hidden, File is made
	 * invisible and View moves into File's position and size.
	 */
	public void enableOperateMenu(boolean isShow)
	{
		this.isShow = isShow;
		if (isShow)
		{
			btnFile.setVisibility(VISIBLE);
			btnFile.setLayoutParams(new AbsoluteLayout.LayoutParams(
					(Setting.IsEnglish ? Setting.int120 : Setting.int100), Setting.int32, padding
							+ Setting.int4, padding + Setting.int8));
			// 添加工具菜单按钮
			Rect rcFile = Setting.GetRect(btnFile);
			// Measured after File's new layout params are set, so View follows File's current
			// width.
			btnTool.setLayoutParams(new AbsoluteLayout.LayoutParams(rcFile.width, rcFile.height,
					rcFile.right + Setting.int4, rcFile.top));
		} else
		{
			btnFile.setVisibility(INVISIBLE);
			btnTool.setLayoutParams(new AbsoluteLayout.LayoutParams(
					(Setting.IsEnglish ? Setting.int120 : Setting.int100), Setting.int32, padding
							+ Setting.int4, padding + Setting.int8));
		}
	}

	protected void ShowEditMenu()
	{
		// Each entry is localized text followed by ":" and the key that the listener below looks
		// for.
		Object[] menuArr =
			{
					Setting.GetText(context, "MenuCopyToFolder") + ":CopyToDir",
					Setting.GetText(context, "MenuMoveToFolder") + "-:MoveToDir",
					Setting.GetText(context, "MenuDeleteFile") + ":DeleteIt",
					Setting.GetText(context, "MenuRenameFile") + ":RenameIt",

			};

		MenuPanel mp = new MenuPanel(context, menuArr);
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener()
		{
			@Override
			public void Operate(EventPool.OperateEvent event)
			{
				String menuName = event.getPara().toString();
				// Matches by contains rather than equals, so a para that only includes the key
				// still triggers the action.
				if (menuName.contains("CopyToDir"))
					((MyComputer) getParent()).CopyToDir();
				else if (menuName.contains("MoveToDir"))
					((MyComputer) getParent()).MoveToDir();
				else if (menuName.contains("DeleteIt"))
					((MyComputer) getParent()).DeleteIt();
				else if (menuName.contains("RenameIt"))
					((MyComputer) getParent()).RenameIt();
				else if (menuName.contains("SelectAll"))
					((MyComputer) getParent()).SelectAll();
				else if (menuName.contains("SelectMode"))
					((MyComputer) getParent()).SelectMode();
				else if (menuName.contains("ReverseSelect"))
					((MyComputer) getParent()).ReverseSelect();
			}
		});
		// If the Launcher or its layout fails, the exception is swallowed and no menu appears.
		try
		{
			Launcher.getInstance(context).al.addView(mp);
		} catch (Exception e)
		{

		}
	}

	protected void ShowViewMenu()
	{
		Object[] menuArr = null;
		// At the root only the navigate bar toggle and Close are offered; elsewhere the full view,
		// sort and refresh menu is built.
		if (((MyComputer) this.getParent()).isInRoot)
		{
			menuArr = new Object[]
			{
					Setting.GetText(context, "MenuIsShowDirNavigateBar") + "-:IsShowDirNavigateBar",
					Setting.GetText(context, "ButtonClose") + ":ButtonClose",
			};

		} else
		{
			// The nested array holds the DirSequence entry first and, second, an array of the five
			// sort entries; their keys reach the listener like the top-level keys.
			menuArr = new Object[]
			{
					Setting.GetText(context, "MenuIsShowDirStatusBar") + ":IsShowDirStatusBar",
					Setting.GetText(context, "MenuIsShowDirNavigateBar") + "-:IsShowDirNavigateBar",
					Setting.GetText(context, "MenuShowBigIcon") + ":ShowBigIcon",
					Setting.GetText(context, "MenuShowSmallIcon") + ":ShowSmallIcon",
					Setting.GetText(context, "MenuShowDirList") + "-:ShowDirList",
					new Object[]
					{
							Setting.GetText(context, "MenuDirSequence") + "-:DirSequence",
							new Object[]
							{
									Setting.GetText(context, "MenuSortByName") + ":SortByName",
									Setting.GetText(context, "MenuSortByDate") + ":SortByDate",
									Setting.GetText(context, "MenuSortBySize") + "-:SortBySize",
									Setting.GetText(context, "MenuSortASC") + ":SortASC",
									Setting.GetText(context, "MenuSortDESC") + ":SortDESC",
							}
					},
					Setting.GetText(context, "MenuRefresh") + ":DirRefresh",
			};

		}
		MenuPanel mp = new MenuPanel(context, menuArr);
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener()
		{
			@Override
			public void Operate(EventPool.OperateEvent event)
			{
				String menuName = event.getPara().toString();
				// Exact equals matching: a key in menuArr must be spelled exactly like one of
				// these strings, or the click does nothing.
				if (menuName.equals("IsShowDirStatusBar"))
					((MyComputer) getParent()).IsShowDirStatusBar();
				else if (menuName.equals("IsShowDirNavigateBar"))
					((MyComputer) getParent()).IsShowDirNavigateBar();
				else if (menuName.equals("ShowBigIcon"))
					((MyComputer) getParent()).SetListType(menuName);
				else if (menuName.equals("ShowSmallIcon"))
					((MyComputer) getParent()).SetListType(menuName);
				else if (menuName.equals("ShowDirList"))
					((MyComputer) getParent()).SetListType(menuName);
				else if (menuName.equals("SortByDate"))
					((MyComputer) getParent()).SetSortType(menuName);
				else if (menuName.equals("SortByName"))
					((MyComputer) getParent()).SetSortType(menuName);
				else if (menuName.equals("SortBySize"))
					((MyComputer) getParent()).SetSortType(menuName);
				else if (menuName.equals("SortASC"))
					((MyComputer) getParent()).SetSortSequenceType(menuName);
				else if (menuName.equals("SortDESC"))
					((MyComputer) getParent()).SetSortSequenceType(menuName);
				else if (menuName.equals("DirRefresh"))
					((MyComputer) getParent()).Refresh();
				else if (menuName.equals("ButtonClose"))
					((MyComputer) getParent()).Close();
			}
		});
		try
		{
			Launcher.getInstance(context).al.addView(mp);
		} catch (Exception e)
		{

		}
	}

	protected void ShowFileMenu()
	{
		
		// At the root the second slot is the empty string instead of the NewFolder entry, so the
		// array always has three elements.
		Object[] menuArr = new Object[]
		{
				Setting.GetText(context, "MenuIsShowExtName") + ":IsShowExtName",
				(((MyComputer) this.getParent()).isInRoot()) ? "" : (Setting.GetText(context,
						"MenuNewFolder") + "-:NewFolder"), // 根目录，不显示
				Setting.GetText(context, "ButtonClose") + ":Exit"
		};

		MenuPanel mp = new MenuPanel(context, menuArr);
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener()
		{
			@Override
			public void Operate(EventPool.OperateEvent event)
			{
				// Exit closes the window through the same Close call that the View menu uses for
				// ButtonClose.
				String menuName = event.getPara().toString();
				if (menuName.equals("IsShowExtName"))
					((MyComputer) getParent()).IsShowExtName();
				else if (menuName.equals("NewFolder"))
					((MyComputer) getParent()).NewFolder();
				else if (menuName.equals("AddZipFile"))
					((MyComputer) getParent()).AddZipFile();
				else if (menuName.equals("UnZipFile"))
					((MyComputer) getParent()).UnZip();
				else if (menuName.equals("Exit"))
					((MyComputer) getParent()).Close();
				else if (menuName.equals("CreateDesktopShortCut"))
					((MyComputer) getParent()).CreateDesktopShortCut();
			}
		});
		try
		{
			Launcher.getInstance(context).al.addView(mp);
		} catch (Exception e)
		{

		}
	}

	/**
	 * Stores the pointer position for the menu about to open: X is the button's left edge plus
	 * Setting.int4, Y is the bar's bottom plus its height. Any exception, such as the parent not
	 * being a MyComputerMenuBar, leaves the previous values in place.
	 */
	private void SetMousePosition(View v)
	{
		try
		{
			Rect rt = Setting.GetRect((MyComputerMenuBar) v.getParent());
			Setting.MouseX = Setting.GetRect(v).left + Setting.int4;
			// For a bar with top 0 and height 56, the bottom is 56, so MouseY becomes 112.
			Setting.MouseY = (rt.bottom + rt.height);
		} catch (Exception ex)
		{

		}
	}

}
