package com.obdevex.control;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.obdevex.mobiletool.Setting;

/**
 * A label with an edit box to its right, on one AbsoluteLayout (built by Setting.AddTextEditView).
 * An empty label gives the whole width to the edit box. The two follow the view's size.
 */
public class TextEditView extends AbsoluteLayout {
	private TextView txtLabel;
	private EditText txtEdit;

	public TextEditView(Context context) {
		this(context, "", "", "", null);
	}

	public TextEditView(Context context, String label, String text, String hint, AbsoluteLayout.LayoutParams lp) {
		super(context);
		txtLabel = new TextView(context);
		txtLabel.setText(label == null ? "" : label);
		txtLabel.setTextColor(Color.BLACK);
		txtLabel.setTextSize(Setting.RatioFont(14));
		txtLabel.setGravity(Gravity.CENTER_VERTICAL);
		txtLabel.setSingleLine();
		txtLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		addView(txtLabel);
		txtEdit = new EditText(context);
		txtEdit.setText(text == null ? "" : text);
		txtEdit.setHint(hint == null ? "" : hint);
		txtEdit.setTextSize(Setting.RatioFont(14));
		txtEdit.setSingleLine();
		addView(txtEdit);
		if (lp != null)
			setLayoutParams(lp);
	}

	// Width of the label: its text plus a gap, at most half the view
	private int LabelWidth(int width) {
		if (txtLabel.getVisibility() == View.GONE)
			return 0;
		int w = (int) txtLabel.getPaint().measureText(txtLabel.getText().toString()) + Math.max(Setting.int10, 10);
		return Math.min(w, width / 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int labelWidth = LabelWidth(width);
		if (labelWidth > 0)
			txtLabel.measure(MeasureSpec.makeMeasureSpec(labelWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		txtEdit.measure(MeasureSpec.makeMeasureSpec(width - labelWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, height = b - t;
		int labelWidth = LabelWidth(width);
		if (labelWidth > 0)
			txtLabel.layout(0, 0, labelWidth, height);
		txtEdit.layout(labelWidth, 0, width, height);
	}

	public EditText GetEditText() {
		return txtEdit;
	}

	public String GetText() {
		return txtEdit.getText().toString();
	}

	public void SetText(String text) {
		txtEdit.setText(text == null ? "" : text);
	}

	public void SetEnable(boolean enable) {
		txtEdit.setEnabled(enable);
		txtLabel.setEnabled(enable);
	}

	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		setLayoutParams(lp);
	}
}
