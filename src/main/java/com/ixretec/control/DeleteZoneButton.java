/*
 * Builds an icon-and-label button as a LinearLayout, stacked for vertical buttons and side by side
 * for horizontal ones. For the recycle bin the icon is a DeleteZone view whose bitmap comes from
 * an icon file if one exists, otherwise from a named drawable. Pressing records the raw touch
 * point in the shared Setting.MouseX/MouseY and swaps the background until release or cancel.
 */
package com.ixretec.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixretec.R;
import com.ixretec.launcher.DeleteZone;
import com.obdevex.control.ImageButtonEx;
import com.obdevex.mobiletool.ButtonStyle;
import com.obdevex.mobiletool.Setting;

import java.io.File;

@SuppressLint("DefaultLocale")
public class DeleteZoneButton extends ImageButtonEx
{
	public DeleteZoneButton(Context context, String title, 
			Drawable drawable, boolean isVertical, ButtonStyle buttonStyle, boolean isRecycleBin)
	{		
		super(context);
		// Both fields are set before DrawImageButton, because it reads them.
		this.buttonStyle = buttonStyle;
		this.isRecycleBin = isRecycleBin;
		// The icon is always a Ratio(48) square.
		DrawImageButton(context, title, drawable, Setting.Ratio(48), Setting.Ratio(48), isVertical);
	}
	
	private void DrawImageButton(Context context, String title, Drawable drawable, 
			int iconWidth, int iconHeight, boolean isVertical)
	{
		try
		{
			if (isRecycleBin)
			{
				mImage = new DeleteZone(context);
				String iconPath = Setting.getIconPath("desktop_recycleclear");
				Bitmap bmpIcon = null;
				try
				{
					// A file at the icon path takes priority over the built-in drawable; if
					// decoding fails, bmpIcon stays null and the image is left empty.
					if (new File(iconPath).exists())
					{
						bmpIcon = BitmapFactory.decodeFile(iconPath); 
					}
					else
					{
						bmpIcon = Setting.readBitMap(context, Setting.GetWindowsDrawableId(context, "desktop_recycleclear")); 
					}
				}
				catch (Exception e)
				{
				}
				mImage.setImageBitmap(bmpIcon);
				try
				{
					mImage.setBackgroundResource(R.drawable.delete_zone_selector);
				}
				catch (Exception e)
				{
				}
				try
				{
					// Bottom-baseline alignment is only set on SDK 16 and above.
					if (Setting.SDK_INT >= 16)
					{
						mImage.setBaselineAlignBottom(true);
					}
				}
				catch (Exception e)
				{
				}
			}
			else
			{
				mImage = new ImageView(context);                
				mImage.setImageDrawable(drawable);
			}
		}
		catch (OutOfMemoryError e)
		{			
		}
		
		// After an out-of-memory error mImage can be null, and the button then shows only its
		// label.
		if (mImage != null)
		{
			mImage.setPadding(0, 0, 0, 0);  
			mImage.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconHeight));  
			addView(mImage);  
		}
		
		mText = Setting.AddAlwaysMarqueeTextView(context, this, "", 0, 0, 0, 0); 
		mText.setPadding(0, 0, Setting.int4, 0);
		mText.setTextSize(Setting.RatioFont(14));
		mText.setSingleLine();
		// Vertical buttons pass the title through SetButtonStyle with the stored style; horizontal
		// ones set it directly.
		if (isVertical)
		{
			mText.setGravity(Gravity.CENTER_HORIZONTAL); 
			SetButtonStyle(title, buttonStyle);
		}
		else
		{
			mText.setGravity(Gravity.LEFT);
			mText.setText(title);
		}
		
		setClickable(true);
		if (isVertical == false)
		{
			// The gray colour remains only if setting the clearbg resource below fails.
			setBackgroundColor(Color.GRAY); 
			mText.setTextColor(Color.BLACK);
			if (mImage != null)
			{
				mText.setPadding(Setting.int5, 0, 0, 0);  
			}
			try
			{
				setBackgroundResource(R.drawable.clearbg);
			}
			catch (Exception e)
			{
				
			}
		}
		
		setOnClickListener(new OnClickListener() 
		{  
			@Override  
			public void onClick(View view)
			{  
			}  
		});

		try
		{
			setOnTouchListener(new OnTouchListener() 
			{                          
				@Override 
				public boolean onTouch(View view, MotionEvent event) 
				{				
					switch (event.getAction()) 
					{                                      
						// Raw screen coordinates are stored so other code can place things at the
						// press point.
						case MotionEvent.ACTION_DOWN:
							Setting.MouseX = (int)event.getRawX(); 
							Setting.MouseY = (int)event.getRawY(); 
							try
							{
								setBackgroundResource(R.drawable.desktop_btnbg);							
							}
							catch (Exception e)
							{				
							}
							catch (OutOfMemoryError e)
							{										
							}
							break;                         						
						// Up and cancel both clear the pressed background, so a drag off the
						// button does not leave it highlighted.
						case MotionEvent.ACTION_UP:
							setBackgroundResource(0);							
							break;
						case MotionEvent.ACTION_CANCEL:
							setBackgroundResource(0);							
							break;
					}
					// Returning false lets normal click and pressed-state handling go on after
					// this listener.
					return false; 
				} 
			});     
		}
		catch (OutOfMemoryError e)
		{			
		}
		
		setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL); 
		
		if (isVertical)
		{
			setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
       	}
		else
		{
			setVerticalGravity(Gravity.CENTER_VERTICAL);
		}
		// The layout takes its drawable state from its children, so a pressed child shows as
		// pressed on the whole button.
		addStatesFromChildren();		
	}
}
