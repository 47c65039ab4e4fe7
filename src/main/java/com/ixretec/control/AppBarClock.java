/*
 * Shows the current time, date, lunar date or weekday in one centered white text line over a
 * background image, and refreshes it once a second. A Handler runnable calls showClock each
 * second. showClock reads the shared Setting.TimeFormat value and picks a formatter, so a change
 * to that value shows on the next tick. The long-press menu passes the same format names to
 * Launcher.setTimeFormat. The loop stops when the view is detached and restarts when it is
 * attached, while touch-down positions go into static fields of Setting.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.launcher.Launcher;
import com.ixretec.mobiletool.Execute;
import com.obdevex.control.EventPool;
import com.obdevex.mobiletool.ChineseCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class AppBarClock extends AbsoluteLayout {
	private Context context;
	/**
	 * The three formatters are static, so every clock instance shares them.
	 */
	static private SimpleDateFormat sdfHHMMSS = new SimpleDateFormat("HH:mm:ss"); //13:43:23
	static private SimpleDateFormat sdfHHMM = new SimpleDateFormat(" HH:mm"); //13:43
	/**
	 * This is the default year-month pattern for the YMD and Alternate views, and each constructor
	 * may replace it from the DateFormat text setting.
	 */
	static private SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy-MM");//2014-04
	
	private TextView text;
	private ImageView img;
	/**
	 * Only the Alternate format uses this tick counter, to rotate among its four views.
	 */
	private int timerCount;
	private ViewGroup menuWnd;
	
	AppBarClock(final Context context, AbsoluteLayout.LayoutParams lp, final ViewGroup menuWnd) {
		super(context);
		
		this.context=context;
		this.menuWnd=menuWnd;
		this.setLayoutParams(lp);

		try{
			// This replaces the shared static pattern for all instances; if the DateFormat text is
			// not a valid pattern, the exception is swallowed and the previous pattern stays.
			sdfDateFormat=new SimpleDateFormat(Setting.GetText(context,"DateFormat"));
		}catch(Exception e){
		}
		
		// The background uses the bar image in XP style and a clear drawable otherwise; the image
		// and the text both fill the whole lp rectangle, and the text is brought in front of the
		// image.
		img=Setting.AddImageView(context,this,Setting.isXPStyle(context)?R.drawable.appmenubar1:R.drawable.clearbg,0,0,lp.width,lp.height);
		text=Setting.AddTextView(context,this,"",0, 0, lp.width,lp.height);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.WHITE);
		text.setTextSize(Setting.RatioFont(16));
		text.setSingleLine();
		text.bringToFront();
		
		// Starts the one-second loop at once; the loop reposts itself until the view is detached
		// from its window, and starts again when it is attached.
		handler.postDelayed(runnable,0);
		
		setOnLongClickListener(new View.OnLongClickListener() {
	        public boolean onLongClick(View v) {
    			// Each entry joins a label from the text settings to a command name with a colon,
    			// and nested arrays form submenus; the names after the colon are the ones the
    			// listener below matches.
    			Object[] menuArr=new Object[]{
    					new Object[]{Setting.GetText(context,"MenuClockAlarmSetting")+":ClockAlarmSetting",
    							new Object[]{
    								Setting.GetText(context,"MenuNoClock")+":NoClock",
    								Setting.GetText(context,"MenuHalfClock")+":HalfClock",
    								Setting.GetText(context,"MenuOClock")+"-:OClock",
    								Setting.GetText(context,"MenuVoiceAlarm")+":VoiceAlarm",
    								Setting.GetText(context,"MenuMusicAlarm")+":MusicAlarm",
    							},
    					},
    					new Object[]{Setting.GetText(context,"MenuCloseShowSetting")+":CloseShowSetting",
    							new Object[]{
    								Setting.GetText(context,"MenuHMS")+":HMS", Setting.GetText(context,"MenuHM")+":HM", Setting.GetText(context,"MenuYMD")+":YMD",
    								Setting.GetText(context,"MenuLuner")+":Luner",Setting.GetText(context,"MenuWeek")+":Week",Setting.GetText(context,"MenuAlternate")+":Alternate",
    							},
    					},
    					Setting.GetText(context,"MenuAlarmHoursSet")+"..:AlarmHoursSet",
    					Setting.GetText(context,"MenuClockSetting")+"-:ClockSetting",
    					Setting.GetText(context,"MenuAddWebRing")+":AddWebRing",
    					Setting.GetText(context,"MenuRestoreDefaultRing")+":RestoreDefaultRing",
    			};
	    		try{
	    			MenuPanel mp=new MenuPanel(context,menuArr);
		
	    			mp.setTag("MenuPanel_1");

	    			mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
	    				public void Operate(EventPool.OperateEvent e) {      					
	    					String menuName=e.getPara().toString();
	    					// Names that match no branch, such as the submenu headers, fall
	    					// through with no action.
	    					if(menuName.equals("NoClock") || menuName.equals("HalfClock") || menuName.equals("OClock")){
	    						//设置整点提示模式
	    						Launcher.getInstance(context).setAlarmMode(menuName);
	    					}else if(menuName.equals("VoiceAlarm") || menuName.equals("MusicAlarm")){
	    						//设置提示方式
	    						Launcher.getInstance(context).setAlarmBeep(menuName);
	    					}else if(menuName.equals("HMS") || menuName.equals("HM") || menuName.equals("YMD") || menuName.equals("Luner") || menuName.equals("Week") || menuName.equals("Alternate")){
	    						Launcher.getInstance(context).setTimeFormat(menuName);
	    					}else if(menuName.equals("TimeAnsy") || menuName.equals("ViewCalendar")){
	    						
	    					}else if(menuName.equals("ClockSetting")){
	    						Execute.OpenSettingDlg(context, "android.settings.DATE_SETTINGS");
	    					}else if(menuName.equals("AlarmSetting")){
	    						Execute.OpenSettingDlg(context, "android.settings.DATE_SETTINGS");
	    					}else if(menuName.equals("AddWebRing")){
	    						Launcher.getInstance(context).AddWebRing();
	    					}else if(menuName.equals("RestoreDefaultRing")){
	    						Setting.RestoreDefaultRing(context);
	    					}else if(menuName.equals("AlarmHoursSet")){
	    						Launcher.getInstance(context).AlarmHoursSet();
	    					}
	    				}
	    			});
					
					// The panel is added to the launcher's al layout; any exception while building
					// or adding it is swallowed, so the long press is still reported as handled.
					Launcher.getInstance(context).al.addView(mp);
	    		}catch(Exception e){
	    			
	    		}
	            // Returning true consumes the long press, so no click follows it.
	            return true;
	        }
	    });		

		this.setClickable(true);
		
		this.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event) {
 
				// This records the raw screen position of each touch-down and returns false, so
				// click and long-click handling still run.
				if(event.getAction()==MotionEvent.ACTION_DOWN){	  					
					Setting.MouseX=(int) event.getRawX();
					Setting.MouseY=(int) event.getRawY();
				}

				return false;
			}
		});
	}
	
	ImageView GetImageView(){
		return img;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing callbacks first keeps a single loop when the constructor's post is still
		// pending, so the clock never ticks twice a second.
		handler.removeCallbacks(runnable);
		handler.post(runnable);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}
	
	/**
	 * Field initializers run before the constructor body, so handler and runnable already exist
	 * when the constructor posts the runnable.
	 */
	private Handler handler =new Handler();
	private Runnable runnable=new Runnable(){
		@Override
		public void run() {
			showClock();
			// Reposting after each run keeps a roughly one-second cadence, measured from the end
			// of showClock.
			handler.postDelayed(this,1000);
		}
	};
	
	
	private String clockInfo;
	// Display current time
	private void showClock() {
		String nowClockInfo="";
		Date now=Calendar.getInstance().getTime();
					
		if(Setting.TimeFormat.equals("HM")){
			nowClockInfo=sdfHHMM.format(now).toString();
		}else if(Setting.TimeFormat.equals("YMD")){
			nowClockInfo=sdfDateFormat.format(now).toString();
		}else if(Setting.TimeFormat.equals("Luner")){
			nowClockInfo=ChineseCalendar.toString(Calendar.getInstance(),false);
		}else if(Setting.TimeFormat.equals("Week")){
			nowClockInfo=Setting.getWeekOfDate(context,now);
		}else if(Setting.TimeFormat.equals("Alternate")){
			// This keeps the counter bounded: a value of 1001 on entry becomes -1 and then 0, so
			// the rotation restarts with the hours-minutes-seconds view. Each tick advances one
			// step; for example, a counter of 6 gives 6 % 4 = 2, which shows the lunar date.
			if(timerCount>1000){
				timerCount=-1;
			}
			timerCount++;
			switch(timerCount % 4){
			case 0: nowClockInfo=sdfHHMMSS.format(now).toString();break;
			case 1: nowClockInfo=sdfDateFormat.format(now).toString();break;
			case 2: nowClockInfo=ChineseCalendar.toString(Calendar.getInstance(),false);break;
			case 3: 
				nowClockInfo=Setting.getWeekOfDate(context,now);
				break;
			}
		}else{
			// Any unrecognized TimeFormat, including HMS, falls back to hours, minutes and
			// seconds.
			nowClockInfo=sdfHHMMSS.format(now).toString();
		}
		
		if(nowClockInfo!=clockInfo){
			try {
				clockInfo=nowClockInfo;
				
				if(text!=null){
					text.setText(clockInfo);
				}
			} catch (Exception e) {
			}
		}
	}
}
