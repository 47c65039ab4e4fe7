/*
 * Shows a grid of recommended apps that the user can pull to refresh, or, when Setting.haveMaket
 * is set, a single grid of ads from AdControl. In the app mode, init wires the pull listeners and
 * makes the first requstData call. Each successful XML reply is parsed by parserData into mApps,
 * addMore appends a "more" entry to each non-empty group, and initApps rebuilds content as one
 * label plus one ItemAdapter-backed GridView per group. verifyGetInfoComplete then stamps the
 * header or footer with the time and ends the refresh animation.
 */
package com.obdevex.control;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.waps.AdInfo;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.XmlDom;
import com.obdevex.R;
import com.obdevex.data.ActivityData;
import com.obdevex.mobiletool.NoSortHashtable;
import com.obdevex.mobiletool.Setting;
import com.obdevex.pulltorefresh.library.PullToRefreshBase;
import com.obdevex.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecommendGridAppFragment extends RecommendBaseFragment {
	/**
	 * Group name to ArrayList<RecommendCenter.AppInfoEx>; read both by index (getKey(i), get(i))
	 * and by key from ItemAdapter, so every adapter sees the latest parse.
	 */
	NoSortHashtable mApps = new NoSortHashtable();
	PullToRefreshScrollView mPullRefreshScrollView;
	LinearLayout content;
	/**
	 * Ad entries loaded once by initAdApps; AdItemAdapter reads this field directly.
	 */
	List<AdInfo>lstAd;

	/**
	 * Page size sent with every app list request; pulling down and pulling up both send the same
	 * value.
	 */
	int pageSize = 7;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fos_recom_app, null);
		content = (LinearLayout) view.findViewById(R.id.content);
		mPullRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.pull_refresh_scrollview);
		// The ad branch registers no refresh listener and makes no network request, so pulling
		// does nothing in that mode.
		if(Setting.haveMaket)
		{
			initAdApps();
		}
		else{
				initAQuery(view);
				init();
		}
		return view;
	}

	private void initAdApps(){
		lstAd= AdControl.getAdInfoList(mContext);
		if (lstAd!=null&&lstAd.size() > 0) {
			// Clears content before adding the single ad grid, so repeated calls do not stack
			// grids; with a null or empty list the old views stay in place.
			content.removeAllViews();
			int space = mResources
					.getDimensionPixelSize(R.dimen.recom_app_grid_space);
			GridView grid = (GridView) mInflater.inflate(R.layout.fos_recom_gridview, null);
			AdItemAdapter ada = new AdItemAdapter();
			grid.setAdapter(ada);
			LinearLayout.LayoutParams paramg = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			paramg.bottomMargin = space;
			paramg.topMargin = space;
			paramg.rightMargin = space;
			paramg.leftMargin = space;
			grid.setSelector(mResources
					.getDrawable(R.drawable.fos_com_sel_bg));
			// Each cell's item is the AdInfo at that position, handed straight to AdControl for
			// its detail screen.
			grid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					AdInfo tmp_actinfo = (AdInfo) parent
							.getItemAtPosition(position);
					AdControl.showAdDetail(mContext, tmp_actinfo);
				};
			});
			content.addView(grid, paramg);
		}
	}
	
	
	private void init() {
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-down and pull-up send the same request and differ only in which
						// label verifyGetInfoComplete updates afterwards.
						requstData(false, true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						requstData(false, false);
					}
				});

		// The first load passes isCache true, which sets the expire argument to 0 instead of -1.
		requstData(true, true);
	}

	private void initApps() {
		if (mApps.size() > 0) {
			// Views are rebuilt from scratch on each successful parse, so the grids always mirror
			// mApps.
			content.removeAllViews();
			int space = mResources
					.getDimensionPixelSize(R.dimen.recom_app_grid_space);

			for (int i = 0; i < mApps.size(); i++) {
				String key = mApps.getKey(i);
				TextView ap = createLabelView(key);
				LinearLayout.LayoutParams paramt = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				paramt.rightMargin = space;
				paramt.leftMargin = space;
				content.addView(ap, paramt);

				GridView grid = (GridView) mInflater.inflate(R.layout.fos_recom_gridview,
						null);
				ItemAdapter ada = new ItemAdapter(key);
				grid.setAdapter(ada);
				LinearLayout.LayoutParams paramg = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				paramg.bottomMargin = space;
				paramg.topMargin = space;
				paramg.rightMargin = space;
				paramg.leftMargin = space;
				grid.setSelector(mResources.getDrawable(R.drawable.fos_com_sel_bg));
				grid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// Entries with a download URL open the single-app detail with group, name
						// and package. Any other entry, including the "more" entries from addMore,
						// opens the group list with both title and key set to the group name.
						RecommendCenter.AppInfoEx tmp_appone = (RecommendCenter.AppInfoEx) parent
								.getItemAtPosition(position);
						if (!TextUtils.isEmpty(tmp_appone.downURL)) {
							ActivityData tmp_actinfo = new ActivityData();
							tmp_actinfo.title = tmp_appone.group;
							tmp_actinfo.key = tmp_appone.appname;
							tmp_actinfo.action = tmp_appone.pname;
							RecommendDetail.go_Activity(mContext, tmp_actinfo);
						} else {
							ActivityData tmp_actinfo = new ActivityData();
							tmp_actinfo.title = tmp_appone.group;
							tmp_actinfo.key = tmp_appone.group;
							RecommendApps.go_Activity(mContext, tmp_actinfo);
						}
					};
				});
				content.addView(grid, paramg);
			}
		}
	}

	public void requstData(final boolean isCache, final boolean isRefresh) {
		// The progress view is attached only to this first request; the retry below goes through
		// aq without it.
		final AQuery aqGet = aq.progress(R.id.progress);
		aqGet.ajax(
				RecommendCenter.RecommendTool.getAppList(null, null, pageSize, -1),
				XmlDom.class,
				isCache ? 0 : -1,
				new AjaxCallback<XmlDom>() {

					@Override
					public void callback(String url, XmlDom xdom,
							AjaxStatus status) {
						super.callback(url, xdom, status);
						// When the first reply fails parserData, one more request is made with
						// expire 0. That second result is parsed but not checked, and
						// verifyGetInfoComplete runs either way so the pull animation always
						// stops.
						if (!parserData(url, xdom, status)) {
							// retry once without the cached result
							aq.ajax(RecommendCenter.RecommendTool.getAppList(null, null,
									pageSize, -1), XmlDom.class,
									0L,
									new AjaxCallback<XmlDom>() {

										@Override
										public void callback(String url,
												XmlDom xdom, AjaxStatus status) {
											super.callback(url, xdom, status);
											parserData(url, xdom, status);
											verifyGetInfoComplete(isRefresh);
										}
									});
						} else {
							verifyGetInfoComplete(isRefresh);
						}
					}
				});
	}

	/**
	 * The boolean is unboxed here, so a null argument would throw. True selects the header (start)
	 * loading layout and false the footer (end).
	 */
	void verifyGetInfoComplete(Boolean isRefresh) {
		String label = DateUtils.formatDateTime(mContext,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		if (isRefresh) {
			mPullRefreshScrollView
					.getLoadingLayoutProxy(true, false)
					.setLastUpdatedLabel(
							mResources.getString(R.string.decor_last_update)
									+ "：" + label);
		} else {
			mPullRefreshScrollView
					.getLoadingLayoutProxy(false, true)
					.setLastUpdatedLabel(
							mResources.getString(R.string.decor_last_update)
									+ "：" + label);
		}
		// Must run after the label is set; it returns the scroll view from its refreshing state.
		mPullRefreshScrollView.onRefreshComplete();
	}

	public boolean parserData(String url, XmlDom xdom, AjaxStatus status) {
		boolean hadCache = false;
		// Success means HTTP 200 with a parsed document. Any other code or a null document leaves
		// mApps and the views untouched and returns false, which makes requstData retry.
		if (status.getCode() == 200 && xdom != null) {
			hadCache = true;
			RecommendCenter.RecommendTool.parserAppGroupList(xdom, mApps);
			// addMore must run before initApps so the extra entry is already in each list when the
			// adapters are built.
			addMore();
			initApps();
		}
		return hadCache;
	}
	
	// appends a "more" entry to every non-empty group
	void addMore(){
		for(int i=0;i<mApps.size();i++){
			ArrayList<RecommendCenter.AppInfoEx> lst=(ArrayList<RecommendCenter.AppInfoEx>) mApps.get(i);
			if(lst.size()>0){
				RecommendCenter.AppInfoEx ap = new RecommendCenter.AppInfoEx();
				ap.appname = Setting.GetText(mContext, "recom_app_more");
				ap.tag =mApps.getKey(i);
				ap.group = mApps.getKey(i);
				lst.add(ap);
			}
		}
	}
	/**
	 * Builds a four-column grid in code using the RecomGridView style, as an alternative to
	 * inflating fos_recom_gridview.
	 */
	GridView createAppView() {
		GridView grid = new GridView(mContext, null, R.style.RecomGridView);
		grid.setNumColumns(4);
		return grid;
	}

	TextView createLabelView(String name) {
		TextView tag = (TextView) mInflater.inflate(R.layout.fos_recom_textview, null);
		tag.setText(name);
		return tag;
	}

	@Override
	public void onSearchBtnClick(String text) {
		super.onSearchBtnClick(text);

		ActivityData tmp_actinfo = new ActivityData();
		// Without a context no title can be formatted, so the search is dropped. Otherwise the
		// query text is both the title argument and the action passed to RecommendApps.
		if(mContext!=null){
			tmp_actinfo.title = mContext.getString(R.string.ex_recom_search_result,text);
			tmp_actinfo.action = text;
			RecommendApps.go_Activity(mContext, tmp_actinfo);
		}
	}

	/**
	 * Binds one group of mApps, looked up by key on each call, so counts and items follow later
	 * parses without a new adapter.
	 */
	public class ItemAdapter extends BaseAdapter {
		final AQuery laq = new AQuery(mContext);
		int itemWidth;
		String key;
		Drawable more;

		public ItemAdapter(String key) {
			this.key = key;
			itemWidth = mResources
					.getDimensionPixelSize(R.dimen.app_icon_size);
			// The shared icon for "more" entries, loaded once per adapter.
			more = Setting.readDrawable(mContext, R.drawable.fos_recom_more);
		}

		@Override
		public int getCount() {
			ArrayList<RecommendCenter.AppInfoEx> lst = (ArrayList<RecommendCenter.AppInfoEx>) mApps.get(key);
			// A key missing from mApps yields an empty grid instead of a failure.
			return lst != null ? lst.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			ArrayList<RecommendCenter.AppInfoEx> lst = (ArrayList<RecommendCenter.AppInfoEx>) mApps.get(key);
			return lst != null ? lst.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; clicks read the item through getItemAtPosition instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AlbumHolder holder;
			// Cell views are inflated only when the grid has none to reuse; the holder caches the
			// child lookups and sets black text once.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.fos_common_icon_item, null);
				convertView.setLayoutParams(new GridView.LayoutParams(
						GridView.LayoutParams.MATCH_PARENT,
						GridView.LayoutParams.MATCH_PARENT));

				holder = new AlbumHolder();
				holder.iView = (ImageView) convertView
						.findViewById(R.id.appitem_icon);
				holder.tView = (TextView) convertView
						.findViewById(R.id.appitem_text);
				holder.tView.setTextColor(Color.BLACK);
				convertView.setTag(holder);
			}
			// Points the shared AQuery at the reused cell so later id() lookups and image loads
			// target this row's views.
			AQuery aq = laq.recycle(convertView);
			holder = (AlbumHolder) convertView.getTag();
			ArrayList<RecommendCenter.AppInfoEx> lst = (ArrayList<RecommendCenter.AppInfoEx>) mApps.get(key);
			RecommendCenter.AppInfoEx ap = lst.get(position);
			aq.id(holder.tView).text(ap.appname);
			// An empty tag marks a real app, whose icon is fetched by URL: not memory-cached,
			// file-cached, scaled to itemWidth, with no fallback resource. A non-empty tag, as on
			// the "more" entry, shows the bundled drawable.
			if (TextUtils.isEmpty(ap.tag)) {
				aq.id(holder.iView).image(ap.iconURL, false, true, itemWidth,
						0, new BitmapAjaxCallback() {

							@Override
							protected void callback(String url, ImageView iv,
									Bitmap bm, AjaxStatus status) {
								super.callback(url, iv, bm, status);
								// A failed download leaves no bitmap, so the fos_dc_none
								// placeholder is shown. Any Error thrown while setting it is
								// swallowed so rendering continues.
								if (bm == null) {
									try {
										iv.setImageResource(R.drawable.fos_dc_none);
									} catch (Error e) {
									}
								}
							}
						});
			} else {
				aq.id(holder.iView).image(more);
			}
			return convertView;
		}

		private class AlbumHolder
		{
			TextView tView;
			TextView cView;
			ImageView iView;
		}
	}
	/**
	 * Binds lstAd as it stands when the grid asks for it, showing each ad's name and its
	 * already-loaded icon bitmap.
	 */
	public class AdItemAdapter extends BaseAdapter {
		int itemWidth;

		public AdItemAdapter() {
			itemWidth = mResources
					.getDimensionPixelSize(R.dimen.app_icon_size);
			
		}

		@Override
		public int getCount() {
			// A null ad list gives zero cells, so getView never reads it in that case.
			return lstAd != null ? lstAd.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return lstAd != null ? lstAd.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AlbumHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.fos_common_icon_item, null);
				convertView.setLayoutParams(new GridView.LayoutParams(
						GridView.LayoutParams.MATCH_PARENT,
						GridView.LayoutParams.MATCH_PARENT));

				holder = new AlbumHolder();
				holder.iView = (ImageView) convertView
						.findViewById(R.id.appitem_icon);
				holder.tView = (TextView) convertView
						.findViewById(R.id.appitem_text);
				holder.tView.setTextColor(Color.BLACK);
				convertView.setTag(holder);
			}
			holder = (AlbumHolder) convertView.getTag();
			AdInfo ap = lstAd.get(position);
			holder.tView.setText(ap.getAdName());
			// The icon comes as a Bitmap from AdInfo, so nothing is fetched over the network here.
			holder.iView.setImageBitmap(ap.getAdIcon());
			return convertView;
		}

		private class AlbumHolder
		{
			TextView tView;
			TextView cView;
			ImageView iView;
		}
	}
}
