/*
 * Zero-size layout that starts downloading a URL to a given local path as soon as it is
 * constructed, with a progress dialog showing the file, the total and downloaded sizes, and the
 * percent. The dialog is always built but shown only when the show flag is true. On completion it
 * dismisses the dialog and always notifies the listener from setOnDownloadCompleteListener,
 * passing the local path on success or "CloseEvent" on failure.
 */
package com.obdevex.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.obdevex.R;
import com.obdevex.mobiletool.Async;
import com.obdevex.mobiletool.MemoryStatus;
import com.obdevex.mobiletool.Setting;

/**
 * 下载进行条
 * 说明：包括条及文件大小下载描述
 */
public class DownloadProcessBar extends AbsoluteLayout
{
	private EventPool.OperateEventListener mic;
	
	//主要的UI变量
	private Context context = null;

	//状态变量
	private boolean isShowDownloadBar = true;

	//进度下载对话框
	private ProgressDialog progressBar;
	
	//异步任务下载文件
	Async asyncTask = null;
	
	public DownloadProcessBar(Context context,String url,String localurl, AbsoluteLayout.LayoutParams absoluteParams)
	{
		super(context);
		ShowDownloadBar(context, url, localurl,absoluteParams,true);
	}
	
	public DownloadProcessBar(Context context,String url,String localurl, AbsoluteLayout.LayoutParams absoluteParams,boolean isShowBar)
	{
		super(context);
		ShowDownloadBar(context, url, localurl,absoluteParams,isShowBar);
	}

	/** 位置调整 */
	public void AdjustPosition(AbsoluteLayout.LayoutParams absoluteParams)
	{
		// Applies the same zero-size params at the origin as ShowDownloadBar.
		LayoutParams tmpAbsoluteParams = new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
		setLayoutParams(tmpAbsoluteParams);
	}
	
	/** 显示下载条 **/
	public void ShowDownloadBar(Context context, String url,String localurl, AbsoluteLayout.LayoutParams absoluteParams,boolean isShowBar)
	{
		// Both fields must be set before download(), which reads isShowDownloadBar and builds its
		// dialog from this.context.
		isShowDownloadBar = isShowBar;
		this.context = context;
		// Zero width and height at the origin, so the view takes no space on screen.
		LayoutParams tmpAbsoluteParams = new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
		setLayoutParams(tmpAbsoluteParams);
		setVisibility(isShowBar ? View.VISIBLE:View.INVISIBLE);
		download(url,localurl);
		setClickable(true);
		// Clickable with an empty handler, so taps on this view are consumed and go no further.
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		
	}
	
	public void setOnDownloadCompleteListener(EventPool.OperateEventListener mic)
	{
		this.mic = mic;
	}
	
	public void download(String urlstr,final String localfile) 
	{
		progressBar = new ProgressDialog(context);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setTitle(Setting.GetText(context,"Tips"));
		// Starts with DownloadBarTips filled with the URL and the local path; progress updates
		// replace this text.
		progressBar.setMessage(String.format(Setting.GetText(context,"DownloadBarTips"),urlstr,localfile));
		progressBar.setIcon(R.drawable.menu_go_to);
		progressBar.setIndeterminate(true);
		progressBar.setCancelable(false);
		progressBar.setButton(Setting.GetText(context,"Cancel"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int i) {
				// Cancelling the task also closes the dialog.
				asyncTask.cancel(true);
				dialog.cancel();
			}
		});
		try
		{
			// When hidden, the dialog still exists, so the progress and completion listeners below
			// always have a non-null target.
			if(isShowDownloadBar)
			progressBar.show();
		}catch (Exception e) {}
		
		asyncTask = new Async(urlstr,localfile);
		asyncTask.execute(new String[]{"0"});
		asyncTask.setOnProgressUpdateListener(new EventPool().new OperateEventListener()
		{
			@Override
			public void Operate(EventPool.OperateEvent event) 
			{
				// Progress arrives as percent text, e.g. "57" becomes "57%"; the message also
				// shows asyncTask.length and curSize through MemoryStatus.formatSize.
				String pos = Integer.parseInt(event.getPara().toString())+ "%";
				try {
					progressBar.setProgress(Integer.parseInt(event.getPara().toString()));
					progressBar.setMessage(String.format(Setting.GetText(context,"DownloadProcessDesc"),
							localfile,
							MemoryStatus.formatSize(asyncTask.length,3),
							MemoryStatus.formatSize(asyncTask.curSize,3),pos));
				}
				catch (NumberFormatException e) {
				}			
			}
		});
	
		asyncTask.setOnDownloadCompleteListener(new EventPool().new OperateEventListener()
		{
			@Override
			public void Operate(EventPool.OperateEvent event) 
			{
				try
				{
					progressBar.dismiss();
				}catch (Exception e) {}
				
				//下载完成,回传控制
				// A failed download, which the task reports as "", is handed on as "CloseEvent".
				EventPool.OperateManager operateManager = new EventPool().new OperateManager();
				operateManager.addOperateListener(mic);
				// An empty result from the task means failure and is sent as "CloseEvent";
				// anything else sends localfile.
				operateManager.fireOperate(event.getPara().toString().equals("") ? "CloseEvent" : localfile);
			}
		});
	}
}
