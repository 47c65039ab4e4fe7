/*
 * Hosts a three-tab recommendation screen (local, web, app) with a shared search bar, and provides
 * static helpers that build the server query URLs and parse the XML replies into AppInfoEx lists.
 * Callers start it through go_Center, which packs the search key and starting tab into an
 * ActivityData extra that onCreate reads back. The activity forwards search clicks, tab-change
 * checks and back presses to whichever fragment the pager currently shows. Text typed by the web
 * tab's key listener flows back into the shared input field.
 */
package com.obdevex.control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.androidquery.util.XmlDom;
import com.obdevex.R;
import com.obdevex.data.ActivityData;
import com.obdevex.lib.viewpagerindicator.TabPageIndicator;
import com.obdevex.mobiletool.NoSortHashtable;
import com.obdevex.mobiletool.Setting;

import java.util.ArrayList;
import java.util.List;

public class RecommendCenter extends FragmentActivity {
	/**应用信息，增加modou,精简版本*/
	public static class AppInfoEx{
		/**软件图片URL*/
		public String iconURL = "";
		/**软件名称*/
		public String appname = "";
		/**软件包名*/
		public String pname = "";
		/**软件activity*/
		public String cname = "";
		/**软件版本信息*/
		public String versionName = "";
		/**魔豆数量*/
		public String modou = "";
		/**文件大小*/
		public String fileSize = "";
		/**描述*/
		public String summary = "";
		/**全局描述*/
		public String description = "";
		/**规则描述*/
		public String rule = "";
		/**下载URL*/
		public String downURL = "";
		/**标签*/
		public String tag = "";
		/**所属分类 */
		public String group = "";
		/**二维码 */
		public String codeUrl = "";
		/**下载 次数*/
		public String downCount = "";
		/**verCode*/
		public String verCode = "";
		/**概览*/
		public ArrayList<String> overViewUrl;
		public int type=0;
	}

	public static class RecommendTool {
		/**
		 * 获知到建议关键词列表
		 * @param pageSize
		 * @return
		 */
		public static String getSearchKeyList(int pageSize) {
			// With pageSize 21 the result is WebRoot + "tools/GetSearchKeyList.aspx?pagesize=21";
			// with a negative size no query string is added at all.
			ArrayList<String> param = new ArrayList<String>();
			if (pageSize >= 0)
				param.add("pagesize="+pageSize);
			StringBuffer sb = new StringBuffer();
			sb.append(Setting.WebRoot+"tools/GetSearchKeyList.aspx");
			for (int i=0;i<param.size();i++) {
				if (i == 0) {
					sb.append("?"+param.get(i));
				}else{
					sb.append("&"+param.get(i));
				}
			}
			return sb.toString();
		}
		/**
		 * 根据关键词获取获取url
		 * @return
		 */
		public static String getSearchWebURL(String key){
			// The keyword is passed through Setting.UrlEncode so it can sit inside the w= query
			// value.
			return Setting.WebRoot+"tools/geturl.aspx?w="+Setting.UrlEncode(key);
		}
		public static void parserSearchList(XmlDom xml,ArrayList<String> infos){
			List<XmlDom> entries = xml.tags("keyword");
			// The caller's list is emptied first, so it holds only this reply's keywords
			// afterwards, in document order.
			infos.clear();
			for (XmlDom entry : entries) {
				String title = entry.text();
				infos.add(title);
			}
		}

		/**
		 * 获取应用排序分类列表
		 * @return
		 */
		public static String getAppSort(){
			return Setting.WebRoot+"tools/GetSortedAppsList.aspx";
		}
		public static void parserSortAppList(XmlDom xml,NoSortHashtable sort){
			List<XmlDom> entries = xml.tags("sort");
			sort.clear();
			for (XmlDom entry : entries) {
				ArrayList<AppInfoEx> infos = new ArrayList<RecommendCenter.AppInfoEx>();
				String group = entry.attr("name");
				// Groups whose name contains this marker are dropped entirely and never reach the
				// table.
				if(group.contains("其他"))
					continue;
				String pkg = entry.text();
				if(pkg != null){
					// A text of "a,b" yields two entries sharing this group; each entry carries
					// only group and pname, and the other fields stay empty.
					String[] pkgs = pkg.split(",");
					if(pkgs != null && pkgs.length >0){
						for(String s:pkgs){
							AppInfoEx info = new AppInfoEx();
							info.group = group;
							info.pname = s;
							infos.add(info);
						}
					}
				}
				// A group is stored only if it produced at least one entry, so groups with empty
				// text are left out.
				if(infos.size()>0)
					sort.put(group, infos);
			}
		}

		/**
		 * Each argument is optional: a null sort or key, or a negative pageSize or page, leaves
		 * that parameter out. For example, sort null, key "a", pageSize 10, page 0 gives
		 * "...GetRecommendAppsList.aspx?key=<encoded a>&pagesize=10&page=0".
		 */
		public static String getAppList(String sort,String key,int pageSize,int page){
			ArrayList<String> param = new ArrayList<String>();
			if(sort != null){
				param.add("sort="+Setting.UrlEncode(sort));
			}
			if(key != null){
				param.add("key="+Setting.UrlEncode(key));
			}
			if (pageSize >= 0)
				param.add("pagesize="+pageSize);
			if(page >=0)
				param.add("page="+page);
			return getURL(Setting.WebRoot+"tools/GetRecommendAppsList.aspx",param);
		}
		/**
		 * Same scheme as getAppList: a null argument leaves its parameter out, and any that are
		 * present are URL-encoded.
		 */
		public static String getAppDetail(String sort,String app,String packageName){
			ArrayList<String> param = new ArrayList<String>();
			if(sort != null){
				param.add("sort="+Setting.UrlEncode(sort));
			}
			if(app != null){
				param.add("app="+Setting.UrlEncode(app));
			}
			if (packageName != null)
				param.add("package="+Setting.UrlEncode(packageName));
			return getURL(Setting.WebRoot+"tools/GetRecommendAppDetail.aspx",param);
		}
		/**
		 * The first parameter is joined with '?' and each later one with '&'; an empty list
		 * returns root unchanged.
		 */
		public static String getURL(String root,ArrayList<String> param){
			StringBuffer sb = new StringBuffer();
			sb.append(root);
			for (int i=0;i<param.size();i++) {
				if (i == 0) {
					sb.append("?"+param.get(i));
				}else{
					sb.append("&"+param.get(i));
				}
			}
			return sb.toString();
		}

		/**
		 * Maps the child tags of one app element onto a new AppInfoEx; cname and group are not
		 * filled here.
		 */
		public static AppInfoEx parserAppDetail(XmlDom app){
			AppInfoEx info = new AppInfoEx();
			info.appname = app.text("title");
			info.summary = app.text("tips");
			info.description = app.text("description");
			info.rule = app.text("adinfo");
			info.modou = app.text("corns");
			info.fileSize = app.text("filesize");
			info.downURL = app.text("downurl");
			info.iconURL = app.text("iconurl");
			info.codeUrl = app.text("orcode");
			info.downCount = app.text("formateddowncount");
			info.verCode = app.text("version");
			info.pname = app.text("packagename");
			List<XmlDom> entries = app.tags("image");
			// overViewUrl is created only when at least one image tag exists, so an app with no
			// images keeps it null.
			if(entries.size() > 0)
				info.overViewUrl = new ArrayList<String>();
			for(XmlDom entry : entries){
				String key = entry.text();
				info.overViewUrl.add(key);
			}
			return info;
		}
		public static void parserAppList(XmlDom xml,ArrayList<AppInfoEx> infos,String group){
			parserAppList(xml, infos, group,-1);
		}
		/**
		 * size caps how many App elements are read: with 10 elements, size 7 reads 7, size 12
		 * reads all 10, and size 0 or -1 reads all of them.
		 */
		public static void parserAppList(XmlDom xml,ArrayList<AppInfoEx> infos,String group,int size){
			List<XmlDom> entries = xml.tags("App");
			infos.clear();
			int lenth = entries.size();
			if(size > 0 && size < lenth)
				lenth = size;
			for (int i=0;i<lenth;i++) {
				XmlDom entry = entries.get(i);
				AppInfoEx info = new AppInfoEx();
				info.pname = entry.text("packagename");
				info.cname = entry.text("classname");
				info.appname = entry.text("title");
				info.summary = entry.text("tips");
				info.modou = entry.text("corns");
				info.fileSize = entry.text("filesize");
				info.downURL = entry.text("downurl");
				info.iconURL = entry.text("iconurl");
				info.downCount = entry.text("formateddowncount");
				info.verCode = entry.text("version");
				// A null group leaves each entry's group as its default empty string.
				if(group != null)
					info.group = group;
				infos.add(info);
			}
		}
		/**
		 * Each SortList element becomes one table entry keyed by its SortName, holding at most the
		 * first 7 apps of its AppList child.
		 */
		public static void parserAppGroupList(XmlDom xml,NoSortHashtable hash){
			hash.clear();
			List<XmlDom> entries = xml.tags("SortList");
			for (XmlDom entry : entries) {
				String key = entry.text("SortName");
				ArrayList<AppInfoEx> infos = new ArrayList<RecommendCenter.AppInfoEx>();
				parserAppList(entry.tag("AppList"),infos,key,7);
				hash.put(key, infos);
			}
		}
	}

	public final static int INIT_EXPIRE = 0;
	public final static int NOW_EXPIRE = -1;
	public final static int LAST_EXPIRE = 0;
	/**
	 * Page size used when requesting the suggested keyword list.
	 */
	public final static int PAGE_SIZE_KEYWORKD = 21;
	ActivityData data;
	RuleViewPager mTabPager;
	RecommendFragmentPagerAdapter mRecommendFragmentPagerAdapter;
	EditText input;
	ImageView delBtn,searchBtn;
	String[] tabs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent != null){
			data = intent.getParcelableExtra("data");
			if(data == null) {
				finish();
				return;
			}
		}
		setContentView(R.layout.fos_recom_main);
		init();

	}

	private void init() {
		mTabPager = (RuleViewPager) findViewById(R.id.pager);
		input = (EditText) findViewById(R.id.title_input);
		delBtn = (ImageView) findViewById(R.id.title_del);
		searchBtn = (ImageView) findViewById(R.id.title_search);

		tabs = getResources().getStringArray(R.array.recom_main_tabs);
		mRecommendFragmentPagerAdapter = new RecommendFragmentPagerAdapter(getSupportFragmentManager());
		mTabPager.setAdapter(mRecommendFragmentPagerAdapter);
		mTabPager.setCanScroll(false);


		TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(mTabPager);


		// The initial key is set before the watcher is attached, so showDelBtn is called directly
		// afterwards to match the delete button to that text.
		input.setText(data.key);
		input.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showDelBtn();
			}});
		showDelBtn();
		//搜索类事件
		delBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				input.setText("");
			}});
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String text  = input.getText().toString();
				// An empty query only shows the hint toast; otherwise the text goes to the
				// fragment behind the current page.
				if(!TextUtils.isEmpty(text)){
					int index = mTabPager.getCurrentItem();
					// getItem returns the adapter's held fragment instances, so this cast reaches
					// the same object the pager displays.
					RecommendBaseFragment frg=(RecommendBaseFragment)mRecommendFragmentPagerAdapter.getItem(index);
					frg.onSearchBtnClick(text);
				}else
					Setting.ShowFosToast(getApplicationContext(), R.string.recom_title_hint);
			}
		});

		// data.which picks the starting tab; positions map 0 to local, 1 to web and 2 to app.
		mTabPager.setCurrentItem(data.which);

		// Before the indicator switches tabs, the current fragment is asked whether a move to
		// toIndex must be blocked; returning true stops the change.
		indicator.setDisableTabChange(new TabPageIndicator.DisableTabChange() {
			@Override
			public boolean isDisable(int toIndex) {
				int index = mTabPager.getCurrentItem();
				RecommendBaseFragment frg=(RecommendBaseFragment)mRecommendFragmentPagerAdapter.getItem(index);
				return frg.disableTabChange(toIndex);
			}
		});
	}

	/**
	 * 显示删除按钮
	 */
	private void showDelBtn(){
		// The clear button shows only while the field holds text; setting "" through it hides the
		// button again via the watcher.
		if(TextUtils.isEmpty(input.getText().toString())){
			delBtn.setVisibility(View.GONE);
		}else
			delBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Holds one instance of each tab fragment for the adapter's lifetime, so getItem hands out the
	 * same objects on every call.
	 */
	private class RecommendFragmentPagerAdapter extends FragmentPagerAdapter{
		RecommendAppFragment web = new RecommendAppFragment(); // the web tab: RecommendWebFragment is RecommendAppFragment (fos_recom_web)
		RecommendGridAppFragment app= new RecommendGridAppFragment();
		RecommendLocalFragment local = new RecommendLocalFragment();
		public RecommendFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			// The web tab reports keyword changes as events whose parameter is the key; writing it
			// into the input also updates the clear button through the watcher.
			web.setOnKeyChangedListener(new EventPool().new OperateEventListener() {
				@Override
				public void Operate(EventPool.OperateEvent event) {
					String key = event.getPara().toString();
					input.setText(key);
				}
			});

		}

		@Override
		public Fragment getItem(int position) {
			//只处理三个
			if(position == 0)
				return local;
			else if(position == 1)
				return web;
			else if(position == 2)
				return app;
			// Positions past 2 get null, so tabs beyond the first three in the tab array have no
			// fragment.
			return null;

		}

		@Override
		public int getCount() {
			return tabs.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the title lookup inside the tab array for any position.
			return tabs[position % tabs.length];
		}
	}

	/**
	 * Defaults to tab 1, the web tab.
	 */
	public static void go_Center(Context context,String key){
		go_Center(context, key, 1);
	}

	public static void go_Center(Context context,String key,int which){
		Intent intent = new Intent();
		ActivityData data = new ActivityData();
		data.key = key;
		data.which = which;
		intent.putExtra("data", data);
		intent.setClass(context, RecommendCenter.class);
		// NEW_TASK lets a non-activity context such as the application context start this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	public static void go_Center(Context context){
		go_Center(context,"");
	}
	public static void go_Center(Context context,int which){
		go_Center(context,"",which);
	}
	/**
	 * 监听返回
	 */
	@Override
	public void onBackPressed() {
		// The visible fragment gets the first chance to consume the back press; only when it
		// declines does the exit confirmation appear, with Confirm finishing the activity and
		// Cancel closing the dialog.
		RecommendBaseFragment f = (RecommendBaseFragment) mRecommendFragmentPagerAdapter.getItem(mTabPager.getCurrentItem());
		boolean isHandle = f.backPressed();
		if(!isHandle){
			new CommonDialog(this).setTitle(Setting.GetText(getApplicationContext(), "Tips")).setMessage(Setting.GetText(getApplicationContext(), "recom_exit"))
			.setPositiveButton(Setting.GetText(getApplicationContext(), "Confirm"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {
					finish();
				}
			}).setNegativeButton(Setting.GetText(this, "Cancel"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).show();
		}

	}

}
