/*
 * Hosts a full-window MyWebView that loads the page named by the setting WebQQUrl, with a thin
 * progress bar drawn over its bottom edge. Every ten seconds runnableGetInfo injects JavaScript
 * that sends the page's container HTML through prompt(). The chrome client's onJsPrompt catches
 * that marker message and hands the HTML to InJavaScriptLocalObj, which updates the shared static
 * QQStatus. Long-pressing a text field toggles isKeyboardShow and reports the new value to the
 * listener given to setOnQQEventListener. FireCloseWindows blanks the page and stops the poller,
 * and FireSpecialOperate walks back through history before closing.
 */
package com.ixretec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.ixretec.control.SuperWindow;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.EventPool;
import com.obdevex.control.MyWebView;
import com.obdevex.mobiletool.Setting.Rect;

/**
 * WebQQ订阅
 * 
 * 
 */
public class WebQQWnd extends SuperWindow {

	// 初始化状态
	public static String QQStatus = "unlogin";

	// 网页显示控件
	private MyWebView wv = null;
	private WebSettings ws = null;

	// 回调，用于界面内的操作
	private EventPool.OperateEventListener mic;
	private Handler handler = null;
	private ProgressBar progressBar;
	private Context context;

	// 是否已经提示了输入WEBQQ账号密码
	private boolean hasTipInput = false;
	// 输入板是否显示
	private boolean isKeyboardShow = false;
	/**
	 * Holds the last URL requested or finished; reload checks it to decide whether to return to
	 * the main page.
	 */
	private String curUrl = "";
	private int oldHeight = -1;

	private Handler handlerGetInfo = new Handler();
	/**
	 * Reschedules itself after every run, even when wv is null, so polling continues until
	 * FireCloseWindows removes the callback. The second prompt argument arrives in onJsPrompt as
	 * defaultValue.
	 */
	private Runnable runnableGetInfo = new Runnable() {
		@Override
		public void run() {
			if (wv != null)
				wv.loadUrl("javascript:prompt('local_obj:showSource', "
						+ "document.all.container.innerHTML"
						+ ");");
			handlerGetInfo.postDelayed(this, 10 * 1000);
		}
	};

	@SuppressWarnings("deprecation")
	public WebQQWnd(Context context, LayoutParams layoutParams) {
		super(context);
		this.context = context;
		setLayoutParams(layoutParams);

		rcWnd = Setting.GetRect(layoutParams);
		setBackgroundColor(Color.parseColor("#F6F6F6"));
		// GetConfig returns a string here, so only the exact text "true" sets the flag.
		this.hasTipInput = Setting.GetConfig(context, "HasTipQQInput", false)
				.equals("true");
		// 加载进度条
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressBar.setBackgroundColor(Color.rgb(0x56, 0x92, 0xa5));
		progressBar.setPadding(-5, 0, -5, 0);
		progressBar.setSecondaryProgress(0);
		// The bar spans the full width in the bottom int10 strip of the window.
		addView(progressBar, new AbsoluteLayout.LayoutParams(rcWnd.width,
				Setting.int10, 0, rcWnd.height - Setting.int10));
		progressBar.setVisibility(View.INVISIBLE);

		wv = new MyWebView(context);
		ws = wv.getSettings();

		// 激活插件
		ws.setPluginState(WebSettings.PluginState.ON);
		// 支持存取文件
		ws.setAllowFileAccess(true);
		// 激活javascript
		try {
			ws.setJavaScriptEnabled(true);
		} catch (Exception e) {
		}
		// 先不加载网络图片，页面加载完后再加载
		ws.setBlockNetworkImage(true);

		// 支持缩放
		ws.setSupportZoom(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		wv.setBackgroundColor(Color.WHITE);
		ws.setBuiltInZoomControls(true);
		// 设置当前页面的初始缩放率
		wv.setInitialScale(30);
		// 设置缓存模式
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// 设置可以使用localStorage
		ws.setDomStorageEnabled(true);
		// 设置应用缓存
		ws.setAppCacheMaxSize(1024 * 1024 * 10);
		ws.setAppCacheEnabled(true);
		// 允许JS弹窗
		ws.setJavaScriptCanOpenWindowsAutomatically(true);

		wv.requestFocus(View.FOCUS_DOWN);
		wv.requestFocusFromTouch();

		wv.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				wv.requestFocus();
				return false;
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					Launcher.getInstance(context).CloseMenu();
				} catch (Exception e1) {
				}
				progressBar.setVisibility(View.VISIBLE);
				curUrl = url;
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Unblocks the network images held back during construction.
				ws.setBlockNetworkImage(false);
				progressBar.setVisibility(View.INVISIBLE);
				// The handler is one-shot: it gets message 0 on the first finished page and is
				// then cleared, so later pages send nothing.
				if (handler != null) {
					handler.sendEmptyMessage(0);
					handler = null;
				}

				curUrl = url;
				super.onPageFinished(view, url);
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsBeforeUnload(WebView view, String url,
					String message, JsResult result) {
				// Answers every before-unload request with cancel, without showing a dialog.
				result.cancel();
				return true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle(Setting
							.GetText(context, "IeConfirmDlg"));
					builder.setMessage(message);
					builder.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							});
					// The dialog is not cancelable, so it ends only through OK, which confirms the
					// result the page is waiting on. Returning true tells the view the alert is
					// handled here.
					builder.setCancelable(false);
					builder.create();
					builder.show();
				} catch (Exception e) {
				}
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle(Setting
							.GetText(context, "IeSelectDlg"));
					builder.setMessage(message);
					builder.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							});
					// Cancel is a neutral button; because the dialog is not cancelable, one of the
					// two buttons must be pressed to resolve the page's confirm().
					builder.setNeutralButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.cancel();
								}
							});
					builder.setCancelable(false);
					builder.create();
					builder.show();
				} catch (Exception e) {
				}
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url,
					String message, String defaultValue,
					JsPromptResult result) {
				// Only the marker sent by runnableGetInfo is consumed here; any other prompt falls
				// to the default handling.
				if ("local_obj:showSource".equals(message)) {
					new InJavaScriptLocalObj().showSource(defaultValue);
					result.confirm();
					return true;
				}
				return super.onJsPrompt(view, url, message, defaultValue,
						result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				if (newProgress == 100)
					progressBar.setVisibility(View.INVISIBLE);

				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String webTtitle) {
				super.onReceivedTitle(view, webTtitle);
			}
		});

		wv.setLongClickable(true);
		wv.setClickable(false);
		// Setting a click listener makes the view clickable again despite setClickable(false)
		// above. A tap on a text field halves the view's height while keeping it at the top of the
		// window; a tap anywhere else restores the full window size.
		wv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Rect rt = Setting.GetRect((WebQQWnd) v.getParent());
				WebView.HitTestResult hitTestResult = wv.getHitTestResult();
				if (hitTestResult != null) {
					if (hitTestResult.getType() == WebView.HitTestResult.EDIT_TEXT_TYPE) {
						wv.setLayoutParams(new AbsoluteLayout.LayoutParams(
								rt.width, rt.height / 2, 0, 0));
					} else
						wv.setLayoutParams(new AbsoluteLayout.LayoutParams(
								rt.width, rt.height, 0, 0));
				}
			}
		});
		// 手势拦截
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

		// 禁用长按拷贝
		wv.setOnLongClickListener(new OnLongClickListener() {
			// Returning true consumes every long-press, so the view never starts text selection.
			public boolean onLongClick(View v) {
				WebView.HitTestResult hitTestResult = wv.getHitTestResult();
				if (hitTestResult != null) {
					if (hitTestResult.getType() == WebView.HitTestResult.EDIT_TEXT_TYPE) {
						// The flag flips on each long-press on a text field, so the fired event
						// alternates between "keybord:true" and "keybord:false"; a new EventPool
						// carries it to mic.
						isKeyboardShow = !isKeyboardShow;
						EventPool pool = new EventPool();
						EventPool.OperateManager oManager = pool.new OperateManager();
						oManager.addOperateListener(mic);
						oManager.fireOperate("keybord:" + isKeyboardShow);
					}
				}
				// 禁用长按拷贝
				return true;
			}
		});
		wv.requestFocus();

		addView(wv, new AbsoluteLayout.LayoutParams(layoutParams.width,
				layoutParams.height, 0, 0));
		// wv was added after the bar and covers the whole window, so the bar is raised to stay
		// visible; AdjustPosition does the same after relayout.
		progressBar.bringToFront();

		this.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Consumes Enter key-down events; all other keys pass through.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					ret = true;
					if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
						wv.goBack();
					}
				}
				return ret;
			}
		});
    LoadMainPage();

		isWndVisible = true;
		// The first poll runs ten seconds after construction.
		handlerGetInfo.postDelayed(runnableGetInfo, 10 * 1000);
	}

	boolean isWndVisible = false;

	@Override
	public void AdjustPosition(LayoutParams layoutParams) {
		setLayoutParams(layoutParams);
		rcWnd = Setting.GetRect(layoutParams);
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcWnd.width, Setting.int10, 0, rcWnd.height - Setting.int10));
		wv.setLayoutParams(new AbsoluteLayout.LayoutParams(layoutParams.width,
				layoutParams.height, 0, 0));
		progressBar.bringToFront();
	}

	public void setOnQQEventListener(EventPool.OperateEventListener mic) {
		this.mic = mic;
	}

	// 刷新
	public void reload() {
		// Returns to the main page only when the current URL does not contain w.qq.com, the host
		// of the default page.
		if (wv != null && !curUrl.contains("w.qq.com")) {
			LoadMainPage();
		}
	}

	// 加载首页
	private void LoadMainPage() {
			// The page is the setting "WebQQUrl" (tests point it at the stand-in server).
			curUrl = Setting.GetConfig(context, "WebQQUrl", "http://w.qq.com/");
		if (wv != null){
			wv.loadUrl(curUrl);	
     }
	}

	// 关闭窗口
	@Override
	public void FireCloseWindows() {
		// Loading about:blank unloads the current page.
		if (wv != null)
			wv.loadUrl("about:blank");
		// the 10-s poller stops with the window
		handlerGetInfo.removeCallbacks(runnableGetInfo);
	}

	@Override
	public void FireSpecialOperate() {
		// Back steps through the view's history; the window closes only when no history is left or
		// there is no view.
		if (wv != null && wv.canGoBack())
				wv.goBack();
		else
			Close();
	}

	/**
	 * Called directly from onJsPrompt rather than through a JavaScript interface. Non-null HTML
	 * containing the class text "member_msg text_ellipsis" sets the shared static QQStatus to
	 * "nomsg", any other non-null HTML sets it to "unlogin", and null leaves it unchanged.
	 */
	final class InJavaScriptLocalObj {
		public void showSource(String html) {
			if (html != null) {
				if (!html.contains("member_msg text_ellipsis")) {
					QQStatus = "unlogin";
				} else {
					QQStatus = "nomsg";
				}
			}
		}
	}
}
