/*
 * Shows an about window that stacks a centred app icon, a product title, a version line,
 * scrollable information text and a confirm button that closes the window. The constructor creates
 * and styles each child, and AdjustPosition repeats the same geometry for new layout params. Each
 * element is placed directly below the previous one by reading the bottom of the rectangle just
 * laid out. The scroll view is sized last, once the button's position is known, so the text fills
 * whatever height remains.
 */
package com.ixretec;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixretec.control.SuperWindow;
import com.obdevex.control.CustomTextView;
import com.obdevex.control.WindowButton;
import com.obdevex.mobiletool.Setting.Rect;

public class AboutUs extends SuperWindow
{	
	private WindowButton buttonCancel;
	private ImageView imgIcon;
	private TextView labelVersion,labelTitle;
	/**
	 * Fallback height for the scroll view in the constructor, used only until the button has been
	 * placed and the real gap can be measured.
	 */
	private int infoHeight;
	private ScrollView sv;
	private CustomTextView labelInfo;
	
	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);

		// Example: a 480-wide window gives icon x = (480 - int100) / 2, so with int100 at 100 the
		// icon starts at 190 and is centred.
		infoHeight = lp.height-Setting.int60-Setting.int5-Setting.int60-Setting.int100-Setting.int100-Setting.int40;

		//icon
		imgIcon.setLayoutParams(Setting.CreateLayoutParams(
				(lp.width-Setting.int100)/2, 
				Setting.int40, Setting.int100, Setting.int100));
		Rect rcIcon = Setting.GetRect(imgIcon);
		
		//title
		labelTitle.setLayoutParams(Setting.CreateLayoutParams(
				0, rcIcon.bottom,
				lp.width, Setting.int40));
		Rect rcTitle = Setting.GetRect(labelTitle);
		
		//version
		labelVersion.setLayoutParams(
				Setting.CreateLayoutParams(0, 
						rcTitle.bottom, lp.width, Setting.int40));
		Rect rcVersion = Setting.GetRect(labelVersion);
		
		//buttonCancel
		Rect rcCtrl = Setting.GetRect(buttonCancel);
		// Keeps the button's own measured size, centres it horizontally and puts its bottom edge
		// on the window's bottom edge.
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcCtrl.width, rcCtrl.height, 
				(lp.width-rcCtrl.width)/2, lp.height-rcCtrl.height));
		
		//scrollview fills the space between version and button
		rcCtrl = Setting.GetRect(buttonCancel);
		// Height is the gap from the version bottom to the button top; an int10 left offset with
		// width reduced by int20 leaves equal side margins.
		sv.setLayoutParams(new AbsoluteLayout.LayoutParams(
				lp.width-Setting.int20, 
				rcCtrl.top-rcVersion.bottom, 
				Setting.int10, rcVersion.bottom));		
	}
	
	public AboutUs(final Context context, AbsoluteLayout.LayoutParams lp)
	{		
		super(context);
		this.context = context;
		setLayoutParams(lp);
		
		infoHeight = lp.height-Setting.int60-Setting.int5-Setting.int60-Setting.int100-Setting.int100-Setting.int40;
		
		//icon
		imgIcon = Setting.AddImageView(context, this, R.drawable.icon,
				(lp.width-Setting.int100)/2, 
				Setting.int40, Setting.int100, Setting.int100);
		Rect rcIcon = Setting.GetRect(imgIcon);
		
		//title
		labelTitle = Setting.AddTextView(context, this, Setting.GetText(context, "ProductName"), 
				0, rcIcon.bottom,
				lp.width, Setting.int40);
		labelTitle.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		labelTitle.setTextColor(Color.BLACK);
		labelTitle.setTextSize(Setting.RatioFont(20));
		Rect rcTitle = Setting.GetRect(labelTitle);
		
		//version
		labelVersion = Setting.AddTextView(context, this, Setting.GetText(context, "Version")+Setting.Version, 
				0, rcTitle.bottom,
				lp.width, Setting.int40);
		labelVersion.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		labelVersion.setTextColor(Color.BLACK);
		labelVersion.setTextSize(Setting.RatioFont(14));
		Rect rcVersion = Setting.GetRect(labelVersion);
		
		//info
		labelInfo = new CustomTextView(context);
		labelInfo.setGravity(Gravity.LEFT|Gravity.TOP);
		labelInfo.setTextColor(Color.BLACK);
		labelInfo.setPadding(Setting.int10, 0, Setting.int10, 0);
		labelInfo.setTextSize(Setting.RatioFont(14));
		labelInfo.setText(R.string.AboutUsTips);
				
		//scrollview
		sv = new ScrollView(context);
		// Wrapping the label in a ScrollView lets long text scroll instead of being clipped.
		sv.addView(labelInfo);
			
		addView(sv,new AbsoluteLayout.LayoutParams(
				lp.width-Setting.int20, 
				infoHeight, 
				Setting.int10, rcVersion.bottom));
		
		//buttonCancel
		buttonCancel = Setting.AddWindowButton(context, this, R.drawable.btn_close,Setting.GetText(context, "Confirm"), 0, 0);
		buttonCancel.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Closes the window that owns the clicked button.
				Setting.CloseWindowInButton(context, v);
			}
		});
		// The button was added at 0,0 only to learn its size from this rectangle before it is
		// moved.
		Rect rcCtrl = Setting.GetRect(buttonCancel);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcCtrl.width, rcCtrl.height, 
				(lp.width-rcCtrl.width)/2, lp.height-rcCtrl.height));
		
		//scrollview fills the space between version and button
		rcCtrl = Setting.GetRect(buttonCancel);
		sv.setLayoutParams(new AbsoluteLayout.LayoutParams(
				lp.width-Setting.int20, 
				rcCtrl.top-rcVersion.bottom, 
				Setting.int10, rcVersion.bottom));
	}

	
}
