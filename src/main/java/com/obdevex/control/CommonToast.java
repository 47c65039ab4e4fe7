/*
 * Builds a toast that copies the app's window frame: nine theme images surround a message box, and
 * a close button cancels the toast early. makeText creates a new plain Toast on each call, builds
 * its views, places it at the bottom right and returns it for the caller to show. The static view
 * fields are overwritten on every call, so they only ever hold the latest toast's views.
 */
package com.obdevex.control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdevex.mobiletool.Setting;

public class CommonToast extends Toast {

	/**
	 * Shared by all toasts and replaced on every makeText call.
	 */
	private static AbsoluteLayout mContentView;
	private static LinearLayout mRootView;
	private static TextView mContent;

	public CommonToast(Context context) {
		super(context);
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		// A plain Toast is returned, not a CommonToast.
		final Toast result = new Toast(context);
		// Half the shorter screen side: 1080 by 1920 gives 540 pixels; the height is fixed at
		// int160.
		int width = Math.min(Setting.ScreenWidth, Setting.ScreenHeight) / 2;
		int height = Setting.int160;

		mRootView = new LinearLayout(context);
		mRootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mContentView = new AbsoluteLayout(context);
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height, 0, 0);
		mContentView.setLayoutParams(lp);
		mRootView.addView(mContentView);

		// topleft
		Setting.AddImageView(context, mContentView, Setting.GetWindowsDrawableId(context, "tl"), 0, 0, Setting.int9, Setting.int9);
		// topright
		Setting.AddImageView(context, mContentView, Setting.GetWindowsDrawableId(context, "tr"), width - Setting.int9, 0, Setting.int9,
				Setting.int9);
		// topmid
		Setting.AddImageView(context, mContentView, Setting.GetWindowsDrawableId(context, "tm"), Setting.int9, 0, width - Setting.int9 * 2,
				Setting.int9);
		// bottomleft
		Setting.AddImageView(context, mContentView, Setting.GetWindowsDrawableId(context, "bl"), 0, height - Setting.int9, Setting.int9,
				Setting.int9);
		// bottomright
		Setting.AddImageView(context, mContentView, Setting.GetWindowsDrawableId(context, "br"), width - Setting.int9, height - Setting.int9,
				Setting.int9, Setting.int9);
		// bottommid
		Setting.AddImageView(context, mContentView, Setting.GetWindowsDrawableId(context, "bm"), Setting.int9, height - Setting.int9, width
				- Setting.int9 * 2, Setting.int9);
		// left
		Setting.AddImageView(context, mContentView, Setting.GetWindowsDrawableId(context, "left"), 0, Setting.int9, Setting.int9, height
				- Setting.int9 * 2);
		// right
		Setting.AddImageView(context, mContentView, Setting.GetWindowsDrawableId(context, "right"), width - Setting.int9, Setting.int9,
				Setting.int9, height - Setting.int9 * 2);
		// background
		Setting.AddImageView(context, mContentView, Setting.GetWindowsDrawableId(context, "trans_black"), Setting.int9, Setting.int9, width
				- Setting.int9 * 2, height - Setting.int9 * 2);
		// window right button
		ImageButtonEx btnClose = new ImageButtonEx(context, Setting.GetWindowsDrawableString("btnclose"), new AbsoluteLayout.LayoutParams(
				Setting.Ratio(46), Setting.Ratio(19), width - Setting.Ratio(46) - Setting.int12, Setting.int3));
		// result is final so the click handler can cancel the same toast it belongs to.
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				result.cancel();
			}
		});
		mContentView.addView(btnClose);
		Setting.GetRect(btnClose);// 获取关闭按钮矩形

		// add message
		mContent = new CustomTextView(context, null);
		mContent.setGravity(Gravity.LEFT | Gravity.TOP);
		mContent.setTextColor(Color.BLACK);
		mContent.setBackgroundColor(Setting.GetColorConfigFromTheme(context, "MenuBgColor", Color.parseColor("#F0F0F0")));
		mContent.setPadding(Setting.int10, 0, Setting.int10, 0);
		mContent.setHeight(height);
		mContent.setTextSize(Setting.RatioFont(13));
		mContent.setText(text);
		// The message starts int25 from the top, below the close button row, and is height - int9
		// - int25 tall so it ends at the bottom frame.
		mContentView.addView(mContent, new AbsoluteLayout.LayoutParams(width - Setting.int9 * 2, height - Setting.int9 - Setting.int25,
				Setting.int9, Setting.int25));
		result.setView(mRootView);

		// Anchored to the bottom-right corner, int5 in from both edges.
		result.setGravity(Gravity.BOTTOM | Gravity.RIGHT, Setting.int5, Setting.int5);
		result.setDuration(duration);
		return result;
	}
}
