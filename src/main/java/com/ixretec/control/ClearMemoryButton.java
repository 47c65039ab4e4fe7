/*
 * Builds a clear-memory launcher button from an inflated icon layout of 48 by 48 scaled units plus
 * a scrolling title, arranged vertically or horizontally. Both the inner icon view and the button
 * record the raw touch-down position in Setting.MouseX and MouseY. A long press on the icon is
 * forwarded to the button's own long-click handling. Pressing swaps in a highlight background that
 * is cleared on release or cancel, and a plain click does nothing.
 */
package com.ixretec.control;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixretec.R;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.ImageButtonEx;
import com.obdevex.mobiletool.ButtonStyle;
import com.obdevex.mobiletool.Setting;

/**
 * 清理内存按钮
 */
@SuppressLint("DefaultLocale")
public class ClearMemoryButton extends ImageButtonEx
{
	/**
	 * 清理内存按钮
	 * 
	 * @param context
	 * @param title
	 * @param drawable
	 */
	public ClearMemoryButton(Launcher context, String title, Drawable drawable, boolean isVertical,
			ButtonStyle buttonStyle, boolean isRecycleBin)
	{
		super(context);
		this.buttonStyle = buttonStyle;
		this.isRecycleBin = isRecycleBin;
		DrawImageButton(context, title, drawable, Setting.Ratio(48), Setting.Ratio(48), isVertical);
	}

	/*
	 * 绘制按钮
	 * 
	 * @param context
	 * 
	 * @param title
	 * 
	 * @param drawable
	 * 
	 * @param iconWidth
	 * 
	 * @param iconHeight
	 * 
	 * @param isVertical
	 */
	private void DrawImageButton(Launcher context, String title, Drawable drawable, int iconWidth, int iconHeight,
			boolean isVertical)
	{
		View clearmemeroyView = context.getInflater().inflate(R.layout.widget_clear_memery, null);
		clearmemeroyView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// Forwarding lets a long-click listener attached to this button fire even when the
				// press lands on the inflated child.
				return performLongClick();
			}
		});
		clearmemeroyView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					Setting.MouseX = (int) event.getRawX();
					Setting.MouseY = (int) event.getRawY();
				}
				// Returning false leaves the event unconsumed so long-press detection on the child
				// still proceeds.
				return false;
			}
		});

		addView(clearmemeroyView, new LinearLayout.LayoutParams(iconWidth, iconHeight));
		// 滚动字幕
		mText = Setting.AddAlwaysMarqueeTextView(context, this, "", 0, 0, 0, 0);
		mText.setPadding(0, 0, Setting.int4, 0);
		mText.setTextSize(Setting.RatioFont(14));
		mText.setSingleLine();
		// 竖排时按按钮样式显示标题
		if (isVertical)
		{
			mText.setGravity(Gravity.CENTER_HORIZONTAL);
			// In vertical mode the title goes through SetButtonStyle with the stored style rather
			// than being set directly.
			SetButtonStyle(title, buttonStyle);
		}
		else
		{
			mText.setGravity(Gravity.LEFT);
			mText.setText(title);
		}
		setClickable(true);
		if (!isVertical)
		{
			// 绘制主题
			setBackgroundColor(Color.GRAY);
			mText.setTextColor(Color.BLACK);
			// Extra left padding applies only when an image view already exists.
			if (mImage != null)
			{
				mText.setPadding(Setting.int5, 0, 0, 0);
			}
			try
			{
				setBackgroundResource(R.drawable.clearbg);
			}
			catch (Exception e)
			{
			}
		}
		// 点击不执行任何操作
		setOnClickListener(new OnClickListener()
		{
			// Setting a listener keeps the view clickable, while the tap itself has no effect.
			@Override
			public void onClick(View v)
			{
			}
		});

		// 设置背景
		try
		{
			setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
					case MotionEvent.ACTION_DOWN:
						Setting.MouseX = (int) event.getRawX();
						Setting.MouseY = (int) event.getRawY();
						try
						{
							setBackgroundResource(R.drawable.desktop_btnbg);
						}
						catch (Exception | OutOfMemoryError e)
						{
						}
						break;
					case MotionEvent.ACTION_UP:
						// Resource 0 removes the background entirely, including the clearbg image
						// set in horizontal mode.
						setBackgroundResource(0);
						break;
					case MotionEvent.ACTION_CANCEL:
						setBackgroundResource(0);
						break;
					default:
						break;
					}
					// Not consuming the event lets the standard click and long-click handling
					// still run.
					return false;
				}
			});
		}
		catch (OutOfMemoryError e)
		{
		}

		// 设置对齐方式
		setOrientation(isVertical ? VERTICAL : LinearLayout.HORIZONTAL);
		if (isVertical)
		{
			// 按钮内容居中对齐
			setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		}
		else
		{
			setVerticalGravity(Gravity.CENTER_VERTICAL);
		}
		// The button's drawable state then follows its children's, so a pressed child shows the
		// whole button as pressed.
		addStatesFromChildren();
	}
}
