/*
 * Activity that sets up a full-screen window and forwards to the Launcher activity, applying a
 * theme or font change carried in the incoming intent first. onCreate initialises the static
 * Setting state once, registers itself and runs GetThemeData, then always starts Launcher. A theme
 * intent stores the theme name and package and resets font, wallpaper and style config; it then
 * either exits the process or reloads parameters and starts Launcher. onResume starts Launcher
 * again and exits the process if the intent's "Para" extra requested a font change.
 */
package com.ixretec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ixretec.launcher.Launcher;
import com.ixretec.mobiletool.SystemInfo;
import com.ixretec.mobiletool.ThemeData;
import com.obdevex.mobiletool.Setting;

import java.io.File;

public class ScreenLoader extends Activity  
{	
	private boolean isUpdateFont;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, 
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		// int10 still being 0 marks Setting as uninitialised; it has to be set up before anything
		// reads its sizes or config.
		if( Setting.int10 == 0) 
		{
			Setting.InitSettingPara(this);
		}
		
		Setting.getInstance().addActivity(this);
		this.GetThemeData(this.getIntent());
		RunDesktop();
	}
	@Override
	protected void onNewIntent(Intent intent)
	{
		// Theme intents are fully handled inside GetThemeData. Any other intent is stored first,
		// so updateFonts reads its "Para" extra, and then Launcher is started.
		if(!this.GetThemeData(intent))
		{
			this.setIntent(intent);
			RunDesktop();
		}
	}
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	@Override
	protected void onDestroy() 
	{	
		super.onDestroy();
	}
	@Override
	protected void onResume() 
	{	
		super.onResume();
		// The flag is cleared before RunDesktop, because updateFonts inside it sets the flag,
		// which then triggers the process exit.
		isUpdateFont = false;
		RunDesktop();	
		if(isUpdateFont) Setting.SystemExit(this);
	}
	private void updateFonts()
	{
		// A "Para" of "DecorCurrentFont_Foo" stores "Foo" as DecorCurrentFont,
		// "DecorCurrentFont_Delete" stores an empty string, and any other value or a missing extra
		// changes nothing.
		String fontName = this.getIntent().getStringExtra("Para");
		if(fontName == null) return;
		if(fontName.startsWith("DecorCurrentFont_"))
		{
			isUpdateFont = true;
			String temp = fontName.equals("DecorCurrentFont_Delete")?"":fontName.substring("DecorCurrentFont_".length());
			Setting.SetConfig(this,"DecorCurrentFont",temp);
		}
	}
	private boolean GetThemeData(Intent intent)
	{
		try{
			if(intent!= null && intent.hasExtra("{00D2DF54-B448-415F-AB7C-E0C6B6D3E608}"))
			{

				ThemeData themeData = (ThemeData)intent.getParcelableExtra("{00D2DF54-B448-415F-AB7C-E0C6B6D3E608}");
				// When the extra is absent this defaults to false, which sends startActivityEx
				// down the wallpaper-delete-and-exit path.
				boolean disableRestart = intent.getBooleanExtra("ScreenLoader.DISABLE_RESTART", false);
				Setting.ThemeName = themeData.Name;
				Setting.ThemePackage = themeData.Package;
				Setting.hasChangeSystemWall = false;
				Setting.isFirstRun = true;
				Setting.SetUseCustomBg(this, true);
				//保存主题信息
				Setting.SetConfig(this,"ThemeName",Setting.ThemeName);
				Setting.SetConfig(this,"ThemePackage",Setting.ThemePackage);
				// A windows-style package is remembered under its own key and also has every
				// desktop font override cleared; a favor-style package is remembered under a
				// separate key.
				if(Setting.ThemePackage.contains("com.ixretec.theme.windowsstyle"))
				{
					Setting.SetConfig(this,"ThemePackageForWindows",Setting.ThemePackage);
				}
				if(Setting.ThemePackage.contains("com.ixretec.theme.favorstyle"))
				{
					Setting.SetConfig(this,"ThemePackageForFavor",Setting.ThemePackage);
				}
				if(Setting.ThemePackage.contains("com.ixretec.theme.windowsstyle"))
				{
					Setting.SetConfig(this,"DesktopFontColor","");
					Setting.SetConfig(this,"DesktopFontBold","");
					Setting.SetConfig(this,"DesktopFontUnderLine","");
					Setting.SetConfig(this,"DesktopFontItalic","");
					Setting.SetConfig(this,"DesktopFontShadow","");
					Setting.SetConfig(this,"DesktopFontSize","");
				}
				Setting.SetConfig(this,"SystemStyle","");
				Setting.style_2 = Setting.SystemStyle.DefaultWindow;
				loadThemeInfo();		
				Setting.deleteSettedIconsAndWallpaper();
				RunDesktopEx(disableRestart);
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Clears the stored font and wallpaper choices, turns the icon mask and workspace text on in
	 * both the static fields and config, and deletes the cached bg_v.jpg in the app path.
	 */
	private void loadThemeInfo() 
	{
		Setting.CurrentFontName = "";
		Setting.SetConfig(this,"CurrentFontName","");
		Setting.SetConfig(this,"DecorCurrentWallpaper","");
		Setting.SetConfig(this,"DecorCurrentFont","");
		Setting.isShowIconMask = true;
		Setting.SetConfig(this,"isShowIconMask",Setting.isShowIconMask);
		Setting.setMenuStatus("isShowIconMask",Setting.isShowIconMask);
		Setting.isShowWorkspaceText = true;
		Setting.SetConfig(this,"isShowWorkspaceText",Setting.isShowWorkspaceText);
		Setting.SetConfig(this,"FAVOR_SET_WALLPAPER","true");
		File file = new File(Setting.CurrentAppPath+"bg_v.jpg");
		if(file.exists())
		{
			file.delete();
		}
	}

//启动桌面
	private void RunDesktop()	
	{
		// updateFonts reads getIntent(), so callers that get a new intent must call setIntent
		// before this.
		this.updateFonts();
		Intent i = new Intent(this, Launcher.class);
		startActivity(i);
	}
	//退出程序或直接启动桌面
	private void RunDesktopEx(boolean disableRestart)
	{
		Intent i = new Intent();
        i.setClassName(this, "com.ixretec.launcher.Launcher");
        startActivityEx(i, disableRestart);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK allows a non-Activity context to start Launcher; the process exit
	 * follows right after. A null context does nothing, and exceptions are swallowed.
	 */
	public static void ReSet(Context context)		
	{
		try
		{
			if (context!=null)
			{
				Intent i = new Intent();	
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setClass(context, Launcher.class);
				context.startActivity(i);
				Setting.SystemExit(context);
			}
		}
		catch (Exception e){}
	}
	/**
	 * Without disableRestart, the wallpaper is deleted and the process exits without starting the
	 * intent. With it, SystemInfo parameters are reloaded and Launcher is started in place.
	 */
	private void startActivityEx(Intent intent, boolean disableRestart) 
	{
		if(!disableRestart)
		{
			Setting.DeleteWallPaper(this);
			Setting.SystemExit(this);			
		}
		else
		{
			SystemInfo.reloadParameters(this);
			startActivity(intent);
		}
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
	}
	@Override
	protected void onStop()
	{
		super.onStop();
	}
}
