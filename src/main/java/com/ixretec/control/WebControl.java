/*
 * Wraps a WebView with a thin progress bar at its bottom and relays page events to registered
 * listeners. The constructor configures the settings and hooks up the callbacks. It adds the web
 * view and then the progress bar, and finally loads the starting URL. Page finish passes the URL
 * to the listener set with setOnUrlChangedListener, and page titles containing "cmd:" are passed
 * as commands to the listener shared by setOnGetTitleListener and setOnGetUrlListener. JavaScript
 * alert and confirm calls are shown as app dialogs, DNS failures load a bundled 404 page, and
 * downloads are saved through Download with an offer to open the file.
 */
package com.ixretec.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.launcher.Launcher;
import com.ixretec.mobiletool.Execute;
import com.obdevex.control.CommonDialog;
import com.obdevex.control.Download;
import com.obdevex.control.EventPool;
import com.obdevex.control.MyWebView;

import org.apache.http.util.EncodingUtils;

@TargetApi(8)
@SuppressWarnings("deprecation")
public class WebControl extends AbsoluteLayout {
	public  MyWebView wv = null;
	public  WebSettings ws = null;
	//定义进度条
	public ProgressBar progressBar;
	
	private Context context;
	
	//回调函数定义
	private EventPool.OperateEventListener mic;
	/**
	 * Receives each finished page URL, separate from mic, which receives "cmd:" titles.
	 */
	private EventPool.OperateEventListener micUrl;

	public WebControl(Context context,LayoutParams lp,String url) {
		super(context);
		this.context=context;
		this.setLayoutParams(lp);
		
		wv=new MyWebView(context);
		ws=wv.getSettings();
		
		ws.setAllowFileAccess(true);
		//启用java脚本
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(false);
	    
	    //禁止图片显示
	    ws.setBlockNetworkImage(true); 
	    
	    // No-cache mode makes each load fetch from the network rather than the WebView cache.
	    ws.setPluginState(WebSettings.PluginState.ON);
	    ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
	    
	    ws.setDomStorageEnabled(true);
		
		wv.setWebViewClient(new WebViewClient(){
			@Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			    // -2 is WebViewClient's host-lookup error code; only that error switches to the
			    // local 404 page, and other errors just stop and clear the view.
			    if(-2 == errorCode){
			        view.stopLoading();
			        view.clearView();
			        // The 404 load is posted through handler404 so it runs after this callback
			        // returns instead of inside it.
			        Message msg = handler404.obtainMessage();
			        msg.what = 1;
			        handler404.sendMessage(msg);
			    }else {
			        view.stopLoading();
			        view.clearView();
			    }
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				progressBar.setVisibility(VISIBLE);
				// false: the WebView loads the link itself.
				
				return false;
			}
			
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) { 
				// Any SSL certificate error cancels the load rather than proceeding.
				handler.cancel(); 
			}
			
			@Override  
            public void onPageFinished(WebView view, String url)  
            {  
				//取消禁止图片显示
			    ws.setBlockNetworkImage(false);   

				//隐藏进度条
				progressBar.setVisibility(INVISIBLE);
				
				//执行url回调
				EventPool.OperateManager manager=new EventPool().new OperateManager();
				manager.addOperateListener(micUrl);
				manager.fireOperate(url);
				// A fresh OperateManager is built for every event; micUrl is null until
				// setOnUrlChangedListener is called.
				super.onPageFinished(view, url);
            }  
		});
		
	   	wv.setWebChromeClient(new WebChromeClient()
	   	{
	   		@Override  
	   		public boolean onJsAlert(WebView view, String url, String message, final JsResult result)  
		    {  
	   			try 
	   			{  
	   				new CommonDialog(context)  
	   				.setTitle(com.ixretec.Setting.GetText(context, "IeConfirmDlg"))  
	   				.setTag(result)  
	   				.setMessage(message)  
	   				.setIconId(R.drawable.icon_question)
	   				.setPositiveButton(com.ixretec.Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {  
	   					public void onClick(DialogInterface dialog, int whichButton)  
	   					{  
	   						result.confirm();  
	   					}  
	   				})  

	   				.show();  
	   			} catch (Exception e) {  

	   			}  
	   			// Returning true tells WebView the app shows the dialog; the page's script waits
	   			// until result.confirm() is called.
	   			return true; 
		    }  
	   		
	   		@Override  
	   		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)  
	   		{  
	   			try 
	   			{  
	   				new CommonDialog(context)  
	   				.setTitle(com.ixretec.Setting.GetText(context, "IeSelectDlg"))  
	   				.setTag(result)  
	   				.setMessage(message)  
	   				.setIconId(R.drawable.icon_question)
	   				.setPositiveButton(com.ixretec.Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {  
	   					public void onClick(DialogInterface dialog, int whichButton)  
	   					{  
	   						result.confirm();  
	   					}  
	   				})  
	   				.setNegativeButton(com.ixretec.Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {  
	   					public void onClick(DialogInterface dialog, int whichButton)  
	   					{  
	   						// Cancel answers the page's confirm() call with false and OK answers
	   						// it with true.
	   						result.cancel();  
	   					}  
	   				})  
	   				.show();  
	   			} catch (Exception e) {  

	   			}  
	   			return true; 
	   		}  

	   		public void onProgressChanged(WebView view, int newProgress)  
	   		{  
	   			//更新进度条
	   			progressBar.setProgress(newProgress);
	   			
	   			//网页加载完成后关闭progressBar
	   			if(newProgress==100)
	   			{
	   				// Hiding at 100 duplicates onPageFinished, so the bar disappears on whichever
	   				// event comes first.
	   				progressBar.setVisibility(INVISIBLE);
	   			}
	   			super.onProgressChanged(view, newProgress);  
	   		}  

	   		public void onReceivedTitle(WebView view, String title)  
	   		{  
	   			//处理标题栏事件
	   			if(title==null)
	   				title="";
	   			
	   			if(title!=null&&title.indexOf("cmd:")!=-1)
	   			{
	   				EventPool.OperateManager manager=new EventPool().new OperateManager();
	   				manager.addOperateListener(mic);
	   				manager.fireOperate(title);
	   			}
	   			
	   			  
	   			super.onReceivedTitle(view, title);  
	   		}  
	   	});
	   	
	   	wv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try
				{
					// Taps on the page are forwarded to the launcher desktop, and any error there
					// is ignored.
					Launcher.getInstance(context).DesktopClick();
				}
				catch(Exception e)
				{
				}
			}
		});
		
		wv.setGestureCallBack(new MyWebView.GestureCallBack() {

			@Override
			public void onLeftSwipe() {
			}

			@Override
			public void onRightSwipe() {
			}

			@Override
			public void onTopSwipe() {
			}

			@Override
			public void onBottomSwipe() {
			}
			
		});
		
	   	wv.setDownloadListener(new DownloadListener()
	   	{

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Every download the page starts is handed to SaveWebFile; the WebView itself does
				// not save the file.
				SaveWebFile(url);
			}
	   	});

	   	wv.requestFocus();
	   	
		this.addView(wv,new LayoutParams(lp.width,lp.height,0,0));
		
        //实例化进度条
        progressBar=new ProgressBar(this.context,null,android.R.attr.progressBarStyleHorizontal);
        //设置初始值
        progressBar.setProgress(0);
        //设置最大值
        progressBar.setMax(100);
        
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        //设置次要的进度值
        progressBar.setSecondaryProgress(0);
        
        // The bar is int10 high and pinned to the bottom edge; it is added after wv and raised, so
        // it draws over the page.
        this.addView(progressBar, new AbsoluteLayout.LayoutParams(lp.width,Setting.int10,0,lp.height-Setting.int10));
        progressBar.setVisibility(INVISIBLE);
        progressBar.bringToFront();
        
		// Loading comes last because the WebView callbacks use progressBar, which exists only from
		// this point.
		GotoUrl(url);
	}
	
	//调整位置信息
	public void AdjustPosition( LayoutParams lp) {
		this.setLayoutParams(lp);
		wv.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width,lp.height,0,0));
        // Must mirror the geometry used in the constructor so the bar stays on the bottom edge
        // after a resize.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width,Setting.int10,0,lp.height-Setting.int10));
	}
		
	
	//获取标题
	public void setOnGetTitleListener(EventPool.OperateEventListener mic)
	{
		this.mic=mic;
	}

	//获取url
	public void setOnUrlChangedListener(EventPool.OperateEventListener mic)
	{
		micUrl=mic;
	}
	

	
	//保存文件
	private void SaveWebFile(String url)
	{
		// The download starts when Download is constructed; the listener below receives the saved
		// file path as the event parameter.
		Download down=new Download(context,url,context.getString(R.string.ex_downloading));
		
		down.setOnDownloadedListener(new EventPool().new OperateEventListener() {
			@Override
			public void Operate(EventPool.OperateEvent event) {
				final String apkPath=event.getPara().toString();
				try
				{
				new CommonDialog(context)  
				.setTitle(com.ixretec.Setting.GetText(context, "Tips"))  
				.setMessage(String.format(com.ixretec.Setting.GetText(context, "FileSavedSuccess"),apkPath))  
				.setIconId(R.drawable.icon_question)
				.setPositiveButton(com.ixretec.Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int whichButton)  
					{  
						try
						{
							Execute.openFile(context, apkPath);
						}catch(Exception e){}
					}  
				})  
				.setNegativeButton(com.ixretec.Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int whichButton)  
					{  
						dialog.cancel();		
					}  
				})  
				.show();
				}catch(Exception e){}
			}
		});
		
	}

	//处理按键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean oReturn=false;
        // Back walks the page history while there is any, consuming the key; only with no history
        // does the event go to the default handling.
        if((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack())
        {
        	wv.goBack();
        	oReturn=true;
        }
        else
        	oReturn=super.onKeyDown(keyCode, event);
        return oReturn;
	}

	//网络不可达时显示本地404页面
	private Handler handler404 = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// The asset page is loaded with loadUrl directly because VisitUrl accepts only network
			// URLs.
			wv.loadUrl("file:///android_asset/404.html");
		}
	};

	
	//定义回调函数
	public void setOnGetUrlListener(EventPool.OperateEventListener mic)
	{
		// Sets the same mic field as setOnGetTitleListener, so whichever is called last receives
		// the "cmd:" titles.
		this.mic=mic;
	}
	
	
	//在线访问
	public void GotoUrl(String url)
	{
		// An empty string means "no page" and leaves the view as it is.
		if(!url.equals(""))
		VisitUrl(url);
	}
			
	//返回到上一页
	public void GoBack()
	{
		if(wv.canGoBack())
			wv.goBack();
	}

	//跳转到下一页
	public void GoForward()
	{
		if(wv.canGoForward())
			wv.goForward();
	}

	//访问指定的地址
	public void VisitUrl(String url)
	{
		try
		{
			if(URLUtil.isNetworkUrl(url))
			{
				String para="";
				if(url.contains("?"))
				{
					para=url.substring(url.indexOf("?")+1);
					url=url.substring(0,url.indexOf("?"));
				}
					
				wv.postUrl(url, EncodingUtils.getBytes(para, "base64"));
			}
			else
				com.ixretec.Setting.ShowMessage(context, com.ixretec.Setting.GetText(context,"UrlIsWrong"));
		}
		catch(Exception e)
		{
			
		}
	}

	//刷新网页
	public void Refresh()
	{
		
		// Reload repeats the last request, which for VisitUrl is a POST.
		wv.reload();
	}
}
