/*
 * Lets the user choose which side bars appear by toggling them in a full list, previews the choice
 * in a second list, and on confirm stores it and refreshes the launcher. The constructor stacks a
 * title, the full list, a second title, the preview list and a button pair, then initBarList fills
 * both lists from the stored "ToolBars" config. Clicks on the full list rewrite the shared
 * toolBars string, which ConfirmSubmit saves. AdjustPosition repeats the same layout for a new
 * size.
 */
package com.ixretec;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.ixretec.control.SuperWindow;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.CheckBoxGroup;
import com.obdevex.control.EventPool;
import com.obdevex.control.WindowButton;
import com.obdevex.mobiletool.NoSortHashtable;

public class SettingSideBar extends SuperWindow {
	//控件声明
	private CheckBoxGroup cbgSetting;
	private CheckBoxGroup cbgResult;
	private WindowButton buttonConfirm;
	private WindowButton buttonCancel;
	private TextView labelSetting;
	private TextView labelResult;

	private int listHeight;
	/**
	 * Chosen side-bar codes joined by commas, with a leading and a trailing comma, e.g. ",a,b,";
	 * it keeps the stored value until the first click on the full list.
	 */
	private String toolBars;
	
	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		//调整布局
		setLayoutParams(lp);
		// The two lists share equally what remains after the two titles, a 5-pixel gap and a
		// Ratio(60) band. For example, with height 600, Ratio(60) 60 and int40 40, (600-60-5-80)/2
		// gives 227 after integer division.
		listHeight = (lp.height - Setting.Ratio(60) - 5 - Setting.int40 * 2) / 2;
		//信息标题
		labelSetting.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, Setting.int40));
		//已设置
		com.obdevex.mobiletool.Setting.Rect rcLbSetting = Setting.GetRect(labelSetting.getLayoutParams());
		// Each element takes its top from the bottom of the one above, so this order must be kept.
		cbgSetting.AdjustPosition(Setting.CreateLayoutParams(0, rcLbSetting.bottom, lp.width, listHeight));
		//已选标题
		com.obdevex.mobiletool.Setting.Rect rcSetting = Setting.GetRect(cbgSetting.getLayoutParams());
		labelResult.setLayoutParams(Setting.CreateLayoutParams(0, rcSetting.bottom, lp.width, Setting.int40));
		//已选中
		com.obdevex.mobiletool.Setting.Rect rcLbResult = Setting.GetRect(labelResult.getLayoutParams());
		cbgResult.AdjustPosition(Setting.CreateLayoutParams(0, rcLbResult.bottom, lp.width, rcSetting.height));
		//按钮布局
		com.obdevex.mobiletool.Setting.Rect rcLogin = Setting.GetRect(buttonConfirm);
		com.obdevex.mobiletool.Setting.Rect rcCancel = Setting.GetRect(buttonCancel);
		// Centres the two buttons, with a 10-pixel gap between them, on the bottom edge. For
		// example, width 400 and two 100-wide buttons give x = (400-100-100-10)/2 = 95, so cancel
		// starts at 195+10 = 205.
		buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, (lp.width - rcLogin.width - rcCancel.width - 10) / 2, lp.height - rcLogin.height));
		rcLogin = Setting.GetRect(buttonConfirm.getLayoutParams());
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcLogin.right + 10, rcLogin.top));
	}

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param lp 控件大小参数
	 */
	public SettingSideBar(Context context, AbsoluteLayout.LayoutParams lp) {
		super(context);
		//设置布局
		setLayoutParams(lp);
		
		listHeight = (lp.height - Setting.Ratio(60) - 5 - Setting.int40 * 2) / 2;
		//信息标题
		labelSetting = Setting.AddTextView(context, this, Setting.GetText(context, "SideBarSetTips"), 0, 0, lp.width, Setting.int40);
		labelSetting.setTextColor(Color.BLACK);
		labelSetting.setTextSize(Setting.RatioFont(15));

		//已设置
		cbgSetting = Setting.AddCheckBoxGroup(context, this, 0, Setting.GetRect(labelSetting.getLayoutParams()).bottom, lp.width, listHeight);
		com.obdevex.mobiletool.Setting.Rect rcSetting = Setting.GetRect(cbgSetting.getLayoutParams());
		cbgSetting.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
			@Override
			public void Operate(EventPool.OperateEvent event) {
				//按选中项重建工具栏列表
				NoSortHashtable nshSideBars = (NoSortHashtable) event.getPara();
				// Rebuilt from scratch on every click from the items carried by the event; with no
				// items it is just ",".
				toolBars = ",";
				for (int i = 0; i < nshSideBars.size(); i++)
					toolBars += nshSideBars.getKey(i) + ",";
				// This listener reads cbgResult when it runs, and that field is assigned only
				// further down the constructor.
				cbgResult.SetData(nshSideBars, toolBars, false);
			}
		});
		
		//信息标题
		labelResult = Setting.AddTextView(context, this, Setting.GetText(context, "SideBarSelected"), 0, rcSetting.bottom, lp.width, Setting.int40);
		labelResult.setTextColor(Color.BLACK);
		labelResult.setTextSize(Setting.RatioFont(15));

		//已选中
		cbgResult = Setting.AddCheckBoxGroup(context, this, 0, Setting.GetRect(labelResult.getLayoutParams()).bottom, lp.width, rcSetting.height);
		com.obdevex.mobiletool.Setting.Rect rcResult = Setting.GetRect(cbgResult.getLayoutParams());
		cbgResult.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
			@Override
			public void Operate(EventPool.OperateEvent event) {
			}
		});
		
		//保存按钮
		buttonConfirm = Setting.AddWindowButton(context, this, R.drawable.btn_save, Setting.GetText(context, "Confirm"), 10, rcResult.bottom + Setting.int20);
		// The first placement of both buttons only supplies their sizes; the button layout below
		// moves both to the bottom row.
		com.obdevex.mobiletool.Setting.Rect rcLogin = Setting.GetRect(buttonConfirm);
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//保存并关闭
				ConfirmSubmit();
			}
		});
		
		//取消按钮
		buttonCancel = Setting.AddWindowButton(context, this, R.drawable.btn_close, Setting.GetText(context, "Cancel"), rcLogin.width * 2 + 10,
								rcLogin.top);
		com.obdevex.mobiletool.Setting.Rect rcCancel = Setting.GetRect(buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Setting.CloseWindowInButton(context, v);
			}
		});
		
		//按钮布局
		buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, 
				(lp.width - rcLogin.width - rcCancel.width - 10) / 2, lp.height - rcLogin.height));
		rcLogin = Setting.GetRect(buttonConfirm.getLayoutParams());
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcLogin.right + 10,
							rcLogin.top));
		
		// Runs last because it fills both checkbox groups, which must exist by this point.
		initBarList();
	}

	private void initBarList(){
		toolBars = Setting.GetConfig(context, "ToolBars", Setting.InitSideBars);
		//初始化列表
		NoSortHashtable nshSideBars = new NoSortHashtable();
		com.obdevex.mobiletool.Setting.BarInfo[] barInfos = Setting.SideBars(context);
		for (int j = 0; j < barInfos.length; j++){
    		com.obdevex.mobiletool.Setting.BarInfo barInfo = barInfos[j];
    		nshSideBars.put(barInfo.code, barInfo.name);
    	}
		cbgSetting.SetData(nshSideBars, toolBars, true);
		// The full list gets every bar, while the preview gets what GetSideBarsEx returns for
		// toolBars.
		cbgResult.SetData(Setting.GetSideBarsEx(context, toolBars), toolBars, false);
	}

	private void ConfirmSubmit() {
		// Saves whatever toolBars holds, so confirming without any click writes back the value
		// read in initBarList.
		Setting.SetConfig(context, "ToolBars", toolBars);
		// The desktop redraws at once, adding the newly chosen gadgets and dropping the others.
		Launcher.getInstance(context).RefreshDeskIcons();
		Close();
		Setting.ShowMessage(context, Setting.GetText(context, "SideBarSetOK"));
	}

}
