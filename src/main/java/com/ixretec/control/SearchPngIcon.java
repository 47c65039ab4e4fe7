/*
 * Popup window that shows a caption, an embedded web page and a centred row of Back and Cancel
 * buttons, and starts a download for an address the page picks. When the web control reports a
 * URL, or Confirm is pressed, download drops the URL's first four characters and lays a
 * DownloadProcessBar over the whole window for that address with iconPath. The single listener set
 * by setOnDownloadPngListener then receives the value the bar reports, or CloseEvent from Cancel.
 * AdjustPosition repeats the constructor's layout for new bounds, and the owned background bitmap
 * is recycled on cancel, completion and detach.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixretec.R;
import com.obdevex.control.DownloadProcessBar;
import com.obdevex.control.EventPool;
import com.obdevex.control.WindowButton;
import com.obdevex.mobiletool.Setting;

public class SearchPngIcon extends SuperWindow
{
	private Context context;
	/**
	 * Only receiver of this window's events; each handler registers it at the moment it fires, so
	 * it must be set before Cancel is pressed or a download finishes.
	 */
	private EventPool.OperateEventListener mic;
	private ImageButton windowBg;
	private TextView txtTips;
	private WebControl wc;
	private WindowButton buttonConfirm,buttonCancel,buttonBack;
	private Setting.Rect rcWnd;
	/**
	 * Background bitmap owned by this window; SetBackground, Cancel, download completion and
	 * detach all recycle it, so nothing else should keep drawing it afterwards.
	 */
	private Bitmap bmp;
	/**
	 * url holds the last address the web page reported and stays empty until one arrives; Confirm
	 * replays it.
	 */
	private String iconPath="",url="";
	public SearchPngIcon(Context context,String desc, String iconPath,String sslurl,AbsoluteLayout.LayoutParams lp)
	{
		super(context);
		this.context=context;
		this.iconPath=iconPath;
		this.setLayoutParams(lp);
		rcWnd=com.ixretec.Setting.GetRect(lp);
		
		// Disabled image button used only as a full-size backdrop for the bitmap SetBackground
		// loads.
		windowBg=com.ixretec.Setting.AddImageButton(context, this, 0,0,0 ,rcWnd.width,rcWnd.height);
		windowBg.setEnabled(false);
		windowBg.setBackgroundColor(Color.parseColor("#E7E7E7"));
		windowBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		windowBg.setPadding(0, 0, 0, 0);
		
		txtTips=com.ixretec.Setting.AddTextView(context, this, desc, 0, 0, rcWnd.width, com.ixretec.Setting.int60);
		txtTips.setTextColor(Color.BLACK);
		txtTips.setGravity(Gravity.CENTER);
		txtTips.setTextSize(com.ixretec.Setting.RatioFont(16));
		Setting.Rect rcTips=com.ixretec.Setting.GetRect(txtTips);
		
		// Placed provisionally at the bottom; once all three buttons exist it is resized to zero
		// width and the row is re-centred.
		buttonConfirm=com.ixretec.Setting.AddWindowButton(context, this,R.drawable.btn_save,com.ixretec.Setting.GetText(context,"Confirm"),10, rcWnd.height-com.ixretec.Setting.int70);
		Setting.Rect rcConfirm=com.ixretec.Setting.GetRect(buttonConfirm.getLayoutParams());
		buttonConfirm.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				download(url);
			}
		});
		
		// Back and Cancel start at the same provisional spot just so their sizes can be read; both
		// are moved once the row width is known.
		buttonBack=com.ixretec.Setting.AddWindowButton(context, this,R.drawable.btn_back,com.ixretec.Setting.GetText(context,"TaskBack"),rcConfirm.width+10, rcConfirm.top);
		Setting.Rect rcBack=com.ixretec.Setting.GetRect(buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				wc.GoBack();
			}
		});
		
		buttonCancel=com.ixretec.Setting.AddWindowButton(context, this,R.drawable.btn_close,com.ixretec.Setting.GetText(context,"Cancel"),rcConfirm.width+10, rcConfirm.top);
		Setting.Rect rcCancel=com.ixretec.Setting.GetRect(buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// A fresh OperateManager per click whose only receiver is mic, which gets
				// CloseEvent.
				EventPool.OperateManager ae=new EventPool().new OperateManager();
				ae.addOperateListener(mic);
				ae.fireOperate("CloseEvent");
				if (bmp!=null) bmp.recycle();
			}
		});
		
		// the confirm button is collapsed to zero width
		rcConfirm.width=0;
		// The row is the Confirm, Back and Cancel widths plus two 10-unit gaps, centred and flush
		// with the window bottom; e.g. a 480-wide window with 120-wide Back and Cancel gives left
		// (480-120-0-120-20)/2 = 110.
		buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcConfirm.width,rcConfirm.height, (lp.width-rcCancel.width-rcConfirm.width-rcBack.width-20)/2,rcWnd.height-rcConfirm.height));
		rcConfirm=com.ixretec.Setting.GetRect(buttonConfirm.getLayoutParams());
		
		// Back follows Confirm's right edge by 10 and Cancel follows Back by 10, matching the 20
		// reserved in the centring sum.
		buttonBack.setLayoutParams(new AbsoluteLayout.LayoutParams(rcBack.width,rcBack.height,rcConfirm.right+10,rcConfirm.top));
		rcBack=com.ixretec.Setting.GetRect(buttonBack);
		
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width,rcCancel.height,rcBack.right+10,rcConfirm.top));
	
		// The web page fills the band from the caption's bottom to 10 above the button row; e.g.
		// caption bottom 60 and row top 730 give a height of 660.
		wc=new WebControl(context, new AbsoluteLayout.LayoutParams(rcWnd.width,rcConfirm.top-rcTips.bottom-10,0,rcTips.bottom), com.ixretec.Setting.GetUrl(context, sslurl));
		wc.bringToFront();
		wc.setTag("WebControl");
		// A URL from the page is stored so Confirm can retry it, then downloaded at once.
		wc.setOnGetUrlListener(new EventPool().new OperateEventListener()
		{
			public void Operate(EventPool.OperateEvent oe)
			{
				url=oe.getPara().toString();
				download(url);
			}
		});
		wc.setBackgroundColor(Color.TRANSPARENT);	
		wc.wv.setBackgroundColor(Color.TRANSPARENT);
		
		addView(wc);
		
		SetBackground();
	}	

	protected void onDetachedFromWindow()
	{
		// Recycled before the base class detaches, releasing the bitmap when the window leaves the
		// screen.
		if (bmp!=null) bmp.recycle();
		super.onDetachedFromWindow();
	}

	
	/**
	 * Re-runs the constructor's layout for new bounds, reusing the buttons' current sizes, and
	 * stretches any child whose tag starts with DownloadProcessBar over the whole window.
	 */
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{	
		this.setLayoutParams(lp);
		rcWnd=com.ixretec.Setting.GetRect(lp);
		
		windowBg.setLayoutParams(com.ixretec.Setting.CreateLayoutParams(0,0,rcWnd.width,rcWnd.height));
		txtTips.setLayoutParams(com.ixretec.Setting.CreateLayoutParams(0,0,rcWnd.width,com.ixretec.Setting.int60));
		Setting.Rect rcTips=com.ixretec.Setting.GetRect(txtTips);		
		
		Setting.Rect rcConfirm=com.ixretec.Setting.GetRect(buttonConfirm.getLayoutParams());
		Setting.Rect rcBack=com.ixretec.Setting.GetRect(buttonBack);
		Setting.Rect rcCancel=com.ixretec.Setting.GetRect(buttonCancel);
		
		// Confirm's width is forced to zero again so the centring matches the constructor's.
		rcConfirm.width=0;
		buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcConfirm.width,rcConfirm.height, (lp.width-rcCancel.width-rcConfirm.width-rcBack.width-20)/2,rcWnd.height-rcConfirm.height));
		rcConfirm=com.ixretec.Setting.GetRect(buttonConfirm.getLayoutParams());
		
		buttonBack.setLayoutParams(new AbsoluteLayout.LayoutParams(rcBack.width,rcBack.height,rcConfirm.right+10,rcConfirm.top));
		rcBack=com.ixretec.Setting.GetRect(buttonBack);	
		
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width,rcCancel.height,rcBack.right+10,rcConfirm.top));		
		
		wc.AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width,rcConfirm.top-rcTips.bottom-10,0,rcTips.bottom));
		
		for (int i=0;i<getChildCount();i++)
		{
			if (getChildAt(i).getTag()!=null && getChildAt(i).getTag().toString().startsWith("DownloadProcessBar"))
			{
				((DownloadProcessBar)getChildAt(i)).AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width,rcWnd.height,0,0));
			}
		}
	
	}
	
	
	private void SetBackground()
	{
		// The previous bitmap is recycled before a new one sized to rcWnd replaces it.
		if (bmp!=null) bmp.recycle();
		bmp=com.ixretec.Setting.GetBitmapFromConfig(context,"AppListBg","wndbg",rcWnd.width,rcWnd.height);
		if (windowBg!=null) windowBg.setImageBitmap(bmp);
	}
	
	
	
	private void download(String url)
	{
		// Precondition: url has at least four characters; they are dropped and the rest is the
		// address handed to the bar.
		String downloadUrl=url.substring(4);

		// The bar covers the whole window and is given iconPath along with the address.
		DownloadProcessBar dpb=new DownloadProcessBar(context,downloadUrl,iconPath, new AbsoluteLayout.LayoutParams(rcWnd.width,rcWnd.height,0,0),false);		
		dpb.setTag("DownloadProcessBar");
		dpb.setOnDownloadCompleteListener(new EventPool().new OperateEventListener()
		{
			public void Operate(EventPool.OperateEvent oe)
			{
				// The value is whatever the bar reports; CloseEvent means it was closed, anything
				// else is forwarded to mic.
				String apkPath=oe.getPara().toString();
				// The bar is closed by its tag in both cases before the result is handled.
				CloseWindow("DownloadProcessBar");
				if (!apkPath.equals("CloseEvent"))
				{
					EventPool.OperateManager ae=new EventPool().new OperateManager();
					ae.addOperateListener(mic);
					ae.fireOperate(apkPath);
					if (bmp!=null) bmp.recycle();
				}
			}
		});
		addView(dpb);
		// The bar is added hidden but raised above the web page.
		dpb.setVisibility(INVISIBLE);
		dpb.bringToFront();
	}
	
	/**
	 * Replaces any earlier listener; mic is the only one kept.
	 */
	public void setOnDownloadPngListener(EventPool.OperateEventListener oe)
	{
		mic=oe;
	}



	
}
