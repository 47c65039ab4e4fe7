/*
 * Shows a 256-unit image preview box at the last pointer position, shifted left or up when it
 * would run past the screen or work area. SetImageUrl loads a scaled image into it and records
 * whether the box was already visible. A 3-second check that keeps rescheduling itself reads that
 * flag: if no update came while visible since the previous check, it hides the box and recycles
 * the bitmap.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ixretec.R;
import com.ixretec.Setting;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ImagePreview extends AbsoluteLayout
{
	private ImageView preImg;
	private Bitmap bmp;
    private boolean isShowing = false;
    
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        public void run()
        {//每3秒检查一次,期间未更新则隐藏
            // For example, with updates at 0.5 s and 2 s while visible, the check at 3 s keeps the
            // box; with no update before 6 s, it hides it.
            if(!isShowing)
            {//！isShowing代表期间没有更新，超过规定时间，隐藏.
            	setVisibility(View.INVISIBLE);
            	
            	//释放资源
            	if(bmp!=null)
            		bmp.recycle();
            }
            isShowing = false;//设置为不更新状态,等待设置
            // It reposts itself, so the check repeats until onDetachedFromWindow removes it.
            handler.postDelayed(runnable, 3000);
        }
    };
	public ImagePreview(Context mainContext){
		super(mainContext);
		
		int menuWidth = Setting.Ratio(256);
		int menuHeight = Setting.Ratio(256);

		// For example, with ScreenWidth 1080, MouseX 1000 and width 256, only 80 remains, so the
		// box starts at 744 instead.
		int menuX = Setting.MouseX;
		int menuY = Setting.MouseY;
		//防止超过屏幕
		if (Setting.ScreenWidth - menuX < menuWidth)
			menuX = menuX - menuWidth;
		if (Setting.WorkSpaceHeight - menuY < menuHeight)
			menuY = menuY - menuHeight;

		LayoutParams lp = new LayoutParams(menuWidth, menuHeight, menuX,
				menuY);

		setLayoutParams(lp);
		Setting.AddImageView(mainContext, this,
				R.drawable.explorer_previewbg, 0, 0, Setting.Ratio(256),
				Setting.Ratio(256));
		
		//设置预览图片
		preImg = Setting.AddImageView(mainContext, this,
				R.drawable.clearbg, Setting.Ratio(33), Setting.Ratio(44),
				Setting.Ratio(190), Setting.Ratio(140));
		preImg.setBackgroundColor(Color.BLACK);
		preImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// onAttachedToWindow removes this post and reposts it, so one check stays pending.
		handler.postDelayed(runnable, 3000);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 3000);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}

	/**
	 * Returns null if the file is missing, and decodeStream returns null if the data cannot be
	 * decoded.
	 */
	public Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			 FileInputStream fis = new FileInputStream(url);
			 bitmap  = BitmapFactory.decodeStream(fis);
		} 
		catch (FileNotFoundException e) {
		}
		return bitmap;
	}
	
	public void SetImageUrl(String imgurl)
	{
		// A first update while hidden leaves this false, so the next check may hide the box again.
		isShowing = getVisibility()==View.VISIBLE;
		setVisibility(View.VISIBLE);
		try {
			if(bmp!=null)
				bmp.recycle();
			
			// Decoded to the 190 × 140 size of preImg.
			bmp = Setting.getBmpFromFile(imgurl, Setting.Ratio(190), Setting.Ratio(140));
			preImg.setImageBitmap(bmp);
		} catch (Exception e) {
		}
	}
}
