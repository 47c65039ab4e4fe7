/*
 * An image view that, while no user is logged in, draws a grey register hint diagonally across its
 * center.
 */
package com.obdevex.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import com.obdevex.mobiletool.Setting;

public class CustomImageView extends ImageView {
	private Context context;
	private Paint mTextPaint;

	public CustomImageView(Context context) {
		super(context);
		this.context = context;
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(Setting.RatioFont(60));
		mTextPaint.setColor(Color.GRAY);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawing after super.onDraw puts the text on top of the image; the canvas is moved to the
		// center and turned 45 degrees, so center-aligned text drawn at 0,0 lands in the middle on
		// a slant.
		if (!Setting.IsLogin()) {
			// 未登录时在图片中央斜向绘制注册提示
			canvas.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);
			canvas.rotate(45);
			canvas.drawText(Setting.GetText(context, "RegisterHint"), 0, 0, mTextPaint);
		}
	}

}
