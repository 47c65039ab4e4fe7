package com.ixretec.control;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixretec.Setting;

/**
 * Colour picker drawn in code: a hue ring around a saturation/brightness square, with the old
 * colour and the new one side by side below. Confirm calls back the chosen (opaque) colour.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private OnColorChangedListener listener;
	private int initialColor;
	private ColorPickerView picker;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		this.listener = listener;
		this.initialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		setTitle(Setting.GetText(context, "FontColorDesc"));
		int screen = Math.min(context.getResources().getDisplayMetrics().widthPixels,
				context.getResources().getDisplayMetrics().heightPixels);
		int side = screen * 3 / 5;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		picker = new ColorPickerView(context, initialColor, side);
		root.addView(picker, new LinearLayout.LayoutParams(side, side + side / 6));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button ok = new Button(context);
		ok.setText(Setting.GetText(context, "Confirm"));
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.colorChanged(picker.getColor());
				dismiss();
			}
		});
		Button cancel = new Button(context);
		cancel.setText(Setting.GetText(context, "Cancel"));
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(side, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	private static class ColorPickerView extends View {
		private static final int ZONE_NONE = 0, ZONE_RING = 1, ZONE_SQUARE = 2;
		private final int oldColor;
		private final float[] hsv = new float[3];
		private final int side;
		private final float ringWidth;
		private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint squarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF square = new RectF();
		private int zone = ZONE_NONE;

		ColorPickerView(Context context, int color, int side) {
			super(context);
			this.oldColor = color | 0xFF000000;
			Color.colorToHSV(oldColor, hsv);
			this.side = side;
			ringWidth = side / 10f;
			int[] hues = new int[7];
			for (int i = 0; i < 7; i++)
				hues[i] = Color.HSVToColor(new float[] { (i * 60) % 360, 1f, 1f });
			ringPaint.setShader(new SweepGradient(side / 2f, side / 2f, hues, null));
			ringPaint.setStyle(Paint.Style.STROKE);
			ringPaint.setStrokeWidth(ringWidth);
			markPaint.setStyle(Paint.Style.STROKE);
			markPaint.setStrokeWidth(Math.max(2f, side / 100f));
			// The square fits inside the ring with a small gap.
			float inner = side / 2f - ringWidth * 1.5f;
			float half = (float) (inner / Math.sqrt(2));
			square.set(side / 2f - half, side / 2f - half, side / 2f + half, side / 2f + half);
		}

		int getColor() {
			return Color.HSVToColor(hsv);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float c = side / 2f;
			float r = c - ringWidth / 2f;
			canvas.drawCircle(c, c, r, ringPaint);
			// Marker on the ring at the current hue (hue 0 at 3 o'clock, growing clockwise, as the
			// sweep gradient draws it)
			double a = Math.toRadians(hsv[0]);
			markPaint.setColor(Color.BLACK);
			canvas.drawCircle((float) (c + r * Math.cos(a)), (float) (c + r * Math.sin(a)), ringWidth / 2f, markPaint);

			// Saturation grows left to right, brightness bottom to top.
			int pure = Color.HSVToColor(new float[] { hsv[0], 1f, 1f });
			Shader sat = new LinearGradient(square.left, 0, square.right, 0, Color.WHITE, pure, Shader.TileMode.CLAMP);
			Shader val = new LinearGradient(0, square.top, 0, square.bottom, Color.WHITE, Color.BLACK,
					Shader.TileMode.CLAMP);
			squarePaint.setShader(new ComposeShader(val, sat, PorterDuff.Mode.MULTIPLY));
			canvas.drawRect(square, squarePaint);
			float mx = square.left + hsv[1] * square.width();
			float my = square.top + (1 - hsv[2]) * square.height();
			markPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
			canvas.drawCircle(mx, my, ringWidth / 3f, markPaint);

			// Old colour on the left, new colour on the right
			float top = side + side / 40f;
			float bottom = side + side / 6f;
			fillPaint.setColor(oldColor);
			canvas.drawRect(0, top, side / 2f, bottom, fillPaint);
			fillPaint.setColor(getColor());
			canvas.drawRect(side / 2f, top, side, bottom, fillPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX(), y = event.getY();
			float c = side / 2f;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				double d = Math.hypot(x - c, y - c);
				if (square.contains(x, y))
					zone = ZONE_SQUARE;
				else if (d >= c - ringWidth * 1.5f && d <= c + ringWidth / 2f)
					zone = ZONE_RING;
				else
					zone = ZONE_NONE;
				// fall through: the press itself picks
			case MotionEvent.ACTION_MOVE:
				if (zone == ZONE_RING) {
					float deg = (float) Math.toDegrees(Math.atan2(y - c, x - c));
					hsv[0] = deg < 0 ? deg + 360f : deg;
				} else if (zone == ZONE_SQUARE) {
					hsv[1] = Math.max(0f, Math.min(1f, (x - square.left) / square.width()));
					hsv[2] = Math.max(0f, Math.min(1f, 1f - (y - square.top) / square.height()));
				}
				if (zone != ZONE_NONE) {
					getParent().requestDisallowInterceptTouchEvent(true);
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				zone = ZONE_NONE;
				return true;
			}
			return super.onTouchEvent(event);
		}
	}
}
