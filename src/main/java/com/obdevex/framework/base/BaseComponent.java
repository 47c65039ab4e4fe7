/*
 * Component base holding the application context, its resources, a layout inflater and an AQuery
 * helper, plus the Activity when built from one.
 */
package com.obdevex.framework.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.androidquery.AQuery;

public class BaseComponent {

    protected Context mContext;
    protected Resources mResources;
    protected LayoutInflater mLayoutInflater;
    protected Activity mActivity;

    protected AQuery aq;

    public BaseComponent(Context con) {
        initCon(con);
    }

    public void initCon(Context con) {
        // The application context is stored even when an Activity is passed, so the inflater and
        // AQuery are bound to the application rather than the Activity.
        mContext = con.getApplicationContext();
        mResources = mContext.getResources();
        mLayoutInflater = LayoutInflater.from(mContext);
        aq = new AQuery(mContext);
    }

    public BaseComponent(Activity act) {
        // mActivity is set only after initCon, so it is still null while initCon runs.
        initCon(act);
        mActivity = act;
    }
}
