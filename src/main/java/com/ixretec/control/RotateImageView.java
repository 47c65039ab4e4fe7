package com.ixretec.control;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * An image drawn turned by an angle (clockwise, about its centre); used for clock hands
 */
public class RotateImageView extends ImageView {
	private int angle = 0;

	public RotateImageView(Context context) {
		super(context);
	}

	public void setAngle(int degrees) {
		if (angle != degrees % 360) {
			angle = degrees % 360;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
