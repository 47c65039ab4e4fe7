/*
 * Lays out the address row of the MyComputer window: back and forward buttons on the left, a
 * search bar at the right edge, and three input images in between. An ExplorerNaviBar showing the
 * current path sits over the middle image. Each position is computed from the rectangle of the
 * view before it, so the constructor and AdjustPosition must keep the same order.
 * ReloadNavigateBar replaces the path bar and also turns the parent's menu bar operations on or
 * off. Clicks on the buttons and on the path are forwarded to the parent MyComputer.
 */
package com.ixretec.control;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ixretec.MyComputer;
import com.ixretec.Setting;
import com.obdevex.control.EventPool;
import com.obdevex.control.ImageButtonEx;
import com.obdevex.mobiletool.Setting.Rect;

public class MyComputerNavigateBar extends AbsoluteLayout
{
	private Context context;
	/**
	 * rcInput is the middle image's rectangle and gives the frame every ExplorerNaviBar is placed
	 * in.
	 */
	private Rect rcWnd, rcBack, rcSearch, rcInput;
	private ImageButtonEx btnBack;
	private ImageButtonEx btnPre;
	private ExplorerNaviBar enb;
	private FileSearchBar search;
	private ImageView imgInputLeft, imgInputMiddle, imgInputRight;

	public MyComputerNavigateBar(Context context, LayoutParams lp)
	{
		super(context);
		this.context = context;
		this.setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		btnBack = new ImageButtonEx(context, Setting.GetWindowsDrawableString("ieback"),
				new AbsoluteLayout.LayoutParams(Setting.Ratio(31), Setting.Ratio(34), 0, 0));
		btnBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((MyComputer) getParent()).BackDir();
			}
		});
		this.addView(btnBack);
		rcBack = Setting.GetRect(btnBack);
		btnPre = new ImageButtonEx(context, Setting.GetWindowsDrawableString("iepre"),
				new AbsoluteLayout.LayoutParams(Setting.Ratio(28), rcBack.height, rcBack.right,
						rcBack.top));
		btnPre.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((MyComputer) getParent()).PreDir();
			}
		});
		addView(btnPre);
		Rect rcPre = Setting.GetRect(btnPre);
		imgInputLeft = Setting.AddImageView(context, this,
				Setting.GetWindowsDrawableId(context, "explorer_bg_left"), rcPre.right, rcPre.top,
				Setting.Ratio(46), rcPre.height);
		Rect rcInputLeft = Setting.GetRect(imgInputLeft);
		// The search bar is Setting.Ratio(150) wide and flush with the right edge; if lp.width is
		// 480 and that ratio yields 150, it starts at x = 330.
		search = new FileSearchBar(context, new AbsoluteLayout.LayoutParams(Setting.Ratio(150),
				rcPre.height, lp.width - Setting.Ratio(150), rcPre.top));
		addView(search);
		rcSearch = Setting.GetRect(search);
		// The right cap is Setting.int8 wide and ends where the search bar begins; the middle
		// image then fills from the left cap's right edge to the right cap's left edge.
		imgInputRight = Setting.AddImageView(context, this,
				Setting.GetWindowsDrawableId(context, "explorer_bg_right"), rcSearch.left
						- Setting.int8, rcPre.top, Setting.int8, rcPre.height);
		Rect rcInputRight = Setting.GetRect(imgInputRight);
		imgInputMiddle = Setting.AddImageView(context, this,
				Setting.GetWindowsDrawableId(context, "iemid"), rcInputLeft.right, rcPre.top,
				rcInputRight.left - rcInputLeft.right, rcPre.height);
		rcInput = Setting.GetRect(imgInputMiddle);
		
		// Runs before the bar has a parent, so the tmb update inside is skipped on this first
		// call.
		ReloadNavigateBar("");
	}
	
	/**
	 * Shows the path on disk C:, whose root is "/".
	 */
	public void ReloadNavigateBar(String path)
	{
		ReloadNavigateBar(path,"/","C");
	}

	/**
	 * rootPath and diskChar go unchanged to the new ExplorerNaviBar; diskChar must not be null
	 * because it is lower-cased.
	 */
	public void ReloadNavigateBar(String path, String rootPath, String diskChar)
	{
		// Removes the earlier path bar, found by its tag, before a new one is added; i-- so the
		// child that moves into the freed slot is tested too.
		for (int i = 0; i < getChildCount(); i++)
		{
			if (getChildAt(i).getTag() != null
					&& getChildAt(i).getTag().toString().startsWith("ExplorerNaviBar"))
				this.removeViewAt(i--);
		}
		// Menu operations are enabled only off disk C (compared case-insensitively) and outside
		// the root.
		if (getParent() != null && ((MyComputer) getParent()).tmb != null)
			((MyComputer) getParent()).tmb.enableOperateMenu(!diskChar.toLowerCase().equals("c")
					&& !((MyComputer) getParent()).isInRoot);
		enb = new ExplorerNaviBar(context, path, rootPath, diskChar,
				new AbsoluteLayout.LayoutParams(rcInput.width, rcInput.height, rcInput.left,
						rcInput.top));
		enb.setTag("ExplorerNaviBar");
		enb.setOnNavigateBarClickListener(new EventPool().new OperateEventListener()
		{
			@Override
			public void Operate(EventPool.OperateEvent event)
			{
				// The path carried by the click event is handed to the parent for browsing.
				String path = event.getPara().toString();
				((MyComputer) getParent()).browseTo(path);
			}
		});
		this.addView(enb);
	}

	/**
	 * Repeats the constructor's layout chain with the new width, then refits the existing path bar
	 * into the recomputed rcInput.
	 */
	public void AdjustPosition(LayoutParams lp)
	{
		this.setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		btnBack.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.Ratio(31), Setting.Ratio(34), 0,
				0));
		rcBack = Setting.GetRect(btnBack);
		btnPre.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.Ratio(28), rcBack.height,
				rcBack.right, rcBack.top));
		Rect rcPre = Setting.GetRect(btnPre);
		imgInputLeft.setLayoutParams(Setting.CreateLayoutParams(rcPre.right, rcPre.top,
				Setting.Ratio(46), rcPre.height));
		Rect rcInputLeft = Setting.GetRect(imgInputLeft);
		// The search bar receives its new bounds through its own AdjustPosition rather than plain
		// layout params.
		search.AdjustPosition(new AbsoluteLayout.LayoutParams(Setting.Ratio(150), rcPre.height, lp.width
				- Setting.Ratio(150), rcPre.top));
		rcSearch = Setting.GetRect(search);
		imgInputRight.setLayoutParams(Setting.CreateLayoutParams(rcSearch.left - Setting.int8, rcPre.top,
				Setting.int8, rcPre.height));
		Rect rcInputRight = Setting.GetRect(imgInputRight);
		imgInputMiddle.setLayoutParams(Setting.CreateLayoutParams(rcInputLeft.right, rcPre.top,
				rcInputRight.left - rcInputLeft.right, rcPre.height));
		rcInput = Setting.GetRect(imgInputMiddle);
		enb.setLayoutParams(new AbsoluteLayout.LayoutParams(rcInput.width, rcInput.height, rcInput.left,
				rcInput.top));
	}
}
