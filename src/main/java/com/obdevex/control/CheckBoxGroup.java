/*
 * Lays out a set of CustomCheckBox children from a key/label table and reports the checked items
 * to one OperateEventListener. Each box is tagged "CheckBox"+key, and AdjustPosition, GetValue and
 * the click handler find boxes by that prefix and recover the key with substring(8). SetData
 * rebuilds the children. setOnMenuItemClickListener supplies the listener that each click fires
 * with a key-to-label table of the current selection.
 */
package com.obdevex.control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;

import com.obdevex.mobiletool.NoSortHashtable;
import com.obdevex.mobiletool.Setting;

public class CheckBoxGroup extends AbsoluteLayout {
	/**
	 * Number of columns per row in grid layout; it divides the width, so it must not be zero.
	 */
	private int iconsLine = 3;
	private Context context;
	private Setting.Rect wndRect;
	private EventPool.OperateEventListener mic;

	public CheckBoxGroup(Context context, LayoutParams lp) {
		super(context);
		iconsLine = 3;
		this.context = context;
		setLayoutParams(lp);
		wndRect = Setting.GetRect(lp);
	}
  
	public CheckBoxGroup(Context context, LayoutParams lp, int iconsLine) {
		super(context);
		this.iconsLine = iconsLine;
		this.context = context;
		setLayoutParams(lp);
		wndRect = Setting.GetRect(lp);
	}

	/**
	 * Re-places the existing boxes in a grid. For example, with 3 columns the fifth box (i=4) goes
	 * to row 4/3=1 and column 1, at top int50 and left width/3.
	 */
	public void AdjustPosition(LayoutParams lp) {
		setLayoutParams(lp);
		wndRect = Setting.GetRect(lp);
		int i = -1;
		int j = 0;
		
		int top = 0;
		int left = 0;
		int defaultHeight = Setting.int50;
		int defaultWidth = wndRect.width / iconsLine;
		for (int ii = 0; ii < this.getChildCount(); ii++) {
			if (this.getChildAt(ii).getTag() != null) {
				String wndName = this.getChildAt(ii).getTag().toString();
				if (wndName.startsWith("CheckBox")) {
					i++;
					if (i % iconsLine == 0)
						j = 0;
					top = defaultHeight * (i / iconsLine);
					left = defaultWidth * j;
					j++;
					CustomCheckBox childCb = (CustomCheckBox) getChildAt(ii);
					childCb.setLayoutParams(Setting.CreateLayoutParams(left, top, defaultWidth, defaultHeight));
				}
			}
		}
	}

	/**
	 * Returns key to label for each checked box, in child order, and an empty table when none is
	 * checked.
	 */
	public NoSortHashtable GetValue() {
		NoSortHashtable nshSideBars = new NoSortHashtable();
		for (int ii = 0; ii < this.getChildCount(); ii++) {
			if (this.getChildAt(ii).getTag() != null) {
				String wndName = this.getChildAt(ii).getTag().toString();
				if (wndName.startsWith("CheckBox")) {
					CheckBox cb = (CheckBox) this.getChildAt(ii);
					if (cb.isChecked())
						nshSideBars.put(wndName.substring(8), cb.getText());
				}
			}
		}
		return nshSideBars;
	}

	public void SetData(NoSortHashtable hsCheckbox, String strCheckedValue, boolean isEnable) {
		SetData(hsCheckbox, strCheckedValue, isEnable, true, false);
	}

	public void SetData(NoSortHashtable hsCheckbox, String strCheckedValue, boolean isEnable,boolean isMultiSelect) {
		SetData(hsCheckbox, strCheckedValue, isEnable, isMultiSelect, false);
	}

	public void SetData(NoSortHashtable hsCheckbox, String strCheckedValue, boolean isEnable,final boolean isMultiSelect, boolean isAutoLayout) {
		// The comma padding makes the indexOf check below match whole keys only. For example,
		// checked "1,12" becomes ",1,12,", which contains ",12," but not ",2,".
		strCheckedValue = "," + strCheckedValue + ",";
		removeAllViews();
		int i = -1;
		int j = 0;
		int top = 0;
		int left = 0;
		int defaultHeight = Setting.int50;
		int defaultWidth = wndRect.width / iconsLine;
		Setting.Rect rcCb = null;

		for (int ii = 0; ii < hsCheckbox.size(); ii++) {
			String key = hsCheckbox.getKey(ii).toString();
			String value = hsCheckbox.get(ii).toString();
			i++;
			if (i % iconsLine == 0)
				j = 0;
			top = defaultHeight
					* (isAutoLayout ? i / iconsLine : 0);
			// Auto layout uses the same grid as AdjustPosition; otherwise every box sits on row 0,
			// at the previous box's right edge.
			if (isAutoLayout) {
				left = defaultWidth * j;
			} else {
				left = (rcCb == null ? 0 : rcCb.right);
			}
			j++;
			// Width 0 is passed with height int50, and the resulting rect of the box is read next
			// to give the following box its left edge.
			CustomCheckBox cb = Setting.AddCheckBox(context, this, value, key,
					left, top, 0, Setting.int50);
			rcCb = Setting.GetRect(cb);

			cb.setTag("CheckBox" + key);
			cb.setTextColor(Color.BLACK);
			cb.setEnabled(isEnable);
			cb.setChecked(strCheckedValue.indexOf("," + key + ",") != -1);
			cb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Multi-select reports every checked box. Single-select unchecks all other
					// boxes, forces the clicked box checked and reports only that box.
					NoSortHashtable nshSideBars = new NoSortHashtable();
					if(isMultiSelect){
						for (int ii = 0; ii < CheckBoxGroup.this.getChildCount(); ii++) {
							
							if (CheckBoxGroup.this.getChildAt(ii).getTag() != null) {
								String wndName = CheckBoxGroup.this.getChildAt(ii).getTag().toString();
								if (wndName.startsWith("CheckBox")) {
									CheckBox cb = (CheckBox) CheckBoxGroup.this.getChildAt(ii);
									if (cb.isChecked())
										nshSideBars.put(wndName.substring(8), cb.getText());
								}
							}
						}
					}else{
						CheckBox cb1 = (CheckBox) v;
						for (int ii = 0; ii < CheckBoxGroup.this.getChildCount(); ii++) {
							
							if (CheckBoxGroup.this.getChildAt(ii).getTag() != null) {
								String wndName = CheckBoxGroup.this.getChildAt(ii).getTag()
										.toString();
								if (wndName.startsWith("CheckBox")) {
									CheckBox cb = (CheckBox) CheckBoxGroup.this.getChildAt(ii);
									if (!cb1.getTag().toString().equals(wndName)) {
										cb.setChecked(false);
									}
								}
							}
						}
						cb1.setChecked(true);
						nshSideBars.put(cb1.getTag().toString().substring(8), cb1.getText());
					}
					// Each click builds a new OperateManager that carries only mic, which is set
					// through setOnMenuItemClickListener.
					EventPool.OperateManager manager = (new EventPool()).new OperateManager();
					manager.addOperateListener(mic);
					manager.fireOperate(nshSideBars);
				}
			});
		}
	}
	public void setOnMenuItemClickListener(EventPool.OperateEventListener mic){
		this.mic = mic;
	}
}
