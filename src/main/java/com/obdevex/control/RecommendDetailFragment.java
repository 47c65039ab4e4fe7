/*
 * Shows the details of one recommended app inside a pull-to-refresh scroll view, fetched as XML by
 * sort, name and package. onCreateView binds the views and calls init, which wires the listeners
 * and starts the first request; each response goes through parserData, which stores the parsed
 * result in info and redraws through updateView. Pull-down and pull-up both refetch, and
 * verifyGetInfoComplete stamps the time on the matching header or footer and ends the refresh. The
 * optional DataCallback runs after each successful parse, and ItemAdapter reads the same info to
 * fill the horizontal screenshot strip.
 */
package com.obdevex.control;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.XmlDom;
import com.obdevex.R;
import com.obdevex.mobiletool.Setting;
import com.obdevex.pulltorefresh.library.PullToRefreshBase;
import com.obdevex.pulltorefresh.library.PullToRefreshScrollView;

public class RecommendDetailFragment extends RecommendBaseFragment {

	String appName;
	String sort;
	String packageName;
	/**
	 * Taken from getActivity in onCreate; updateView calls showBottom on it, so the fragment must
	 * be hosted by a RecommendDetail.
	 */
	RecommendDetail activity;

	View content;
	/**
	 * Stays null until the first successful parse; the adapter reports zero items while it is
	 * null.
	 */
	RecommendCenter.AppInfoEx info;

	PullToRefreshScrollView mPullRefreshView;
	ExpandableTextView description;
	ExpandableTextView rule;
	HorizontalListView list;
	ItemAdapter adapter;
	/**
	 * Arrow images shown next to the two expandable sections: up when a section is open, down when
	 * it is closed.
	 */
	Bitmap up;
	Bitmap down;
	interface DataCallback {

		public void callback();
	}
	DataCallback mDataCallback;

	public void setDataCallback(DataCallback callback) {

		this.mDataCallback = callback;
	}

	/**
	 * Must be called before the view is created, because init sends the first request with these
	 * values.
	 */
	public void setParam(String sort, String name, String packageName) {

		this.sort = sort;
		this.appName = name;
		this.packageName = packageName;
	}

	public RecommendDetailFragment() {

		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		activity = (RecommendDetail) getActivity();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fos_recom_detail, null);

		mPullRefreshView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		content = view.findViewById(R.id.content);
		description = (ExpandableTextView) view.findViewById(R.id.tj_2);
		rule = (ExpandableTextView) view.findViewById(R.id.tl_2);
		list = (HorizontalListView) view.findViewById(R.id.ov);

		initAQuery(view);
		init();

		return view;
	}

	/**
	 * The adapter is set before the first request because updateView calls notifyDataSetChanged on
	 * it. The arrow bitmaps are loaded before the expand listeners, which use them.
	 */
	private void init() {

		up = Setting.readBitMap(mContext, R.drawable.fos_recom_up);
		down = Setting.readBitMap(mContext, R.drawable.fos_recom_down);
		adapter = new ItemAdapter();
		list.setAdapter(adapter);
		mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {

				requstData(false, true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {

				requstData(false, false);
			}

		});

		description
				.setOnExpandListener(new com.obdevex.control.ExpandableTextView.OnExpandListener() {

					@Override
					public void onExpand(ExpandableTextView view,
							boolean isExpand) {

						aq.id(R.id.tj_1)
								.text(isExpand ? Setting.GetText(mContext,
										"recom_detail_close") : Setting
										.GetText(mContext,
												"recom_detail_open"));
						aq.id(R.id.ij_0).image(isExpand ? up : down);
					}
				});

		rule.setOnExpandListener(new ExpandableTextView.OnExpandListener() {

			@Override
			public void onExpand(ExpandableTextView view, boolean isExpand) {

				aq.id(R.id.tl_1).text(
						isExpand ? Setting.GetText(mContext,
								"recom_detail_close") : Setting.GetText(
								mContext, "recom_detail_open"));
				aq.id(R.id.il_0).image(isExpand ? up : down);
			}
		});

		aq.id(R.id.jview).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				description.toggle();
			}
		});

		aq.id(R.id.lview).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				rule.toggle();
			}
		});

		aq.id(R.id.ij_0).image(down);
		aq.id(R.id.il_0).image(down);

		// The first load uses the cache flag and treats the result as a pull-down, so the header
		// label gets the time.
		requstData(true, true);
	}

	/**
	 * 请求应用详情，失败时再请求一次
	 **/
	public void requstData(boolean isCache, final boolean isRefresh) {

		// The cache flag picks the expiry passed to the request: 0 when true, -1 when false.
		aq.progress(R.id.progress).ajax(
				RecommendCenter.RecommendTool.getAppDetail(sort, appName, packageName),
				XmlDom.class, isCache ? 0 : -1,
				new AjaxCallback<XmlDom>() {

					@Override
					public void callback(String url, XmlDom xml,
							AjaxStatus status) {

						super.callback(url, xml, status);
						boolean success = parserData(url, xml, status);
						// The retry always passes an expiry of 0 whatever isCache was. It ends the
						// refresh whether or not it succeeds, so the spinner never stays stuck.
						if (!success) {
							aq.ajax(RecommendCenter.RecommendTool.getAppDetail(sort, appName,
									packageName), XmlDom.class,
									0L,
									new AjaxCallback<XmlDom>() {

										@Override
										public void callback(String url,
												XmlDom xml, AjaxStatus status) {

											super.callback(url, xml, status);
											parserData(url, xml, status);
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
	 * A true flag writes the label on the pull-down header, and false writes it on the pull-up
	 * footer. The label joins the last-update text and the current date and time with a full-width
	 * colon.
	 */
	void verifyGetInfoComplete(Boolean isRefresh) {

		String label = DateUtils.formatDateTime(mContext,
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		if (isRefresh)
			mPullRefreshView.getLoadingLayoutProxy(true, false)
					.setLastUpdatedLabel(mResources
							.getString(R.string.decor_last_update)
							+ "：" + label);
		else
			mPullRefreshView.getLoadingLayoutProxy(false, true)
					.setLastUpdatedLabel(mResources
							.getString(R.string.decor_last_update)
							+ "：" + label);
		mPullRefreshView.onRefreshComplete();
	}

	/**
	 * Only an HTTP 200 with a non-null document counts as success; on any other result info and
	 * the views stay as they were. The data callback runs before the views are redrawn.
	 */
	public boolean parserData(String url, XmlDom xml, AjaxStatus status) {
		boolean success = false;
		if (status.getCode() == 200 && xml != null) {
			info = RecommendCenter.RecommendTool.parserAppDetail(xml);
			if (null != mDataCallback) {
				mDataCallback.callback();
			}
			updateView();
			success = true;
		}
		return success;
	}

	void updateView() {
		aq.id(R.id.mi_0).text(info.appname);
		aq.id(R.id.mi_1).text(info.downCount + " " + info.fileSize);
		aq.id(R.id.mi_2).text(info.summary);
		// A bare code such as "2.1" becomes "v2.1". A code that already contains "v" or "version",
		// or a null code, leaves the version view unchanged.
		if (info.verCode != null && !info.verCode.contains("v") && !info.verCode.contains("version")) {
			aq.id(R.id.mi_v).text("v" + info.verCode);
		}
		aq.id(R.id.tj_2).text(info.description);
		aq.id(R.id.tl_2).text(info.rule);
		// An empty or null rule hides the whole rule section rather than showing an empty block.
		if (TextUtils.isEmpty(info.rule)) {
			aq.id(R.id.jlsm).gone();
		} else {
			aq.id(R.id.jlsm).visible();
		}

		int width = mResources
				.getDimensionPixelSize(R.dimen.recom_app_item_icon_size);
		// The icon is scaled to the item icon size and kept in the file cache only. A failed load
		// shows the placeholder image.
		aq.id(R.id.icon).image(info.iconURL, false, true, width, 0,
				new BitmapAjaxCallback() {

					@Override
					protected void callback(String url, ImageView iv,
							Bitmap bm, AjaxStatus status) {
						super.callback(url, iv, bm, status);
						if (bm == null) {
							iv.setImageResource(R.drawable.fos_dc_none);
						}
					}
				});

		// Redraws the screenshot strip, since getCount now sees the new URL list.
		adapter.notifyDataSetChanged();

		if (content.getVisibility() != View.VISIBLE) {
			content.setVisibility(View.VISIBLE);
		}

		// Runs again after every successful parse, including refreshes.
		activity.showBottom();
	}

	public class ItemAdapter extends BaseAdapter {

		int itemWidth;
		final AQuery laq;

		public ItemAdapter() {
			itemWidth = mResources
					.getDimensionPixelSize(R.dimen.recom_detail_img_width);
			laq = new AQuery(mContext);
		}

		@Override
		public int getCount() {

			// getCount guards against a missing info or URL list, so getView is only asked for
			// positions that exist in the list.
			return info != null && info.overViewUrl != null ? info.overViewUrl
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			return info != null && info.overViewUrl != null ? info.overViewUrl
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			// Every item has id 0; nothing in this adapter depends on item ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Only a new row is inflated and given a holder. Recycled rows reuse the ImageView
			// already stored in their tag.
			if (convertView == null) {
				ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext)
						.inflate(R.layout.fos_recom_detail_item, null);
				layout.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));

				AlbumHolder holder = new AlbumHolder();

				holder.iView = (ImageView) layout.findViewById(R.id.ov_img);

				layout.setTag(holder);
				convertView = layout;
			}

			// One AQuery is rebound to each row instead of creating a new one for every call.
			AQuery aq = laq.recycle(convertView);
			AlbumHolder holder = (AlbumHolder) convertView.getTag();
			String url = info.overViewUrl.get(position);
			// Screenshots are loaded at the detail image width; a null bitmap falls back to the
			// same placeholder as the icon.
			aq.id(holder.iView).progress(R.id.progress)
					.image(url, false, true, itemWidth, 0, new BitmapAjaxCallback() {

						@Override
						protected void callback(String url, ImageView iv,
								Bitmap bm, AjaxStatus status) {
							super.callback(url, iv, bm, status);
							if (bm == null) {
								iv.setImageResource(R.drawable.fos_dc_none);
							}
						}
					});


			return convertView;
		}

		private class AlbumHolder {

			ImageView iView;
		}
	}
}
