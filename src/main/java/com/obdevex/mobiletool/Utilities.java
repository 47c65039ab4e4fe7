package com.obdevex.mobiletool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Makes launcher icons of one standard size, optionally on a rounded backing (the icon mask).
 */
public class Utilities {
	private static int sIconWidth = -1;
	private static int sIconHeight = -1;
	private static final Canvas sCanvas = new Canvas();
	// Backing colours of masked icons; the key picks one, so an app keeps its colour
	private static final int[] MASK_COLORS = { 0xff2d89ef, 0xff00a300, 0xffda532c, 0xff9f00a7, 0xff1e7145, 0xffe3a21a, 0xff603cba, 0xffb91d47 };

	static {
		sCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
	}

	// Icon size from the resources (app_icon_size), re-read after a theme or screen change
	public static void initStatics(Context context) {
		int size;
		try {
			size = context.getResources().getDimensionPixelSize(com.obdevex.R.dimen.app_icon_size);
		} catch (Exception e) {
			size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		}
		sIconWidth = sIconHeight = size;
	}

	// The drawable scaled into a square icon bitmap, aspect ratio kept
	public static Bitmap createIconBitmap(Drawable icon, Context context) {
		synchronized (sCanvas) {
			if (sIconWidth == -1)
				initStatics(context);
			Bitmap bitmap = Bitmap.createBitmap(sIconWidth, sIconHeight, Bitmap.Config.ARGB_8888);
			sCanvas.setBitmap(bitmap);
			drawIcon(icon, 0, 0, sIconWidth, sIconHeight);
			sCanvas.setBitmap(null);
			return bitmap;
		}
	}

	/**
	 * With the icon mask on (Setting.isShowIconMask), the icon is drawn at 3/4 size on a rounded
	 * square whose colour comes from key (package or class name); otherwise as createIconBitmap.
	 */
	public static Bitmap createIconBitmapOverlayMask(String key, Drawable icon, Context context) {
		if (!Setting.isShowIconMask)
			return createIconBitmap(icon, context);
		synchronized (sCanvas) {
			if (sIconWidth == -1)
				initStatics(context);
			int w = sIconWidth, h = sIconHeight;
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			sCanvas.setBitmap(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			int index = key == null ? 0 : (key.hashCode() & 0x7fffffff) % MASK_COLORS.length;
			paint.setColor(MASK_COLORS[index]);
			float radius = w / 6f;
			sCanvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
			drawIcon(icon, w / 8, h / 8, w * 3 / 4, h * 3 / 4);
			sCanvas.setBitmap(null);
			return bitmap;
		}
	}

	// Draws icon centred in the box (left, top, width, height), keeping its aspect ratio
	private static void drawIcon(Drawable icon, int left, int top, int width, int height) {
		if (icon == null)
			return;
		if (icon instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) icon;
			if (bd.getBitmap() != null && bd.getBitmap().getDensity() == Bitmap.DENSITY_NONE)
				bd.setTargetDensity(sCanvas.getDensity());
		}
		int iw = icon.getIntrinsicWidth(), ih = icon.getIntrinsicHeight();
		int dw = width, dh = height;
		if (iw > 0 && ih > 0) {
			float ratio = (float) iw / ih;
			if (iw > ih)
				dh = (int) (width / ratio);
			else if (ih > iw)
				dw = (int) (height * ratio);
		}
		int l = left + (width - dw) / 2, t = top + (height - dh) / 2;
		android.graphics.Rect old = new android.graphics.Rect(icon.getBounds());
		icon.setBounds(l, t, l + dw, t + dh);
		icon.draw(sCanvas);
		icon.setBounds(old);
	}
}
