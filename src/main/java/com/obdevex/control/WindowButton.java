/*
 * Builds a text button sized to its title. DrawButton measures the text, sets the caller's layout
 * params to that width, and adds a background made either of one theme drawable or of three
 * slices. It then lays a centred single-line white label over the background and attaches a touch
 * listener for pressed feedback. The constructor without a thumbnail builds no children, so
 * getTextView returns null for such a button.
 */
package com.obdevex.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevex.R;
import com.obdevex.mobiletool.Setting;

public class WindowButton extends AbsoluteLayout {
    private TextView titleTextView;
    private Context context;

    public WindowButton(Context context, int thumbnail, String title,
                        AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.context = context;
        DrawButton(thumbnail, title, layoutParams,true);
    }//endfun

    public WindowButton(Context context, String title,
                        AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.context = context;
    }//endfun

    public WindowButton(Context context, int thumbnail, String title, boolean isCommon,
                        AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.context = context;
        DrawButton(thumbnail, title, layoutParams,isCommon);
    }//endfun

    public TextView getTextView() {
        return titleTextView;
    }

    private void DrawButton(int thumbnail, String title,
                            AbsoluteLayout.LayoutParams layoutParams,boolean isCommon) {
        //根据文字的宽度和实际的可用宽度来设置显示
        int mWidth = Setting.GetTextViewWidth(context, title, Setting.RatioFont(13));
        int mHeight = Setting.Ratio(52);//规定死高度
        mWidth += Setting.Ratio(37);//宽度以适应按钮的文字宽度为准
        // The caller's LayoutParams object is modified and reused as this view's params.
        layoutParams.width = mWidth;
        setLayoutParams(layoutParams);
        setPadding(0, 0, 0, 0);
        int pbleft = Setting.Ratio(10);
        if(isCommon){
            // When a theme btnbg drawable exists, it replaces the three slices and covers the full
            // width, at layoutParams.height less Setting.int15.
            Drawable drawable= Setting.readDrawableFromTheme(context, R.drawable.btnbg);
            // Without a theme drawable, pbleft-wide end caps sit at 0 and at width minus pbleft,
            // with the middle stretched between them. A width W leaves the middle W - 2*pbleft
            // wide.
            if(drawable!=null){
                ImageView bgcontent=Setting.AddImageView(context, this,R.drawable.clearbg,
                        0,0,
                        layoutParams.width,
                        layoutParams.height -Setting.int15);
                bgcontent.setBackgroundDrawable(drawable);
            } else{
                //左侧圆形弧边的
                Setting.AddImageView(context, this,
                        Setting.GetWindowsDrawableId(context, ("button_bgleft")),
                        0, 0,
                        pbleft, mHeight);
                //中间填充的
                Setting.AddImageView(context, this,
                        Setting.GetWindowsDrawableId(context, ("button_bgmiddle")),
                        pbleft, 0,
                        layoutParams.width - pbleft * 2, mHeight);
                //右侧圆边的
                Setting.AddImageView(context, this,
                        Setting.GetWindowsDrawableId(context, ("button_bgright")),
                        layoutParams.width - pbleft, 0,
                        pbleft, mHeight);
            }
        }
        titleTextView = Setting.AddTextView(context, this, title,
                0, 0,
                layoutParams.width, mHeight - Setting.int6);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(Setting.RatioFont(13));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setSingleLine();
        // Non-common buttons get no background at all and show an underlined title instead.
        if(!isCommon){
            titleTextView.setText(Html.fromHtml("<u>" + title + "</u>"));
        }
        setClickable(true);
        setFocusable(true);//能够使用轨迹球选中
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On down, the raw screen coordinates are stored in the shared Setting.MouseX and
                // Setting.MouseY, and the pressed look is shown with padding and red text. On up,
                // both are restored.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Setting.MouseX = (int) event.getRawX();
                        Setting.MouseY = (int) event.getRawY();
                        v.setPadding(2, 2, 2, 2);
                        titleTextView.setTextColor(Color.RED);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setPadding(0, 0, 0, 0);
                        titleTextView.setTextColor(Color.WHITE);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        });
    }//endsub
}
