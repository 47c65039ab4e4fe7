/*
 * Wraps a WebView and a thin horizontal progress bar in an absolute layout sized by the caller,
 * and loads its start URL on construction. Navigation goes through VisitUrl, which sends network
 * URLs as POST requests. The WebView and chrome clients drive the progress bar, replace the first
 * failed load with a bundled error page, and show JavaScript alerts and confirms in app dialogs.
 * They also forward page events to the host: titles containing cmd: reach titleListener and
 * finished page URLs reach urlListener, each through a freshly built EventPool manager. Downloads
 * go to a Download helper whose completion dialog offers to open the saved file.
 */
package com.obdevex.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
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

import com.obdevex.R;
import com.obdevex.mobiletool.Setting;

import org.apache.http.util.EncodingUtils;

@TargetApi(Build.VERSION_CODES.FROYO)
public class WebControl extends AbsoluteLayout {
    public MyWebView wv = null;//自定义的WebView类
    public WebSettings ws = null;//WebView的Setting
    public ProgressBar progressBar;//进度条
    /**
     * Host callbacks set through the setters. They stay null until set and are handed to EventPool
     * on each event.
     */
    private EventPool.OperateEventListener titleListener, urlListener;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this control. Any message, whatever its what value, loads the bundled error page.
     */
    private Handler handler404 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            wv.loadUrl("file:///android_asset/404.html");
        }
    };
    private Context context;
    /**
     * Set once the error page has been shown. Nothing resets it, so later load errors in this
     * control are not replaced by the error page.
     */
    private boolean mFlag;

    public WebControl(Context appView, AbsoluteLayout.LayoutParams layoutParams, String defaulturl) {
        super(appView);
        this.context = appView;
        setLayoutParams(layoutParams);
        mFlag = false;
        wv = new MyWebView(appView);
        ws = wv.getSettings();
        ws.setAllowFileAccess(true);
        ws.setJavaScriptEnabled(true);//支持javascript
        ws.setBuiltInZoomControls(false);//不支持缩放
        // Network images stay blocked until onPageFinished clears this flag, so text renders
        // first.
        ws.setBlockNetworkImage(true);// 把图片加载放在最后来加载渲染
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setDomStorageEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Stops the failing load, clears the view and defers the error page to handler404
                // instead of loading it inside this callback. The flag stops an error on the error
                // page itself from starting another round.
                if (!mFlag) {
                    view.stopLoading();
                    view.clearView();
                    Message message = handler404.obtainMessage();
                    message.what = 1;
                    handler404.sendMessage(message);
                    mFlag = true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself; the bar is only made
                // visible so it tracks the new navigation.
                progressBar.setVisibility(View.VISIBLE);//进度条
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL certificate error cancels that load.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                ws.setBlockNetworkImage(false);// 页面加载完成后再加载图片
                progressBar.setVisibility(View.INVISIBLE);///进度条隐藏
                ///传递主机控制
                EventPool objEventPool = new EventPool();
                EventPool.OperateManager manager = objEventPool.new OperateManager();
                manager.addOperateListener((urlListener));
                manager.fireOperate(url);
                super.onPageFinished(view, url);
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The JsResult rides on the dialog as its tag and is confirmed by the positive
                // button. Returning true tells the WebView the alert is handled here.
                try {
                    new CommonDialog(context).setTitle(Setting.GetText(context, "IeConfirmDlg"))
                            .setTag(result).setMessage(message).setIconId(R.drawable.icon_question)
                            .setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    result.confirm();
                                }
                            }).show();
                } catch (Exception ee) {
                }
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Same as the alert, plus a negative button that cancels the result, so the page's
                // confirm() call gets false.
                try {
                    new CommonDialog(context).setTitle(Setting.GetText(context, "IeSelectDlg"))
                            .setTag(result).setMessage(message).setIconId(R.drawable.icon_question)
                            .setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    result.confirm();
                                }
                            }).setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    result.cancel();
                                }
                            }).show();
                } catch (Exception ee) {
                }
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);//设置进度值
                // At 100 the bar hides; onPageFinished hides it as well.
                if (progress == 100) {
                    progressBar.setVisibility(View.INVISIBLE); //完成不显示进度条
                }
                super.onProgressChanged(view, progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                //实现从h5页面取值
                if (title == null) {
                    // A null title becomes empty so the indexOf check is safe. Only titles
                    // containing cmd: anywhere in them are passed on to titleListener.
                    title = "";
                }
                if (title != null) {
                    if (title.indexOf("cmd:") != -1) {
                        //传递主机控制
                        EventPool objEventPool = new EventPool();
                        EventPool.OperateManager manager = objEventPool.new OperateManager();
                        manager.addOperateListener((titleListener));
                        manager.fireOperate(title);
                    }
                }
                super.onReceivedTitle(view, title);
            }
        });
        wv.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Every download the page starts goes to SaveWebFile with only its URL; type and
                // length are not used.
                SaveWebFile(url);
            }
        });
        wv.requestFocus();
        addView(wv, new AbsoluteLayout.LayoutParams(layoutParams.width,
                layoutParams.height, 0,
                0));
        progressBar = new ProgressBar(appView, null,
                android.R.attr.progressBarStyleHorizontal);     //横向进度条
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // The bar is a strip Setting.int10 tall laid over the bottom edge of the WebView;
        // AdjustPosition repeats this geometry.
        addView(progressBar, new AbsoluteLayout.LayoutParams(layoutParams.width,
                Setting.int10,
                0, layoutParams.height - Setting.int10));
        progressBar.setVisibility(INVISIBLE);                           //默认不显示进度条
        // Keeps the bar above the WebView, which was added first. progressBar is assigned before
        // the start URL is requested below, because the client callbacks set earlier dereference
        // it.
        progressBar.bringToFront();
        //执行转向页面
        GotoUrl(defaulturl);
    }

    /**
     * Reapplies the constructor's layout for a new size: the WebView fills the control and the bar
     * sits along its bottom edge.
     */
    public void AdjustPosition(AbsoluteLayout.LayoutParams LayoutPara) {
        setLayoutParams(LayoutPara);
        wv.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutPara.width,
                LayoutPara.height, 0, 0));
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutPara.width,
                Setting.int10,
                0, LayoutPara.height - Setting.int10));
    }//endsub

    public void setOnGetTitleListener(EventPool.OperateEventListener listener) {
        //监听点击事件，用来传递Html网页中的取值
        titleListener = listener;
    }//endsub

    public void setOnUrlChangedListener(EventPool.OperateEventListener listener) {
        //监听Url变化情况
        urlListener = listener;
    }//endsub

    private void SaveWebFile(final String LoadUrl) {
        // Download gets the context, the URL and a downloading message. Its completion event
        // carries the saved file path as its parameter.
        Download m_download = new Download(context, LoadUrl, context.getString(R.string.ex_downloading));
        m_download.setOnDownloadedListener(new EventPool().new OperateEventListener() {
            @Override
            public void Operate(EventPool.OperateEvent operateEvent) {
                // The event parameter is taken as the saved path and inserted into the
                // FileSavedSuccess text with String.format.
                final String sPath = operateEvent.getPara().toString();
                try {
                    new CommonDialog(context).setTitle(Setting.GetText(context, "Tips"))
                            .setMessage(String.format(Setting.GetText(context, "FileSavedSuccess"), sPath))
                            .setIconId(R.drawable.icon_question)
                            .setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        // Failures while opening the file are ignored silently.
                                        Setting.openFile(context, sPath);
                                    } catch (Exception ee) {
                                    }
                                }
                            }).setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            }).show();
                } catch (Exception ee) {
                }
            }
        });
    }//endsub

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history while there is any and consumes the key. Other keys, and
        // Back on the first page, go to the default handling.
        boolean bs = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
            wv.goBack(); //goBack()表示返回WebView的上一页面
            bs = true;
        } else bs = super.onKeyDown(keyCode, event);
        return bs;
    }//endsub

    public void setOnGetUrlListener(EventPool.OperateEventListener listener) {
        //传递主机控制
        titleListener = listener;
    }//endsub

    public void GotoUrl(String intentUrl) {
        // An empty URL leaves the current page as it is.
        if (intentUrl.equals("")) return;
        VisitUrl(intentUrl);
    }//endsub

    /**
     * GoBack and GoForward do nothing at either end of the history.
     */
    public void GoBack() {
        if (wv.canGoBack()) wv.goBack();
    }

    public void GoForward() {
        if (wv.canGoForward()) wv.goForward();
    }

    public void VisitUrl(String LoadUrl) {
        //访问网页
        try {
            // Only http and https URLs are loaded. Any other URL produces a UrlIsWrong message,
            // and any exception in this method is swallowed.
            if (URLUtil.isNetworkUrl(LoadUrl)) { //判断当前Url地址是否为一个网络链接
                String params = "";
                if (LoadUrl.contains("?")) {
                    //把参数单独分离出来，以POST方式提交
                    params = LoadUrl.substring(LoadUrl.indexOf("?") + 1);
                    LoadUrl = LoadUrl.substring(0, LoadUrl.indexOf("?"));
                }
                wv.postUrl(LoadUrl,
                        EncodingUtils.getBytes(params, "base64"));
            } else {
                Setting.ShowMessage(context, Setting.GetText(context, "UrlIsWrong"));
            }
        } catch (Exception et) {
        }
    }//endsub

    public void Refresh() {
        wv.reload();
    }//endsub
}
