/*
 * Base fragment for the recommendation screens. Its onCreate caches the hosting activity as the
 * context, along with its inflater and resources, and keeps the activity as a RecommendCenter when
 * it is one. Subclasses call initAQuery with their root view before using aq, and override the
 * no-op hooks for search, tab change and back press.
 */
package com.obdevex.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.androidquery.AQuery;

@SuppressLint("ValidFragment")
public class RecommendBaseFragment extends Fragment {

    public Context mContext;

    public AQuery aq;

    RecommendCenter mCenter;

    LayoutInflater mInflater;

    public Resources mResources;

    FragmentManager fm;

    static final String TAG = "BaseFragment";

    static final boolean DEBUG = true;
    
    public static final int PAGE_SIZE = 9;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // mCenter stays null when the host activity is not a RecommendCenter.
        if (mContext != null && mContext instanceof RecommendCenter) {
            mCenter = (RecommendCenter) mContext;
        }
        mInflater = LayoutInflater.from(mContext);
        mResources = mContext.getResources();
        fm = getFragmentManager(); // support-v4 r7 has no getChildFragmentManager; fm is never read
    }

    public void initAQuery(View rootView) {
        aq = new AQuery(getActivity(), rootView);
    }

    public void onSearchBtnClick(String message) {

    }

    /**
     * By default every tab change is allowed to proceed.
     */
    public boolean disableTabChange(int tabtoid) {
        return false;
    }

    /**
     * By default the back press is left unhandled.
     */
    public boolean backPressed() {
        return false;
    }

}
