/*
 * Shows a popup window with a title, a scrolling notice and a centred row of four buttons: login,
 * register, trial and close. The constructor builds the views, wires each button's click handler
 * and places the row, and AdjustPosition repeats the same layout whenever the window gets new
 * bounds. Login closes this window and asks the Launcher singleton for the "UserLogin" window,
 * register goes through RegUser to open "UserReg", trial only shows a confirmation dialog, and
 * close just closes.
 */
package com.ixretec;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixretec.control.SuperWindow;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.CommonDialog;
import com.obdevex.control.CustomTextView;
import com.obdevex.control.WindowButton;
import com.obdevex.mobiletool.Setting.Rect;

public class RegisterTips extends SuperWindow{

	private Context context;
	private TextView labelTitle;
	private TextView labelInfo;
	private ScrollView sv ;
	private WindowButton buttonLogin;
	private WindowButton buttonRegist;
	private WindowButton buttonTry;
	private WindowButton buttonClose;
	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) 
	{
		// Store the new bounds before re-laying out the children, which are placed relative to lp.
		this.rcWnd = Setting.GetRect(lp);
		
		labelTitle.setLayoutParams(Setting.CreateLayoutParams(0,Setting.int10, lp.width, Setting.int60));
		Rect rcTitle = Setting.GetRect(labelTitle);
		
		// The scroll view starts under the title and is two int60 bands shorter than the window,
		// one for the title and one for the button row.
		sv.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width-Setting.int10, lp.height-Setting.int60-Setting.int60, Setting.int5, rcTitle.bottom));
		
		Rect rcLogin=Setting.GetRect(buttonLogin);
		Rect rcRegist=Setting.GetRect(buttonRegist);
		Rect rcTry=Setting.GetRect(buttonTry);
		Rect rcClose=Setting.GetRect(buttonClose);
		// The row is centred by taking the four button widths and three int10 gaps (int30) from
		// the window width and halving the rest. For example, with lp.width 600, buttons 100 wide,
		// int10 10 and int30 30, login starts at (600-400-30)/2 = 85 and close ends at 515,
		// leaving 85 on each side.
		buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, (lp.width-rcLogin.width-rcClose.width-rcRegist.width-rcTry.width-Setting.int30)/2, lp.height-Setting.int60));
		// rcLogin is reused as the previous button's rectangle, so each next button sits int10
		// right of it, at the same top and with login's height.
		rcLogin = Setting.GetRect(buttonLogin);
		buttonRegist.setLayoutParams(new AbsoluteLayout.LayoutParams(rcRegist.width, rcLogin.height, rcLogin.right+Setting.int10, rcLogin.top));
		rcLogin = Setting.GetRect(buttonRegist);
		buttonTry.setLayoutParams(new AbsoluteLayout.LayoutParams(rcTry.width, rcLogin.height, rcLogin.right+Setting.int10, rcLogin.top));
		rcLogin = Setting.GetRect(buttonTry);
		buttonClose.setLayoutParams(new AbsoluteLayout.LayoutParams(rcClose.width, rcLogin.height, rcLogin.right+Setting.int10, rcLogin.top));
	}
	public RegisterTips(final Context context,final AbsoluteLayout.LayoutParams lp) 
	{
		super(context);		
		this.setLayoutParams(lp);
		this.context=context;
		// The title spans the full window width; its rectangle is read back below to place the
		// scroll view under it.
		labelTitle=Setting.AddTextView(context, this, Setting.GetText(context,"RegistTips"), 0,Setting.int10, lp.width, Setting.int60);
		labelTitle.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
		labelTitle.setTextColor(Color.BLACK);
		labelTitle.setTextSize(Setting.RatioFont(18));
		Rect rcTitle = Setting.GetRect(labelTitle);
		
		labelInfo = new CustomTextView(context);
		labelInfo.setGravity(Gravity.TOP|Gravity.LEFT);
		labelInfo.setTextColor(Color.BLACK);
		labelInfo.setPadding(Setting.int10, 0, Setting.int10, 0);
		labelInfo.setTextSize(Setting.RatioFont(14));
		// The leading spaces indent the first line of the notice text.
		labelInfo.setText("        "+Setting.RegistAlarm);
		
		sv=new ScrollView(context);		
		// Wrapping the label in a ScrollView lets a long notice scroll inside the fixed middle
		// band.
		sv.addView(labelInfo);		
		this.addView(sv,new AbsoluteLayout.LayoutParams(lp.width-Setting.int10, lp.height-Setting.int60-Setting.int60, Setting.int5, rcTitle.bottom));
		Rect rcInfo = Setting.GetRect(sv);

		
		// These starting positions only let the buttons be created and measured; the final centred
		// row is set once all four widths are known.
		buttonLogin = Setting.AddWindowButton(context, this, R.drawable.btn_login, Setting.GetText(context,"BtnLogin"), 10, rcInfo.bottom);
		Rect rcLogin=Setting.GetRect(buttonLogin);
		buttonLogin.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				// The window is closed before the login window is requested; any exception from
				// CreateWindow is swallowed, so a failure just leaves the window closed.
				Close();
				try
				{	
	    			Launcher.getInstance(context).CreateWindow("UserLogin",Setting.GetText(context,"WndUserLogin"),"");	
				}
				catch (Exception e){}	
			}			
		});			
		
		buttonRegist = Setting.AddWindowButton(context, this, R.drawable.btn_regist, Setting.GetText(context,"BtnRegist"), rcLogin.width+10, rcLogin.top);
		Rect rcRegist=Setting.GetRect(buttonRegist);
		buttonRegist.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				RegUser();
				Close();
			}			
		});		
		
		buttonTry = Setting.AddWindowButton(context, this, R.drawable.btn_check, Setting.GetText(context,"Try"), rcLogin.width*2+10, rcLogin.top);
		Rect rcTry=Setting.GetRect(buttonTry);
		buttonTry.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				// The message is the "RegTrialTips" format string filled with
				// Setting.SpecialAllHeight; the positive handler has an empty body, and the
				// negative one cancels the dialog.
				CommonDialog d= new CommonDialog(context)
				.setTitle(Setting.GetText(context, "Alarm"))
				.setMessage( String.format(Setting.GetText(context, "RegTrialTips"),Setting.SpecialAllHeight))
				.setIconId(R.drawable.icon_question)
				.setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){}})
				.setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){ dialog.cancel();}});
				d.show();
			}			
		});			
		
		buttonClose = Setting.AddWindowButton(context, this, R.drawable.btn_close, Setting.GetText(context,"Cancel"), Setting.int10, Setting.int20);
		Rect rcClose=Setting.GetRect(buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				Close();
			}			
		});	
		
		// This must run after all four buttons exist, because the centring offset needs every
		// width; it uses the same arithmetic as AdjustPosition.
		buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, (lp.width-rcLogin.width-rcClose.width-rcRegist.width-rcTry.width-Setting.int30)/2, lp.height-Setting.int60));
		rcLogin = Setting.GetRect(buttonLogin);
		buttonRegist.setLayoutParams(new AbsoluteLayout.LayoutParams(rcRegist.width, rcLogin.height, rcLogin.right+Setting.int10, rcLogin.top));
		rcLogin = Setting.GetRect(buttonRegist);
		buttonTry.setLayoutParams(new AbsoluteLayout.LayoutParams(rcTry.width, rcLogin.height, rcLogin.right+Setting.int10, rcLogin.top));
		rcLogin = Setting.GetRect(buttonTry);
		buttonClose.setLayoutParams(new AbsoluteLayout.LayoutParams(rcClose.width, rcLogin.height, rcLogin.right+Setting.int10, rcLogin.top));
	}
	/**
	 * Requests the "UserReg" window, titled with the "RegistTips" text, and closes this window
	 * whether or not that request throws.
	 */
	protected void RegUser()
	{
		boolean notChinese=Setting.IsNotChinese;
		try
		{
			Launcher.getInstance(context).CreateWindow("UserReg",Setting.GetText(context,"RegistTips"),"");	
		}
		catch (Exception e){}		
		Close();
	}
}
