/*
 * Abstract list adapter base that stores the given context plus the resources and layout inflater
 * derived from it, for subclasses to use.
 */
package com.obdevex.framework.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

abstract public class BaseAdapterEx extends BaseAdapter {

    protected Resources mResources;
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;

    /**
     * The context must be non-null, since resources and inflater are read from it at once.
     */
    public BaseAdapterEx(Context context) {
        mContext = context;
        mResources = mContext.getResources();
        mLayoutInflater = LayoutInflater.from(mContext);
    }

}
