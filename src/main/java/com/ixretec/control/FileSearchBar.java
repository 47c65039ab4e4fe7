/*
 * Builds a search input row from a left image, a middle input background, a right cap, a keyword
 * editor and a go button, each placed from the rects of those placed before it. Tapping the
 * button, or releasing Enter in the editor, hands the keyword to the beginSearch of the enclosing
 * MyComputer. setKeyword fills the editor from outside, and AdjustPosition moves the same children
 * to fit new bounds.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixretec.MyComputer;
import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.ImageButtonEx;
import com.obdevex.control.TextEditView;
import com.obdevex.mobiletool.Setting.Rect;

/**
 * 文件搜索
 * */
class FileSearchBar extends AbsoluteLayout {
	private Context context = null;
	private ImageView imgInputLeft = null;
	private ImageView imgInputMid = null;
	private ImageView imgInputRight = null;
	private TextEditView txtKeyword = null; 
	private ImageButtonEx btnGo = null;
	
	FileSearchBar(Context context, LayoutParams lp){
		super(context);

		setLayoutParams(lp);
		this.context = context;
		
		imgInputLeft = Setting.AddImageView(context, this, Setting.GetWindowsDrawableId(context, "menu"), 0, 0, Setting.Ratio(46), Setting.Ratio(34));
		Rect rcInputLeft = Setting.GetRect(imgInputLeft);
		
		// The right cap is Ratio(11) wide, flush with the bar's right edge, and matches the left
		// image's top and height.
		imgInputRight = Setting.AddImageView(context, this, Setting.GetWindowsDrawableId(context, "explorer_bg_right"), lp.width - Setting.Ratio(11), rcInputLeft.top, Setting.Ratio(11), rcInputLeft.height);
		Rect rcInputRight = Setting.GetRect(imgInputRight);
		
		// AbsoluteLayout.LayoutParams takes width, height, x, y, so the Ratio(34)-wide button sits
		// directly left of the right cap.
		btnGo = new ImageButtonEx(context, Setting.GetWindowsDrawableString("ierefresh"), new LayoutParams(Setting.Ratio(34), rcInputLeft.height, rcInputRight.left - Setting.Ratio(34), rcInputLeft.top));
		addView(btnGo);
		
		btnGo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hiding the soft keyboard may throw; the exception is swallowed so the search
				// still runs.
				try{
					Launcher.getInstance(context).showSoftInput(false);
				}catch(Exception e){}
				beginSearch(txtKeyword.GetText());
			}
		});
		/*****************************	按钮到此结束	*****************************/
		Rect rcBtnGo = Setting.GetRect(btnGo);
		
		// The middle background begins at the left image's right edge; its width is the button's
		// left edge minus Setting.int5.
		imgInputMid = Setting.AddImageView(context, this, Setting.GetWindowsDrawableId(context, "iemid"), rcInputLeft.right, rcInputLeft.top, rcBtnGo.left - Setting.int5, rcInputLeft.height);
		Rect rcInput = Setting.GetRect(imgInputMid);
		
		txtKeyword = Setting.AddTextEditView(context, this, "","", context.getString(R.string.decor_seach_hint),  Setting.int20, rcInputLeft.top, rcInput.width, rcInputLeft.height);
		txtKeyword.GetEditText().setTextColor(Color.BLACK);
		txtKeyword.GetEditText().setTextSize(Setting.RatioFont(11));
		txtKeyword.GetEditText().setGravity(Gravity.CENTER_VERTICAL);
		txtKeyword.GetEditText().setPadding(5, 0, 0, 0);
		txtKeyword.GetEditText().setSingleLine();
		txtKeyword.GetEditText().setBackgroundDrawable(null);
		
		// A long press clears the editor and returns true, which consumes the event.
		txtKeyword.GetEditText().setOnLongClickListener(new View.OnLongClickListener() {
        	public boolean onLongClick(View v) {
        		((EditText)v).setText("");
        		return true;
        	}
        });
        
		txtKeyword.GetEditText().setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up of Enter starts a search, so one press searches once; returning
				// false leaves the key event to default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
					beginSearch(txtKeyword.GetEditText().getText().toString());
				}
				return false;
			}
		});
		
		// The editor was added after the button, so this raises the button back above it in
		// drawing and touch order.
		btnGo.bringToFront();
	}
	/**
	 * Needs this bar to sit two levels below a MyComputer; any other grandparent makes the cast
	 * throw ClassCastException.
	 */
	public void beginSearch(String keyword){
		((MyComputer)getParent().getParent()).beginSearch(keyword);
	}
	public void setKeyword(String keyword){
		txtKeyword.GetEditText().setText(keyword);
	}
	/**
	 * Must follow the constructor, as it reuses its child views; it repeats the constructor's
	 * geometry in the same order, because each rect is read from a child positioned earlier.
	 */
	public void AdjustPosition(LayoutParams lp) {
		setLayoutParams(lp);
		imgInputLeft.setLayoutParams(Setting.CreateLayoutParams(0, 0, Setting.Ratio(46), Setting.Ratio(34)));
		Rect rcInputLeft = Setting.GetRect(imgInputLeft);
		
		imgInputRight.setLayoutParams(Setting.CreateLayoutParams(lp.width - Setting.Ratio(11), rcInputLeft.top, Setting.Ratio(11), rcInputLeft.height));
		Rect rcInputRight = Setting.GetRect(imgInputRight);
		
		btnGo.setLayoutParams(new LayoutParams(Setting.Ratio(34), rcInputLeft.height, rcInputRight.left - Setting.Ratio(34), rcInputLeft.top));
		/*****************************	按钮到此结束	*****************************/
		Rect rcBtnGo = Setting.GetRect(btnGo);
		
		imgInputMid.setLayoutParams(Setting.CreateLayoutParams(rcInputLeft.right, rcInputLeft.top, rcBtnGo.left - Setting.int5, rcInputLeft.height));
		Rect rcInput = Setting.GetRect(imgInputMid);
		
		txtKeyword.setLayoutParams(Setting.CreateLayoutParams(Setting.int20, rcInputLeft.top, rcInput.width, rcInputLeft.height));
	}
}
