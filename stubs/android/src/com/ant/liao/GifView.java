package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

/**
 * Stand-in for the outside GifView library, which no registry serves: a small view that
 * plays the GIF resource it is given, scaled to its show dimension. Only the members the
 * app calls.
 */
public class GifView extends View {
	public enum GifImageType { COVER }

	private Movie movie;
	// The first frame, when the platform cannot play the GIF (Movie gives null)
	private Bitmap still;
	private int showWidth = -1, showHeight = -1;
	private long start;

	public GifView(Context ctx) {
		super(ctx);
	}

	public void setGifImage(int resId) {
		movie = Movie.decodeStream(getResources().openRawResource(resId));
		still = movie == null ? BitmapFactory.decodeResource(getResources(), resId) : null;
		start = 0;
		invalidate();
	}

	public void setShowDimension(int width, int height) {
		showWidth = width;
		showHeight = height;
	}

	/** The frames are always drawn over the last one: COVER is the only type the app uses. */
	public void setGifImageType(GifImageType type) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null && still != null)
			canvas.drawBitmap(still, null, new Rect(0, 0, showWidth > 0 ? showWidth : getWidth(), showHeight > 0 ? showHeight : getHeight()), null);
		if (movie == null || movie.width() == 0 || movie.height() == 0)
			return;
		long now = SystemClock.uptimeMillis();
		if (start == 0)
			start = now;
		int duration = movie.duration();
		movie.setTime(duration > 0 ? (int) ((now - start) % duration) : 0);
		int w = showWidth > 0 ? showWidth : getWidth(), h = showHeight > 0 ? showHeight : getHeight();
		canvas.save();
		canvas.scale((float) w / movie.width(), (float) h / movie.height());
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0)
			invalidate();
	}
}
