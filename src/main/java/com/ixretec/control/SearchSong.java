/*
 * Popup window that looks up a song by name through a server page shown in an embedded web view,
 * then downloads the entry the page picks into SongDir. The song name is turned into GBK bytes,
 * then Base64, then URL-encoded into the page address. A URL reported by the page, or replayed by
 * Confirm, goes to download, which splits it into address and file name, refuses any target that
 * resolves outside SongDir and overlays a DownloadProcessBar. On completion the listener set by
 * setOnDownloadedSongWordListener receives songPath; Cancel sends it CloseEvent instead.
 */
package com.ixretec.control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixretec.R;
import com.obdevex.control.DownloadProcessBar;
import com.obdevex.control.EventPool;
import com.obdevex.control.WindowButton;
import com.obdevex.mobiletool.Base64;
import com.obdevex.mobiletool.Setting;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class SearchSong extends SuperWindow
{
	private Context context;
	/**
	 * Only receiver of this window's events, registered fresh by each handler at the moment it
	 * fires.
	 */
	private EventPool.OperateEventListener mic;
	private ImageButton windowBg;
	private TextView txtTips;
	private WebControl wc;
	private WindowButton buttonConfirm,buttonCancel,buttonBack;
	private Setting.Rect rcWnd;

	/**
	 * songPath is the target of the latest download and is what mic gets on completion; url is the
	 * last address from the page, empty until one arrives.
	 */
	private String songPath="",url="";
	public SearchSong(Context context, String songName,AbsoluteLayout.LayoutParams lp)
	{
		super(context);
		this.context=context;
		this.setLayoutParams(lp);
		rcWnd=com.ixretec.Setting.GetRect(lp);
		setBackgroundColor(Color.WHITE);
		
		windowBg=com.ixretec.Setting.AddImageButton(context, this, 0,0,0 ,rcWnd.width,rcWnd.height);
		windowBg.setEnabled(false);
		windowBg.setBackgroundColor(Color.WHITE);
				
		txtTips=com.ixretec.Setting.AddTextView(context, this, com.ixretec.Setting.GetText(context,"BtnSearchSong"), 0, 0, rcWnd.width, com.ixretec.Setting.int60);
		txtTips.setTextColor(Color.BLACK);
		txtTips.setGravity(Gravity.CENTER);
		txtTips.setTextSize(com.ixretec.Setting.RatioFont(16));
		Setting.Rect rcTips=com.ixretec.Setting.GetRect(txtTips);
		
		// Platform-default bytes are the fallback if GBK is unavailable, since the empty catch
		// leaves this value in place.
		byte[] song=songName.getBytes();
		try
		{
			song=songName.getBytes("gbk");
		} 
		catch (UnsupportedEncodingException e)
		{			
		}

			
		// Placed provisionally; it is later collapsed to zero width and the row re-centred.
		buttonConfirm=com.ixretec.Setting.AddWindowButton(context, this,R.drawable.btn_save,com.ixretec.Setting.GetText(context,"Confirm"),10, rcWnd.height-com.ixretec.Setting.int70);
		Setting.Rect rcConfirm=com.ixretec.Setting.GetRect(buttonConfirm.getLayoutParams());
		buttonConfirm.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				download(url);
			}
		});
		
		// Back and Cancel share a provisional spot only so their sizes can be read before the row
		// is laid out.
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
				// Cancel does not remove this view itself; it only notifies mic with CloseEvent.
				EventPool.OperateManager ae=new EventPool().new OperateManager();
				ae.addOperateListener(mic);
				ae.fireOperate("CloseEvent");
			}
		});
		
		// the confirm button is collapsed to zero width
		rcConfirm.width=0;
		// Centres Confirm, Back and Cancel plus two 10-unit gaps on the bottom edge; e.g. 600 wide
		// with 150-wide Back and Cancel gives left (600-150-0-150-20)/2 = 140.
		buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcConfirm.width,rcConfirm.height, (lp.width-rcCancel.width-rcConfirm.width-rcBack.width-20)/2,rcWnd.height-rcConfirm.height));
		rcConfirm=com.ixretec.Setting.GetRect(buttonConfirm.getLayoutParams());
		
		buttonBack.setLayoutParams(new AbsoluteLayout.LayoutParams(rcBack.width,rcBack.height,rcConfirm.right+10,rcConfirm.top));
		rcBack=com.ixretec.Setting.GetRect(buttonBack);
		
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width,rcCancel.height,rcBack.right+10,rcConfirm.top));
	
		// The page fills the space between caption and button row; the n parameter carries the
		// name as GBK, then Base64, then URL-encoded.
		wc=new WebControl(context, new AbsoluteLayout.LayoutParams(rcWnd.width,rcConfirm.top-rcTips.bottom-10,0,rcTips.bottom), com.ixretec.Setting.GetUrl(context, "Tools/SongSearch.aspx")+"&n="+com.ixretec.Setting.UrlEncode(Base64.encode(song)));
		wc.bringToFront();
		wc.setTag("WebControl");
		// The reported URL is kept for Confirm and downloaded immediately.
		wc.setOnGetUrlListener(new EventPool().new OperateEventListener()
		{
			public void Operate(EventPool.OperateEvent oe)
			{
				url=oe.getPara().toString();
				download(url);
			}
		});

		addView(wc);
	}	
	
	
	/**
	 * Same layout as the constructor for new bounds, with Confirm held at zero width; any child
	 * whose tag starts with DownloadProcessBar is stretched to the full window.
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
	
	
	private void download(String url)
	{
		// Confirm pressed before the page reports anything arrives here with an empty url and only
		// shows a message.
		if (url.equals(""))
		{
			com.ixretec.Setting.ShowMessage(context,com.ixretec.Setting.GetText(context,"SelectSongFirst"));
		}
		else
		{
			
			String downloadUrl;
			String targetPath;
			// a comma separates the download address from the target file name
			if (url.indexOf(",")!=-1)
			{
				// After the first four characters are dropped, text before the first comma is the
				// address and text after it the file name under SongDir; e.g. x/f.lrc,a.lrc gives
				// address x/f.lrc and target SongDir plus a.lrc, and anything after a second comma
				// is ignored.
				targetPath=com.ixretec.Setting.SongDir+url.substring(4).split(",")[1];
				downloadUrl=url.substring(4).split(",")[0];
			}
			else
			{
				// Without a comma the file name is the text after the last slash of the whole url,
				// and the address is everything after its first four characters.
				targetPath=com.ixretec.Setting.SongDir+url.substring(url.lastIndexOf("/")+1);
				downloadUrl=url.substring(4);
			}
			// Names that resolve outside SongDir, for example through .. steps, are dropped
			// silently with no message and no event.
			if (!isInsideSongDir(targetPath))
			{
				return;
			}
			// Kept in a field because the completion handler reads it later; a newer download
			// overwrites it.
			songPath=targetPath;
			
			DownloadProcessBar dpb=new DownloadProcessBar(context,downloadUrl,songPath, new AbsoluteLayout.LayoutParams(rcWnd.width,rcWnd.height,0,0));		
			dpb.setTag("DownloadProcessBar");
			dpb.setOnDownloadCompleteListener(new EventPool().new OperateEventListener()
			{
				public void Operate(EventPool.OperateEvent oe)
				{
					String apkPath=oe.getPara().toString();
					// The bar is closed by its tag whether it finished or was closed.
					CloseWindow("DownloadProcessBar");
					if (!apkPath.equals("CloseEvent"))
					{
						EventPool.OperateManager ae=new EventPool().new OperateManager();
						ae.addOperateListener(mic);
						// mic gets songPath, not the value the bar reported.
						ae.fireOperate(songPath);
					}
				}
			});
			addView(dpb);
			// This bar stays visible and is raised over the web page.
			dpb.bringToFront();
		}
	}
	
	/**
	 * Replaces any earlier listener; mic is the only one kept.
	 */
	public void setOnDownloadedSongWordListener(EventPool.OperateEventListener oe)
	{
		mic=oe;
	}
	
	/**
	 * Canonical paths resolve .. steps and links before the prefix test, and base gets a trailing
	 * separator so a SongDir of /s/songs does not accept /s/songs2/x; any IOException counts as
	 * outside.
	 */
	private static boolean isInsideSongDir(String path)
	{
		try
		{
			String base=new File(com.ixretec.Setting.SongDir).getCanonicalPath();
			String target=new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator)?base:base+File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	
}
