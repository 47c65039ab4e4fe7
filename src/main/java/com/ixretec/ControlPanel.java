/*
 * Hosts a single SettingDetail view that fills the whole window. The window resizes that view
 * whenever its own position changes and tells it when the window is detached from the screen.
 */
package com.ixretec;

import android.content.Context;
import android.widget.AbsoluteLayout;

import com.ixretec.control.SettingDetail;
import com.ixretec.control.SuperWindow;

public class ControlPanel extends SuperWindow
{	
	private SettingDetail mSetting;
	
	public ControlPanel(Context context, AbsoluteLayout.LayoutParams lp)
	{
		super(context);
		this.context = context;
		setLayoutParams(lp);
		
		mSetting = new SettingDetail(context, lp.width, lp.height);
		addView(mSetting.getView(),
				new AbsoluteLayout.LayoutParams(
						lp.width, lp.height, 
						0, 0));
	}
	
	@Override
    protected void onDetachedFromWindow()
    {
    	super.onDetachedFromWindow();
    	
    	// Passes the detach event on after the superclass has handled it, so the settings view
    	// also learns the window is gone.
    	mSetting.onDetachedFromWindow();
    }

	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		
		// The inner view stays at the origin with the window's full size, matching the
		// constructor.
		mSetting.getView().setLayoutParams(new AbsoluteLayout.LayoutParams(
				lp.width, lp.height, 0, 0));
	}
}
