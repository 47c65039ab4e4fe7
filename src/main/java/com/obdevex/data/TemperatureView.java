package com.obdevex.data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Line chart of the five days' highs (red) and lows (blue), one column a day across widthPx,
 * each point labelled with its temperature in the line's colour.
 */
public class TemperatureView extends View {
	private int mWidth;
	private int[] mHigh, mLow;
	private Paint line = new Paint(Paint.ANTI_ALIAS_FLAG), text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float density;

	public TemperatureView(Context context, int widthPx, int[] high, int[] low) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		mWidth = widthPx;
		int n = Math.min(high.length, low.length);
		mHigh = new int[n];
		mLow = new int[n];
		// The text may give "low~high": the larger of the pair is the high
		for (int i = 0; i < n; i++) {
			mHigh[i] = Math.max(high[i], low[i]);
			mLow[i] = Math.min(high[i], low[i]);
		}
		line.setStrokeWidth(2 * density);
		text.setTextSize(12 * density);
		text.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec), resolveSize((int) (110 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = mHigh.length;
		if (n == 0)
			return;
		int max = mHigh[0], min = mLow[0];
		for (int i = 0; i < n; i++) {
			max = Math.max(max, mHigh[i]);
			min = Math.min(min, mLow[i]);
		}
		float pad = text.getTextSize() + 6 * density, top = pad, bottom = getHeight() - pad;
		float col = (float) getWidth() / n, span = Math.max(1, max - min);
		float[] xs = new float[n], yh = new float[n], yl = new float[n];
		for (int i = 0; i < n; i++) {
			xs[i] = col * i + col / 2;
			yh[i] = bottom - (mHigh[i] - min) * (bottom - top) / span;
			yl[i] = bottom - (mLow[i] - min) * (bottom - top) / span;
		}
		DrawLine(canvas, xs, yh, Color.rgb(255, 120, 60), -6 * density, mHigh);
		DrawLine(canvas, xs, yl, Color.rgb(80, 170, 255), text.getTextSize() + 6 * density, mLow);
	}

	// The polyline, a dot at each day and its value above (dy < 0) or below the dot
	private void DrawLine(Canvas canvas, float[] xs, float[] ys, int color, float dy, int[] values) {
		line.setColor(color);
		text.setColor(color);
		for (int i = 0; i < xs.length; i++) {
			if (i > 0)
				canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], line);
			canvas.drawCircle(xs[i], ys[i], 3 * density, line);
			canvas.drawText(values[i] + "°", xs[i], ys[i] + dy, text);
		}
	}
}
