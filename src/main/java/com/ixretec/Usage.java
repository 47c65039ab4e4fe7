/*
 * Shows a help window with a centred title at the top, the formatted help text in a scroll area
 * beneath it, a hidden "do not remind" check box, and a confirm button that closes the window. The
 * constructor builds and places the views with absolute coordinates, and AdjustPosition repeats
 * the same placement for a new window size. Each step reads the rectangle of the view placed
 * before it. So the title must be placed before the scroll area, and the button before the check
 * box, which ends up just above the button.
 */
package com.ixretec;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixretec.control.SuperWindow;
import com.obdevex.control.CustomTextView;
import com.obdevex.control.WindowButton;
import com.obdevex.mobiletool.Setting.Rect;

/**
 * 使用说明的窗口
 * 
 */
public class Usage extends SuperWindow {

	// 标题
	private TextView labelTitle;
	// 说明
	private TextView labelDesc;

	// 确认框
	private CheckBox cbConfirm;
	// 确认按钮
	private  WindowButton buttonConfirm;
	// 说明滚动区域
	private ScrollView sv;

	private  int infoHeight;

	

	public Usage(Context context, LayoutParams layoutParams) {
		super(context);
		setLayoutParams(layoutParams);

		// The scroll area's height is the window height minus five fixed Setting heights; int80
		// matches the title height and int50 matches the check box height used below.
		infoHeight = layoutParams.height - Setting.int60 - Setting.int5- Setting.int80 - Setting.int50-Setting.int5;

		// 标题
		labelTitle = Setting.AddTextView(context, this, Setting.GetText(context, "ImportantHelpAlarm"),
				0, 0, layoutParams.width, Setting.int80);
		labelTitle.setGravity(Gravity.CENTER);
		labelTitle.setTextColor(Color.BLACK);
		labelTitle.setTextSize(Setting.RatioFont(20));
		Rect rcTitle = Setting.GetRect(labelTitle.getLayoutParams());

		// 说明
		labelDesc = new CustomTextView(context);
		labelDesc.setGravity(Gravity.TOP | Gravity.LEFT);
		labelDesc.setTextColor(Color.BLACK);
		labelDesc.setPadding(10, 0, 10, 0);
		labelDesc.setTextSize(Setting.RatioFont(14));
		// The underscore-to-hyphen replacement runs on the template before formatting, so
		// Setting.SDCardDir is inserted unchanged at the format specifier.
		String UsageHelpContent = String.format(Setting.GetText(context, "UsageHelpContent")
				.replace("_", "-"), Setting.SDCardDir);
		labelDesc.setText(UsageHelpContent);
		sv = new ScrollView(context);
		sv.addView( labelDesc);
		addView(sv, new AbsoluteLayout.LayoutParams(layoutParams.width, infoHeight, 0,
				rcTitle.bottom));
		// The check box's first position comes from the scroll area's bottom; it is moved again
		// once the button has been placed.
		Rect rcUping = Setting.GetRect(sv);

		// 再次提醒按钮
		cbConfirm = Setting
				.AddCheckBox(context, this, Setting.GetText(context, "NextTimeNotRemindMe"),
						"Confirm", 0, rcUping.bottom, layoutParams.width, Setting.int50);
		Rect rcRemeber = Setting.GetRect(cbConfirm);
		cbConfirm.setTextColor(Color.BLACK);
		// INVISIBLE keeps the check box's space in the layout, unlike GONE.
		cbConfirm.setVisibility(View.INVISIBLE);

		// 确认按钮
		buttonConfirm =Setting.AddWindowButton(context, this,
				R.drawable.btn_login, Setting.GetText(context, "Confirm"),
				Setting.int10, rcRemeber.bottom + Setting.int20);
		Rect rcLogin = Setting.GetRect(buttonConfirm);
		buttonConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Close();
			}
		});
		// Centres the button horizontally and rests it on the window's bottom edge: for a width of
		// 480 and a button 200 wide, x is (480 - 200) / 2 = 140.
		buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height,
				(layoutParams.width - rcLogin.width) / 2, layoutParams.height - rcLogin.height));
		// The rect is read again from the new params so its top is the button's final y, which
		// puts the check box int5 above the button.
		rcLogin = Setting.GetRect(buttonConfirm.getLayoutParams());
		// 再次提醒按钮放在确认按钮上方
		cbConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcRemeber.width, rcRemeber.height,
				rcRemeber.left, rcLogin.top - rcRemeber.height - Setting.int5));
		rcRemeber = Setting.GetRect(cbConfirm);
	} 

	@Override
	public void AdjustPosition(LayoutParams layoutParams) {
		setLayoutParams(layoutParams);
		rcWnd = Setting.GetRect(layoutParams);

		infoHeight = layoutParams.height - Setting.int60 - Setting.int5- Setting.int80 - Setting.int50-Setting.int5;
		labelTitle.setLayoutParams(Setting.CreateLayoutParams(0, 0, layoutParams.width, Setting.int80));
		Rect rcTitle = Setting.GetRect(labelTitle.getLayoutParams());
		sv.setLayoutParams(new AbsoluteLayout.LayoutParams(layoutParams.width, infoHeight, 0,
				rcTitle.bottom));

		// The check box keeps the width, height and left edge it already had; only its vertical
		// position follows the moved button.
		Rect rcRemeber = Setting.GetRect(cbConfirm);

		Rect rcLogin = Setting.GetRect(buttonConfirm);
		buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height,
				(layoutParams.width - rcLogin.width) / 2, layoutParams.height - rcLogin.height));
		rcLogin = Setting.GetRect(buttonConfirm.getLayoutParams());

		cbConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcRemeber.width, rcRemeber.height,
				rcRemeber.left, rcLogin.top - rcRemeber.height - Setting.int5));
	}
}
