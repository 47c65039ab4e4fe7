/*
 * Lays out a label on the left, a date text field in the middle and a calendar button at the right
 * edge of one row. Pressing the button opens a date picker seeded from the field's text, and the
 * chosen date is written back as year/month/day without zero padding. AdjustPosition repeats the
 * constructor's geometry for a new size.
 */
package com.ixretec.control;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ixretec.R;
import com.ixretec.Setting;
import com.obdevex.control.WindowButton;
import com.obdevex.mobiletool.Setting.Rect;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日历选择框
 * 
 */
public class CalendarPicker extends AbsoluteLayout
{
	/**
	 * 调整位置
	 */
	public void AdjustPosition(LayoutParams lp)
	{
		setLayoutParams(lp);
		label.setLayoutParams(Setting.CreateLayoutParams(0, 0, labelWidth, lp.height));
		// 提示
		Rect rcLb = Setting.GetRect(label.getLayoutParams());
		// 日历按钮
		Rect rcLogin = Setting.GetRect(button.getLayoutParams());
		// The button is pinned to the right edge by placing its left at lp.width minus its own
		// width, keeping its original top; the field then fills what remains between label and
		// button, less 5.
		button.setLayoutParams(new LayoutParams(rcLogin.width, rcLogin.height, lp.width - rcLogin.width,
				rcLogin.top));
		// 文本输入框
		text.setLayoutParams(Setting.CreateLayoutParams(labelWidth, 0, lp.width - rcLb.width - rcLogin.width - 5,
				lp.height));
	}

	/**
	 * 日历选择框
	 */
	public CalendarPicker(final Context context, String labelTitle, String editTitle, String hintTitle, int labelWidth,
			LayoutParams lp)
	{
		super(context);
		this.labelWidth = labelWidth;
		// 提示
		label = Setting.AddTextView(context, this, labelTitle, 0, 0, labelWidth, lp.height);
		label.setTextSize(Setting.RatioFont(16));
		label.setTextColor(Color.BLACK);
		label.setGravity(Gravity.CENTER_VERTICAL);
		Rect rcLb = Setting.GetRect(label.getLayoutParams());

		// 日历按钮
		button = Setting.AddWindowButton(context, this, R.drawable.btn_date, Setting.GetText(context, "CanlendarSelect"),
				0, 5);
		Rect rcLogin = Setting.GetRect(button.getLayoutParams());
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				java.util.Date myDate = new java.util.Date();
				// With an empty field the picker opens on the current date; text that fails to
				// parse as yyyy/MM/dd also leaves the current date in place.
				if (!text.getText().toString().equals(""))
				{
					try
					{
						myDate = new Date(new SimpleDateFormat("yyyy/MM/dd").parse(text.getText().toString()).getTime());
					}
					catch (ParseException e1)
					{

					}
				}
				// getYear counts from 1900 and getMonth from zero, matching the picker's
				// zero-based month; any failure creating or showing the dialog is ignored.
				try
				{
					// 日期选择框
					DatePickerDialog dlgDatePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener()
					{

						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
						{
							// Picker months start at zero, so one is added for display; the
							// written form parses back with the same pattern the next time the
							// button is pressed.
							text.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
						}
					}, myDate.getYear() + 1900,
							myDate.getMonth(), myDate.getDate());
					dlgDatePicker.show();
				}
				catch (Exception e)
				{
				}
			}
		});
		// The field starts at labelWidth and is lp.width minus the label and button widths minus 5
		// wide, so a 400-wide row with a 100 label and a 60 button gives 235.
		button.setLayoutParams(new LayoutParams(rcLogin.width, rcLogin.height, lp.width - rcLogin.width, rcLogin.top));
		// 文本输入框
		text = Setting.AddEditText(context, this, editTitle, labelWidth, 0, lp.width - rcLb.width - rcLogin.width - 5,
				lp.height);
		text.setHint(hintTitle);
		text.setTextSize(Setting.RatioFont(14));
		text.setGravity(Gravity.CENTER_VERTICAL);
		// The row's own layout params are applied last, after all children are sized from lp.
		setLayoutParams(lp);
	}

	/**
	 * 设置文本框的文本
	 */
	public void SetText(String value)
	{
		text.setText(value);
	}

	/**
	 * 返回文本框的指针
	 */
	public EditText GetEditText()
	{
		return text;
	}

	/**
	 * 返回提示的指针
	 */
	public TextView GetTextView()
	{
		return label;
	}

	/**
	 * 返回文本框的文本
	 */
	public String GetText()
	{
		return text.getText().toString();
	}

	/**
	 * 设置文本框是否可编辑
	 */
	public void SetEnable(boolean enable)
	{
		text.setEnabled(enable);
	}

	// 提示
	private TextView label;
	// 提示的宽度
	private int labelWidth;
	// 文本输入框
	private EditText text;
	// 日历选择按钮
	private WindowButton button;
}
