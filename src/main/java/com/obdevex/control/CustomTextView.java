/*
 * Text view that applies the shared theme typeface whenever Setting.ThemeFontTypeface is set; the
 * one-argument constructor also forces black text at size 14 scaled through Setting.RatioFont,
 * while the two-argument one leaves color and size alone.
 */
package com.obdevex.control;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.obdevex.mobiletool.Setting;

public class CustomTextView extends TextView {
	
	public CustomTextView(Context context) {
		super(context);
		//字号按屏幕比例换算
		setTextColor(Color.BLACK);
		setTextSize(Setting.RatioFont(14));
		if (Setting.ThemeFontTypeface != null)
			setTypeface(Setting.ThemeFontTypeface);
	}
	
	/**
	 * 只应用主题字体,不设置颜色和字号
	 */
	public CustomTextView(Context context, Object newObject) {
		super(context);
		if (Setting.ThemeFontTypeface != null)
			setTypeface(Setting.ThemeFontTypeface);
	}
}
