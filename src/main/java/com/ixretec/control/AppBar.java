/*
 * Builds a horizontal taskbar out of absolutely placed children. The start button sits at the left
 * and the clock at the right, with status icons packed leftward from the clock. Split bars and
 * background images frame the groups, and the running-app strip fills the gap in the middle.
 * adjustWidth derives every width from theme and Setting flags. DrawAppBar creates and places the
 * children once, and AdjustPosition re-runs the same placement on those children. synAdjust
 * reapplies alpha and tint from Setting, and the running-app strip's listener saves color or alpha
 * changes before calling it.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.EventPool;
import com.obdevex.control.ImageButtonEx;
import com.obdevex.mobiletool.Setting.Rect;
import com.obdevex.mobiletool.Setting.SystemStyle;

public class AppBar  extends AbsoluteLayout {

	/**
	 * The bar's own size and position; DrawSplitBar, DrawBackgrond and every placement read
	 * lp.width and lp.height, so it must be assigned before any child is built.
	 */
	private LayoutParams lp;
	private ImageView splitBar1,splitBar2,splitBar3,barBg,barBg2,barBg3; // 状态栏上的分隔图和背景图
	private ImageButtonEx startBtn;	// 开始按钮
	public  RunningAppBar runningAppBar; // 工具栏上当前运行的程序列表
	private BattaryStatus battaryStatus; //电池状态图
	private SignalStatus signalStatus; // （手机）信号状态图
	private WifiStatus wifiStatus; // wifi状态图
	private AudioStatus audioStatus; // 扬声器状态图
	public  QQStatus qqStatus; // qq状态图
	private AppBarClock clock;
	private EventPool.OperateEventListener mic;
	private Context context;

	/**
	 * Static, so it is shared by every AppBar; when true one background spans the whole bar and
	 * barBg2/barBg3 are not used for drawing.
	 */
	public static boolean isShowFullBg = false;
	/**
	 * Scaled through Setting.Ratio; a hidden item gets width 0, so it collapses while the
	 * right-to-left placement chain still works.
	 */
	private int startMenuWidth,panelWidth,battaryWidth,signalWidth,audioWidth,qqWidth,wifiWidth,clockWidth,splitBar3Width;
	/**
	 * Flipped by a clock click; when true all status icons and splitBar3 get zero width.
	 */
	private boolean isHideAllCtrols = false;
	
	/**
	 * Children are created only when the launcher instance exists; AdjustPosition, synAdjust and
	 * Unregister all dereference them, so DrawAppBar must have run first.
	 */
	public AppBar(Context context,LayoutParams lp){
		super(context);
		this.context = context;
		if(Launcher.getInstance(context)!=null) DrawAppBar(context,lp,Launcher.getInstance(context).al);
	}
	
	public AppBar(Context context,LayoutParams lp,ViewGroup menuWnd){
		super(context);
		this.context = context;
		DrawAppBar(context,lp,menuWnd);
	}
	
	public void AdjustPosition(LayoutParams lp){
		this.lp = lp;
		this.setLayoutParams(lp);
		AdjustPosition();
	}
	
	/**
	 * Places items from the right edge leftward. Taking Ratio as identity with lp.width 800 and
	 * panelWidth 21, the clock starts at 698, splitBar3 at 677 and the battery at 639.
	 */
	private void AdjustPosition(){
		adjustWidth();
		
		startBtn.setLayoutParams(new LayoutParams(startMenuWidth,lp.height,0,0)); // 开始按钮
		splitBar1.setLayoutParams(new LayoutParams(panelWidth,lp.height,startMenuWidth,0)); // 分隔图

		
		clock.setLayoutParams(new LayoutParams(clockWidth,lp.height,lp.width-clockWidth,0)); // 时间显示
		splitBar3.setLayoutParams(new LayoutParams(splitBar3Width,lp.height,lp.width-clockWidth-splitBar3Width,0)); // 分隔图3
		// Square icons are centred vertically, e.g. height 48 and width 38 give y = (48-38)/2 = 5.
		battaryStatus.AdjustPosition(new LayoutParams(battaryWidth,battaryWidth,lp.width-clockWidth-splitBar3Width-battaryWidth,(lp.height-battaryWidth)/2));
		
		// Each icon's x comes from Setting.GetRect of the icon placed just before it, so these
		// calls must keep this order.
		wifiStatus.AdjustPosition(new LayoutParams(wifiWidth,wifiWidth,Setting.GetRect(battaryStatus).left-wifiWidth,(lp.height-wifiWidth)/2));
		
		signalStatus.AdjustPosition(new LayoutParams(signalWidth,signalWidth,Setting.GetRect(wifiStatus).left-signalWidth,(lp.height-signalWidth)/2));
		
		// The audio icon spans the full bar height rather than being a centred square.
		audioStatus.AdjustPosition(new LayoutParams(audioWidth,lp.height,Setting.GetRect(signalStatus).left-audioWidth,0));
		
		qqStatus.AdjustPosition(new LayoutParams(qqWidth,qqWidth,Setting.GetRect(audioStatus).left-qqWidth,(lp.height-qqWidth)/2));
        
		// splitBar2 collapses to zero width when the battery, signal, audio and QQ flags are all
		// off.
		splitBar2.setLayoutParams(new LayoutParams((!Setting.IsShowBattary && !Setting.IsShowSignal && !Setting.IsShowAudio && !Setting.IsShowQQ)?0:panelWidth,lp.height,Setting.GetRect(qqStatus).left-panelWidth,0)); // 分隔图2
		// The running-app strip gets whatever lies between splitBar1's right edge and splitBar2's
		// left edge.
		int runningAppBarWidth = Setting.GetRect(splitBar2).left - Setting.GetRect(splitBar1).right; // 中间运行的程序列表
		runningAppBar.AdjustPosition(new LayoutParams(runningAppBarWidth,lp.height,startMenuWidth+panelWidth,0));
		
		if(isShowFullBg){
			// 背景图
			barBg.setLayoutParams(new LayoutParams(lp.width, lp.height, 0, 0));
		}
		else{
			// Split background: one piece left of splitBar1, one between splitBar2 and splitBar3,
			// and one right of splitBar3; the running-app region gets none of these pieces.
			Rect rcSp1 = Setting.GetRect(splitBar1);
			Rect rcSp2 = Setting.GetRect(splitBar2);
			Rect rcSp3 = Setting.GetRect(splitBar3);
		    barBg.setLayoutParams(new LayoutParams(rcSp1.left, lp.height, 0, 0));
		    barBg2.setLayoutParams(new LayoutParams(rcSp3.left - rcSp2.right, lp.height, rcSp2.right, 0));
		    barBg3.setLayoutParams(new LayoutParams(lp.width - rcSp3.right, lp.height, rcSp3.right, 0));
        }
    }
	
	/**
	 * Later checks override earlier ones: the XP style forces 146 and 21, and a loaded theme
	 * finally decides panelWidth.
	 */
	private void adjustWidth(){
		startMenuWidth = Setting.Ratio(66);
		panelWidth = Setting.GetBooleanConfigFromTheme(context, "HasSplitBar",false)?Setting.Ratio(23):0;
		if(Setting.isXPStyle(context)){
			startMenuWidth = Setting.Ratio(146);
			panelWidth = Setting.Ratio(21);
		}
		
		if(Setting.style_2== SystemStyle.Vista && Setting.isWindowsStyle()) panelWidth = Setting.Ratio(21); 
				
		if(Setting.ThemeResources!=null){
			// With theme resources loaded, panelWidth needs both a "wndpanel" resource and the
			// HasSplitBar flag, otherwise it is 0.
			panelWidth = Setting.getThemeResourceId("wndpanel")>0?Setting.Ratio(21):0;
			if(panelWidth>0) 
			panelWidth = Setting.GetBooleanConfigFromTheme(context, "HasSplitBar",false)?Setting.Ratio(21):0;
		}
		
		clockWidth = Setting.Ratio(102);
		
		if(isHideAllCtrols){
			battaryWidth = signalWidth = audioWidth = qqWidth = wifiWidth = splitBar3Width = 0;
		}
		else{
		    battaryWidth = Setting.IsShowBattary?Setting.Ratio(38):0;
		    signalWidth = Setting.IsShowSignal?Setting.Ratio(38):0;
		    audioWidth = Setting.IsShowAudio?Setting.Ratio(28):0;
		    qqWidth = Setting.IsShowQQ?Setting.Ratio(32):0;
		    wifiWidth = Setting.IsShowWifi?Setting.Ratio(38):0; 
		    // splitBar3 shares panelWidth only while the controls are shown.
		    splitBar3Width = panelWidth;
		}
	}
	
	/**
	 * Builds a fresh manager on every call and fires para to the listener stored by
	 * setOnClickFloatBarListener.
	 */
	public void FireEvent(String para){
	    EventPool ep = new EventPool();
	    EventPool.OperateManager opManager= ep.new OperateManager();
	    opManager.addOperateListener(mic);
	    opManager.fireOperate(para);
	}
	
	public void DrawAppBar(Context context,LayoutParams lp,ViewGroup menuWnd)
	{		
		this.lp = lp;
		this.context = context;
		this.setLayoutParams(lp); // 设置工具栏的位置
		adjustWidth();
		
		String startmenu = Setting.SystemFlag+"startmenu";
		// English XP style uses the "_eng" start button image; both names carry the SystemFlag
		// prefix.
		if(Setting.IsEnglish && Setting.isXPStyle(context)){
			startmenu = Setting.SystemFlag+"startmenu_eng";
        }

		startBtn = new ImageButtonEx(context, startmenu ,new LayoutParams(startMenuWidth,lp.height,0,0)); // 开始按钮
		startBtn.setTag("StartBtn");
		startBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) { 
				Launcher.getInstance(context).DisplayStartMenu();
			}
		});
		addView(startBtn);
		
		splitBar1 = DrawSplitBar(Setting.GetSkinedDrawableId(context, "wndpanel"), startMenuWidth, panelWidth); // 分隔图
		
		clock = new AppBarClock(context,new LayoutParams(clockWidth,lp.height,lp.width-clockWidth,0),menuWnd);
		// Toggling the hidden state and relaying out collapses the status icons, so the
		// running-app strip widens to fill their space.
		clock.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    isHideAllCtrols = !isHideAllCtrols;
			    AdjustPosition();
			    Launcher.getInstance(context).DesktopClick();
			}
		});
		addView(clock);
		splitBar3 = DrawSplitBar(Setting.isXPStyle(context)?Setting.GetSkinedDrawableId(context, "appbutton_moreapp2"):Setting.GetSkinedDrawableId(context, "wndpanel"), lp.width-clockWidth-panelWidth, panelWidth);// 分隔图3
		
		
		// Same right-to-left chain as AdjustPosition, here used for first placement.
		battaryStatus = new BattaryStatus(context,new LayoutParams(battaryWidth,battaryWidth,lp.width-clockWidth-panelWidth-battaryWidth,(lp.height-battaryWidth)/2),menuWnd);
		addView(battaryStatus);
		
		wifiStatus = new WifiStatus(context,new LayoutParams(wifiWidth,wifiWidth,Setting.GetRect(battaryStatus).left-wifiWidth,(lp.height-wifiWidth)/2),menuWnd);
		addView(wifiStatus);
		
		signalStatus = new SignalStatus(context,new LayoutParams(signalWidth,signalWidth,Setting.GetRect(wifiStatus).left-signalWidth,(lp.height-signalWidth)/2),menuWnd);
		addView(signalStatus);
		
		audioStatus = new AudioStatus(context,new LayoutParams(audioWidth,lp.height,Setting.GetRect(signalStatus).left-audioWidth,0),menuWnd);
		addView(audioStatus);
		
		qqStatus = new QQStatus(context,new LayoutParams(qqWidth,qqWidth,Setting.GetRect(audioStatus).left-qqWidth,(lp.height-qqWidth)/2),menuWnd);
		addView(qqStatus);
        
		splitBar2 = DrawSplitBar(Setting.GetSkinedDrawableId(context, "wndpanel"), Setting.GetRect(qqStatus).left-panelWidth, (!Setting.IsShowBattary && !Setting.IsShowSignal && !Setting.IsShowAudio && !Setting.IsShowQQ)?0:panelWidth); // 分隔图2
		int runningAppBarWidth = Setting.GetRect(splitBar2).left-Setting.GetRect(splitBar1).right;
		runningAppBar = new RunningAppBar(context,runningAppBarWidth,menuWnd); // 中间运行的程序列表
		runningAppBar.setLayoutParams(new LayoutParams(runningAppBarWidth, lp.height, startMenuWidth+panelWidth, 0));  
		// A para containing "color" sets the tint: exactly "color" gives Color.WHITE, and
		// otherwise the text left after removing "color" is parsed, so "color123" gives 123. Any
		// other para is parsed as alpha. Each value is saved to config, then applied through
		// synAdjust.
		runningAppBar.setOnPositionChangeListener(new EventPool().new OperateEventListener() {
			
			@Override
			public void Operate(EventPool.OperateEvent oe) {
				String para = oe.getPara().toString();
				if(para.indexOf("color")!=-1){
				    int colorValue = 0;
					if(para.equals("color")) colorValue = Color.WHITE; else
					colorValue = Setting.parseInt(para.replace("color", ""));
					Setting.AppBarColor = colorValue;
					Setting.SetConfig(context, "AppBarColor", colorValue+""); // 保存配置信息
					
			    }
			    else{
			    	int alapha = Setting.parseInt(para);
			    	Setting.AppBarAlpha = alapha;
					Setting.SetConfig(context, "AppBarAlpha", alapha+""); // 保存配置信息
			    }
				
				synAdjust();
			}
		});
		addView(runningAppBar);
		
		// The full-width background is used when the theme supplies windowbg or no theme package
		// is set.
		isShowFullBg = Setting.readDrawableFromTheme(context, R.drawable.windowbg)!=null;
	    if(Setting.ThemePackage.equals("")) isShowFullBg = true;
		if(isShowFullBg){
			// 背景图
			barBg = DrawBackgrond(0, lp.width);
			// Created at zero width and hidden so that SetAlapha, SetColor and AdjustPosition
			// still find non-null views.
			barBg2 =  DrawBackgrond(0, 0);
			barBg3 =  DrawBackgrond(0, 0);
			barBg2.setVisibility(View.INVISIBLE);
			barBg3.setVisibility(View.INVISIBLE);
		}
		
		else {
			Rect rcSp1 = Setting.GetRect(splitBar1);
			Rect rcSp2 = Setting.GetRect(splitBar2);
			Rect rcSp3 = Setting.GetRect(splitBar3);
			barBg = DrawBackgrond(0, rcSp1.left);
			barBg2 = DrawBackgrond(rcSp2.right, rcSp3.left - rcSp2.right);
			barBg3 = DrawBackgrond(rcSp3.right, lp.width - rcSp3.right);
		}
		
		// The background images were added last and so would be drawn over everything; these calls
		// lift split bars, then controls, then the clock back on top.
		splitBar1.bringToFront(); // 分隔图
		splitBar2.bringToFront();
		splitBar3.bringToFront(); // 分隔图3
		
		startBtn.bringToFront(); // 开始按钮
		runningAppBar.bringToFront(); // 中间运行的程序列表
		
		battaryStatus.bringToFront();
		signalStatus.bringToFront();
	    audioStatus.bringToFront();
		qqStatus.bringToFront();
		wifiStatus.bringToFront();
		
		clock.bringToFront(); 
		synAdjust();
	}
	
	/**
	 * Only the battery and wifi icons are unregistered here.
	 */
	public void Unregister(){
		battaryStatus.Unregister();
		wifiStatus.Unregister();
	}
	
	// 设置透明度
	private void SetAlapha(){
		int alapha = Setting.AppBarAlpha;
		barBg.setAlpha(Setting.IsAdjustStatusBar?alapha:255);
		barBg2.setAlpha(Setting.IsAdjustStatusBar?alapha:255);
		barBg3.setAlpha(Setting.IsAdjustStatusBar?alapha:255);	
		splitBar1.setAlpha(Setting.IsAdjustStatusBar?alapha:255);
		splitBar2.setAlpha(Setting.IsAdjustStatusBar?alapha:255);
		splitBar3.setAlpha(Setting.IsAdjustStatusBar?alapha:255);	
		clock.GetImageView().setAlpha(Setting.IsAdjustStatusBar?alapha:255);
		startBtn.setAlpha(Setting.IsAdjustStartButton?alapha:255);
		runningAppBar.setAlpha(Setting.IsAdjustStatusBar?alapha:255);
	}
	
	/**
	 * Any exception from the launcher call is ignored, so the local alpha and tint still take
	 * effect.
	 */
	public void synAdjust(){
		SetAlapha();
		SetColor();
		try{
		    Launcher.getInstance(context).synAdjust();
		}
		catch(Exception ex){
		    
		}
	}
    
	private void SetColor(){
		int colorValue = Setting.AppBarColor;
		// -1 is also Color.WHITE as an ARGB int, so choosing "color" clears every tint here
		// instead of multiplying by white.
		if(colorValue==-1){
			barBg.setColorFilter(null);
			barBg2.setColorFilter(null);
			barBg3.setColorFilter(null);
			
			splitBar1.setColorFilter(null);
			splitBar2.setColorFilter(null);
			splitBar3.setColorFilter(null);
			clock.GetImageView().setColorFilter(null);
			startBtn.setColorFilter(null);
			runningAppBar.setColorFilter(null);
			return ;
		}
		
		// MULTIPLY darkens each image by the chosen color; the same filter object is shared by all
		// the views.
		PorterDuffColorFilter colorMatrixFilter = new PorterDuffColorFilter(colorValue, PorterDuff.Mode.MULTIPLY); 
		barBg.setColorFilter(Setting.IsAdjustStatusBar?colorMatrixFilter:null);
		barBg2.setColorFilter(Setting.IsAdjustStatusBar?colorMatrixFilter:null);
		barBg3.setColorFilter(Setting.IsAdjustStatusBar?colorMatrixFilter:null);
		
		splitBar1.setColorFilter(Setting.IsAdjustStatusBar?colorMatrixFilter:null);
		splitBar2.setColorFilter(Setting.IsAdjustStatusBar?colorMatrixFilter:null);
		splitBar3.setColorFilter(Setting.IsAdjustStatusBar?colorMatrixFilter:null);
		runningAppBar.setColorFilter(Setting.IsAdjustStatusBar?colorMatrixFilter:null);
		clock.GetImageView().setColorFilter(Setting.IsAdjustStatusBar?colorMatrixFilter:null);
		startBtn.setColorFilter(Setting.IsAdjustStartButton?colorMatrixFilter:null);
	}
	
	public void DrawAppBarButton()
	{
		if(runningAppBar!=null) runningAppBar.DrawAppBarButton();
	}
	
	// 返回当前运行的程序列表
	public RunningAppBar GetRunningAppBar(){
		return runningAppBar;
	}

	// 画分隔图
	private ImageView DrawSplitBar(String resid,int x,int width){
		ImageView barBg = new ImageView(context);
		barBg.setLayoutParams(new LayoutParams(width, lp.height, x, 0));
		barBg.setScaleType(ImageView.ScaleType.FIT_XY);
		barBg.setImageBitmap(Setting.readBitMap(context, resid));
		addView(barBg);
		return barBg;
	}
	
	// 点击事件
    public void setOnClickFloatBarListener(EventPool.OperateEventListener mic){
    	this.mic = mic;
	}
	
	// 画背景
	private ImageView DrawBackgrond(int x,int width){
		ImageView barBg = new ImageView(context);
		barBg.setLayoutParams(new LayoutParams(width, lp.height, x, 0));
		barBg.setScaleType(ImageView.ScaleType.FIT_XY);
		barBg.setImageBitmap(Setting.readBitMap(context, Setting.GetSkinedDrawableId(context, "appmenubar")));
		addView(barBg);
		return barBg;
	}
    
}
