/*
 * An invisible trampoline activity. It reads "PackagePara" ("package:class") and "ApkFile" extras,
 * launches the app if it is installed, or otherwise opens the installer for the APK and waits for
 * the package-added broadcast to launch it. It finishes at once either way. ExcuteApp tries an
 * explicit launcher component first and falls back to the package's launch intent.
 */
package com.ixretec;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.obdevex.mobiletool.BaseHelper;

public class ProcessActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent=this.getIntent();
		if(intent!=null)
		{
			String PackagePara=intent.getStringExtra("PackagePara");
			String ApkFile=intent.getStringExtra("ApkFile");
			// The text before the first colon is taken as the package and the next piece as the
			// class, e.g. "com.x:com.x.Main".
			if(PackagePara!=null&&ApkFile!=null&&PackagePara.contains(":"))
			{
				processApkPath(this,PackagePara.split(":")[0],PackagePara.split(":")[1],ApkFile);
			}			
		}
		// Runs whether or not the extras were valid; the install receiver is registered on the
		// application context, so it outlives this activity.
		finish();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}
    public static boolean InstallAPK(Context context,String fileName)
    {
    	// BaseHelper.chmod is given mode 644 for the file before the installer is asked to open
    	// it.
    	BaseHelper.chmod("644", fileName);
		Intent installIntent;
		try
		{
			installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.setDataAndType(Uri.parse("file://" + fileName), "application/vnd.android.package-archive");
			context.startActivity(installIntent);
			return true;
		} catch (Exception e)
		{
			
		}
		return false;
    }

	// 判断软件是否安装
	public boolean hasInstalled(Context context,String packName)
	{
		PackageInfo packageInfo = null;
		try
		{
			// A missing package makes getPackageInfo throw; that is caught, packageInfo stays null
			// and the method returns false.
			packageInfo = context.getPackageManager().getPackageInfo(packName, 0);
		}
		catch (Exception e)
		{
		}
		return packageInfo != null;
	}
	public boolean ExcuteApp(Context context,String packName, String className)
	{
		return ExcuteApp(context, packName, className, "");
	}
	public void processApkPath(Context context,final String packName,final String className,String apkPath)
	{
		if(hasInstalled(context,packName)){
			//软件已安装
			ExcuteApp(context, packName, className);
		}else{
			if(InstallAPK(context,apkPath)){
				final Context appContext=context.getApplicationContext();
				// ACTION_PACKAGE_ADDED data has the "package" scheme, so getSchemeSpecificPart
				// below yields the package name. The receiver unregisters itself only for the
				// matching package and ignores all others.
				IntentFilter filter=new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
				filter.addDataScheme("package");
				appContext.registerReceiver(new BroadcastReceiver()
				{
					@Override
					public void onReceive(Context c, Intent i)
					{
						if(packName.equals(i.getData().getSchemeSpecificPart()))
						{
							appContext.unregisterReceiver(this);
							ExcuteApp(appContext, packName, className);
						}
					}
				}, filter);
    		}
		}
	}
	/**
	 * The activity is resolved with getActivityInfo to build an explicit MAIN/LAUNCHER intent; if
	 * that fails, the launch-intent overload is tried. Once resolved, the method returns true even
	 * if startActivity throws.
	 */
	public boolean ExcuteApp(Context context, String packName, String className, String para)
	{
		Intent intent;
		try
		{
			ComponentName cn = new ComponentName(packName, className);
			ActivityInfo info = context.getPackageManager().getActivityInfo(cn, 0);
			intent = new Intent();
			intent.setComponent(new ComponentName(info.applicationInfo.packageName, info.name));

			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		catch (Exception e)
		{
			try
			{
			return ExcuteApp(context,packName);
			}
			catch (Exception e2)
			{
			}
			return false;
		}
		try
		{
			// The three-argument overload passes an empty string here.
			intent.putExtra("Para", para);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try
			{
				context.startActivity(intent);
			} catch (ActivityNotFoundException | SecurityException e)
			{
			}
		}
		catch (Exception e2)
		{
		}
		return true;
	}
	public boolean ExcuteApp(Context context,String packageName)
	{
		try
		{
			// Any exception from the lookup or the start returns false.
			Intent packageinfo = context.getPackageManager().getLaunchIntentForPackage(packageName);
			context.startActivity(packageinfo);
			return true;
		}
		catch (Exception e)
		{
		}
		return false;
	}
}
