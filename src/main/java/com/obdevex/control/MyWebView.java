/*
 * Extends WebView to sort each finished touch into a horizontal swipe, a vertical swipe or a
 * click, judged by how far the finger moved between press and release. Swipes go to an optional
 * GestureCallBack, and every event is then passed on to WebView's own handling.
 */
package com.obdevex.control;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.obdevex.mobiletool.Setting;

import java.util.Calendar;

public class MyWebView extends WebView {
    static final int MIN_DISTANCE_X = 100;
    static final int MIN_DISTANCE_Y = 100;

    static final int MIN_HORIZONTAL = 100;
    static final int MIN_VERTICAL = 100;

    private float downX,upX;
    private float downY,upY;

    GestureCallBack gesturecallback;

    /**
     * Time of the last press, or of construction before any press; a release counts as a click
     * only within 1000 ms of it.
     */
    private long clickTime=Calendar.getInstance().getTimeInMillis();


    public MyWebView(Context context) {
        super(context);
    }

    public interface GestureCallBack { //定义一个回调接口
        void onRightSwipe();
        void onLeftSwipe();
        void onTopSwipe();
        void onBottomSwipe();

    }

    public void setGestureCallBack(GestureCallBack gesturecallback) {
        this.gesturecallback = gesturecallback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event, not only a press, updates the shared static pointer position in Setting.
        Setting.MouseX = (int)event.getRawX();
        Setting.MouseY = (int)event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX=event.getX();
                downY=event.getY();
                // DOWN only records the press position and time; the gesture is judged on UP.
                clickTime=Calendar.getInstance().getTimeInMillis();
                break;
            case MotionEvent.ACTION_UP:
                upX=event.getX();
                upY=event.getY();
                // Each delta is down minus up, so a positive deltaX means the finger moved left
                // and a positive deltaY means it moved up. Example: down x=300 and up x=150 with y
                // unchanged give deltaX=150 > 100, so onRightSwipe runs.
                float deltaX=downX-upX;
                float deltaY=downY-upY;
                float absDeltaX = Math.abs(downX-upX);
                float absDeltaY = Math.abs(downY-upY);

                if(absDeltaX > MIN_DISTANCE_X && (absDeltaY < MIN_DISTANCE_Y)){
                    if(deltaX < 0 && gesturecallback != null) {
                        gesturecallback.onLeftSwipe();//向右手势
                    }
                    if(deltaX > 0 && gesturecallback != null) {
                        gesturecallback.onRightSwipe(); //向左手势
                    }
                }
                // Any gesture that qualifies as neither a vertical nor a horizontal swipe counts
                // as a click if it ends within one second of the press.
                if(Math.abs(downY-upY)>MIN_DISTANCE_Y){
                    if(deltaY<0 && gesturecallback != null) {
                        gesturecallback.onTopSwipe();//向下手势
                    }
                    if(deltaY>0 && gesturecallback != null) {
                        gesturecallback.onBottomSwipe(); //向上手势
                    }
                }else if(!(absDeltaX > MIN_DISTANCE_X && (absDeltaY < MIN_DISTANCE_Y))) {
                    if(Calendar.getInstance().getTimeInMillis()-clickTime<1000){
                        performClick();//执行点击
                        clickTime = Calendar.getInstance().getTimeInMillis();
                    }
                }
                break;
        }
        // Any exception from WebView's handling is dropped, and the event is then reported as
        // consumed.
        boolean rtn = true;
        try{
            rtn = super.onTouchEvent(event);
        }catch(Exception e){
        }
        return rtn;
    }
}
