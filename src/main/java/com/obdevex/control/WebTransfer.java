/*
 * Fetches a URL in the background through AQuery and hands the response text to titleListener. It
 * does this from a zero-sized layout that shows nothing.
 */
package com.obdevex.control;

import android.content.Context;
import android.webkit.URLUtil;
import android.widget.AbsoluteLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.obdevex.mobiletool.Setting;

public class WebTransfer extends AbsoluteLayout {//完全看不见的Frame
    private EventPool.OperateEventListener titleListener;
    private AQuery aQuery;

    public WebTransfer(Context appView, String tipinfo) {
        super(appView);
        setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        aQuery=new AQuery(appView);
    }//endsub

    public void setOnGetTitleListener(EventPool.OperateEventListener listener) {
        //监听点击事件，用来传递Html网页中的取值
        titleListener = listener;
    }//endsub

    public void SetTips(String showTips) {
    }///endsub

    public void VisitUrl(String LoadUrl) {
        //访问网页
        try {
            // Only network URLs are requested. Other URLs, and any exception raised while starting
            // the request, are dropped without notice.
            if (URLUtil.isNetworkUrl(LoadUrl)) { //判断当前Url地址是否为一个网络链接
                aQuery.ajax(LoadUrl, String.class, new AjaxCallback<String>(){
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        // titleListener is read when the response arrives, so it must be set by
                        // then. The body goes through Setting.DealNull before firing, and a fresh
                        // EventPool manager holding only that listener is built for each response.
                        super.callback(url, object, status);
                        ///传递主机控制
                        EventPool objEventPool = new EventPool();
                        EventPool.OperateManager manager = objEventPool.new OperateManager();
                        manager.addOperateListener((titleListener));
                        manager.fireOperate(Setting.DealNull(object));
                    }
                });
            }
        } catch (Exception et) {
        }
    }//endsub
}
