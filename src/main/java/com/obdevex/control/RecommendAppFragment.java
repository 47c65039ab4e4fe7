/*
 * Shows a web page of recommended apps inside a WebControl, together with a set of clickable
 * search-keyword labels. The browser buttons are wired in init, and the get-new button asks the
 * shared data manager for fresh keys. The manager's answer arrives later as a broadcast, which
 * rebuilds the labels with a random size, color and left indent. Tapping a label runs a search:
 * the listener set through setOnKeyChangedListener receives the keyword, and the WebControl loads
 * the search URL. The receiver is registered in onCreateView and unregistered in onDestroyView.
 */
package com.obdevex.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obdevex.R;
import com.obdevex.mobiletool.Setting;

import java.util.ArrayList;
import java.util.Random;

/**
 * 推荐应用界面
 */
public class RecommendAppFragment extends RecommendBaseFragment {

    FavorApplication.DataManager mDataManager;

    WebControl wc;

    private ArrayList<String> searchKeys;

    private boolean isRegister = false;

    private EventPool.OperateEventListener mic;

    /**
     * Text colors for the keyword labels; each label gets one picked at random.
     */
    private String[] colors = new String[] {
            "#666666", "#cc0000", "#cc9933", "#0099ff", "#339966", "#cc66cc"
    };

    Random random = new Random();

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an update type of 0 rebuilds the labels; a missing extra reads as -1 and is
            // ignored.
            int type = intent.getIntExtra("com.obdevex.favorstyle.DataManager.DATA_UPDATE_KEY", -1);
            if (type == 0) {
                handleNewData();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // initAQuery must run before init, because init reaches every view through aq.
        View view = inflater.inflate(R.layout.fos_recom_web, null);
        initAQuery(view);
        init();
        registerReceiver();
        return view;
    }

    private void init() {
        mDataManager = FavorApplication.getInstance(mContext).getDataManager();
        aq.id(R.id.web_back).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wc.GoBack();
            }
        });
        aq.id(R.id.web_fore).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wc.GoForward();
            }
        });
        aq.id(R.id.web_refresh).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wc.Refresh();
            }
        });
        aq.id(R.id.web_home).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showPanel ignores its argument, so this button, like every other caller, hides
                // page 0 and shows page 1.
                showPanel(true);
            }
        });
        aq.id(R.id.web_getnew).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refreshed keys do not come back as a return value; they arrive later through
                // mBroadcastReceiver.
                mDataManager.requstUpdateSearchKeys();
            }
        });
        aq.id(R.id.web_bottom).gone();
        // The WebControl is built with full-size absolute layout params and then added to
        // web_content_1 so that it fills its parent.
        wc = new WebControl(mContext, new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.FILL_PARENT,
                AbsoluteLayout.LayoutParams.FILL_PARENT, 0, 0), "");
        ((ViewGroup) aq.id(R.id.web_content_1).getView()).addView(wc,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // Loads the app recommendation page under the configured web root as the starting content.
        wc.VisitUrl(Setting.WebRoot + "Tools/AppsFrame.aspx");
        showPanel(false);
    }

    private void handleNewData() {
        // Replaces the cached key list before initLabel, which iterates it.
        searchKeys = mDataManager.getSearchKeys();
        initLabel();
    }

    private int getRandomSize() {
        // nextInt(16) yields 0 to 15, so sizes run from 15 to 30 sp.
        return random.nextInt(16) + 15;
    }

    private String getRandomColor() {
        return colors[random.nextInt(colors.length)];
    }

    /**
     * Rebuilds the keyword labels from searchKeys, one per key in list order, each with its own
     * random indent. The simple TextView serves only as a measuring tool and is never added to the
     * group.
     */
    private void initLabel() {
        ViewGroup group = (ViewGroup) aq.id(R.id.web_keys).getView();
        // Clears the old labels so that repeated updates don't stack up.
        group.removeAllViews();
        TextView simple = aq.id(R.id.simple).getTextView();
        int padding = mResources.getDimensionPixelSize(R.dimen.decor_search_textview_margin);
        int textviewPadding = mResources.getDimensionPixelSize(R.dimen.decor_search_textview_padding);
        int textviewMargin = mResources.getDimensionPixelSize(R.dimen.decor_search_textview_margin);
        // The usable line width is the screen width minus the margin on both sides.
        int lineRemainWidth = Setting.ScreenWidth - padding * 2;
        int leftMargin = 0;
        for (int i = 0; i < searchKeys.size(); i++) {
            String info = searchKeys.get(i);
            simple.setText(info);
            simple.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            simple.setTextSize(TypedValue.COMPLEX_UNIT_SP, getRandomSize());
            // For example, with a 720 px screen and a 10 px margin, lineRemainWidth is 700; a
            // label 200 px wide leaves 500, so its indent is drawn from 0 to 500.
            int width = simple.getMeasuredWidth() + textviewPadding * 2
                    + textviewMargin * 2;
            // random left offset that still keeps the label inside the line
            leftMargin = lineRemainWidth - width;
            if (leftMargin < 0) {
                leftMargin = 0;
            }
            // nextInt needs a positive bound; the +1 keeps it valid when the label fills the whole
            // line and leftMargin is 0.
            group.addView(createLabelItemView(info, random.nextInt(leftMargin + 1)));
        }
    }

    LinearLayout createLabelLayout() {
        int lineMargin = mResources.getDimensionPixelSize(R.dimen.decor_search_item_padding);
        LinearLayout lineLayout = new LinearLayout(mContext);
        lineLayout.setOrientation(LinearLayout.HORIZONTAL);
        lineLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        lineLayout.setPadding(0, lineMargin, 0, lineMargin);
        return lineLayout;
    }

    /**
     * Builds one single-line, end-ellipsized label with a random color and its own random text
     * size, indented by margin px; tapping it searches for its text.
     */
    TextView createLabelItemView(String info, int margin) {
        int padding = mResources.getDimensionPixelSize(R.dimen.decor_search_textview_margin);
        float size = (float) getRandomSize();
        TextView item = new FontedTextView(mContext);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.leftMargin = margin;
        item.setLayoutParams(param);
        item.setText(info);
        item.setIncludeFontPadding(false);
        item.setSingleLine();
        item.setEllipsize(TextUtils.TruncateAt.END);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        item.setPadding(padding, padding, padding, padding);
        item.setBackgroundResource(R.drawable.fos_recom_web_textbg);
        item.setClickable(true);
        item.setTextColor(Color.parseColor(getRandomColor()));
        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String key = ((TextView) v).getText().toString();
                // Empty text is skipped, so no blank search is fired.
                if (!TextUtils.isEmpty(key)) {
                    onSearchBtnClick(key);
                }
            }
        });
        return item;
    }

    private void registerReceiver() {
        IntentFilter fi = new IntentFilter();
        fi.addAction("com.obdevex.favorstyle.DataManager.DATA_UPDATE_ACTION");
        // From Android 13 on, a receiver of the app's own broadcasts is registered as not exported.
        if (Build.VERSION.SDK_INT >= 33)
            mContext.registerReceiver(mBroadcastReceiver, fi, Context.RECEIVER_NOT_EXPORTED);
        else
            mContext.registerReceiver(mBroadcastReceiver, fi);
        // The flag lets unregisterReceiver skip a receiver that was never registered.
        isRegister = true;
    }

    /**
     * After the first call the flag is cleared, so any later call does nothing.
     */
    private void unregisterReceiver() {
        if (isRegister) {
            mContext.unregisterReceiver(mBroadcastReceiver);
            isRegister = false;
        }
    }

    /**
     * The web view is consulted only while page 0 is hidden; the method returns true only when it
     * had history and stepped back, and otherwise returns false.
     */
    @Override
    public boolean backPressed() {
        boolean b = false;
        // Each link of the chain is null-checked, so a back press before the views exist returns
        // false instead of throwing.
        if (aq != null && aq.id(R.id.web_page_0) != null
                && aq.id(R.id.web_page_0).getView() != null
                && aq.id(R.id.web_page_0).getView().getVisibility() != View.VISIBLE) {
            if (wc != null && wc.wv != null) {
                b = wc.wv.canGoBack();
                if (b)
                    wc.GoBack();
            }
        }
        return b;
    }

    private void showPanel(boolean isKey) {
        aq.id(R.id.web_page_0).gone();
        aq.id(R.id.web_page_1).visible();
    }

    /**
     * Passes the search term to the key-change listener, then loads the search results for it and
     * shows the web page.
     */
    @Override
    public void onSearchBtnClick(String message) {
        super.onSearchBtnClick(message);
        // A fresh OperateManager is created for each search, with mic added as its listener before
        // the term is fired.
        EventPool.OperateManager omanager = (new EventPool()).new OperateManager();
        omanager.addOperateListener(mic);
        omanager.fireOperate(message);
        wc.VisitUrl(RecommendCenter.RecommendTool.getSearchWebURL(message));
        showPanel(false);
    }

    /**
     * Stores the listener that onSearchBtnClick notifies; it stays null until set.
     */
    public void setOnKeyChangedListener(EventPool.OperateEventListener listener) {
        mic = listener;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down, so that broadcasts stop rebuilding labels in a
        // layout that is gone.
        unregisterReceiver();
        super.onDestroyView();
    }

}
