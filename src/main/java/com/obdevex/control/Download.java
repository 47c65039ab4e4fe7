/*
 * Downloads a URL to a local file on a background Async task, optionally showing a cancellable
 * spinner dialog, and hands the local path to the listener from setOnDownloadedListener once the
 * file exists. Without a save path the file goes to the app cache directory under a random name
 * that keeps the URL's extension. On failure a dialog offers a retry that downloads to the same
 * path again.
 */
package com.obdevex.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obdevex.R;
import com.obdevex.mobiletool.Async;
import com.obdevex.mobiletool.Setting;

import java.io.File;

public class Download {
	private EventPool.OperateEventListener mic;
	// 下载进度条
	private ProgressDialog progressBar = null;
	// 异步任务下载文件
	private Async asyncTask = null;

	/**
	 * 不指定具体名称
	 * @param context
	 * @param urlstr 下载文件url
	 * @param tips 提示文字
	 */
	public Download(final Context context, String urlstr, final String tips) {
		BeginDownload(context, urlstr, tips, "");
	}
	
	/**
	 * 指定具体名称
	 * @param context
	 * @param urlstr
	 * @param tips
	 * @param savePath
	 */
	public Download(final Context context, String urlstr,
			final String tips, String savePath){
		BeginDownload(context, urlstr, tips, savePath);
	}
	
	/**
	 * 开始下载
	 */
	private void BeginDownload(final Context context, final String urlstr,
			final String tips, String savePath) {
		try {
			// An empty savePath means auto-naming in the cache directory.
			if (savePath.equals("")) {
				String ext = urlstr.substring(urlstr.lastIndexOf("."));
				if (ext.contains("?")) {
					ext = ext.split("\\?")[0];
				}
				if (ext.contains("/")) {
					ext = "";
				}
				File cacheDir = context.getCacheDir();
				String tmpDir = cacheDir.getAbsolutePath();
				// Six-character code from Setting.GenerateCheckCode plus the extension, e.g.
				// "<cache>/<code>.apk".
				savePath = tmpDir + File.separator + Setting.GenerateCheckCode(6) + ext;
			}

			final String localfile = savePath;
			// Clears any old file so the existence check at completion can't pass on a stale one;
			// on a retry this removes the failed attempt's file.
			if (new File(localfile).exists()) {
				new File(localfile).delete();
			}
			// Empty tips means a silent download: progressBar stays null, and both listeners below
			// check for that.
			if (!tips.equals("")) {
				progressBar = new ProgressDialog(context);
				progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressBar.setTitle(context.getString(R.string.ex_download_tips));
				progressBar.setIndeterminate(true);
				progressBar.setCancelable(false);
				progressBar.setButton(context
						.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int i) {
						asyncTask.cancel(true);
						dialog.cancel();
					}
				});
				if(progressBar != null)progressBar.show();
			}
			asyncTask = new Async(urlstr, localfile);
			asyncTask.execute(new String[] { "0" });
			asyncTask.setOnProgressUpdateListener(new EventPool().new OperateEventListener()
			{
				@Override
				public void Operate(EventPool.OperateEvent event) 
				{
					// The task reports progress as a percent in text, e.g. "42" shows as "42%"
					// after tips.
					String pos = Integer.parseInt(event.getPara().toString())+ "%";
					try {
						if(progressBar != null)
						{
							progressBar.setProgress(Integer.parseInt(event.getPara().toString()));
							progressBar.setMessage(tips + context.getString(R.string.ex_download_message, pos));
						}
					} catch (Exception e) {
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
						if(progressBar != null)progressBar.dismiss();
					}catch (Exception e) {}
					// Success needs a result from the task ("" when the download failed) and the
					// file at the target.
					if (!event.getPara().toString().equals("") && new File(localfile).exists()) {
						// 下载完成,回传控制
						EventPool.OperateManager operateManager = new EventPool().new OperateManager();
				    	operateManager.addOperateListener(mic);
				    	operateManager.fireOperate(localfile);
					}
					else
					{
						new CommonDialog(context)
						.setTitle(
								Setting.GetText(context,"Alarm"))
						.setMessage(
								Setting.GetText(context,"download_failure"))
						.setIconId(R.drawable.icon_question)
						.setPositiveButton(
								Setting.GetText(context,"Confirm"),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									   // Retry passes localfile as savePath, so the next attempt
									   // reuses this path instead of drawing a new random name.
									   BeginDownload(context,urlstr,tips,localfile);
									}
								})
						.setNegativeButton(
								Setting.GetText(context,"Cancel"),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								}).show();
					}
				}
			});
		} catch (Exception e) {
		}
	}
	
	/**
	 * mic is read only when the download completes, so setting it right after construction still
	 * takes effect.
	 */
	public void setOnDownloadedListener(EventPool.OperateEventListener mic)
	{
		this.mic = mic;
	}
}
