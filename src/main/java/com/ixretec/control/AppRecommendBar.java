/*
 * Shows a header row with an animated icon and a label that opens the recommendation center, a
 * thin divider, and a pull-to-refresh grid of recommended apps fetched as XML pages through
 * AQuery. The constructor builds the header and calls addRecommentPanel, which creates the grid
 * and loads the first page. Pull gestures, a sort change and the initial load all go through
 * requstData. parserData then appends to or replaces mApps and advances page, ItemAdapter renders
 * mApps, and verifyGetInfoComplete ends the refresh. group, page and mApps are state shared by
 * every request and by the adapter.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.XmlDom;
import com.ant.liao.GifView;
import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.RecommendCenter;
import com.obdevex.control.RecommendDetail;
import com.obdevex.data.ActivityData;
import com.obdevex.mobiletool.SystemInfo;
import com.obdevex.pulltorefresh.library.PullToRefreshBase;
import com.obdevex.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

public class AppRecommendBar extends AbsoluteLayout {
	private Context context;
	PullToRefreshGridView mPullToRefreshGridView;
	private GifView img;
	private TextView text;
	private TextView textLine;
    private com.obdevex.mobiletool.Setting.Rect rcWnd, rcArb;
    /**
     * This is the height of the header row; the grid starts this far from the top and is this much
     * shorter than the bar.
     */
    private int iconHeight=Setting.int40;
	private String group = "";
	
	/**
	 * These category keys come from resources, and getRecomGroup indexes them 0 to 8, so the array
	 * needs at least nine entries.
	 */
	private String[] sorts;
	
	public AppRecommendBar(Context context, AbsoluteLayout.LayoutParams lp) {
		super(context);
		this.context = context;
		rcWnd = Setting.GetRect(lp);

		mInflater = LayoutInflater.from(context);
		
		sorts = getResources().getStringArray(R.array.ex_ar_autosort);

		this.setLayoutParams(lp);
		this.setBackgroundColor(0x00000000);
		
		img=Setting.AddGifView(context,this,R.drawable.appscan,Setting.int5,Setting.int5,Setting.int30,Setting.int30); 
		text=Setting.AddTextView(context,this,context.getString(R.string.ex_recom_bar_near),iconHeight, 0, lp.width-iconHeight, iconHeight);
		text.setTextColor(Color.parseColor("#19631c"));
		text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		text.setTextSize(Setting.RatioFont(16));
		text.setSingleLine();
		text.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				RecommendCenter.go_Center(context, 2);
		    }
		});
		text.bringToFront();
		textLine = Setting.AddTextView(context,this,"",0, 0, lp.width,Setting.int2);
		textLine.setBackgroundColor(Color.parseColor("#ececec"));
		// The label is brought to front again after the divider is added, because the divider also
		// starts at the top-left and would otherwise draw over it.
		text.bringToFront();
		
		addRecommentPanel();
		
        this.setClickable(true);
	}
	
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp){
		this.setLayoutParams(lp);
		// the rectangle follows lp, so the grid takes the new size.
		rcWnd = Setting.GetRect(lp);

		img.setLayoutParams(Setting.CreateLayoutParams(Setting.int5,Setting.int5,Setting.int30,Setting.int30)); 
		text.setLayoutParams(Setting.CreateLayoutParams(iconHeight, 0, lp.width-iconHeight, iconHeight));
		textLine.setLayoutParams(Setting.CreateLayoutParams(0,0, lp.width,Setting.int2));
		// The grid is created in addRecommentPanel, which the constructor already calls, but the
		// check guards any other path. It sizes from rcWnd, set from lp above.
		if (mPullToRefreshGridView != null) {
			mPullToRefreshGridView.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height-iconHeight, 0,iconHeight));
		}
	}
	
	private  final LayoutInflater mInflater;
	private ArrayList<RecommendCenter.AppInfoEx> mApps = new ArrayList<RecommendCenter.AppInfoEx>();
	private ItemAdapter mItemAdapter;
	AQuery aq;
	/**
	 * pageSize is the number of items requested per call, and page is the next page index; a full
	 * page advances page, while a short one leaves it unchanged.
	 */
	int pageSize = 20;
	int page = 0;
	
	public void addRecommentPanel() {
		// No keyword is passed here, so the group falls through to sorts[8].
		group = getRecomGroup("");
		
		aq = new AQuery(this);
	
		// The grid is inflated without a parent; its size comes from the LayoutParams given to
		// addView below.
		mPullToRefreshGridView = (PullToRefreshGridView) mInflater
				.inflate(R.layout.fos_folder_gridview, null);
		mItemAdapter = new ItemAdapter();
		mPullToRefreshGridView.setAdapter(mItemAdapter);
		mPullToRefreshGridView.getRefreshableView().setSelector(
				context.getResources().getDrawable(R.drawable.fos_com_sel_bg));
		
		mPullToRefreshGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						
						// This opens the detail screen with the item's group as title, its app
						// name as key and its package name as action.
						RecommendCenter.AppInfoEx info = (RecommendCenter.AppInfoEx) parent.getItemAtPosition(position);
						ActivityData data = new ActivityData();
						data.title = info.group;
						data.key = info.appname;
						data.action = info.pname;
						RecommendDetail.go_Activity(context, data);
					}
				});
		mPullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Pull-down restarts from page 0 and, with isRefresh true, replaces the
						// list; pull-up keeps page and appends the next one.
						page = 0;
						requstData(false, true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						requstData(false, false);
					}
				});

		mPullToRefreshGridView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// On touch-down, this notifies the launcher of a desktop click and records the raw
				// position; failures are ignored, and returning false lets the grid scroll and
				// handle item clicks.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					try {
						Launcher.getInstance(context).DesktopClick();
						Setting.MouseX = (int) event.getRawX();
						Setting.MouseY = (int) event.getRawY();
					} catch (Exception e) {
					}
				}
				return false;
			}
		});

		this.addView(mPullToRefreshGridView, new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height - iconHeight, 0, iconHeight));
		rcArb = Setting.GetRect(mPullToRefreshGridView);
		mPullToRefreshGridView.setBackgroundColor(0x00000000);
		mPullToRefreshGridView.bringToFront();
		
		requstData();
	}
    
    public void requestDataBySort(String sort){
    	group = getRecomGroup(sort);
    	
		page = 0;
		// This resets to the first page and replaces the list; isCache is true, and so expire is
		// 0, when isNeedUpdate says no update is due.
		requstData(!isNeedUpdate(), true);
    }
	
    //上拉刷新、下拉刷新
    public void requstData(){
    	requstData(false, false);
    }
    
    String getRecomGroup(String sort){
    	// The keywords are checked in this fixed order and the category of the first one contained
    	// in sort is returned, so a sort containing two keywords takes the earlier one; no match
    	// gives sorts[8].
    	return sort.contains("生活")?sorts[0]:sort.contains("游戏")?sorts[1]:sort.contains("社交")?sorts[2]:sort
				.contains("工具")?sorts[3]:sort.contains("影音")?sorts[4]:sort.contains("摄影")?sorts[5]:sort
				.contains("主题")?sorts[6]:sort.contains("阅读")?sorts[7]:sorts[8];
    }
    
    private void requstData(boolean isCache, final boolean isRefresh){
    	// Nothing is requested unless the ShowRecommendPanel config is the string true and the
    	// grid has been created.
    	boolean isShowRecommendPanel = Setting.GetConfig(context, "ShowRecommendPanel", false).equals("true");
    	if (!isShowRecommendPanel) {
			return;
		}
    	if (mPullToRefreshGridView == null) {
			return;
		}

		// Both pull directions are re-enabled before every request; parserData narrows this to
		// pull-down only when a page comes back short.
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		// The expire argument is 0 when isCache is true and -1 otherwise.
		aq.ajax(RecommendCenter.RecommendTool.getAppList(group,
				null, pageSize, page), XmlDom.class, isCache?0: -1,
				new AjaxCallback<XmlDom>() {
					@Override
					public void callback(String url, XmlDom xml,
							AjaxStatus status) {
						super.callback(url, xml, status);

						if (xml != null) {
							boolean isOK = parserData(url, xml, status,
									isRefresh);
							// A response that has XML but is rejected by parserData triggers one
							// retry of the same group and page with expire 0, while a null XML
							// skips the retry. On every path, verifyGetInfoComplete runs once,
							// after the last request.
							if (!isOK) {
								aq.ajax(RecommendCenter.RecommendTool
										.getAppList(
												group,
												null, pageSize, page),
										XmlDom.class, 0,
										new AjaxCallback<XmlDom>() {
											@Override
											public void callback(
													String url,
													XmlDom xml,
													AjaxStatus status) {
												super.callback(url, xml,
														status);
												parserData(url, xml, status,
														isRefresh);
												verifyGetInfoComplete(isRefresh);
											}
										});
							} else {
								verifyGetInfoComplete(isRefresh);
							}
						} else {
							verifyGetInfoComplete(isRefresh);
						}
					}
				});
    }
    
	public boolean parserData(String url, XmlDom xml, AjaxStatus status,boolean isRefresh) {
		// Only a 200 status with XML is parsed; otherwise the method returns false and the list,
		// page and mode stay unchanged.
		if (status.getCode() == 200 && xml != null) {
			
			ArrayList<RecommendCenter.AppInfoEx> infos = new ArrayList<RecommendCenter.AppInfoEx>();
			RecommendCenter.RecommendTool.parserAppList(xml, infos, group);
			// With pageSize 20, a response of 20 items moves page from 0 to 1 for the next
			// pull-up, while 7 items keeps page and switches to pull-down only, which stops
			// further page requests.
			if (infos.size() < pageSize) {
				if (mPullToRefreshGridView != null) {
					mPullToRefreshGridView
							.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} else {
				page++;
			}
			
			// A refresh replaces the list; otherwise the new items are appended after the existing
			// ones.
			if (isRefresh) {
				mApps.clear();
			}

			mApps.addAll(infos);
			mItemAdapter.notifyDataSetChanged();
			// This stores the time of success, which isNeedUpdate measures against.
			Setting.SetConfig(context, "UpdateFolderRecommend", Setting.GetCurrentTime());
			return true;
		}

		return false;
	}

	void verifyGetInfoComplete(Boolean isRefresh) {
		if (mPullToRefreshGridView != null) {
			String label = DateUtils.formatDateTime(context,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			// The last-updated label goes on the start loading layout for refreshes and on the end
			// loading layout for appended pages.
			if (isRefresh) {
				mPullToRefreshGridView
						.getLoadingLayoutProxy(true, false)
						.setLastUpdatedLabel(
								context.getResources()
										.getString(R.string.decor_last_update)
										+ "："
										+ label);
			} else {
				mPullToRefreshGridView
						.getLoadingLayoutProxy(false, true)
						.setLastUpdatedLabel(
								context.getResources()
										.getString(R.string.decor_last_update)
										+ "："
										+ label);
			}
			// Call onRefreshComplete when the list has been refreshed.
			mPullToRefreshGridView.onRefreshComplete();
		}
	}

	/**
	 * Returns true when no update time is stored, after storing the current one, or when at least
	 * six hours have passed. If the stored time cannot be parsed, it is reset to now and false is
	 * returned; for example, a stored time five hours old gives false.
	 */
	boolean isNeedUpdate() {
		boolean isCheck = false;
		String OnlineUpdateTime = Setting.GetConfig(context, "UpdateFolderRecommend", "");
		if (OnlineUpdateTime.equals("")) {
			Setting.SetConfig(context, "UpdateFolderRecommend", Setting.GetCurrentTime());
			isCheck = true;	
		} else {
			try {
				if (Setting.GetHoursSpan(OnlineUpdateTime) >= 6) {
					isCheck = true;
				}
			} catch (Exception e1) {
				Setting.SetConfig(context, "UpdateFolderRecommend", Setting.GetCurrentTime());
			}
		}
		return isCheck;
	}
	
	/**
	 * 适配器
	 * 
	 */
	public class ItemAdapter extends BaseAdapter {

		/**
		 * One AQuery serves all rows, and recycle binds it to each row's view in getView.
		 */
		final AQuery laq = new AQuery(context);
		int itemWidth;
		Drawable more;

		public ItemAdapter() {
			// This is the target width for downloaded icons.
			itemWidth = context.getResources()
					.getDimensionPixelSize(R.dimen.app_icon_size);
			more = Setting.readDrawable(context, R.drawable.fos_recom_more);
		}

		@Override
		public int getCount() {
			return mApps != null ? mApps.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mApps != null ? mApps.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = convertView;
			// The row and its holder are built only for a new view; a recycled convertView already
			// carries its holder as its tag.
			if (convertView == null) {
				vi = (RelativeLayout) LayoutInflater.from(context).inflate(
						R.layout.fos_common_icon_item, null);

				vi.setLayoutParams(new GridView.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

				AlbumHolder holder = new AlbumHolder();
				holder.iView = (ImageView) vi.findViewById(R.id.appitem_icon);
				holder.tView = (TextView) vi.findViewById(R.id.appitem_text);
				holder.tView.setTextColor(Color.BLACK);
				vi.setTag(holder);
			}

			AQuery aq = laq.recycle(vi);
			AlbumHolder holder = (AlbumHolder) vi.getTag();
			ArrayList<RecommendCenter.AppInfoEx> infos = mApps;
			
			final RecommendCenter.AppInfoEx info = infos.get(position);

			aq.id(holder.tView).text(info.appname);
			// Items with an empty tag download iconURL with file cache but without memory cache,
			// scaled to itemWidth; items with a tag show the shared more drawable instead.
			if (TextUtils.isEmpty(info.tag)) {
				aq.id(holder.iView).image(info.iconURL, false, true, itemWidth, 0, new BitmapAjaxCallback() {

					@Override
					protected void callback(String url, ImageView iv,
							Bitmap bm, AjaxStatus status) {
						super.callback(url, iv, bm, status);
						// A failed download shows the placeholder, and a loaded bitmap is passed
						// through SystemInfo.getStyledIcon; out-of-memory errors are caught so one
						// icon cannot crash the list.
						if (bm == null) {
							try {
								iv.setImageResource(R.drawable.fos_dc_none);
							} catch (OutOfMemoryError e) {}
						} else {
							try {
								iv.setImageBitmap(SystemInfo.getStyledIcon(
										context, url, new BitmapDrawable(bm)));
							} catch (OutOfMemoryError e) {}
						}
					}

				});
			} else {
				aq.id(holder.iView).image(more);
			}

			return vi;
		}

		private class AlbumHolder {
			TextView cView;
			ImageView iView;
			TextView tView;
		}
	}
}
