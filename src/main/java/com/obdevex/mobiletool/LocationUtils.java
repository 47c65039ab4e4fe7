/*
 * Requests the server's getcity.aspx through WebTransfer and passes the reply text to the listener
 * set with setOnGetCityListener. The callback reads the cityListener field when the reply arrives,
 * so it uses whichever listener is set at that moment.
 */
package com.obdevex.mobiletool;

import android.content.Context;

import com.obdevex.control.EventPool;
import com.obdevex.control.WebTransfer;

public class LocationUtils {
    private EventPool.OperateEventListener cityListener;
    public void getCity(Context mContext,boolean isRefreshPersist) {
        WebTransfer wt = new WebTransfer(mContext,"");
        wt.VisitUrl(Setting.WebRoot + "tools/getcity.aspx");
        wt.setOnGetTitleListener(new EventPool().new OperateEventListener() {
            @Override
            public void Operate(final EventPool.OperateEvent event) {
                String data=event.getPara().toString();
                // Each reply gets a new OperateManager, which carries the string to the single
                // stored listener.
                EventPool.OperateManager operate = new EventPool().new OperateManager();
                operate.addOperateListener(cityListener);
                operate.fireOperate(data);
            }
        });
    }
    /**
    * Sets the listener that receives the city data.
    */
   public void setOnGetCityListener(
           EventPool.OperateEventListener listener) {
       this.cityListener = listener;
   }
}
