package com.obdevex.mobiletool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a short toast through the application context, from any thread.
 */
public class ToastUtils {
	public static void showToast(final int resId) {
		final Context ctx = Setting.getInstance();
		if (ctx == null)
			return;
		Runnable show = new Runnable() {
			public void run() {
				Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper())
			show.run();
		else
			new Handler(Looper.getMainLooper()).post(show);
	}
}
