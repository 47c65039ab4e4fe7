/*
 * Builds a start-menu button from a text label and, when imgid is not -1, a background plate and
 * an icon at its left. Each touch stores the raw pointer position in Setting.MouseX and
 * Setting.MouseY. For icon buttons it also shows a pressed background on down and clears it on up.
 * The touch listener returns false, so the view's click handling still runs.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.ixretec.R;
import com.ixretec.Setting;

/**
 * 文 件 名:  StartmenuButton.java
 * 功    能:  开始菜单下方的按钮
 */
public class StartmenuButton extends AbsoluteLayout{
	private TextView mText;
	
	public StartmenuButton(final Context context, final int imgid, String title, LayoutParams lp) {
		super(context);
		this.setLayoutParams(lp);
		// Both images are centred vertically, each top being (lp.height - its height) / 2, using
		// the same Setting sizes as their heights.
		if(imgid != -1){
			//背景底图
			Setting.AddImageView(context, this, R.drawable.startmenu_btnbg
				, 0 /*左边不留空隙*/
				, (lp.height - Setting.int24) / 2
				, Setting.int32
				, Setting.int24);
			//图标
			Setting.AddImageView(context, this, imgid
				, Setting.int8 
				, (lp.height - Setting.int16) / 2
				, Setting.int16
				, Setting.int16
				);
		}
		//文字
		mText = Setting.AddTextView(context, this, title
			, imgid != -1 ? Setting.int34 : 0 
			, 0
			, lp.width - 0
			, lp.height - 0);
		mText.setPadding(0, 0, 0, 0);
		// Icon buttons left-align the text, which starts at Setting.int34 after the icon;
		// text-only buttons start at 0 and centre it horizontally.
		mText.setGravity(Gravity.CENTER_VERTICAL | (imgid != -1 ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL));
		mText.setTextColor(Color.WHITE);
		mText.setSingleLine();
		mText.setTextSize(Setting.RatioFont(14));
		
		//设置可点击、可获取焦点
		this.setClickable(true);
		this.setFocusable(true);
		//点击事件
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}});

		this.setOnTouchListener(new View.OnTouchListener() {  
			  
			public boolean onTouch(View view, final MotionEvent event) {  
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Setting.MouseX = (int)event.getRawX();
                        Setting.MouseY = (int)event.getRawY();
                        try{
                        	if(imgid != -1){
	                        	// If loading the pressed bitmap runs out of memory, the button
	                        	// simply shows no pressed state.
	                        	setBackgroundDrawable(new BitmapDrawable(Setting.readBitMap(context, R.drawable.desktop_btnbg)));
                        	}
                        }catch(OutOfMemoryError e){
                       	}
                        break;
                    case MotionEvent.ACTION_UP:
                    	if(imgid != -1){
                    		// Resource 0 removes the background set on press.
                    		setBackgroundResource(0);
                    	}
                        break;
               	}
                return false;  
            }});
	}
	
	/**
	 * 设置文字颜色
	 * */
	public void SetTextColor(int color){
		mText.setTextColor(color);
	}
	/**
	 * 获取文本控件
	 * */
	public TextView getTextView(){
		return mText;
	}
}
