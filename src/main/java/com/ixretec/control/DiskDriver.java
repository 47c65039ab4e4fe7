/*
 * Draws one drive entry: a drive icon on the left, a usage bar to its right whose filled part is
 * sized by percent, and two black single-line labels, the name above and the size below. The
 * constructor adds the five child views, and AdjustPosition moves the same children to fit new
 * window bounds. Both work out each child's rect from the child placed just before it.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.Color;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixretec.Setting;
import com.obdevex.mobiletool.Setting.Rect;

public class DiskDriver extends AbsoluteLayout{
	private TextView txtDiskName = null;
	private TextView txtDiskSize = null;
	private ImageView imgDriver = null;
	private ImageView imgBg = null;
	private ImageView imgProcess = null;
	/**
	 * Fill percentage, kept so AdjustPosition can resize the fill bar; it is meant to be 0..100,
	 * and 0 gives a zero-width fill.
	 */
	private int percent = 0;
	private Rect rcWnd = null;
	/**
	 * Must run after the constructor, because it reuses the child views; the steps run in this
	 * order because each child's position is computed from the rect of the child placed before it.
	 */
	public void AdjustPosition(LayoutParams lp) {
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		imgDriver.setLayoutParams(Setting.CreateLayoutParams(0, (rcWnd.height - Setting.Ratio(48)) / 2, Setting.Ratio(48), Setting.Ratio(48)));
		Rect rcDriver = Setting.GetRect(imgDriver);

		imgBg.setLayoutParams(Setting.CreateLayoutParams(rcDriver.right + Setting.Ratio(8), (rcWnd.height - Setting.Ratio(17)) / 2, rcWnd.width - (rcDriver.right + Setting.Ratio(8)), Setting.Ratio(17)));
		Rect rcBg = Setting.GetRect(imgBg);

		// Fill width uses integer math with the multiply first: for a 204-wide background and
		// percent 50, (204 - 4) * 50 / 100 = 100.
		imgProcess.setLayoutParams(Setting.CreateLayoutParams(rcBg.left + Setting.Ratio(2), (rcWnd.height - Setting.Ratio(13)) / 2, (rcBg.width - 4) * percent / 100, Setting.Ratio(13)));
		
		txtDiskName.setLayoutParams(Setting.CreateLayoutParams(rcBg.left, 0, rcBg.width + Setting.Ratio(30), Setting.Ratio(30)));
		Rect rcDiskName = Setting.GetRect(txtDiskName);
		
		// The size label copies the name label's left, width and height and sits flush with the
		// bottom edge, so the two labels stack over the bar.
		txtDiskSize.setLayoutParams(Setting.CreateLayoutParams(rcDiskName.left, rcWnd.height - rcDiskName.height + (Setting.IsQVGA ? 0 : 0), rcDiskName.width, rcDiskName.height));
	}
	
	public DiskDriver(Context context, String name, String size, int percent, String path, LayoutParams lp) {
		super(context);
		setLayoutParams(lp);
		this.percent = percent;
		rcWnd = Setting.GetRect(lp);
		// Any name containing "C:" gets the system-disk icon, and every other name gets the
		// non-system one; the icon is a Ratio(48) square centred vertically at x = 0.
		imgDriver = Setting.AddImageView(context, this, name.contains("C:") ?
				Setting.GetWindowsDrawableId(context, "mycomputer_sysdisk") : Setting.GetWindowsDrawableId(context, "mycomputer_nosysdisk"), 0, (rcWnd.height - Setting.Ratio(48)) / 2, Setting.Ratio(48), Setting.Ratio(48));
		Rect rcDriver = Setting.GetRect(imgDriver);
		// The bar background starts Ratio(8) right of the icon and stretches to the window's right
		// edge.
		imgBg = Setting.AddImageView(context, this, Setting.GetWindowsDrawableId(context, "mycomputer_diskbg"), rcDriver.right + Setting.Ratio(8), (rcWnd.height - Setting.Ratio(17)) / 2, rcWnd.width - (rcDriver.right + Setting.Ratio(8)), Setting.Ratio(17));
		Rect rcBg = Setting.GetRect(imgBg);
		
		imgProcess = Setting.AddImageView(context, this, Setting.GetWindowsDrawableId(context, "mycomputer_diskbgblue"), rcBg.left + Setting.Ratio(2), (rcWnd.height - Setting.Ratio(13)) / 2, (rcBg.width - 4) * percent / 100, Setting.Ratio(13));
		txtDiskName = Setting.AddTextView(context, this, name, rcBg.left, 0, rcBg.width + Setting.Ratio(30), Setting.Ratio(30));
		txtDiskName.setTextColor(Color.BLACK);
    	txtDiskName.setSingleLine();
    	txtDiskName.setTextSize(Setting.RatioFont(14));
		
		Rect rcDiskName = Setting.GetRect(txtDiskName);
		txtDiskSize = Setting.AddTextView(context, this, size, rcDiskName.left, rcWnd.height - rcDiskName.height + (Setting.IsQVGA ? 0 : 0), rcDiskName.width, rcDiskName.height);
		txtDiskSize.setSingleLine();
		txtDiskSize.setTextSize(Setting.RatioFont(14));
		txtDiskSize.setTextColor(Color.BLACK);
		// The entry takes focus neither normally nor in touch mode.
		setFocusableInTouchMode(false);
		setFocusable(false);
	}
}
