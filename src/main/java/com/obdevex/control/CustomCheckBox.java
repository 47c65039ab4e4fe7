/*
 * A single-line check box with no padding or background that swaps between checked and unchecked
 * images and uses the theme typeface when one is loaded.
 */
package com.obdevex.control;

import android.content.Context;
import android.widget.CheckBox;

import com.obdevex.R;
import com.obdevex.mobiletool.Setting;

public class CustomCheckBox extends CheckBox {

	@Override
	public void setChecked(boolean checked) {
		// The image is set before the state changes, so it always matches the new value.
		this.setButtonDrawable(checked ? R.drawable.checked : R.drawable.unchecked);
		super.setChecked(checked);
	}

	public CustomCheckBox(Context context) {
		super(context);
		this.setSingleLine();
		this.setPadding(0, 0, 0, 0);
		this.setBackgroundDrawable(null);
		if (Setting.ThemeFontTypeface != null)
			this.setTypeface(Setting.ThemeFontTypeface);
	}
}
