/*
 * Builds a per-process registry of home-screen favourites. Each app category is resolved to an
 * installed activity, first by an intent query and then by matching launcher labels against
 * keyword lists. Fixed custom shortcuts and widget-like views with grid positions are added to the
 * same table. A nested DataManager polls remote data (search keys, recommended app groups, app
 * sort order) through AQuery and announces each result with a DATA_UPDATE_ACTION broadcast. All of
 * this is rebuilt by init(), which runs from the private constructor behind getInstance() and
 * again from reinit().
 */
package com.obdevex.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Contacts;
import android.provider.MediaStore;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.obdevex.R;
import com.obdevex.mobiletool.NoSortHashtable;
import com.obdevex.mobiletool.Setting;
import com.obdevex.mobiletool.SystemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavorApplication { 
	
	static final String TAG="FavorApplicationType";
	static final boolean DEBUG = false;
	
	public static final long DEF_SCREEN_ID_0=0;
	public static final long DEF_SCREEN_ID_1=1;
	public static final long DEF_SCREEN_ID_2=2;

	public static final int TYPE_NONE=0;
	public static final int TYPE_CAMERA=1;
	public static final int TYPE_GALLERY=2;
	public static final int TYPE_MUSIC=3;
	public static final int TYPE_BROWSER=4;
	public static final int TYPE_MAP=5;
	public static final int TYPE_EMAIL=6;
	public static final int TYPE_CALENDAR=7;
	public static final int TYPE_SETTING=8;
	public static final int TYPE_PHONE=9;
	public static final int TYPE_CONTACTS=10;
	public static final int TYPE_MESSAGE=11;
	public static final int TYPE_CALCULATOR=13;
	public static final int TYPE_MARKET=14;
	public static final int TYPE_CLOCK=15;
	public static final int TYPE_EXPLORER=16;
	public static final int TYPE_QQ=17;
	public static final int TYPE_WEIXIN=18;
	public static final int TYPE_WEIBO=19;
	
	public static final int TYPE_THEME=30;
	public static final int TYPE_PCSTYLE=31;
	public static final int TYPE_CLEAR_MEMERY=32;
	public static final int TYPE_FOLDER_MAKESTYLE=33;
	public static final int TYPE_FOLDER_STYLEDOWN=34;
	public static final int TYPE_FOLDER_WALLPAPER=35;
	public static final int TYPE_FOLDER_FONT=36;
	public static final int TYPE_SETTING_FUNCTION=37;
	public static final int TYPE_LIKE=38;

	public static final int TYPE_SYSTEM=100;
	public static final int TYPE_WEATHER=50;
	public static final int TYPE_RECOMMEND=51;
	
	
	
	public static final String CUSTOM_APP="favor_shortcut";
	/**
	 * Prefix for custom-view keys: the code appends a type number, so the weather view is stored
	 * under "favor_custom50".
	 */
	public static final String CUSTOM_VIEW="favor_custom";
	
	/**
	 * One favourite category: its keyword list, its query intent and the activity chosen for it.
	 * The COMPARE_* constants rank match quality, and a higher value is a better match.
	 */
	public static class AppsType{
		/**
		 * The ranks are ordered so a plain int comparison works: NONE 0 < FORE (prefix) 1 < MIDDLE
		 * 2 < BACK (suffix) 3 < ALL (exact or intent-resolved) 4.
		 */
		public static final int COMPARE_NONE_SAME=0;
		public static final int COMPARE_FORE_SAME=1;
		public static final int COMPARE_MIDDLE_SAME=2;
		public static final int COMPARE_BACK_SAME=3;
		public static final int COMPARE_ALL_SAME=4;
		
		
		public String iconName;
		public String[] compare;
		public int type;
		public int compareType;
		public boolean isCompare;
		public String packageName;
		public String className;
		public Intent intent;
		/**
		 * When false, init() skips this category during label matching, so only queryApp on its
		 * intent can resolve it.
		 */
		public boolean isNameCompare=true;
		
		public AppsType(String[] mCompare,int mType,String mIconName,Intent mIntent){
			compare=mCompare;
			type=mType;
			iconName=mIconName;
            compareType=COMPARE_NONE_SAME;
            isCompare=false;
            intent=mIntent;
            isNameCompare=true;
            findType();
		}
		
		public AppsType(String[] mCompare,int mType,String mIconName,Intent mIntent,boolean mIsNameCompare){
			compare=mCompare;
			type=mType;
			iconName=mIconName;
            compareType=COMPARE_NONE_SAME;
            isCompare=false;
            intent=mIntent;
            isNameCompare=mIsNameCompare;
            findType();
		}
		
		/**
		 * Runs from both constructors. Any non-null result from queryApp counts as a full match,
		 * so init() later leaves the category alone. A null intent or a null Setting.pm leaves it
		 * at COMPARE_NONE_SAME.
		 */
		private void findType(){
			ComponentName name=queryApp(intent,compare);
	           if(name!=null){
					compareType=COMPARE_ALL_SAME;
					isCompare=true;
					packageName=new String(name.getPackageName());
					className=new String(name.getClassName());
	           }
			
		}
		
	}
	
	/**
	 * Passes a null keyword list and a null intent to the parent, so findType resolves nothing and
	 * packageName/className come straight from the arguments.
	 */
	public static class CustomViewType extends AppsType{
		
		public String title;
		/**
		 * Grid placement filled by setLocation: screen index, cell column and row, and span width
		 * and height.
		 */
		public int screen,cellX,cellY,spanX,spanY;
		
		public CustomViewType(int mType,String pName,String cName,String mIconName,String mTitle){
			super(null, mType, mIconName, null);
			packageName=pName;
			className=cName;
			title=mTitle;
		}
		
		public CustomViewType(int mType,String pName,String cName,String mTitle){
			super(null, mType, null, null);
			packageName=pName;
			className=cName;
			title=mTitle;
		}
		
		public void setLocation(int screen,int cellx,int celly,int spanx,int spany){
			this.screen=screen;
			this.cellX=cellx;
			this.cellY=celly;
			this.spanX=spanx;
			this.spanY=spany;
		}
	}

	/**
	 * Shortcut entry with an icon name; in init() the package, class and icon fields all hold the
	 * same key string.
	 */
	public static class CustomAppType extends CustomViewType{
		public CustomAppType(int mType,String pName,String cName,String mIconName,String mTitle){
			super(mType, pName, cName, mIconName, mTitle);
		}
		
	}
	
	/**
	 * Owns the remote data caches and a 30-second polling loop. It is created inside init(), and
	 * each instance keeps polling until stopLoop() is called.
	 */
	public static class DataManager{
		/**
		 * checkNeedUpdate derives its limits from this value: /20 = 180000 ms (3 min) and /6 =
		 * 600000 ms (10 min).
		 */
		public static final int UPDATE_EXPIRED_TIME = 3600000;// 1hour
		public static final int TRY_EXPIRED_TIME = 360000;// 6min

		public static final String DATA_UPDATE_ACTION = "com.obdevex.favorstyle.DataManager.DATA_UPDATE_ACTION";
		public static final String DATA_UPDATE_KEY = "com.obdevex.favorstyle.DataManager.DATA_UPDATE_KEY";
		public static final String DATA_UPDATE_RESULT = "com.obdevex.favorstyle.DataManager.DATA_UPDATE_RESULT";
		
		Context mContext;
		AQuery aq;
		/**
		 * Filled by Common.parserSearchList when a search-key response succeeds; callers receive
		 * this same list object.
		 */
		private ArrayList<String> searchKeys=new ArrayList<String>();
		
		private NoSortHashtable sortApp=new NoSortHashtable();
		private NoSortHashtable recomApp=new NoSortHashtable();
		
		/**
		 * start is set when a non-empty search-key list arrives, end is the time of the latest
		 * check, and check is the last time an update got past the 30-second throttle. All start
		 * at 0, so the first check always finds the data stale.
		 */
		long start=0,end=0,check=0;
		/**
		 * Set to true when a search-key request is sent and back to false when parserSearchList
		 * handles its response.
		 */
		boolean isGetData=false;
		
		Handler loopHandler;
		/**
		 * Uses the application context so the manager does not hold an Activity. new Handler()
		 * binds to the calling thread's Looper, so this must run on a thread that has one.
		 * getNew() runs once right away, before the first delayed tick.
		 */
		public DataManager(Context context){
			mContext=context.getApplicationContext();
			aq=new AQuery(mContext);
			getNew();
			loopHandler=new Handler();
			startLoop();
		}
		
		public ArrayList<String> getSearchKeys() {
			return searchKeys;
		}
		
		public NoSortHashtable getSortApp() {
			return sortApp;
		}
		
		/**
		 * Per-group recommendation data. page is moved by requstUpdateRecomApp, and apps is filled
		 * from the parsed group list.
		 */
		public class RecomInfo{
			String group;
			int page;
			ArrayList<RecommendCenter.AppInfoEx> apps=new ArrayList<RecommendCenter.AppInfoEx>();
		}
		
		public interface DataChange{
			public void onChange(Object data);
		}
		
		/**
		 * Removing any pending callback before posting keeps at most one tick queued, even if
		 * startLoop is called again.
		 */
		void startLoop(){
			loopHandler.removeCallbacks(loopRunnable);
			loopHandler.postDelayed(loopRunnable, 30*1000);
		}
		
		/**
		 * init() calls this on the old manager before replacing it; without it, the old loop would
		 * keep firing requests.
		 */
		void stopLoop(){
			loopHandler.removeCallbacks(loopRunnable);
		}
		
		Runnable loopRunnable=new Runnable() {
			@Override
			public void run() {
				getNew();
				startLoop();
			}
		};
		
		/**
		 * Called from the constructor and from every loop tick. It issues a search-key request
		 * only when checkNeedUpdate allows one.
		 */
		public void getNew(){
			if(checkNeedUpdate(false)){
				requstUpdateSearchKeys();
			}
		}
 
		/**
		 * isHander forces an update, but the throttle still applies. Example in network state 1:
		 * 200000 ms since start is more than 180000, so an update is wanted. If the last passed
		 * check was 20000 ms ago it is blocked (20000 ≤ 30000); otherwise check moves to now and
		 * true is returned.
		 */
		private boolean checkNeedUpdate(boolean isHander) {
			end = System.currentTimeMillis();
			long expiredTime = end - start;
			long expiredCheck = end - check;
			boolean isUpdate = isHander;

			if (Common.mNetWorkState != 0) {
				// A negative age only happens when the system clock moves back past start; the
				// data is then treated as stale.
				if (expiredTime < 0) {
					isUpdate = true;
				}
			}

			// The allowed data age depends on Common.mNetWorkState: 3 minutes in state 1 and 10
			// minutes in state 2. In any other state only isHander or a backward clock can ask for
			// an update.
			if (Common.mNetWorkState == 1) {
				if (expiredTime > UPDATE_EXPIRED_TIME / 20) {
					isUpdate = true;
				}
			} else if (Common.mNetWorkState == 2) {
				if (expiredTime > UPDATE_EXPIRED_TIME / 6) {
					isUpdate = true;
				}
			}

			// throttle: at most one update check every 30 seconds
			if (isUpdate) {
				if (expiredCheck <= 30 * 1000) {
					isUpdate = false;
				} else {
					check = end;
				}
			}

			return isUpdate;
		}

		/**
		 * Sends the installed package names to the sort service. The response lands in
		 * parserAppSortList, which fills sortApp and broadcasts key 1.
		 */
		public void requstGroupApps() {
			Setting.IsNeedRefreshAppList = true;
			NoSortHashtable osort = SystemInfo.listPackages(
					mContext);
			NoSortHashtable sort = new NoSortHashtable();
			for (int i = 0; i < osort.size(); i++) {
				SystemInfo.PInfo pInfo = (SystemInfo.PInfo) osort.get(i);
				boolean isAdd=true;
				// Keeps only the first PInfo for each package name, so the uploaded list has no
				// repeats. This check is quadratic in the package count.
				for (int j = 0; j < sort.size(); j++) {
					SystemInfo.PInfo pInfo1 = (SystemInfo.PInfo) sort.get(j);
					if (pInfo1.pname.equals(pInfo.pname)) {
						isAdd=false;
					}
				}
				if(isAdd)
					sort.put(pInfo.pname, pInfo);
			}
			// No request is sent when there are no packages. Otherwise the names are joined with
			// commas into the "package" parameter, for example "a.b,c.d".
			if (sort.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < sort.size(); i++) {
					SystemInfo.PInfo pInfo = (SystemInfo.PInfo) sort.get(i);
					if (i != 0)
						sb.append(",");
					sb.append(pInfo.pname);
				}
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("package", sb.toString());
				aq.ajax(Common.getAppSort(), params, XmlDom.class,
						new AjaxCallback<XmlDom>() {
							public void callback(String url, XmlDom xml,
									AjaxStatus status) {
								super.callback(url, xml, status);
								parserAppSortList(url, xml, status);
							}
						});
			}
		}
		
		/**
		 * First request uses expire -1. If parserSearchList rejects the response, one retry with
		 * expire 0 is made, and the retry's outcome is not checked again.
		 */
		public void requstUpdateSearchKeys() {
			isGetData=true;
			aq.ajax(Common.getSearchKeyList(21),XmlDom.class,
					-1,
					new AjaxCallback<XmlDom>() {
						public void callback(String url, XmlDom xml,
								AjaxStatus status) {
							super.callback(url, xml, status);
							boolean isSuccess=false;
							isSuccess=parserSearchList(url, xml, status);
							if(!isSuccess){
								aq.ajax(Common.getSearchKeyList(21), XmlDom.class, 0,
										new AjaxCallback<XmlDom>(){
									@Override
									public void callback(String url, XmlDom xml,
											AjaxStatus status) {
										super.callback(url, xml, status);
										parserSearchList(url, xml, status);
									}
								});
							}
						}
					});
		}
		
		/**
		 * Does nothing unless the group is already in recomApp, which requires an earlier
		 * successful parserRecomList. When that parser succeeds it clears recomApp and creates new
		 * RecomInfo objects whose page starts at 0.
		 */
		public void requstUpdateRecomApp(String group,boolean isCache,boolean isClean){
			RecomInfo info=(RecomInfo)recomApp.get(group);
			if(info!=null)
			{
				// isClean resets the group's page to 0; otherwise the page moves forward by one.
				if(isClean){
					info.page=0;
				}
				else
					info.page++;
				
				aq.ajax(Common.getAppList(null, null, 20,-1),
						XmlDom.class,isCache?0:-1,new AjaxCallback<XmlDom>() {
							public void callback(String url, XmlDom xml,
									AjaxStatus status) {
								super.callback(url, xml, status);
								boolean isSuccess=false;
								isSuccess=parserRecomList(url, xml, status);
								if(!isSuccess){
									aq.ajax(Common.getAppList(null, null, 20,-1),
											XmlDom.class,0,new AjaxCallback<XmlDom>() {
										public void callback(String url, XmlDom xml,
												AjaxStatus status) {
											super.callback(url, xml, status);
											parserRecomList(url, xml, status);
									}});
								}
							}
						});
			}
		}

		/**
		 * Same one-retry pattern as requstUpdateSearchKeys. A failed retry broadcasts nothing.
		 */
		public void requstUpdateRecomApp(){
			aq.ajax(Common.getAppList(null, null, 20,-1),
					XmlDom.class,-1,new AjaxCallback<XmlDom>() {
						public void callback(String url, XmlDom xml,
								AjaxStatus status) {
							super.callback(url, xml, status);
							boolean isSuccess=false;
							isSuccess=parserRecomList(url, xml, status);
							if(!isSuccess){
								aq.ajax(Common.getAppList(null, null, 20,-1),
										XmlDom.class,0,new AjaxCallback<XmlDom>() {
									public void callback(String url, XmlDom xml,
											AjaxStatus status) {
										super.callback(url, xml, status);
										parserRecomList(url, xml, status);
								}}	);
							}
						}
					});
		}
		
		/**
		 * Receivers tell the updates apart by the DATA_UPDATE_KEY extra: 0 for search keys, 1 for
		 * app sort, 2 for recommendations.
		 */
		private void notifySearchDataUpdated() {
			Intent intent = new Intent(DATA_UPDATE_ACTION);
			intent.putExtra(DATA_UPDATE_KEY, 0);
			mContext.sendBroadcast(intent);
			
			
		}
		
		private void notifySortAppDataUpdated() {
			Intent intent = new Intent(DATA_UPDATE_ACTION);
			intent.putExtra(DATA_UPDATE_KEY, 1);
			mContext.sendBroadcast(intent);
			
			
		}
		
		/**
		 * Also adds DATA_UPDATE_RESULT, set to 1 on success and 0 on failure.
		 */
		private void notifyRecomDataUpdated(boolean isSuccess) {
			Intent intent = new Intent(DATA_UPDATE_ACTION);
			intent.putExtra(DATA_UPDATE_KEY, 2);
			intent.putExtra(DATA_UPDATE_RESULT, isSuccess?1:0);
			mContext.sendBroadcast(intent);
		}
		
		private void notifyRecomDataUpdated() {
			Intent intent = new Intent(DATA_UPDATE_ACTION);
			intent.putExtra(DATA_UPDATE_KEY, 2);
			mContext.sendBroadcast(intent);
		}
		
		/**
		 * Returns true only for HTTP 200 with a parsed document; the callers decide on a retry
		 * from this value.
		 */
		public boolean parserSearchList(String url, final XmlDom xml,
				AjaxStatus status) {
			// Cleared before the status check, so a failed response also ends the in-flight state.
			isGetData=false;
			if (status.getCode() == 200) {
				if (xml != null) {
					Common.parserSearchList(xml,searchKeys);
					notifySearchDataUpdated();
					// An empty key list leaves start unchanged, so the next check still treats the
					// data as stale and tries again.
					if(!searchKeys.isEmpty()){
						start = System.currentTimeMillis();
					}
					return true;
				}
			}
			
			return false;
		}
		
		public boolean parserRecomList(String url, XmlDom xml,
				AjaxStatus status) {
			if (status.getCode() == 200) {
				if (xml != null) {
					// The previous groups are dropped only after a valid response, so a failed
					// request keeps the old data.
					recomApp.clear();
					NoSortHashtable temp=new NoSortHashtable();
					Common.parserAppGroupList(xml,temp);
					for (int i = 0; i < temp.size(); i++) {
						RecomInfo info = new  RecomInfo();
						ArrayList<RecommendCenter.AppInfoEx>infos=(ArrayList<RecommendCenter.AppInfoEx>)temp.get(i);
						info.apps.addAll(infos);
						// Each group keeps the key it had in the parsed table, with its apps
						// copied into a new RecomInfo.
						recomApp.put(temp.getKey(i),info);
					}
					notifyRecomDataUpdated();
					return true;
				}
			}
			
			return false;

		}
		
		/**
		 * Broadcasts key 1 even when the status or document is bad, so listeners hear about every
		 * finished request. It always returns false.
		 */
		public boolean parserAppSortList(String url, XmlDom xml,
				AjaxStatus status) {
			if (status.getCode() == 200) {
				if (xml != null) {
					Common.parserSortAppList(xml,sortApp);
				}
			}
			notifySortAppDataUpdated();
			return false;
		}
	}
	
	
	
	/**
	 * Static, so every init() clears and refills the same list of categories.
	 */
	private static ArrayList<AppsType> sCompareApps=new ArrayList<FavorApplication.AppsType>();
	private Context mContext;
	
	/**
	 * Lazily created by getInstance and never replaced; reinit() rebuilds the same instance in
	 * place.
	 */
	private static FavorApplication INSTANCE=null;
	
	public DataManager mDataManager;
	
	/**
	 * Maps an activity class name or a custom key to its AppsType or subclass. Iteration follows
	 * insertion order and index access, as getAppType relies on.
	 */
	public final NoSortHashtable sFavorApplication=new NoSortHashtable();

	/**
	 * Synchronized, so concurrent first calls create only one instance. The application context is
	 * stored, so no Activity is held.
	 */
	public static synchronized FavorApplication getInstance(Context context)
	{
		if (INSTANCE == null)
		{
			INSTANCE=new FavorApplication(context.getApplicationContext());
		}
		return INSTANCE;
	}
	
	private FavorApplication(Context context){
		mContext=context;
		init();
	}
	
	/**
	 * Re-runs the full resolution: categories, the label scan, a new DataManager and the rebuilt
	 * favourites table.
	 */
	public void reinit(){
		init();
	}
		
	public DataManager getDataManager(){
		return this.mDataManager;
	}
	
	/**
	 * Each constructor call resolves its category through queryApp right away. Entries with a null
	 * intent can only be found by label matching in init().
	 */
	private void initList(){
		sCompareApps.clear();
		sCompareApps.add(
			new AppsType(new String[]{"相机", "照相机", "Camera","相機","摄像机","攝錄影機"},
					TYPE_CAMERA,
					"fos_icon_app_camera",
					getQueryCameraIntent()));
		sCompareApps.add(
			new AppsType(new String[]{"音乐", "音乐播放器", "Music","音樂","媒体库"},
					TYPE_MUSIC,
					"fos_icon_app_music",
					getQueryMusicIntent()
					));
		sCompareApps.add(
				new AppsType(new String[]{"图库", "相册", "Gallery","相片集"},
						TYPE_GALLERY,
						"fos_icon_app_gallery",
						getQueryGalleryIntent()));
		sCompareApps.add(
				new AppsType(new String[]{"浏览器","互联网", "Browser", "浏覽器","網路","網絡","UC","opera","Chrome"},
						TYPE_BROWSER,
						"fos_icon_app_browser",
						getQueryBrowserIntent()));
		sCompareApps.add(
				new AppsType(new String[]{"play 商店", "play Store", "应用商店","google play"},
						TYPE_MARKET,
						"fos_icon_app_market",
						getQueryMarketIntent()));
		sCompareApps.add(
				new AppsType(new String[] {"时钟","Clock","時鐘"},
						TYPE_CLOCK,
						"fos_icon_app_clock",
						null));
		sCompareApps.add(
			new AppsType(new String[]{"日历", "Calendar", "日曆","万年历"},
					TYPE_CALENDAR,
					"fos_icon_app_calendar",
					getQueryCalendarIntent()));
		sCompareApps.add(
			new AppsType(new String[]{"设置", "Settings","設定","系统设置"},
					TYPE_SETTING,
					"fos_icon_app_setting",
					getQuerySettingIntent()));
		sCompareApps.add(
			new AppsType(new String[]{"电话", "手机", "拨号", "Call", "Phone","Dialer"},
					TYPE_PHONE,
					"fos_icon_app_phone",
					getQueryPhoneIntent()
						));
		sCompareApps.add(
				new AppsType(new String[]{"联系人", "聯絡人","連絡人","通讯录","Contacts"},
						TYPE_CONTACTS,
						"fos_icon_app_contacts",
						getQueryContactsIntent()));
		sCompareApps.add(
				new AppsType(new String[]{"信息", "訊息", "Messaging","短信","簡訊"},
						TYPE_MESSAGE,
						"fos_icon_app_message",
						getQueryMessagingIntent()));
		sCompareApps.add(
				new AppsType(new String[]{"计算器", "Calculator", "計算機"},
						TYPE_CALCULATOR,
						"fos_icon_app_numerator",
						getQueryCalculatorIntent()
							));
		sCompareApps.add(
				new AppsType(new String[]{"地图", "Maps", "地圖"},
						TYPE_MAP,
						"fos_icon_app_map",
						getQueryMapsIntent()));
		sCompareApps.add(
				new AppsType(new String[]{"电子邮件", "Email","電子郵件","邮件","GMAIL"},
						TYPE_EMAIL,
						"fos_icon_app_email",
						getQueryEmailIntent()));
		sCompareApps.add(
				new AppsType(new String[]{"文件管理", "File Explorer", "我的文件","文件"},
						TYPE_EXPLORER,
						"fos_icon_app_explorer",
						null));
		sCompareApps.add(
				new AppsType(new String[]{"QQ"},
						TYPE_QQ,
						"fos_icon_app_qq",
						null));
		sCompareApps.add(
				new AppsType(new String[]{"微信"},
						TYPE_WEIXIN,
						"fos_icon_app_weixin",
						null));
		sCompareApps.add(
				new AppsType(new String[]{"微博"},
						TYPE_WEIBO,
						"fos_icon_app_weibo",
						getQuerySinaWeiboIntent(),false));
		// Sorting by the type constant gives a fixed order, for example camera (1) before gallery
		// (2) before music (3), whatever the insertion order.
		Comparator<AppsType>comparator=new Comparator<AppsType>() {
			@Override
			public int compare(AppsType arg0, AppsType arg1) {
				return arg0.type-arg1.type;
			}
		};
		Collections.sort(sCompareApps,comparator); 
	}
	
	/**
	 * Nothing after initList runs when no PackageManager can be obtained, and then mDataManager
	 * stays as it was.
	 */
	private void init(){
			initList();
			// initList has already run at this point. When Setting.pm was still null, every
			// findType returned nothing and the categories depend on the label scan below.
			if(Setting.pm==null&&mContext!=null){
				Setting.pm=mContext.getPackageManager();
			}
		if(Setting.pm!=null){
			Intent query1=new Intent(Intent.ACTION_MAIN, null);
			query1.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> apps=Setting.pm.queryIntentActivities(query1,0);
			// match launcher labels against each app type's name list
			for(int i=apps.size()-1;i>=0;i--){
				// Walks the launcher list from the end. For equal scores the entry met first,
				// which is the later one in the list, is kept.
				ResolveInfo resolveInfo = apps.get(i);
				String pname=resolveInfo.activityInfo.packageName;
				String cname=resolveInfo.activityInfo.name;
				String appname=resolveInfo.loadLabel(Setting.pm).toString().toLowerCase();
				for(AppsType appType:sCompareApps){
					// Skips categories that are already fully matched, including those resolved by
					// intent, and those with name matching turned off.
					if(appType.compareType==AppsType.COMPARE_ALL_SAME||!appType.isNameCompare)
						continue;
					for(String compare:appType.compare){
			            int type=searchName(appname,compare.toLowerCase());
			            // Replaces the choice only on a strictly better rank. Example: for keyword
			            // "camera", the label "my camera" scores BACK (3) and beats an earlier
			            // "camera pro" at FORE (1).
			            if(type>appType.compareType){
							appType.compareType=type;
							appType.className=new String(cname);
							appType.packageName=new String(pname);
						}
			        }
				}
			}
			
			Context sourceContext=mContext;
			if(mDataManager!=null)
				mDataManager.stopLoop();
			mDataManager=new DataManager(sourceContext);
			sFavorApplication.clear();
			// Only categories that matched something and have a class name are added, keyed by
			// that class name.
			for(AppsType appType:sCompareApps){
				if(appType.compareType!=AppsType.COMPARE_NONE_SAME&&appType.className!=null)
					sFavorApplication.put(appType.className,appType);
			}
			// Fixed shortcut entries. Their package, class and icon fields are the key string
			// itself, and their titles come from text resources.
			sFavorApplication.put("fos_icon_app_theme", 
					new CustomAppType(TYPE_THEME, "fos_icon_app_theme", "fos_icon_app_theme", "fos_icon_app_theme", Setting.GetText(mContext, "hotseat_title_theme")));
			sFavorApplication.put("swift_style", 
					new CustomAppType(TYPE_PCSTYLE, "swift_style", "swift_style", "swift_style", Setting.GetText(mContext, "pc_style")));
			sFavorApplication.put("swift_like", 
					new CustomAppType(TYPE_LIKE, "swift_like", "swift_like", "swift_like", sourceContext.getString(R.string.swift_like)));
			sFavorApplication.put("folder_makestyle", 
					new CustomAppType(TYPE_FOLDER_MAKESTYLE, "folder_makestyle", "folder_makestyle", "folder_makestyle", sourceContext.getString(R.string.folder_makestyle)));
			sFavorApplication.put("folder_styledown", 
					new CustomAppType(TYPE_FOLDER_STYLEDOWN, "folder_styledown", "folder_styledown", "folder_styledown", sourceContext.getString(R.string.folder_styledown)));
			sFavorApplication.put("folder_wallpaper", 
					new CustomAppType(TYPE_FOLDER_WALLPAPER, "folder_wallpaper", "folder_wallpaper", "folder_wallpaper", sourceContext.getString(R.string.folder_wallpaper)));
			sFavorApplication.put("folder_font", 
					new CustomAppType(TYPE_FOLDER_FONT, "folder_font", "folder_font", "folder_font", sourceContext.getString(R.string.folder_font)));
			
			// Custom views are keyed by CUSTOM_VIEW plus their type and have fixed placements.
			// Example: weather goes on screen 1 at cell (0,0) with a 4×2 span.
			CustomViewType view=new CustomViewType(TYPE_WEATHER, CUSTOM_VIEW+TYPE_WEATHER, CUSTOM_VIEW+TYPE_WEATHER, Setting.GetText(mContext,"favor_title_weather"));
			view.setLocation(1, 0, 0, 4, 2);
			sFavorApplication.put(CUSTOM_VIEW+TYPE_WEATHER,view);
			
			view=new CustomViewType(TYPE_RECOMMEND, CUSTOM_VIEW+TYPE_RECOMMEND, CUSTOM_VIEW+TYPE_RECOMMEND, Setting.GetText(mContext,"cutom_search_title"));
			view.setLocation(0, 0, 0, 4, 1);
			sFavorApplication.put(CUSTOM_VIEW+TYPE_RECOMMEND,view);
			
			view=new CustomViewType(TYPE_CLEAR_MEMERY, CUSTOM_VIEW+TYPE_CLEAR_MEMERY, CUSTOM_VIEW+TYPE_CLEAR_MEMERY, Setting.GetText(mContext,"cutom_clear_memery_title"));
			view.setLocation(1, 0, 3, 1, 1);
			sFavorApplication.put(CUSTOM_VIEW+TYPE_CLEAR_MEMERY,view);
			
			// The settings-function view has an empty title; it is placed on screen 2 with a 4×1
			// span.
			view=new CustomViewType(TYPE_SETTING_FUNCTION, CUSTOM_VIEW+TYPE_SETTING_FUNCTION, CUSTOM_VIEW+TYPE_SETTING_FUNCTION, "");
			view.setLocation(2, 0, 0, 4, 1);
			sFavorApplication.put(CUSTOM_VIEW+TYPE_SETTING_FUNCTION,view);
		
			initProKey();
		}
	}
	
	/**
	 * Device brand key set by initProKey. It is static, keeps its previous value when no branch
	 * matches, and starts as "".
	 */
	public static String proKey="";
	
	/**
	 * Checks lowercased manufacturer and model strings in a fixed order, and the first match wins.
	 * The last two branches also accept model-name prefixes.
	 */
	void initProKey(){
		String MANUFACTURER=android.os.Build.MANUFACTURER.trim().toLowerCase();
		String MODEL=android.os.Build.MODEL.trim().toLowerCase();
		if(MANUFACTURER.contains("htc")||MODEL.contains("htc"))
			proKey="htc";
		else if(MANUFACTURER.contains("lenovo")||MODEL.contains("lenovo"))
			proKey="联想";
		else if(MANUFACTURER.contains("huawei")||MODEL.contains("huawei"))
			proKey="华为";
		else if(MANUFACTURER.contains("coolpad")||MODEL.contains("coolpad"))
			proKey="酷派";
		else if(MANUFACTURER.contains("vivo")||MODEL.contains("vivo"))
			proKey="vivo";
		else if(MANUFACTURER.contains("doov")||MODEL.contains("doov"))
			proKey="朵唯";
		else if(MANUFACTURER.contains("oppo")||MODEL.contains("oppo"))
			proKey="oppo";
		else if(MANUFACTURER.contains("gionee")||MODEL.contains("gionee"))
			proKey="金立";
		else if(MANUFACTURER.contains("zte")||MODEL.contains("zte"))
			proKey="中兴";
		else if(MANUFACTURER.contains("samsung")||MODEL.startsWith("gt"))
			proKey="三星";
		else if(MANUFACTURER.contains("xiaomi")||MODEL.startsWith("mi")
				||MODEL.startsWith("hm"))
			proKey="小米";
	}
	
	/**
	 * Linear scan in table order that returns the first entry whose type matches, or null. Custom
	 * entries can be found too, since their types come from the TYPE_* constants.
	 */
	public AppsType getAppType(int type){
		for(int i=0;i<sFavorApplication.size();i++){
			AppsType aType=(AppsType) sFavorApplication.get(i);
			if(aType.type==type){
				return aType;
			}
		}
		return null;
	}
	
	/**
	 * Scores only the first occurrence of compare. Examples: ("camera","camera") gives ALL,
	 * ("camera pro","camera") gives FORE, ("my camera","camera") gives BACK (index 3 = 9 − 6), ("a
	 * camera x","camera") gives MIDDLE. Either argument null gives NONE.
	 */
	public static int searchName(String appname,String compare){
		if(appname==null||compare==null)
			return AppsType.COMPARE_NONE_SAME;
	    int appLength=appname.length(),compareLength=compare.length();
	    
	    int index=appname.indexOf(compare);
	    if(index==0){
	    	if(appLength==compareLength)
	    		return AppsType.COMPARE_ALL_SAME;
	    	else
	    		return AppsType.COMPARE_FORE_SAME;
	    }else if(index>0){	    	
	    	if(index==appLength-compareLength)
	    		return AppsType.COMPARE_BACK_SAME;
	    	else
	    		return AppsType.COMPARE_MIDDLE_SAME;
	    }
	    return AppsType.COMPARE_NONE_SAME;
	}
	
	/**
	 * Returns null when there is no intent, no keywords, no PackageManager or no matching
	 * activity.
	 */
	public static ComponentName queryApp(Intent mIntent,String[] compare){
		if(mIntent==null||compare==null||Setting.pm==null)
			return null;
			List<ResolveInfo> apps=Setting.pm.queryIntentActivities(mIntent,0);
			String className=null,packageName=null;
			boolean isF=true;
			int comType=0,size=apps.size();
			if(size>1){
				// several handlers: take the best label match, else the last one listed
				for(int i=apps.size()-1;i>=0;i--){
					ResolveInfo resolveInfo = apps.get(i);
					String pname=resolveInfo.activityInfo.packageName;
					String cname=resolveInfo.activityInfo.name;
					// The first activity visited, which is the last in the list, is the fallback
					// when no label matches any keyword.
					if(isF){
						className=cname;
						packageName=pname;
						isF=false;
					}
					String appname=resolveInfo.loadLabel(Setting.pm).toString().toLowerCase();
					for(String comp:compare){
				        int type=searchName(appname, comp.toLowerCase());
						// Only a strictly higher rank replaces the current pick.
						if(type>comType){
				            comType=type;
				            className=cname;
				            packageName=pname;
				        }
				    }
				}
			}else if(size==1){
				ResolveInfo resolveInfo = apps.get(0);
				resolveInfo.loadLabel(Setting.pm).toString().toLowerCase();
				className=resolveInfo.activityInfo.name;
				packageName=resolveInfo.activityInfo.packageName;
			}
			if(packageName!=null&&className!=null)
				return new ComponentName(packageName,className);
			else
				return null;
	}
	
	
	public static Intent getQueryCameraIntent(){
		return getQueryIntent("android.media.action.IMAGE_CAPTURE", "android.intent.category.DEFAULT");
	}
	
	public static Intent getQueryMusicIntent(){
		Intent intent;
		// makeMainSelectorActivity only exists from API 15 on; older devices use the music-player
		// action instead.
		if (Build.VERSION.SDK_INT >= 15) { 			
			intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN,Intent.CATEGORY_APP_MUSIC);
        } else {
        	intent = new Intent ("android.intent.action.MUSIC_PLAYER");
        }
		return intent;
	}
	
	public static Intent getQueryGalleryIntent(){
		// A PICK intent on external image content, so queryApp finds apps able to choose images.
		Intent intent=getQueryIntent("android.intent.action.PICK", null);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		return intent;
	}
	
	public static Intent getQueryBrowserIntent(){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse("http://www.theme-site.example");   
		intent.setData(content_url);
		return intent;
	}
	
	public static Intent getQueryMarketIntent(){
		Intent intent=getQueryIntent(null, "android.intent.category.APP_MARKET");
		return intent;
	}
	
	public static Intent getQueryClockIntent(){
		Intent intent=getQueryIntent(null, "android.intent.category.DESK_DOCK");
		return intent;
	}
	
	public static Intent getQueryCalendarIntent(){
		Intent intent=getQueryIntent(null, "android.intent.category.APP_CALENDAR");
		return intent;
	}
	
	public static Intent getQuerySettingIntent(){
		Intent intent=getQueryIntent("android.settings.SETTINGS", null);
		return intent;
	}
	
	public static Intent getQueryMessagingIntent(){
		// An ACTION_MAIN intent with the MMS/SMS directory MIME type set.
		Intent intent=getQueryIntent(null, null);
		intent.setType("vnd.android-dir/mms-sms");
		return intent;
	}
	
	public static Intent getQueryPhoneIntent(){
		Intent intent=getQueryIntent(Intent.ACTION_DIAL, null);
		return intent;
	}
	
	public static Intent getQueryContactsIntent(){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(Contacts.People.CONTENT_URI);
		return intent;
	}
	
	public static Intent getQueryCalculatorIntent(){
		Intent intent=getQueryIntent(null, "android.intent.category.APP_CALCULATOR");
		return intent;
	}
	
	public static Intent getQueryMapsIntent(){
		Intent intent=getQueryIntent(null, "android.intent.category.APP_MAPS");
		return intent;
	}
	
	public static Intent getQueryEmailIntent(){
		Intent intent=getQueryIntent(null, "android.intent.category.APP_EMAIL");
		return intent;
	}
		
	public static Intent getQuerySinaWeiboIntent(){
		// An explicit component, so queryApp finds it only when that exact activity is installed.
		Intent intent=new Intent();
		intent.setComponent(new ComponentName("com.sina.weibo","com.sina.weibo.MainTabActivity"));
		return intent;
	}
	
	/**
	 * Starts from ACTION_MAIN. A non-null action replaces it and a non-null category is added, so
	 * (null, null) gives a bare MAIN intent.
	 */
	public static Intent getQueryIntent(String mAction,String mCategory){
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		if(mAction!=null)
			intent.setAction(mAction);
		if(mCategory!=null)
			intent.addCategory(mCategory);
		return intent;
	}
	
}
