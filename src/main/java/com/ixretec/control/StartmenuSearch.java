/*
 * Builds the start-menu search box from image pieces and an edit field, laid out from the widget's
 * width. A right cap is pinned to the right edge, the Go button sits just left of it, and a middle
 * strip stretches from near the left to the button, with the edit field over the middle. A search
 * starts from the Go button or the Enter key: the keyword goes to Execute.Search, then the
 * launcher's DesktopClick is called. A long press on the field clears it.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.launcher.Launcher;
import com.ixretec.mobiletool.Execute;
import com.obdevex.control.ImageButtonEx;
import com.obdevex.control.TextEditView;
import com.obdevex.mobiletool.Setting.Rect;

/** 
 * 文 件 名:  StartmenuSearch.java
 * 功    能:  开始菜单的搜索输入控件
 **/
class StartmenuSearch extends AbsoluteLayout{
	private ImageView imgInputLeft;
	private ImageView imgInputMid;
	private ImageView imgInputRight;
	private TextEditView txtKeyword = null;
	private ImageButtonEx btnGo;
    private ImageView imgWebIcon;
    //定时器，每隔一秒重复执行
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
	    @Override
	    public void run() {
	    	handler.postDelayed(this, 1000);
	    }
	};
	private Context context;
	StartmenuSearch(final Context context, LayoutParams lp){
		super(context);
		this.setLayoutParams(lp);
		this.context = context;
		//左侧
		imgInputLeft = Setting.AddImageView(context, this, Setting.GetWindowsDrawableId(context, "menusearch")
				, 0
				, 0
				, Setting.Ratio(61)
				, Setting.Ratio(45)
				);
		// Later pieces copy this image's top and height from its measured rect, so all parts share
		// one row.
		Rect rcInputLeft = Setting.GetRect(imgInputLeft);
		//右侧
		imgInputRight = Setting.AddImageView(context, this, Setting.GetWindowsDrawableId(context, "search_bg_right_menu")
				, lp.width - Setting.Ratio(11)
				, rcInputLeft.top
				, Setting.Ratio(11)
				, rcInputLeft.height
				);
		// The Go button is Ratio(34) wide, and its left is the right cap's left minus that width,
		// so it ends where the cap begins; with unscaled sizes and a width of 400, the cap sits at
		// 389 and the button at 355.
		Rect rcInputRight = Setting.GetRect(imgInputRight);
		//搜索按钮
		btnGo = new ImageButtonEx(context, Setting.GetWindowsDrawableString("searchrefresh"), new LayoutParams(
				Setting.Ratio(34)
				, rcInputLeft.height
				, rcInputRight.left - Setting.Ratio(34)
				, rcInputLeft.top
				)
		);
		this.addView(btnGo);
		btnGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// Hides the soft keyboard first; a failure there is ignored so the search
					// still runs.
					Launcher.getInstance(context).showSoftInput(false);
				}
				catch(Exception err){}
				String Keyword = txtKeyword.GetText();
				beginSearch(Keyword);
			}
		});
		// The middle strip starts at Setting.int5 and ends at the button's left, so in the example
		// above it is 350 wide.
		Rect rcBtnGo = Setting.GetRect(btnGo);
		//中间
		imgInputMid = Setting.AddImageView(context, this, Setting.GetWindowsDrawableId(context, "searchmid_menu")
				, Setting.int5
				, rcInputLeft.top
				, rcBtnGo.left - Setting.int5
				, rcInputLeft.height
				);
		Rect rcInput = Setting.GetRect(imgInputMid);
		// The edit field copies the middle strip's left and width and lies over it.
		txtKeyword = Setting.AddTextEditView(context, this, ""
				, ""
				, context.getString(R.string.decor_seach_hint)
				, rcInput.left
				, rcInputLeft.top
				, rcInput.width
				, rcInputLeft.height
				);
		txtKeyword.GetEditText().setTextColor(Color.BLACK);
		txtKeyword.GetEditText().setTextSize(Setting.RatioFont(13));
		txtKeyword.GetEditText().setGravity(Gravity.CENTER_VERTICAL);
		txtKeyword.GetEditText().setPadding(5, 0, 0, 0);
		txtKeyword.GetEditText().setSingleLine();
		// Removing the EditText's own background lets the middle strip image show behind the text.
		txtKeyword.GetEditText().setBackgroundDrawable(null);
		// Returning true consumes the long press, so only the clear runs and not the editor's own
		// long-press action.
		txtKeyword.GetEditText().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				((EditText)v).setText("");
				return true;
			}
		});
		txtKeyword.GetEditText().setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The check is on the key code and key down only, so a single Enter press
				// searches once. Returning false leaves the key to the
				// editor.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					beginSearch(txtKeyword.GetEditText().getText().toString());
				}
				return false;
			}
		});
	}
	
	/**
	 * Shared by the Go button and the Enter key, so both paths search the same way.
	 */
	public void beginSearch(String word){
		Execute.Search(context, word);
		Launcher.getInstance(context).DesktopClick();
	}
	
	/**
	 * Only fills the field; it does not start a search.
	 */
	public void setKeyword(String word){
		txtKeyword.GetEditText().setText(word);
	}
}
