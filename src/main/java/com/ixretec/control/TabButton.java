/*
 * Builds one tab in a horizontal tab strip as an absolutely positioned stack of image and text
 * views. Most tabs are a three-piece stretchable background (left cap, middle, right cap), an
 * optional square icon at the left and a centred single-line caption. The title "qqflag" selects a
 * second layout with only a full-size background and a small centred icon. The constructor creates
 * the child views, AdjustPosition re-lays them out for a new size, and SetPressed swaps their
 * bitmaps between pressed and normal.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixretec.R;
import com.obdevex.mobiletool.Setting;

@SuppressWarnings("deprecation")
public class TabButton extends AbsoluteLayout {
	/**
	 * Kept so SetPressed can load bitmaps after construction.
	 */
	private Context context;
	/**
	 * Left and right caps and btnText are created only in the non-"qqflag" layout, and btnIcon
	 * only when an icon name is given; in "qqflag" mode imgRight holds the icon instead.
	 */
	private ImageView imgLeft;
	private ImageView imgMid;
	private ImageView imgRight;
	private ImageView btnIcon;
	private TextView btnText;

	//定义视图名称
	public String wndName;
	//定义按钮名称
	public String wndTitle;
	/**
	 * Icon drawable name; an empty string means no icon. It is also the base name for the "_over"
	 * and "_invert" variants.
	 */
	private String btnImg;

	//界面布局调整
	public void AdjustPosition( LayoutParams lp) {
		this.setLayoutParams(lp);
		// "qqflag" tabs have no caps or caption, so they return early before touching those null
		// views.
		if(wndTitle.equals("qqflag"))
		{
			imgMid.setLayoutParams(com.ixretec.Setting.CreateLayoutParams(0,0,lp.width,lp.height));
			// Keeps the icon a Ratio(22) square centred in the tab, with the same formula the
			// constructor uses.
			imgRight.setLayoutParams(com.ixretec.Setting.CreateLayoutParams((lp.width-com.ixretec.Setting.Ratio(22))/2,(lp.height-com.ixretec.Setting.Ratio(22))/2,com.ixretec.Setting.Ratio(22),com.ixretec.Setting.Ratio(22)));
			return;
		}
		Setting.Rect rcWnd = com.ixretec.Setting.GetRect(lp);
		imgLeft.setLayoutParams(com.ixretec.Setting.CreateLayoutParams(0,0,com.ixretec.Setting.int10,lp.height));
		imgMid.setLayoutParams(com.ixretec.Setting.CreateLayoutParams(com.ixretec.Setting.int10,0,rcWnd.width-com.ixretec.Setting.int10*2,lp.height));
		imgRight.setLayoutParams(com.ixretec.Setting.CreateLayoutParams(rcWnd.width-com.ixretec.Setting.int10,0,com.ixretec.Setting.int10,lp.height));
		int textLeft=0;

		if(!btnImg.equals(""))
		{
			btnIcon.setLayoutParams(com.ixretec.Setting.CreateLayoutParams(0,0,lp.height,lp.height));
			// The caption starts just past the square icon, overlapping it by int4; e.g. a 40-high
			// tab with int4 of 4 puts the text at x=36 and makes it width-36 wide.
			textLeft=lp.height-com.ixretec.Setting.int4;
		}
		btnText.setLayoutParams(com.ixretec.Setting.CreateLayoutParams(textLeft,0,lp.width-textLeft,lp.height));
	}
	
	//Constructor
	@SuppressWarnings("deprecation")
	public TabButton(Context context,String img,String title,String wndName,LayoutParams lp) {
		super(context);
		this.context=context;
		this.setLayoutParams(lp);

		Setting.Rect rcWnd = com.ixretec.Setting.GetRect(lp);
		this.wndName=wndName;
		this.wndTitle=title;
		this.btnImg=img;

		this.setBackgroundColor(Color.WHITE);
		// The title is both the caption text and the layout selector, so a caption of "qqflag" is
		// never shown as text.
		if(title.equals("qqflag"))
		{
			//建立主按钮
			imgMid=com.ixretec.Setting.AddImageView(context, this, com.ixretec.Setting.GetDrawableId(context,"qqmaintab"), 0, 0,lp.width, lp.height);
			//建立button图标
			imgRight=com.ixretec.Setting.AddImageView(context, this, com.ixretec.Setting.GetDrawableId(context,img), (lp.width-com.ixretec.Setting.Ratio(22))/2,(lp.height-com.ixretec.Setting.Ratio(22))/2, com.ixretec.Setting.Ratio(22), com.ixretec.Setting.Ratio(22));
		}
		else
		{
	    	//前置控件
			imgLeft=com.ixretec.Setting.AddImageView(context, this, R.drawable.tab_normal_left, 0, 0, com.ixretec.Setting.int10, lp.height); 

			//中间控件
			imgMid=com.ixretec.Setting.AddImageView(context, this, R.drawable.tab_normal_middle, com.ixretec.Setting.int10, 0, rcWnd.width-com.ixretec.Setting.int10*2, lp.height);

			//后置控件
			imgRight=com.ixretec.Setting.AddImageView(context, this, R.drawable.tab_normal_right, rcWnd.width-com.ixretec.Setting.int10, 0,com.ixretec.Setting.int10,lp.height);

			int textLeft=0;

			//建立button图标
			if(!btnImg.equals(""))
			{
				// The icon is a height-by-height square at the left edge, matching the extra width
				// TabPage adds for tabs with icons.
				btnIcon=com.ixretec.Setting.AddImageView(context, this, com.ixretec.Setting.GetDrawableId(context,btnImg), 0, 0,lp.height, lp.height);
				btnIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				btnIcon.setSoundEffectsEnabled(true);
				textLeft=lp.height-com.ixretec.Setting.int4;
			}
			//建立button文字
			btnText=com.ixretec.Setting.AddTextView(context, this,title,textLeft,0,lp.width-textLeft,lp.height);
			// Caption font size must match RatioFont(14) used by TabPage to measure the title, or
			// the text may not fit the computed button width.
			btnText.setTextSize(com.ixretec.Setting.RatioFont(14));
			btnText.setSingleLine();
			btnText.setGravity(Gravity.CENTER);
			btnText.setTextColor(Color.WHITE);
		}
	}

	//处理点击事件
	@SuppressWarnings("deprecation")
	public void SetPressed(boolean status)
	{
		if(wndTitle.equals("qqflag"))
		{
			// Pressed state appends "_over" to both drawable names; e.g. icon "home" becomes
			// "home_over".
			imgMid.setImageBitmap(com.ixretec.Setting.readBitMap(context,com.ixretec.Setting.GetDrawableId(context,"qqmaintab"+(status?"_over":""))));
			imgRight.setImageBitmap(com.ixretec.Setting.readBitMap(context,com.ixretec.Setting.GetDrawableId(context,btnImg+(status?"_over":""))));
		}
		else
		{
			// The icon uses its plain drawable when pressed and the "_invert" variant otherwise,
			// the opposite direction from the "_over" suffix above.
			if(btnIcon!=null)
				btnIcon.setImageBitmap(com.ixretec.Setting.readBitMap(context,com.ixretec.Setting.GetDrawableId(context,btnImg+(status?"":"_invert"))));
			
			//处理样式名称
			String strPressed="";
			if(status)
				strPressed="pressed";
			else
				strPressed="normal";
			// Background drawables resolve to names like "tab_pressed_left" or
			// "tab_normal_middle".
			String strStyle="tab";


			//前置控件
			imgLeft.setImageBitmap(com.ixretec.Setting.readBitMap(context,com.ixretec.Setting.GetDrawableId(context,strStyle+"_"+strPressed+"_left")));

			//中间控件
			imgMid.setImageBitmap(com.ixretec.Setting.readBitMap(context,com.ixretec.Setting.GetDrawableId(context,strStyle+"_"+strPressed+"_middle")));

			//后置控件
			imgRight.setImageBitmap(com.ixretec.Setting.readBitMap(context,com.ixretec.Setting.GetDrawableId(context,strStyle+"_"+strPressed+"_right")));

			btnText.setTextColor(status?Color.DKGRAY:Color.WHITE);
		}
	}
}
