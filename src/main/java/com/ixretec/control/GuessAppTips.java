/*
 * Shows a movable panel that recommends an app, with a title, a description, an animated gift box
 * and the app's icon, all laid out from a 600-unit-wide design scaled to the panel's width by
 * ratio(). The constructor builds the child views and both frame animations, then calls setInfo,
 * which plays a one-shot opening sequence and, once its summed frame time has passed, switches to
 * a looping sequence and scales the icon into view. Cancel removes the panel from its parent;
 * setup also removes it, then downloads the app and installs the downloaded file.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.mobiletool.Execute;
import com.obdevex.control.Download;
import com.obdevex.control.EventPool;
import com.obdevex.control.ImageButtonEx;
import com.obdevex.control.MovableAbsoluteLayout;

public class GuessAppTips extends MovableAbsoluteLayout
{
	private Context context;
	private TextView title;
	private TextView text;
	private ImageView imgIcon;
	private ImageView imgBox;
	private AnimationDrawable frameLoadingAnim;
	private AnimationDrawable frameLoadingOverAnim;
	private Animation iconAnim;
	private double ratio = 1.0;
	
	@SuppressWarnings("deprecation")
	public GuessAppTips(Context mainContext, AbsoluteLayout.LayoutParams lp, String appname, String apptext,final String appdownurl,Bitmap icon)
	{
		super(mainContext);
		context = mainContext;
		setLayoutParams(lp);
		// The float cast keeps the fraction. For example, if lp.width were 300 and
		// Setting.Ratio(600) returned 600, ratio would be 0.5, and every ratio() position would be
		// half its design value.
		ratio = (float)lp.width/Setting.Ratio(600);
		
		ImageButtonEx btnCancel = new ImageButtonEx(context, "appgift_cancel",new AbsoluteLayout.LayoutParams(ratio(70),ratio(59),ratio(460),0));
		// v's parent is this panel and its parent is the container holding it, so a click detaches
		// the whole panel.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ViewGroup)((View)v.getParent()).getParent()).removeView((View)v.getParent());
			}
		});
		addView(btnCancel);
		
		Setting.AddImageView(mainContext, this, R.drawable.appgift_bg, 0, 0, lp.width,
				lp.height);

		title = Setting.AddTextView(mainContext, this, "", ratio(220+2), ratio(107+4), ratio(320), ratio(105));
		title.setTextColor(Color.parseColor("#663333"));
		title.setTextSize(Setting.RatioFont(12));
		
		// The description starts at the bottom edge of the title's rectangle, so the title must be
		// added before this is read.
		com.obdevex.mobiletool.Setting.Rect rtTitle = Setting.GetRect(title);
		text = Setting.AddTextView(mainContext, this, "", ratio(220+2), rtTitle.bottom, ratio(320), ratio(91));
		text.setTextColor(Color.parseColor("#999999"));
		text.setTextSize(Setting.RatioFont(11));
		
		imgIcon = Setting.AddImageView(mainContext, this, icon, ratio(112), ratio(139+1), ratio(55), ratio(55),ImageView.ScaleType.FIT_XY);
		// The icon stays hidden until the delayed task in setInfo starts its scale animation and
		// shows it.
		imgIcon.setVisibility(View.INVISIBLE);
		// imgBox is added after imgIcon and overlaps it, so it draws above the icon.
		imgBox = Setting.AddImageView(mainContext, this, R.drawable.appgift_01, ratio(70), ratio(135), ratio(140), ratio(140));
		
		ImageButtonEx btnSetup = new ImageButtonEx(context, "appgift_setup",new AbsoluteLayout.LayoutParams(ratio(117),ratio(105),ratio(391),ratio(277)));
		btnSetup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ViewGroup)((View)v.getParent()).getParent()).removeView((View)v.getParent());
				// When the download finishes, the event's parameter is read as the local file path
				// and passed to Execute.InstallAPK.
				final Download down = new Download(mainContext,appdownurl,mainContext.getString(R.string.ex_app_downloading));
				down.setOnDownloadedListener((new EventPool()).new OperateEventListener() {public void Operate(EventPool.OperateEvent event) {
	        		String localfile = event.getPara().toString();
					Execute.InstallAPK(mainContext, localfile);
	        	}});
			}
		});
		addView(btnSetup);
		
		frameLoadingAnim = new AnimationDrawable();  
	    // Being one-shot, it stops on its last frame; six frames of 300 ms give 1800 ms, which
	    // setInfo uses as its delay.
	    frameLoadingAnim.setOneShot(true);  
	    frameLoadingAnim.addFrame(new BitmapDrawable( Setting.readBitMap(mainContext, R.drawable.appgift_01)), 300);
	    frameLoadingAnim.addFrame(new BitmapDrawable( Setting.readBitMap(mainContext, R.drawable.appgift_02)), 300);
	    frameLoadingAnim.addFrame(new BitmapDrawable( Setting.readBitMap(mainContext, R.drawable.appgift_03)), 300);
	    frameLoadingAnim.addFrame(new BitmapDrawable( Setting.readBitMap(mainContext, R.drawable.appgift_04)), 300);
	    frameLoadingAnim.addFrame(new BitmapDrawable( Setting.readBitMap(mainContext, R.drawable.appgift_05)), 300);
	    frameLoadingAnim.addFrame(new BitmapDrawable( Setting.readBitMap(mainContext, R.drawable.appgift_06)), 300);
	    frameLoadingOverAnim = new AnimationDrawable();  
	    // This two-frame sequence loops until it is stopped or replaced.
	    frameLoadingOverAnim.setOneShot(false);  
	    frameLoadingOverAnim.addFrame(new BitmapDrawable( Setting.readBitMap(mainContext, R.drawable.appgift_07)), 300);
	    frameLoadingOverAnim.addFrame(new BitmapDrawable( Setting.readBitMap(mainContext, R.drawable.appgift_08)), 300);
	    
	    // Grows from 10% to full size around the icon's horizontal centre and bottom edge over
	    // 1000 ms.
	    iconAnim = new ScaleAnimation (0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
	    iconAnim.setDuration(1000);
	      
		// Called last because setInfo needs the views and both animations built above.
		setInfo(appname, apptext);
		setClickable(true);
	}
	/**
	 * Each call restarts the opening sequence and posts a fresh switch task after the summed frame
	 * durations, 6 × 300 = 1800 ms here. The Handler binds to the calling thread, which therefore
	 * needs a Looper.
	 */
	public void setInfo(String appname, String apptext)
	{
		// appname is inserted as the format argument of the ex_recom_like string.
		title.setText(context.getString(R.string.ex_recom_like, appname));
		text.setText(apptext);
		imgBox.setImageDrawable(frameLoadingAnim);
		frameLoadingAnim.start();
		int duration = 0;
		for(int i=0;i<frameLoadingAnim.getNumberOfFrames();i++)
			duration += frameLoadingAnim.getDuration(i);
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){   
		    public void run() {   
		    	// The opening sequence is stopped before the looping one replaces it on imgBox.
		    	frameLoadingAnim.stop();
		    	imgBox.setImageDrawable(frameLoadingOverAnim);
		    	frameLoadingOverAnim.start();
		    	imgIcon.startAnimation(iconAnim);
		    	imgIcon.setVisibility(View.VISIBLE);
		    }   
		 }, duration); 
	}
	/**
	 * Scales a design value by Setting.Ratio and then by the panel ratio, truncating to int.
	 */
	private int ratio(int w){
		return (int)((float)Setting.Ratio(w)*ratio);
	}
}
