/*
 * Lets the user pick a replacement icon from another installed app's drawables and hands the
 * chosen one to the hosting EditIconActivity. A horizontal list shows the installed packages, and
 * selecting one fills a grid with that app's square drawables through the shared
 * AppsIconItemAdapter. Packages that yield no usable drawable are added to a colon-separated
 * NoRuleIcon config entry and removed from the list. They are skipped on later visits because that
 * entry is loaded before filtering. currentApp is shared state that the list mask, the icon loader
 * and the grid all read.
 */
package com.obdevex.control;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdevex.R;
import com.obdevex.mobiletool.NoSortHashtable;
import com.obdevex.mobiletool.Setting;
import com.obdevex.mobiletool.SystemInfo;
import com.obdevex.mobiletool.Utilities;

import java.util.ArrayList;

public class AppsIconFragment extends Fragment {
	private HorizontalListView mAppsView; 
	private GridView mAppsIconsView;

	/**
	 * Index into mNoSortHashtable of the app whose drawables fill the grid; it is kept within the
	 * table's bounds after removals.
	 */
	private int currentApp = 0;
	private AppsAdapter mAppsAdapter;
	private AppsIconItemAdapter mAppsIconItemAdapter;
	private EditIconActivity activity;
	NoSortHashtable mNoSortHashtable;
	private Context mContext;
	private int itemWidth;
	private Handler handler = new Handler();
	/**
	 * Package names with no usable square drawable, persisted under the NoRuleIcon config key.
	 */
	public ArrayList<String> noRuleIconList =  new ArrayList<String>();
	
	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = null;
		if (container != null) {
			mContext = mInflater.getContext();
			activity = (EditIconActivity)getActivity();
			mView = mInflater.inflate(R.layout.fos_edit_icon_app, null, false);
			mAppsView = (HorizontalListView) mView.findViewById(R.id.allapps);
			mAppsIconsView = (GridView) mView.findViewById(R.id.allapps_icons);
			
			// Order matters here: the package table must be loaded and the saved no-rule list read
			// before filterAppsList removes those packages.
			mNoSortHashtable = SystemInfo.listPackages(mContext);
			loadNoRuleIconList();
			filterAppsList();
			itemWidth = activity.iconWidth + Setting.int10;
			// Uses one column fewer than fits, with a minimum of one. For example, ScreenWidth 720
			// and itemWidth 90 give 720/90 - 1 = 7 columns.
			int column = Setting.ScreenWidth / itemWidth - 1;
			if(column < 1) column = 1;
			mAppsIconsView.setNumColumns(column);
			
			mAppsIconItemAdapter = new AppsIconItemAdapter(mContext, itemWidth);
			// The load is posted to the handler, so it runs after onCreateView returns, by which
			// time mAppsAdapter below has been set.
			loadAppDrawableResouce();
			mAppsAdapter = new AppsAdapter(mContext);
			mAppsView.setAdapter(mAppsAdapter);
			mAppsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					currentApp = arg2;
					loadAppDrawableResouce();
				}
			});

			mAppsIconsView.setAdapter(mAppsIconItemAdapter);
			mAppsIconsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// A grid position is looked up in the adapter's nsIcon table, and nothing
					// happens if that entry is null.
					Drawable drawable = getCurrentAppIcon(arg2);
					if(drawable != null){
						activity.setCurrentAppIcon(drawable);	
					}
				}
			});
		}
       return mView;
	}
	
	public void steup(EditIconActivity activity) {

	}
	
	/**
	 * Rebuilds the grid for currentApp on the handler's thread. When the app yields no icons, it
	 * is added to the no-rule list and filtered out, currentApp is clamped, and the method posts
	 * itself again. This repeats until an app yields icons or the table is empty.
	 */
	void loadAppDrawableResouce(){
		handler.post(new Runnable(){
			@Override
			public void run() {
				mAppsIconItemAdapter.nsIcon.clear();
				if (mNoSortHashtable != null && mNoSortHashtable.size() > 0){
					Object temp = mNoSortHashtable.get(currentApp);
					if (temp != null) {
						SystemInfo.PInfo pInfo = (SystemInfo.PInfo)temp;
						try {		
							if(Setting.pm != null && pInfo.pname != null){
								ApplicationInfo appInfo = Setting.pm.getApplicationInfo(pInfo.pname, PackageManager.GET_META_DATA);
								// Points publicSourceDir at sourceDir before the app's Resources
								// are built from this ApplicationInfo.
								appInfo.publicSourceDir = appInfo.sourceDir;
								Resources appResources = Setting.pm.getResourcesForApplication(appInfo); 
								ArrayList<String> drawables = Setting.getDrawableNames(mContext, pInfo.pname);
								if(drawables != null) {
									int count = 0;
									for(String drawable : drawables){
										// getIdentifier returns 0 when the name does not resolve,
										// hence the id>0 check below.
										int id = appResources.getIdentifier(pInfo.pname +":drawable/" + drawable, null, null);
										try {
											if (id>0) {
												Bitmap mIcon = Setting.readBitMap(appResources, id);
												// Only square bitmaps from 48 to 256 pixels per side
												// are kept; any other bitmap is recycled to free its
												// memory and then skipped.
												if(mIcon != null && mIcon.getWidth() == mIcon.getHeight() && mIcon.getHeight() >= 48 && mIcon.getHeight() <= 256){
													mAppsIconItemAdapter.nsIcon.put(id, new BitmapDrawable(Utilities.createIconBitmap(new BitmapDrawable(mIcon), mContext)));
												}else{
													if(mIcon != null)
														mIcon.recycle();
													continue;
												}
											}else continue;
										} catch (Exception e) {
											continue;
										}
										// count grows only for kept icons, since every rejection
										// continues, so the grid holds at most 60 icons.
										count++;
										if(count >=60)break;
									}
								}
							}
						} catch (Exception e) {

						}
						
						if(mAppsIconItemAdapter.nsIcon.size() < 1){
							noRuleIconList.add(pInfo.pname);
							saveNoRuleIconList();
							filterAppsList();
							Setting.ShowFosToast(mContext, R.string.edit_icon_temp_hint);
							// Clamps currentApp after the removal. For example, with 5 apps and
							// currentApp 4, dropping one leaves size 4 and currentApp becomes 3;
							// an empty table gives -1, which the next line raises to 0.
							currentApp = currentApp > mNoSortHashtable.size() -1 ? mNoSortHashtable.size() -1 : currentApp;
							currentApp = currentApp > 0 ? currentApp : 0; 					
							loadAppDrawableResouce();
						}else{
							mAppsIconItemAdapter.notifyDataSetChanged();
							mAppsAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}

	/**
	 * Reads the colon-separated NoRuleIcon entry and skips empty pieces, so an empty or missing
	 * entry leaves the list empty.
	 */
	public void loadNoRuleIconList() {
		noRuleIconList.clear();
		String temp = Setting.GetConfig(mContext, "NoRuleIcon", "");
		if (!TextUtils.isEmpty(temp)) {
			String[] apps = temp.split(":");
			for(String app : apps){
				if(!TextUtils.isEmpty(app)){
					noRuleIconList.add(app);
				}
			}
		}
	}
	
	/**
	 * Removes from the package table each app whose package appears in noRuleIconList,
	 * decrementing i after a removal so that the entry shifted into slot i is visited.
	 */
	public void filterAppsList(){
		if (mNoSortHashtable != null && mNoSortHashtable.size() > 0) {
			for(int i=0;i < mNoSortHashtable.size();i++){
				Object temp = mNoSortHashtable.get(i);
				if(temp != null){
					SystemInfo.PInfo tmp = (SystemInfo.PInfo)temp;
					for(String appPackage:noRuleIconList){
						if(tmp.pname.equals(appPackage)){
							mNoSortHashtable.remove(i);
							i--;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Joins the list with ':' and no trailing separator, so [a, b] becomes "a:b", the form that
	 * loadNoRuleIconList splits.
	 */
	public void saveNoRuleIconList() {
		StringBuffer sb = new StringBuffer("");
		for(int i = 0;i<noRuleIconList.size();i++){
			String tmp = noRuleIconList.get(i);
			sb.append(tmp);
			if(i < noRuleIconList.size() -1){
				sb.append(":"); 
			}
		}
		String info = sb.toString();
		Setting.SetConfig(mContext, "NoRuleIcon", info);
	}
	
	private Drawable getCurrentAppIcon(int position) {
		Object temp = mAppsIconItemAdapter.nsIcon.get(position);
		Drawable mIconDrawable = temp != null?(Drawable)temp:null;
		return mIconDrawable;
	}

	public static class AppItemHolder {
		public ImageView iconView;
		public TextView textView;
		public ImageView maskView;
	}
	
	/**
	 * Feeds the horizontal app list from mNoSortHashtable; each item is itemWidth wide, and the
	 * mask shows only on currentApp.
	 */
	public class AppsAdapter extends BaseAdapter{
		Context mContext;
		public AppsAdapter(Context context){
			mContext = context;
		}
		@Override
		public int getCount() {
			return mNoSortHashtable != null ? mNoSortHashtable.size() : 0;
		}
		
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout itemLayout = null;
			AppItemHolder holder;
			if (convertView == null){
				itemLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.fos_common_icon_item, null);
				itemLayout.setLayoutParams(new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.FILL_PARENT));
				holder = new AppItemHolder();
				holder.iconView = (ImageView) itemLayout.findViewById(R.id.appitem_icon);
				holder.textView = (TextView) itemLayout.findViewById(R.id.appitem_text);
				holder.maskView = (ImageView) itemLayout.findViewById(R.id.appitem_mask);
				itemLayout.setTag(holder);
			}else{
				itemLayout = (RelativeLayout) convertView;
				holder = (AppItemHolder) convertView.getTag();
			}
			if (mNoSortHashtable != null && mNoSortHashtable.size() > 0) {
				Object temp = mNoSortHashtable.get(position);
				if(temp != null){
					SystemInfo.PInfo tmp = (SystemInfo.PInfo)temp;
					Drawable appIcon = SystemInfo.GetAppIcon(mContext, tmp.pname, tmp.cname);
					if (appIcon != null) {
						holder.iconView.setImageDrawable(appIcon);
						holder.textView.setText(tmp.appname);
						if(currentApp == position)
							holder.maskView.setVisibility(View.VISIBLE);
						else
							holder.maskView.setVisibility(View.GONE);
					}
				}
			}
			return itemLayout;
		}
	}
}
