/*
 * Absolute-layout container that applies the layout params passed at construction and keeps their
 * bounds as a rectangle in rcWnd.
 */
package com.ixretec.control;

import android.content.Context;
import android.widget.AbsoluteLayout;

import com.obdevex.mobiletool.Setting;

public class SearchPanel extends AbsoluteLayout
{
	private Setting.Rect rcWnd;
	
	public SearchPanel(Context context,AbsoluteLayout.LayoutParams lp)
	{
		super(context);
		this.setLayoutParams(lp);
		rcWnd=com.ixretec.Setting.GetRect(lp);
		
		int iheight=com.ixretec.Setting.int10;
	}
	
	public void refresh()
	{

	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}
}
