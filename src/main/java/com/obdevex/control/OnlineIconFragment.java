/*
 * Hosts an icon search page inside an EditIconActivity. When the page reports a URL through the
 * WebControl, the icon is downloaded to the activity's temporary icon path by a hidden
 * DownloadProcessBar. On completion, the downloaded file becomes the activity's current app icon,
 * or a toast reports the failure.
 */
package com.obdevex.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.GridView;

import com.obdevex.R;
import com.obdevex.mobiletool.Setting;

public class OnlineIconFragment extends Fragment {

    private GridView mAppsIconsView;
    private AbsoluteLayout mView;
    private EditIconActivity activity;
    private Context  mContext;
    private WebControl wc;
    private String iconPath;

    public OnlineIconFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without a container there is nowhere to show the view, so none is built.
        if(container == null)
        {
            return null;
        }

        // The host must be an EditIconActivity, or this cast throws ClassCastException.
        activity = (EditIconActivity) getActivity();
        mContext = activity;
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
                AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0);
        // The WebControl gets its own copy of the full-size parameters instead of sharing the
        // root's.
        AbsoluteLayout.LayoutParams wlp = new AbsoluteLayout.LayoutParams(lp);
        mView = new AbsoluteLayout(activity);
        mView.setLayoutParams(lp);
        wc = new WebControl(activity, wlp, Setting.GetUrl(activity, "Tools/SearchPngIcon.aspx"));
        wc.bringToFront();
        wc.setTag("WebControl");

        EventPool eventpool = new EventPool();
        wc.setOnGetUrlListener(eventpool.new OperateEventListener() {
            @Override
            public void Operate(EventPool.OperateEvent event) {
                String url = event.getPara().toString();
                download(url);
            }
        });

        wc.setBackgroundColor(Color.TRANSPARENT);
        wc.wv.setBackgroundColor(Color.TRANSPARENT);

        // Read once per view creation; every download writes to this same path.
        iconPath = activity.getOnlineTempIconPath();

        mView.addView(wc);

        return mView;
    }

    public void steup(EditIconActivity _activity){

    }

    private void download(String url){
        // The first four characters of the reported string are dropped and the rest is used as the
        // download address; a string shorter than four characters makes substring throw.
        String downloadUrl = url.substring(4);
        new java.io.File(iconPath).getParentFile().mkdirs(); // on a fresh install nothing has made the icons folder yet

        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
        final DownloadProcessBar dpb = new DownloadProcessBar(this.activity, downloadUrl, iconPath, lp, false);
        // The tag lets the completion listener find this bar and remove it from mView.
        dpb.setTag("DownloadProcessBar");

        EventPool eventpool = new EventPool();
        dpb.setOnDownloadCompleteListener(eventpool.new OperateEventListener() {
            @Override
            public void Operate(EventPool.OperateEvent event) {
                if(mView != null){
                    View view2 = mView.findViewWithTag("DownloadProcessBar");
                    if(view2 != null)
                        mView.removeView(view2);
                }

                String orgDescPath = event.getPara().toString();
                // The completion parameter is either the downloaded file's path or the text
                // CloseEvent, which leaves the icon unchanged.
                if(!orgDescPath.equals("CloseEvent")){
                    Drawable d = activity.getDrawableFromFile(orgDescPath);
                    if(d != null)
                        activity.setCurrentAppIcon(d, true);
                    else
                        Setting.ShowFosToast(mContext, R.string.edit_icon_download_error_hint);
                }
            }
        });

        if(mView != null)
            mView.addView(dpb);

        // With zero size and invisible, the bar takes no visible space in mView while the download
        // runs.
        dpb.setVisibility(View.INVISIBLE);
        dpb.bringToFront();
    }
}
