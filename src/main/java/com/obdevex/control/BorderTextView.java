/*
 * Text view that draws a one-pixel frame over its text in the theme's MenuBgColor, or black by
 * default.
 */
package com.obdevex.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obdevex.mobiletool.Setting;

public class BorderTextView extends TextView {

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(Setting.GetColorConfigFromTheme(getContext(),
				"MenuBgColor", Color.BLACK));
		// The lines end at width-1 and height-1 so that the right and bottom edges fall on the
		// last pixel inside the view.
		canvas.drawLine(0, 0, this.getWidth() - 1, 0, paint);// 上
		canvas.drawLine(0, 0, 0, this.getHeight() - 1, paint);// 左
		canvas.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1,
				this.getHeight() - 1, paint);// 右
		canvas.drawLine(0, this.getHeight() - 1, this.getWidth() - 1,
				this.getHeight() - 1, paint);// 下
	}

	public BorderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
