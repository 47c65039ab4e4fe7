/*
 * Keeps a process-wide catalogue of launcher activities and their icons, and also answers device
 * queries such as memory use, the home app and running services. listPackages serves the
 * catalogue: it rebuilds from the PackageManager when hasNewApp reports a change, and otherwise
 * refills the in-memory table from the comma-separated "ListApp" config string that
 * InitInstalledPackages last saved. GetAppIcon and getStyledIcon choose between an icon file on
 * disk, a themed resource and the activity's own icon, and GetAppIcon caches its results in
 * mapIcons. The static flags in Setting, IsNeedRefreshAppList and IsNeedCheckAppList, decide when
 * that rebuild happens, so ClearPackages and refreshApps must run before listPackages can pick up
 * changes.
 */
package com.obdevex.mobiletool;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.obdevex.R;
import com.obdevex.control.FavorApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state lives in static fields, so every caller shares one catalogue and one icon cache.
 */
public class SystemInfo {

	private static Drawable drDefault=null;

	/**
	 * Inner, non-static record for one launcher activity, so it is created through a SystemInfo
	 * instance; the constructor sets every field to an empty string so readers never see null.
	 */
	public  class PInfo {  
		public PInfo()
		{
			appname = "";   
			pname = "";   
			cname = "";   
			versionName = "";
		}
	    public String appname ;   
	    public String pname ;  
	    public String cname ;  
	    public String versionName ;  
	}   
	
	/**
	 * Inner, non-static record that getRunningServices fills in for each running service.
	 */
	public class TaskInfo {

		public CharSequence taskName;

		public String taskProcessName;

		public int pid;

		public Drawable taskIcon;

		public Intent intent;

		public boolean started;

	}
	/**
	 * Table keyed by "pkg:cls", filled by InitInstalledPackages or from the cached "ListApp"
	 * string in listPackages.
	 */
	public static NoSortHashtable InstalledPackages = new NoSortHashtable();  

	/**
	 * Per-type lists of catalogue entries; InitAppsByType replaces a type's list on each call.
	 */
	public static Map<String, List<PInfo>> mapApps = new HashMap<String, List<PInfo>>();  
	
	public static Map<String, List<Integer>> CommaPos = new HashMap<String, List<Integer>>();
	
	/**
	 * Besides emptying the table, sets both flags so the next listPackages call rebuilds from the
	 * PackageManager.
	 */
	public static void ClearPackages()
	{
		if(InstalledPackages!=null)
		{
			InstalledPackages.clear();
		}
		Setting.IsNeedRefreshAppList = true;
		Setting.IsNeedCheckAppList = true;
	}

	/**
	 * Upper bound passed to getRunningServices.
	 */
	private static int MaxValue = 100;
	public static boolean isWindowsStyle = false;

	/**
	 * Icon cache keyed by packageName + className joined with no separator; UpdateAppIcon must
	 * build its key the same way.
	 */
	public static Map<String, Drawable> mapIcons = new HashMap<String, Drawable>();
	static final String TAG = "SystemInfo";
	public static final boolean DEBUG = false;

    /**
     * Returns "windows" or "android" from the flag set through setWindowsStyleToDecorCenter, not
     * from the theme checks in isFavorStyle.
     */
    public static String getCurrentStyle() {
        return isWindowsStyleToDecorCenter() ? "windows" : "android";
    }
    
	/**
	 * Same lookup with no package-name filter, because the empty startWithword matches every
	 * package.
	 */
	public static String GetPackageByName(Context context,String app,String[] keys)
	{
		return GetPackageByName(context,app,keys,"");
	}
	
	
	/**
	 * Resolves a launcher component "pkg:cls" whose label matches one of the keys, and caches the
	 * result under the config key app. Keys and labels are both lowercased, so matching ignores
	 * case. A substring hit is kept while the search
	 * goes on; an exact match returns at once. When nothing matches, "Error" is stored, so later
	 * calls return "Error" without searching again.
	 */
	public static String GetPackageByName(Context context,String app,String[] keys,String startWithword)
	{
		// "Error" is the value saved and returned when no label matches any key.
		String pack = "Error";
        // A non-empty cached value, including "Error", is returned as it is without searching
        // again.
        String p=Setting.GetConfig(context,app,"");

		if (p.equals(""))
		{

	        // listPackages runs on every pass; after the first call it usually only re-checks the
	        // refresh flags, because IsNeedCheckAppList has been cleared.
	        for (int hsIndex = 0; hsIndex <  listPackages(context).size(); hsIndex++) { 
	  	        PInfo dp = (PInfo)listPackages(context).get(hsIndex);
				try{
					String pname = dp.pname;
	                String cname = dp.cname;
					// Entries without a class name and the device-info settings activity are never
					// picked.
					if (!cname.equals("") && !cname.equals("com.android.settings.DeviceInfoSettings"))
					{
						
						// startWithword is matched as a case-insensitive substring of the package
						// name, not only as a prefix.
						if(startWithword.equals("") || pname.toLowerCase().indexOf(startWithword.toLowerCase())!=-1)
						{
			                String appname = dp.appname.toLowerCase();
							for (int i = 0; i < keys.length; i++)
			                {
								String word = keys[i].toLowerCase();
			                    // A substring hit overwrites any earlier one, so the last partial
			                    // match found becomes the result unless an exact match returns
			                    // first.
			                    if (appname.indexOf(word) != -1)
			                    {
			                        pack = pname + ":" + cname ;
			                    }
								// Example: the key "Mail" matches the label "mail" exactly, so
								// "pkg:cls" is saved and returned at once.
								if (appname.equals(word))
			                    {
			                        pack = pname + ":" + cname ;
			                        
									Setting.SetConfig(context,app, pack);
									p=pack;
									return p;
								}
				            }
							
						}
		            }
				}catch(Exception ex){}
			}
			// Reached only when no exact match was found, so either the last partial match or
			// "Error" is saved.
			Setting.SetConfig(context,app, pack);
			p=pack;
		}
		return p;
	}
	
	
	/**
	 * Reads the VmSize and VmRSS lines from /proc/<pid>/status and reports both in megabytes
	 * rounded to one decimal; if the file can't be read, both values stay 0.
	 */
	public String getAppMemoryInfo(int pid) {
		float vmsize=0,vmRSS=0;
		
			File file = new File("/proc/" + pid + "/status"); 
			try { 
				BufferedReader br = new BufferedReader(new FileReader(file)); 
				for (String s = br.readLine(); s != null; s = br.readLine()) 
				{ 
					if (s.startsWith("VmSize:")) 
					{ 
						// Splitting "VmSize:   123456 kB" on non-digit runs gives "" and "123456";
						// the empty leading part is skipped by the check below.
						String str[] = s.split("\\D+"); 
						for (String temp : str) 
						{ 
							if (!"".equals(temp)) 
							{ 
								int data = Setting.parseInt(temp); 
								// 123456 kB / 1024 = 120.5625, times 10 rounds to 1206, divided by
								// 10 gives 120.6 M.
								float i = data / 1024f; 
								i = Math.round(i * 10f); 
								vmsize = i / 10f; 
							} 
						} 
					}   
					
					else if (s.startsWith("VmRSS:")) 
					{ 
						String str[] = s.split("\\D+"); 
						for (String temp : str) 
						{ 
							if (!"".equals(temp)) 
							{ 
								int data = Setting.parseInt(temp); 
								
								float i = data / 1024f; 
								i = Math.round(i * 10f); 
								vmRSS = i / 10f; 
							} 
						} 
					} 
					// Stops reading once both values are found; a value that is really 0 makes the
					// loop read to the end of the file.
					if(vmsize!=0 && vmRSS!=0){break;}
				} 
			} catch (IOException e) 
			{ 
				
			} 
			
		
		return "VmSize:" +vmsize+"M, VmRSS:"+vmRSS+"M";
	}

	
	/**
	 * Returns the cached "pkg:cls" of the home app, or queries the HOME-category activities and
	 * saves the first whose package name lacks the fixed substring.
	 */
	public static String GetHomeScreen(Context context)
	{



		String HomeApp=Setting.GetConfig(context,"HomeApp","");

		if (HomeApp.equals(""))
		{

			

			Intent iPreferredActivitiesLocalIntent = new Intent("android.intent.action.MAIN", null);
			iPreferredActivitiesLocalIntent.addCategory("android.intent.category.HOME");
			for (ResolveInfo info : Setting.pm.queryIntentActivities(iPreferredActivitiesLocalIntent,
			0))
			{
				final String pname = info.activityInfo.packageName;
		        final String cname = info.activityInfo.name;
		        if (pname.indexOf("mobilewindow") == -1)
		        {
		        	HomeApp = pname + ":" + cname ;
		            Setting.SetConfig(context,"HomeApp", HomeApp);
		            break;
		        }
				

			}
		}
		// When no candidate is found, "Error" is returned but not saved, so the query runs again
		// on the next call.
		if (HomeApp.equals(""))
		{
			HomeApp = "Error";
		}
		return HomeApp;
	}
	
	/**
	 * Sets the flag first so that listPackages rebuilds from the PackageManager and not from the
	 * cached string.
	 */
	public static void refreshApps(Context context) {
		Setting.IsNeedRefreshAppList = true;
		listPackages(context);
	}
	
	/**
	 * Returns true when there is no cached list or a refresh was requested; otherwise it compares
	 * counts at most once for each time the check flag is set.
	 */
	public static boolean hasNewApp(String oldPackages) 
	{
	    if (oldPackages.equals("") || Setting.IsNeedRefreshAppList) {
	        return true;
	    }
	    // The flag is cleared before comparing, so later calls return false until ClearPackages
	    // sets it again.
	    if (Setting.IsNeedCheckAppList)
	    {
	        Setting.IsNeedCheckAppList = false;
	        String newPackages = "";
	        try
	        {
				newPackages = "," + oldPackages + ",";
	        }
	        catch (OutOfMemoryError e)
	        {
	            return false;
	        }
	        
            if (newPackages.startsWith(","))
            {
                newPackages = newPackages.substring(1);
            }
            if (newPackages.endsWith(","))
            {
                newPackages = newPackages.substring(0, newPackages.length() - 1);
            }
            int countOld = 0;
            try
            {
                Intent localIntent= new Intent("android.intent.action.MAIN", null);
                localIntent.addCategory("android.intent.category.LAUNCHER");
                // Example: a cached "a:b^X,c:d^Y" counts 2 entries; if the PackageManager now
                // reports 3 launcher activities, a rebuild is requested.
                countOld = newPackages.split(",").length;
                int countNew = Setting.pm.queryIntentActivities(localIntent, 0).size();
                if (countOld != countNew) {
                    return true;
                }
            }
            catch (Exception e)
            {
                return false;
            }
					
			return false;
			
		}
	    else
	    {
	        return false;
	    }
	}
	/**
	 * Returns the shared table, filling it from the PackageManager when hasNewApp says so and
	 * otherwise from the cached "ListApp" string when the table is empty.
	 */
	public static NoSortHashtable listPackages(Context context) {
				///获取手机安装的应用
				String listApps = Setting.GetConfig(context,"ListApp","");
				final boolean hasNewApp = hasNewApp(listApps);


				// The refresh flag is cleared before the rebuild, so a rebuild that throws or runs
				// out of memory does not repeat on every call.
				if (hasNewApp) {
					///清空之前保存的数据



					Setting.IsNeedRefreshAppList = false;
					listApps = InitInstalledPackages(context);
				}
				if (InstalledPackages == null || InstalledPackages.size() <= 0)
				{
	                String[] apps =listApps.split(",");  
	                int size = apps.length;
	                for(int i=0;i<size;i++)
	                {
	                	String app=apps[i];
	                	// Each cached entry has the form "pkg:cls^label"; an entry that does not
	                	// split into exactly two parts on '^', such as a label that itself
	                	// contains '^', is skipped.
	                	if(app.split("\\^").length==2)
	                	{
		                	String appname=app.split("\\^")[1];
		                	String pname=app.split("\\^")[0].split(":")[0];
	                        String cname=app.split("\\^")[0].split(":")[1];
	                        
							SystemInfo.PInfo item = new SystemInfo().new PInfo();
	                        item.appname=appname;
	                        item.pname=pname;
	                        item.cname=cname;
	                        item.versionName="";
							// Same "pkg:cls" key that InitInstalledPackages uses, so getAppInfo
							// finds entries the same way whichever path filled the table.
							InstalledPackages.put(pname + ":" + cname , item); 
	                	}
	                	
	                }
				}
				return InstalledPackages;
			}
	
	/**
	 * Returns null for a null entry; otherwise it defers to the cached package/class lookup.
	 */
	public static Drawable GetAppIcon(Context context,PInfo info)
	{
		if (info == null)
			return null;
		return GetAppIcon(context,info.pname,info.cname);
	}
	/**
	 * The windows-style theme marker is checked first, so it wins over the favor-style marker;
	 * with neither one present, DefaultScreenLoader decides and any value but "windowsstyle"
	 * counts as favor style.
	 */
	public static boolean isFavorStyle()
    {
        boolean isFavor = true;
        if (Setting.ThemePackage.contains("com.ixretec.theme.windowsstyle"))
        {
            isFavor = false;
        }
        else if (Setting.ThemePackage.contains("com.ixretec.theme.favorstyle"))
        {
            isFavor = true;
        }
        else
        {
        	if(Setting.DefaultScreenLoader.equals("windowsstyle"))
        	{
        		isFavor = false;
        	}
        	else
        	{
        		 isFavor = true; 
        	}
        }
        return isFavor;
    }
	
public static boolean isWindowsStyleToDecorCenter() {
        return isWindowsStyle;
    }

    /**
     * Only changes the flag read by isWindowsStyleToDecorCenter and getCurrentStyle.
     */
    public static void setWindowsStyleToDecorCenter(boolean windowsStyle) {
        isWindowsStyle = windowsStyle;
    }
	
	/**
	 * packageName holds a URI-style string here; its component class picks a replacement icon from
	 * FavorApplication, and anything else falls back to the masked version of the given icon.
	 */
	public static Bitmap getStyledIcon(Context context,String packageName,Drawable icon)
	{
		Bitmap org=null;
		FavorApplication fApp = FavorApplication.getInstance(context);
		if (!packageName.equals(""))
		{
			// An empty result or one equal to the whole input means no usable class, so the masked
			// fallback is used.
			String className =  getClassNameByUri(packageName);
            //为空的判断
            if (!className.equals("") && !className.equals(packageName))
            {
                Object ob = fApp.sFavorApplication.get(className);
                if (ob != null)
                {
                    try
                    {
                        FavorApplication.AppsType aType = (FavorApplication.AppsType)ob;
                        String newDescPath = "";
                        Drawable defaultIcon = null;
                        boolean isDefTheme = Setting.ThemePackage.equals("");
                        if (aType.className.equals(""))
                        {
                            // An entry without a class name looks up the icon file by package
                            // only.
                            newDescPath = Setting.getIconPath(aType.packageName);
                        }
                        else
                        {
                            newDescPath = Setting.getIconPath(aType.packageName, aType.className);
                        }
                        File iconfile = new File(newDescPath);
                        if (iconfile.exists())
                        {
                            defaultIcon = new BitmapDrawable(BitmapFactory.decodeFile(newDescPath));
                        }
                        // Without an icon file, the icon comes from the default resources when no
                        // theme package is set, and from the theme otherwise.
                        if (defaultIcon == null)
                        {
                            if (isDefTheme)
                            {
                                defaultIcon = Setting.readDrawableFromDef(context, aType.iconName);
                            }
                            else
                            {
                                defaultIcon = Setting.readDrawableFromTheme(context, aType.iconName);
                            }
                        }
                        // The drawable's callback is cleared once its bitmap has been made; an
                        // OutOfMemoryError drops through to the masked fallback below.
                        if (defaultIcon != null)
                        {
                            org= Utilities.createIconBitmap(defaultIcon, context);
                            defaultIcon.setCallback(null);
                            return org;
                        }
                    }catch(OutOfMemoryError oom){}
				}
			}
		}
		org=Utilities.createIconBitmapOverlayMask(packageName, icon, context);
		return org;
	}

    /**
     * Loads the activity's own icon without caching it; any failure, such as an unknown component,
     * returns the shared default icon.
     */
    public static Drawable getOrgIcon(String packageName,String className)
    {
        Drawable defaultIcon=null;
        ComponentName cn = new ComponentName(packageName , className);
        try
        {
            // 获取指定的activity
            ActivityInfo info = Setting.pm.getActivityInfo(cn, 0);
            // 获取应用程序图标
            defaultIcon =  info.loadIcon(Setting.pm);
        }
        catch (Exception ex){defaultIcon = getDefaultIcon();}
        return defaultIcon;
    }

	
	/**
	 * Order of sources: the cache, the special "a"/"a" add icon, an icon file on disk, a themed
	 * icon when not in windows style, then the activity's own icon with the mask applied.
	 */
	public static Drawable GetAppIcon(Context context,String packageName,String className)
	{

		
		Drawable defaultIcon=null;
        String key = packageName + className;
        if (mapIcons.containsKey(key))
        {
            defaultIcon = mapIcons.get(key);
        }
        else
        {
			// The pair "a"/"a" stands for the add button and gets the bundled add drawable, not a
			// real activity icon.
			if (packageName.equals("a") && className.equals("a"))
        	{
            	defaultIcon = new BitmapDrawable(Setting.readBitMap(context,R.drawable.add));
            	if (!mapIcons.containsKey(key))
                {
                    mapIcons.put(key,defaultIcon);
                }
				return defaultIcon;
        	}

            try
            {
				// An icon file saved for this component takes priority and is decoded at
				// Setting.int96 in both dimensions before styling.
				final String externalPath =  Setting.getIconPath(packageName,
				className);
				File fileIcon = new File(externalPath);
				if (fileIcon.exists()) {
					Bitmap bmp = Setting.getBmpFromFile(externalPath, Setting.int96,
					Setting.int96);
					defaultIcon = new BitmapDrawable(Utilities.createIconBitmap(
					new BitmapDrawable(bmp),
					context));

					if (!mapIcons.containsKey(key)) {
						mapIcons.put(key, defaultIcon);
					}
					return defaultIcon;
				}

				ComponentName cn = new ComponentName(packageName, className);
				ActivityInfo info = null;
				// Throws for an unknown component; the outer catch then returns null, and nothing
				// is cached, so the next call tries again.
				info = Setting.pm.getActivityInfo(cn, 0);
				try {
					try {
						boolean isFavorApp = false;

						// Themed icons are used only outside windows style and only when
						// FavorApplication has an entry for this class name.
						if (!Setting.isWindowsStyle()) {
							FavorApplication fApp = FavorApplication.getInstance(context);
							String packName = className;
							Object ob = fApp.sFavorApplication.get(packName);
							if (ob != null) {
								FavorApplication.AppsType aType = (FavorApplication.AppsType) ob;
								final boolean isDefTheme = Setting.ThemePackage.equals("");
								Drawable def = null;
								if (isDefTheme) {
									def = Setting.readDrawableFromDef(context, aType.iconName);
								}
								else {
									def = Setting.readDrawableFromTheme(context, aType.iconName);
								}
								if (def != null) {
									isFavorApp = true;
									defaultIcon = new BitmapDrawable(Utilities.createIconBitmap(def,
									context));
									def.setCallback(null);
								}
							}
						}

						// Without a themed icon, the activity icon is masked using the class name.
						if (!isFavorApp) {
							Drawable orgIcon = info.loadIcon(Setting.pm);
							defaultIcon = new BitmapDrawable(Utilities.createIconBitmapOverlayMask(className,
							orgIcon, context));
							orgIcon.setCallback(null);
						}
					}
					catch (Exception ex)
					{
						// If styling throws, the unstyled activity icon is used and cached.
						defaultIcon = info.loadIcon(Setting.pm);
					}
				}
				catch (OutOfMemoryError oom){
					// Out of memory returns the shared default icon without caching it, so a later
					// call can retry.
					return getDefaultIcon();
				}

				if (!mapIcons.containsKey(key))
				{
					mapIcons.put(key, defaultIcon);
				}
			}
			catch (Exception e) {
				defaultIcon = null;
			}
        }
		return defaultIcon;
	}

    /**
     * Loads the platform default activity icon once and shares the same drawable with every
     * caller.
     */
    private static Drawable getDefaultIcon() {
        if(drDefault==null)
        {
            drDefault=Setting.pm.getDefaultActivityIcon();
        }
        return drDefault;
    }


	
	/**
	 * Removes the cached icon so that the next GetAppIcon call builds it again, for example after
	 * a new icon file is written.
	 */
	public static void UpdateAppIcon(String packageName,String className)
	{
		String key = packageName + className;
        if (mapIcons.containsKey(key))
        {
            mapIcons.remove(key);
        }
	}
	
	public static String InitInstalledPackages(Context context)
	{
		return InitInstalledPackages(context,false);
	}
	
	/**
	 * Rebuilds the table and the "ListApp" string from every launcher activity, with labels
	 * replaced by any custom titles; isGetVersion also reads each package's versionName.
	 */
	public static String InitInstalledPackages(Context context,boolean isGetVersion)
	{
		///清空之前保存的数据
		String listApps="";
		// The table is cleared first, so a query that fails leaves it empty or partly filled.
		InstalledPackages.clear();
		//查所有有Launch Activity的Package 
			///获取一些配置信息
				final String customeAppTitle = Setting.GetConfig(context,"CustomeAppTitle","");

				Intent iPreferredActivitiesLocalIntent = new Intent("android.intent.action.MAIN", null);
				
				iPreferredActivitiesLocalIntent.addCategory("android.intent.category.LAUNCHER" );
				try
				{
					List<ResolveInfo> apps = Setting.pm.queryIntentActivities(iPreferredActivitiesLocalIntent, 0);
					// Walks the results from last to first, which sets the order of entries in the
					// saved string.
					for (int i = apps.size() - 1; i >= 0; i--)
					{
						ResolveInfo info = apps.get(i);
						final String pname = info.activityInfo.packageName;
						final String cname = info.activityInfo.name;
						String appname = info.loadLabel(Setting.pm).toString();
						String version="";
						// A version lookup that fails leaves the version empty.
						if (isGetVersion)
						{
							try
							{
								PackageInfo tInfo = Setting.pm.getPackageInfo(pname, 0);
								version = tInfo.versionName;
							}
							catch (Exception ex)
							{
							
							}
						}
                        //替换应用名称
                        String app_tmp = pname + ":" + cname;
                        
						// Custom titles are stored as ",pkg:cls^Name,..."; the leading comma keeps
						// one component from matching inside a longer one.
						final String flag = "," + app_tmp;

						try
						{
							if (customeAppTitle.contains(flag + "^") && customeAppTitle.contains(","))
							{
								// Example: ",com.x:com.x.Main^Mail," splits on the flag plus '^'
								// into "" and "Mail,", and then on ',' into "Mail"; an empty name
								// keeps the system label.
								String name_tmp = customeAppTitle.split(flag + "\\^")[1].split(",")[0];
								if (!name_tmp.equals(""))
								{
									appname = name_tmp;
								}
							}
						}

						catch (Exception ex)
						{}

						// Builds the same "pkg:cls^label" form that listPackages parses back.
						String app = pname + ":" + cname + "^" + appname;
						
						try
						{
							// On OutOfMemoryError the partial list is returned without being saved
							// to config.
							listApps += app + ",";
						}
						catch (OutOfMemoryError e)
						{
							return listApps;
						}
						
						SystemInfo.PInfo item = new SystemInfo().new PInfo();
                        item.appname=appname;
                        item.pname=pname;
                        item.cname=cname;
						item.versionName = version;
						InstalledPackages.put(pname + ":" + cname , item);   
					}

				}
				catch (Exception ex)
				{
				}
				// The list ends in a comma at this point; it goes through DealTrim with ',' before
				// being saved as "ListApp".
				listApps = Setting.DealTrim(listApps, ",");
				Setting.SetConfig(context,"ListApp", listApps);
				return listApps;

	}
	/**
	 * Writes a text report of launcher apps, widget providers and device and phone details to
	 * applog.txt under Setting.SDCardDir, replacing any earlier file.
	 */
	public static void getInstalledAppLog(Context context)
	{
		StringBuffer sb=new StringBuffer("");
		sb.append("======\u7cfb\u7edf\u951f\u65a4\u62f7\u88c5\u951f\u4fa5\u7b79\u62f7\u951f\u65a4\u62f7\u951f\u53eb\u618b\u62f7\r\n\r\n\r\n");
		sb.append(Setting.GetText(context,"AppCount") + listPackages(context).size() + "\r\n\n\r\n");

		// A row that throws is left out of the report and the loop goes on.
		for (int hsIndex = 0; hsIndex <  listPackages(context).size(); hsIndex++) { 
			SystemInfo.PInfo dp = (SystemInfo.PInfo)listPackages(context).get(hsIndex);

			try
			{
				sb.append(Setting.GetText(context,"AppName") + dp.appname  + "\r\n");
				sb.append(Setting.GetText(context,"PackageName") + dp.pname + "\r\n");
				sb.append(Setting.GetText(context,"ClassName") + "\u951f\u65a4\u62f7" + dp.cname + "\r\n");
				sb.append("\r\n\r\n\r\n");
			}
			catch (Exception ex)
			{

			}
		}
		
		sb.append("======\u7cfb\u7edf\u951f\u65a4\u62f7\u88c5\u951f\u65a4\u62f7\u5c0f\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u659c\u951f\u7d53r\n\r\n\r\n");
		// 获取上下文的widget管理
		AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context);
		// 获取已近安装的 widget
		List<AppWidgetProviderInfo> list = mAppWidgetManager.getInstalledProviders();
				

		// Widget providers are listed with the same label, package and class rows as the apps.
		for (AppWidgetProviderInfo appWidgetProviderInfo : list)
		{
			sb.append(Setting.GetText(context,"AppName") + appWidgetProviderInfo.label + "\r\n");
			sb.append(Setting.GetText(context,"PackageName") + appWidgetProviderInfo.provider.getPackageName() + "\r\n");
			sb.append(Setting.GetText(context,"ClassName") + "\u951f\u65a4\u62f7" + appWidgetProviderInfo.provider.getClassName() + "\r\n");
			sb.append("\r\n\r\n\r\n");
		}
		
		sb.append("\r\n\r\n\r\n======\u951f\u65a4\u62f7\u951f\u9636\ue58e\u62f7\u951f\u65a4\u62f7\u951f\u8f83\ue58e\u62f7\u951f\u7d53r\n\r\n\r\n");
		sb.append(Setting.GetDeviceOrgInfo(context));
		sb.append("\r\n\r\n\r\n");
		sb.append("\r\n\r\n\r\n======\u951f\u65a4\u62f7\u951f\u6770\u7889\u62f7\u6ce8\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u606f\u951f\u65a4\u62f7\r\n\r\n\r\n");
		sb.append(Setting.UrlEncode(Setting.GetDeviceInfo(context)));
		sb.append("\r\n\r\n\r\n");
		sb.append("\r\n\r\n\r\n======\u951f\u501f\u5907\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u8f83\ue58e\u62f7\u951f\u7d53r\n\r\n\r\n");
		sb.append(Setting.GetPhoneStatus(context));
		sb.append("\r\n\r\n\r\n");

		try
		{
			final String fileName = Setting.SDCardDir + "applog.txt";
			File file = new File(fileName);
			// Any earlier report is deleted first; an IOException while writing is ignored, and no
			// file may be left.
			if (file.exists())
			{
				file.delete();
			}
			FileWriter fw = new FileWriter(fileName);
			fw.append(sb.toString());
			fw.close();
		}
		catch (IOException e)
		{
		}
		
	}

	/**
	 * Lists at most MaxValue running services, recording each one's process name, pid and started
	 * flag.
	 */
	public static ArrayList<TaskInfo> getRunningServices(){
        ArrayList<TaskInfo> mServiceList=new ArrayList<TaskInfo>(0);
		List<ActivityManager.RunningServiceInfo> runningServiceInfos = Setting.am.getRunningServices(MaxValue);
		for (int i = 0; i < runningServiceInfos.size(); i++) {
			String[] strs = runningServiceInfos.get(i).service
					.getShortClassName().replace('.', '_').split("_");
			TaskInfo taskInfo = (new SystemInfo()).new TaskInfo();
			String taskName = strs[strs.length - 1];
            if (!taskName.endsWith("Service")) {
                taskName =taskName + "Service";
            }
			// The task name shown is the service's process name.
			taskInfo.taskName = runningServiceInfos.get(i).process;
			taskInfo.pid = runningServiceInfos.get(i).pid;
			taskInfo.started = runningServiceInfos.get(i).started;
			mServiceList.add(taskInfo);  
		}
        return mServiceList;
				
	}
	
	/**
	 * Reads package info from an APK file that need not be installed; returns null when the
	 * archive can't be parsed.
	 */
	public   ApplicationInfo getUninatllApkInfo(Context context, String archiveFilePath) 
	{ 
	   ApplicationInfo appInfo = null; 
	   PackageInfo pkgInfo = Setting.pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES); 
	   if (pkgInfo != null) 
	   { 
		   appInfo = pkgInfo.applicationInfo; 
	   } 
	   return appInfo; 
	} 
	
	/**
	 * Looks up an entry by its "pkg:cls" key, loading the catalogue first if needed; returns null
	 * when the key is absent.
	 */
	public static PInfo getAppInfo(Context context, String pack)
	{
		PInfo item = null;
		if(listPackages(context).containsKey(pack))
		{
			item = (PInfo) SystemInfo.listPackages(context).get(pack);
		}
		
		return item;
	}
	
	/**
	 * Any exception from the lookup, such as an unknown package, counts as not installed.
	 */
	public static boolean hasInstalled(Context context, String strPackageName)
	{
		 PackageInfo packageInfo;
		 try {
			 packageInfo = context.getPackageManager().getPackageInfo(strPackageName, 0);
		 }
		 catch (Exception e)
		 {
			 packageInfo = null;
		 }
		 if (packageInfo == null) {
			 return false;
		 }
		 else {
			 return true;
		 }
	}
	
	
	/**
	 * Gathers the catalogue entries whose "pkg:cls^" appears in apps and stores them under type,
	 * replacing that type's earlier list.
	 */
	public static void InitAppsByType(Context context, String type,String apps)
	{
		List<PInfo> curApp = new ArrayList<PInfo>();
		for (int hsIndex = 0; hsIndex < listPackages(context).size(); hsIndex++)
		{
			PInfo app = (PInfo)listPackages(context).get(hsIndex);
			// Adding '^' to the search keeps "pkg:cls" from matching a longer class name that
			// begins with the same text.
			if (apps.indexOf(app.pname + ":" + app.cname + "^") != -1)
			{
				curApp.add(app);
			}
		}

		mapApps.put(type,curApp);
	}


	/**
	 * Example: "x android.wincustome.Foo;y" gives "Foo"; the result is empty when the marker or a
	 * following ';' is missing.
	 */
	public static String getResourceNameByUri(String targetContent)
	{
        String packName="";
        if(targetContent.contains("android.wincustome."))
        {
           targetContent=targetContent.split("android.wincustome.")[1];
            if(targetContent.contains(";"))
            {
                packName=targetContent.split(";")[0];
            }
        }
		return packName;
	}
		
	
	/**
	 * Drops every cached icon so that later GetAppIcon calls rebuild them.
	 */
	public static void reloadParameters(Context context) {
		if(mapIcons!=null){mapIcons.clear();}
	}
	/**
	 * Drops every cached icon, the same as reloadParameters.
	 */
	public static void reloadHomeContent(Context context) {
		if(mapIcons!=null){mapIcons.clear();}
	}

	/**
	 * Pulls the full class name out of an intent-URI "component=pkg/cls" part; the result is empty
	 * when the part is missing or has no ';' after it.
	 */
	public static String getClassNameByUri(String targetContent) {
		String className="";
		if(targetContent.contains(";component="))
		{
			// Example: "#Intent;component=com.a/.Main;end" leaves "com.a/.Main;end" here, with
			// package "com.a".
			targetContent=targetContent.split(";component=")[1];
			if(targetContent.contains("/"))
			{
				String packageName=targetContent.split("/")[0];
				if(targetContent.contains(";"))
				{
					className=targetContent.split(";")[0];
					className=className.replace(packageName+"/", "");
					// A class written in short form, such as ".Main", gets the package prefix and
					// becomes "com.a.Main".
					if(className.startsWith(".")){className =packageName+className;}
				}
			}
				
			
				
		}
		return className;
	}
}
