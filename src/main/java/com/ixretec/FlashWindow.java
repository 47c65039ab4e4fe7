/*
 * A full-screen splash activity that shows a single slide page with the start image inside a
 * ScrollLayout. It ends either when the user swipes to the end page or after a 5-second timer.
 * Both paths record hasShowedFlashWindow in memory and in config, delete the set icons and
 * wallpaper, and finish. Orientation changes re-lay out the scroll layout at the real screen size.
 */
package com.ixretec;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.obdevex.control.EventPool;
import com.obdevex.control.ScrollLayout;
import com.obdevex.control.SlidePage;
import com.obdevex.mobiletool.Setting;

public class FlashWindow extends Activity {
	private ScrollLayout mScrollLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED); 
		
		// A zero int10 is taken to mean the settings are not initialised yet; ScreenWidth and
		// ScreenHeight are needed just below.
		if(Setting.int10==0)Setting.InitSettingPara(this);
		
		mScrollLayout = new ScrollLayout(this, null);
		mScrollLayout.setLoopMode(false);
		mScrollLayout.setBackgroundColor(Color.BLACK);
		setContentView(mScrollLayout, new AbsoluteLayout.LayoutParams(Setting.ScreenWidth, Setting.ScreenHeight, 0, 0));
		mScrollLayout.bringToFront();
		
		mScrollLayout.addView(new SlidePage(this,new AbsoluteLayout.LayoutParams(Setting.ScreenWidth,Setting.ScreenHeight,0,0),R.drawable.start));
		// Runs the same four steps as the timed runnable, so the splash closes the same way
		// whichever comes first.
		mScrollLayout.setOnSwichToEndPage(new EventPool().new OperateEventListener()
			{
				@Override
				public void Operate(EventPool.OperateEvent event)
				{
					Setting.hasShowedFlashWindow = true;
					Setting.SetConfig(FlashWindow.this, "hasShowedFlashWindow", true);
					Setting.deleteSettedIconsAndWallpaper();
					FlashWindow.this.finish();
				}
			});
		AdjustPosition();
		handler.postDelayed(runnable, 5000); // 打开定时器，执行操作
	}

	/**
	 * Static, so it survives new instances; starting at -1 makes the first landscape or portrait
	 * change always re-lay out, while other orientation values are ignored.
	 */
	private static int screendirection=-1;
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		int currentdirection=getResources().getConfiguration().orientation;
		if(currentdirection!=screendirection&&(currentdirection==Configuration.ORIENTATION_LANDSCAPE||currentdirection==Configuration.ORIENTATION_PORTRAIT))
		{
			screendirection=currentdirection;
			AdjustPosition();
		}
	}

	private void AdjustPosition()
	{
		if (mScrollLayout == null) return;
		if (Setting.int10 == 0) Setting.InitSettingPara(this);
		// The real size is refreshed first, then the same scroll layout is set again as content at
		// that size.
		Setting.GetRealScreenSize(this);
		setContentView(mScrollLayout, new AbsoluteLayout.LayoutParams(Setting.ScreenWidth, Setting.ScreenHeight, 0, 0));
		mScrollLayout.AdjustPosition(new AbsoluteLayout.LayoutParams(Setting.ScreenWidth, Setting.ScreenHeight, 0, 0));
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-measured on resume so the screen size is current when the activity comes back.
		Setting.GetRealScreenSize(this);
	}
	
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			Setting.hasShowedFlashWindow = true;
			Setting.SetConfig(FlashWindow.this, "hasShowedFlashWindow", true);
			Setting.deleteSettedIconsAndWallpaper();
			FlashWindow.this.finish();
		}
	};	
}
