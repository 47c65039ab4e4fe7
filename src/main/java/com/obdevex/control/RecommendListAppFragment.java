/*
 * Shows a paged, pull-to-refresh list of recommended apps that match `sort` and `key`, loaded as
 * XML through the base fragment's `aq`. `requstData` issues the request, and its callback hands
 * the reply to `parserData`. `parserData` fills or replaces `mApps`, advances `page` and narrows
 * the pull mode. `verifyGetInfoComplete` then stamps the refresh header or footer and ends the
 * refresh. `ItemAdapter` draws rows from `mApps` and tags each row's button with its position, so
 * that `onClick` can download or launch the app. `setSort` and `setKey` must be called before
 * `onCreateView`, because `init` requests the first page at once.
 */
package com.obdevex.control;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.XmlDom;
import com.obdevex.R;
import com.obdevex.data.ActivityData;
import com.obdevex.mobiletool.Execute;
import com.obdevex.mobiletool.Setting;
import com.obdevex.mobiletool.SystemInfo;
import com.obdevex.pulltorefresh.library.PullToRefreshBase;
import com.obdevex.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class RecommendListAppFragment extends RecommendBaseFragment implements View.OnClickListener{
	
	public void setDataCallback(DataCallback callbck)
	{
		mDataCallback = callbck;
	}
	
	ItemAdapter adapter;
	PullToRefreshListView listView;
	LinearLayout content;
	/**
	 * Shared by `ItemAdapter` and `parserData`; the list object is never reassigned, only cleared
	 * and refilled, so the adapter always sees the current data.
	 */
	ArrayList<RecommendCenter.AppInfoEx> mApps = new ArrayList<RecommendCenter.AppInfoEx>();
	DataCallback mDataCallback;
	String sort;
	String key;
	/**
	 * `page` counts the full pages received so far; it advances only when a reply holds at least
	 * `pageSize` (9) apps, and it is reset to 0 on a pull-down.
	 */
	int pageSize = 9;
	int page = 0;
	public void setSort(String sort)
	{
		this.sort = sort;
	}
	public void setKey(String key)
	{
		this.key = key;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fos_recom_list_app, null);
		listView = (PullToRefreshListView) view.findViewById(R.id.list);
		initAQuery(view);
		init();
		return view;
	}

	private void init(){	
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Object obj = parent.getItemAtPosition(position);
				RecommendCenter.AppInfoEx info = (RecommendCenter.AppInfoEx)obj;
				ActivityData data = new ActivityData();
				// The detail screen receives the sort as its title, the app name as key and the
				// package name as action.
				data.title =sort;
				data.key=info.appname;
				data.action = info.pname;
				RecommendDetail.go_Activity(mContext, data);
			}			
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting `page` before the request reloads from the first page, and `isRefresh`
				// = true makes a successful parse replace `mApps` rather than append to it.
				page = 0;
				requstData(false,true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up requests the current `page` with `isRefresh` false, so the results are
				// appended to `mApps`.
				requstData(false, false);
			}	        
	    });
		// The first load passes `isCache` true, which sends 0 as AQuery's expire argument; user
		// pulls send -1.
		requstData(true,true);
	}
	
	public void requstData(boolean isCache,final boolean isRefresh)
	{
		// Re-enables both directions on every request, because an earlier short page may have
		// limited the list to `PULL_FROM_START`.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		
		aq.progress(R.id.progress).ajax(RecommendCenter.RecommendTool.getAppList(sort, key, pageSize, page), XmlDom.class, isCache?0:-1, new AjaxCallback<XmlDom>(){
		   @Override
		   public void callback(String url, XmlDom xml, AjaxStatus status)
		   {   
				super.callback(url, xml, status);	
				// If the first reply is not a 200 with XML, the same page is requested once more
				// with expire 0. The result of that retry is not checked, and
				// `verifyGetInfoComplete` runs either way so the refresh indicator stops.
				if (!parserData(url,xml,status,isRefresh)){
					aq.ajax(RecommendCenter.RecommendTool.getAppList(sort, key, pageSize, page), XmlDom.class, 0, new AjaxCallback<XmlDom>(){
					   @Override
					   public void callback(String url, XmlDom xml, AjaxStatus status)
					   {   
					           super.callback(url, xml, status);	
					           parserData(url,xml,status,isRefresh);
					           verifyGetInfoComplete(isRefresh);
					   }
					});
				}
				else{
					verifyGetInfoComplete(isRefresh);
				}
		   }
		});	
	}
	
	/**
	 * Returns true only for status 200 with non-null XML. With `pageSize` 9, a reply of 9 apps
	 * increments `page`, while a reply of 4 apps leaves `page` unchanged and disables pull-up,
	 * since no further page is expected.
	 */
	public boolean parserData(String url, XmlDom xml, AjaxStatus status,final boolean isRefresh)
	{
		boolean flag = false;
		 if(status.getCode() == 200 && xml != null)
		   {   
			   ArrayList<RecommendCenter.AppInfoEx> apps = new ArrayList<RecommendCenter.AppInfoEx>();   
			   RecommendCenter.RecommendTool.parserAppList(xml, apps,null);
				if (apps.size() < pageSize)
				{
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				else page++;
				if (isRefresh){
					mApps.clear();
				}
				mApps.addAll(apps);
				// The listener receives the total number of apps now held, not the size of this
				// page.
				if (mDataCallback != null){
					mDataCallback.callback(mApps.size());
				}
				adapter.notifyDataSetChanged();  
				flag = true; 
		   }
		 return flag;
	}
	
	void verifyGetInfoComplete(Boolean isRefresh)
	{
		// `isRefresh` selects the header proxy (true, false) or the footer proxy (false, true) to
		// receive the timestamp label. `onRefreshComplete` must follow so that the spinner stops.
		String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
		if (isRefresh){
			listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(mResources.getString(R.string.decor_last_update)+"："+label);
		}else{
			listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(mResources.getString(R.string.decor_last_update)+"："+label);
		}
		listView.onRefreshComplete();
	}
	
	public class ItemAdapter extends BaseAdapter{	
		
		/**
		 * Built from `mContext` when the adapter is constructed, so the adapter can only be
		 * created once the base fragment has set `mContext`.
		 */
		final AQuery laq = new AQuery(mContext);
		Drawable normal;
		Drawable pressed;
		int itemWidth;
		public ItemAdapter(){
			itemWidth = mResources.getDimensionPixelSize(R.dimen.recom_app_item_icon_size);
			normal = Setting.readDrawable(mContext, R.drawable.fos_recom_btn_normal);
			pressed = Setting.readDrawable(mContext, R.drawable.fos_recom_btn_sel);
		}
		@Override
		public int getCount()
		{
			return mApps != null?mApps.size():0;
		}

		@Override
		public Object getItem(int position)
		{
			return mApps != null? mApps.get(position):null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			 if (convertView == null) {
				 convertView = LayoutInflater.from(mContext).inflate(R.layout.fos_recom_app_item, null);
				 convertView.setLayoutParams(new AbsListView.LayoutParams(
				 	         AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				 Holder holder = new Holder();
				 holder.iView = (ImageView) convertView.findViewById(R.id.icon);
				 holder.mi_0 = (TextView)convertView.findViewById(R.id.mi_0);
				 holder.mi_1 = (TextView)convertView.findViewById(R.id.mi_1);
				 holder.mi_2 = (TextView)convertView.findViewById(R.id.mi_2);
				 holder.mi_v = (TextView)convertView.findViewById(R.id.mi_v);
				 holder.ri_0 = (TextView)convertView.findViewById(R.id.ri_0);
				 holder.ri_1 = (TextView)convertView.findViewById(R.id.ri_1);
				 convertView.setTag(holder);
			 }
			// `recycle` rebinds the shared AQuery to this row's view, so the following `id(...)`
			// calls target views inside the row.
			final AQuery aq = laq.recycle(convertView); 
			Holder holder = (Holder)convertView.getTag();
			RecommendCenter.AppInfoEx info = mApps.get(position);
			aq.id(holder.mi_0).text(info.appname);
			
			aq.id(holder.mi_1).text(info.downCount+" "+info.fileSize);
			// Adds a "v" prefix only when the version holds neither "v" nor "version": "2.1"
			// becomes "v2.1", "v2.1" is shown as is, and null shows empty text.
			if (info.verCode != null && !info.verCode.contains("v") && ! info.verCode.contains("version"))
				aq.id(holder.mi_v).text("v"+info.verCode);
			else
				aq.id(holder.mi_v).text(info.verCode != null ? info.verCode : "");
			aq.id(holder.mi_2).text(info.summary);
			// An installed package gets the open label on the pressed background; otherwise it
			// gets the install label on the normal background.
			if (SystemInfo.hasInstalled(mContext, info.pname)){
				aq.id(holder.ri_0).text(Setting.GetText(mContext, "recom_app_open"));
				holder.ri_0.setBackgroundDrawable(pressed);
			}else{
				aq.id(holder.ri_0).text(Setting.GetText(mContext, "recom_app_install"));
				holder.ri_0.setBackgroundDrawable(normal);
			}
			// The position is rewritten on every bind, so a recycled button always refers to the
			// item it currently shows; `onClick` reads it back.
			aq.id(holder.ri_0).getView().setTag(position);
			aq.id(holder.ri_0).clicked(RecommendListAppFragment.this);
			aq.id(holder.ri_1).text(info.modou);
			// Memory cache is off, file cache is on, the image is downsampled to `itemWidth` and
			// there is no fallback id. The callback sets the placeholder whenever no bitmap
			// arrives.
			aq.id(holder.iView).image(info.iconURL,false,true,itemWidth,0,new BitmapAjaxCallback(){
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
				{
					super.callback(url, iv, bm, status);
					if (bm == null) iv.setImageResource(R.drawable.fos_dc_none);
				}
			});
			return convertView;
		}
		
		private class Holder{
	    	ImageView iView;
	    	TextView mi_0,mi_1,mi_2,ri_0,ri_1,mi_v;
	    }
		String key;
	}
	
	
	interface DataCallback{
		void callback(int count);
	}

	@Override
	public void onClick(View v) {
		// The tag is the row position stored in `getView`. An app that is not installed is
		// downloaded from `downURL`; an installed one is launched by package name.
		int position = (Integer)v.getTag();
		RecommendCenter.AppInfoEx info = mApps.get(position);
		if (info != null){
			if (!SystemInfo.hasInstalled(mContext, info.pname)){
				Execute.downApk(mContext, info.appname, info.downURL);
			}
			else{
				Execute.ExcuteApp(mContext, info.pname);
			}
		}
	}
}
