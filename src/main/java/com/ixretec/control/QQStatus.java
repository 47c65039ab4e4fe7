package com.ixretec.control;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.ixretec.WebQQWnd;
import com.ixretec.launcher.Launcher;

/** 
 * Purpose:  taskbar QQ icon; shows WebQQWnd.QQStatus, click opens the WebQQWnd window
 **/
public class QQStatus extends AbsoluteLayout {
	private Context context;
	private ImageView qqImg;
	private String status = "";
	private Handler handler = new Handler();

	public void AdjustPosition(LayoutParams lp) {
		this.setLayoutParams(lp);
		qqImg.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
	}

	public QQStatus(final Context context, LayoutParams lp, ViewGroup menuWnd) {
		super(context);
		this.context = context;
		this.setLayoutParams(lp);
		qqImg = Setting.AddImageView(context, this, R.drawable.qq_unlogin, 0, 0, lp.width, lp.height);
		RefreshWnd();
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Launcher.getInstance(context).DesktopClick();
				} catch (Exception e) {
				}
				OpenQQ();
			}
		});
	}

	public void RefreshWnd() {
		if (!status.equals(WebQQWnd.QQStatus)) {
			status = WebQQWnd.QQStatus;
			qqImg.setImageResource(status.equals("nomsg") ? R.drawable.qq_nomsg : R.drawable.qq_unlogin);
		}
	}

	/**
	 * Opens the web QQ window whose status this icon shows; a hidden one (its close only hides it)
	 * is shown again with its session
	 */
	private void OpenQQ() {
		try {
			Launcher.getInstance(context).CreateWindow("WebQQWnd", Setting.GetText(context, "WndWebQQ"), "");
		} catch (Exception e) {
		}
	}

	// Refreshes the icon from WebQQWnd.QQStatus every 10 seconds (in step with WebQQWnd polling)
	private Runnable runnable = new Runnable() {
		public void run() {
			RefreshWnd();
			handler.postDelayed(this, 10000);
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		handler.postDelayed(runnable, 10000);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}
}
