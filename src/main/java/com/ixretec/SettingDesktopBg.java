/*
 * Builds a settings window where the user styles the text under desktop icons: a colour from a
 * picker dialog, a size from a spinner of 18 entries, and bold, shadow and underline check boxes.
 * Each change updates a field or check box and calls RefreshButton, which restyles a sample icon
 * button laid over a scaled preview of the desktop background. The constructor lays each view out
 * from the rectangle of the view placed before it, then InitPara loads stored values, and
 * AdjustPosition repeats that chain for a new window size. Save copies the choices into Setting's
 * static fields and config, and on confirmation closes the window and redraws the desktop icons.
 */
package com.ixretec;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixretec.control.ColorPickerDialog;
import com.ixretec.control.SelectDir;
import com.ixretec.control.SuperWindow;
import com.ixretec.launcher.Launcher;
import com.obdevex.control.ArrayAdapterEx;
import com.obdevex.control.CommonDialog;
import com.obdevex.control.ImageButtonEx;
import com.obdevex.control.WindowButton;
import com.obdevex.mobiletool.ButtonStyle;
import com.obdevex.mobiletool.Setting.Rect;

import java.io.File;

public class SettingDesktopBg extends SuperWindow {
	private int textColor = 0xFF000000;
	/**
	 * Background image shown in the preview; FireCloseWindows clears its callback when the window
	 * closes.
	 */
	private Drawable img = null;
	private int textSize = 14;
	private TextView labelFontStyle, labelFont, labelColor, labelSize,
			labelStyle, labelPreview;
	private ImageView imgPreview;

	private Context context;
	private WindowButton btnFontColor;
	private Spinner spinnerSize;
	/**
	 * Spinner labels, each a number from 7 to 24 followed by the localized FontSize suffix; the
	 * spinner listener and InitPara both read sizes back out of these strings.
	 */
	private String[] countriesStr = null;
	private CheckBox ckBold, ckUnderLine, ckShadow;
	private WindowButton buttonSave, buttonCancel;
	/**
	 * Preview image size, derived from the space left above the Save and Cancel buttons; InitPara
	 * decodes the background bitmap at this size, so it must be set first.
	 */
	private int previewWidth, previewHeight;
	private Rect rcWnd;
	/**
	 * Replaced in the constructor by Setting.int80; it is the left edge of the colour, size and
	 * style rows.
	 */
	private int left = 150;
	private ImageButtonEx btn;

	/**
	 * Views are created top to bottom because each position comes from Setting.GetRect of a view
	 * placed earlier, so moving one view shifts every view placed after it.
	 */
	public SettingDesktopBg(Context context, AbsoluteLayout.LayoutParams lp) {
		super(context);
		this.context = context;
		this.setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		left = Setting.int80;
		// 文本大小
		countriesStr = new String[18];
		// Index i holds size i + 7, so index 0 is 7, index 17 is 24, and size 14 lands at index 7.
		for (int i = 0; i < 18; i++) {
			countriesStr[i] = (i + 7) + Setting.GetText(context, "FontSize");
		}

		// 文本样式
		this.labelFontStyle = Setting.AddTextView(context, this, Setting.GetText(context, "FontStyleDesc"),
				Setting.int10, Setting.int20, lp.width, Setting.int30);
		this.labelFontStyle.setTextColor(Color.BLACK);
		this.labelFontStyle.setSingleLine();
		this.labelFontStyle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		Rect rcLabelFontStyle = Setting.GetRect(labelFontStyle);

		// 字体名称
		this.labelFont = Setting.AddTextView(context, this, Setting.GetText(context, "FontNameDesc"), 0,
				rcLabelFontStyle.bottom, Setting.int80, 0);
		this.labelFont.setTextColor(Color.BLACK);
		// labelFont is given zero height, so the colour row starts right at the bottom of
		// labelFontStyle.
		Rect rcLabelFont = Setting.GetRect(labelFont);

		// 字体颜色
		this.labelColor = Setting.AddTextView(context, this, Setting.GetText(context, "FontColorDesc"), left,
				rcLabelFont.bottom, Setting.int80, rcLabelFontStyle.height);
		this.labelColor.setTextColor(Color.BLACK);
		this.labelColor.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		Rect rcLabelColor = Setting.GetRect(labelColor);
		// 调色板按钮
		this.btnFontColor = Setting.AddWindowButton(context, this, R.drawable.btn_color,
				Setting.GetText(context, "BtnSelect"), rcLabelColor.right, rcLabelColor.top);
		this.btnFontColor.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ShowColorPicker();
			}

		});
		Rect rcBtnColor = Setting.GetRect(btnFontColor);
		// 文本大小
		this.labelSize = Setting.AddTextView(context, this, Setting.GetText(context, "FontSizeDesc"), left,
				rcBtnColor.bottom, rcLabelColor.width, Setting.int56);
		this.labelSize.setTextColor(Color.BLACK);
		this.labelSize.setSingleLine();
		this.labelSize.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		Rect rcLabelSize = Setting.GetRect(labelSize);

		this.spinnerSize = new Spinner(context);

		// The adapter lists countriesStr in order, so spinner positions match the array indices
		// used by the listener and by InitPara.
		ArrayAdapterEx adapter = new ArrayAdapterEx(context,
				android.R.layout.simple_spinner_item, countriesStr);
		spinnerSize.setAdapter(adapter);

		// 不自动熄屏
		this.spinnerSize.setKeepScreenOn(true);

		this.spinnerSize
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					// Selecting position 7 reads 14 plus the suffix, strips the suffix to leave
					// 14, stores it in textSize and restyles the sample button.
					@Override
					public void onItemSelected(
							AdapterView<?> adapterView, View view,
							int position, long id) {
						adapterView.setVisibility(View.VISIBLE);
						// The entries are built with the "FontSize" suffix; stripping it leaves the size.
						SettingDesktopBg.this.textSize = Setting.parseInt(countriesStr[position].replace(
								Setting.GetText(context, "FontSize"), ""));
						RefreshButton();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		// The spinner runs from the size label's right edge to Setting.int100 short of the
		// window's right edge, at the label's top.
		addView(this.spinnerSize, 
				new AbsoluteLayout.LayoutParams(lp.width - rcLabelSize.right - Setting.int100,
						Setting.int60, rcLabelSize.right,
						rcLabelSize.top));
		Rect rcSpinSize = Setting.GetRect(spinnerSize);
		// 文本样式
		this.labelStyle = Setting.AddTextView(context, this,  Setting.GetText(context, "FontNameDesc"),
				rcLabelColor.left, rcSpinSize.bottom + Setting.int10, rcLabelColor.width, rcLabelColor.height);
		this.labelStyle.setTextColor(Color.BLACK);
		this.labelStyle.setSingleLine();
		this.labelStyle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		Rect rcLabelStyle = Setting.GetRect(labelStyle);

		// 粗体
		this.ckBold = Setting.AddCheckBox(context, this, Setting.GetText(context, "FontBoldDesc"),
				"Bold", rcLabelStyle.right, rcLabelStyle.top, Setting.Ratio(90), Setting.int45);
		this.ckBold.setTextColor(Color.BLACK);
		this.ckBold.setSingleLine();
		// Each style box only triggers RefreshButton; the checked states themselves are read by
		// RefreshButton and Save.
		this.ckBold
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						RefreshButton();
					}
				});
		// Shadow and underline take the bold box's top, so all three sit on one row; underline is
		// Setting.int16 wider.
		Rect rcCkBold = Setting.GetRect(ckBold);
		// 阴影
		this.ckShadow = Setting.AddCheckBox(context, this,  Setting.GetText(context, "FontShadowDesc"),
				"Shadow", rcCkBold.right, rcCkBold.top, rcCkBold.width, rcCkBold.height);
		this.ckShadow.setTextColor(Color.BLACK);
		this.ckShadow.setSingleLine();
		this.ckShadow
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						RefreshButton();
					}
				});
		Rect rcCkShadow = Setting.GetRect(ckShadow);

		// 下划线
		this.ckUnderLine = Setting.AddCheckBox(context, this,  Setting.GetText(context, "FontUnderlineDesc"),
				"Underline", rcCkShadow.right, rcCkBold.top, rcCkBold.width + Setting.int16,
				rcCkBold.height);
		this.ckUnderLine.setTextColor(Color.BLACK);
		this.ckUnderLine.setSingleLine();
		this.ckUnderLine
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						RefreshButton();
					}
				});
		Rect rcCkUnderLine = Setting.GetRect(ckUnderLine);

		// 图片预览
		this.labelPreview = Setting.AddTextView(context, this, Setting.GetText(context, "ImgPreviewDesc"), Setting.int10,
				rcCkUnderLine.bottom, lp.width, rcLabelFontStyle.height);
		this.labelPreview.setTextColor(Color.BLACK);
		this.labelPreview.setSingleLine();
		this.labelPreview.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		Rect rcLabelPreview = Setting.GetRect(labelPreview);
		// Starts as a strip showing clearbg; it is resized and centred later, once the button row
		// fixes how much height remains.
		this.imgPreview = Setting.AddImageView(context, this, R.drawable.clearbg, rcLabelPreview.right,
				rcLabelPreview.bottom, lp.width - rcLabelPreview.right, Setting.int30);
		this.imgPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Both buttons are first added at a placeholder spot so their sizes can be measured, then
		// moved to the bottom centre.
		this.buttonSave = Setting.AddWindowButton(context, this, R.drawable.btn_save, Setting.GetText(context, "BtnSave"), Setting.int10, Setting.int20);
		Rect rcView = Setting.GetRect(buttonSave);
		this.buttonSave.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Save();
			}

		});
		this.buttonCancel = Setting.AddWindowButton(context, this, R.drawable.btn_close, Setting.GetText(context, "Cancel"), Setting.int10, Setting.int20);
		Rect rcCancel = Setting.GetRect(buttonCancel);
		this.buttonCancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Setting.CloseWindowInButton(context, v);
			}

		});

		// Centres the pair: in a 600 wide window with two 120 wide buttons and int30 at 30, Save's
		// left is (600 - 120 - 120 - 30) / 2 = 165; Cancel then follows Setting.int10 to its
		// right.
		this.buttonSave
				.setLayoutParams(new AbsoluteLayout.LayoutParams(rcView.width,
						rcView.height, (lp.width
								- rcView.width - rcCancel.width - Setting.int30)
								/ 2, lp.height - rcCancel.height));
		rcView = Setting.GetRect(buttonSave);
		this.buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcCancel.width, rcView.height, rcView.right + Setting.int10,
				rcView.top));
		rcView = Setting.GetRect(buttonCancel);
		// The preview gets the height between its label and the button row, less Setting.int30,
		// and its width from the screen's aspect ratio: 300 high on a 480 by 800 screen gives 300
		// * 480 / 800 = 180 wide.
		previewHeight = rcView.top - rcLabelPreview.bottom- Setting.int30;
		previewWidth = previewHeight * Setting.ScreenWidth / Setting.ScreenHeight;
		imgPreview.setLayoutParams(new AbsoluteLayout.LayoutParams(
				previewWidth, previewHeight, (lp.width - previewWidth) / 2, rcLabelPreview.bottom));
		Rect rcImgPreview = Setting.GetRect(imgPreview);
		btn = new ImageButtonEx(context, Setting.GetText(context, "BtnTest"), R.drawable.desktop_mycomputer, true);
		this.imgPreview.setVisibility(View.VISIBLE);
		this.btn.setVisibility(View.VISIBLE);
		this.labelPreview.setVisibility(View.VISIBLE);
		// Below Setting.int50 of height the preview, its label and the sample button are hidden;
		// the button is still added in every branch, so RefreshButton has a view to restyle.
		if (previewHeight < Setting.int50)
		{
			this.imgPreview.setVisibility(View.INVISIBLE);
			this.btn.setVisibility(View.INVISIBLE);
			this.labelPreview.setVisibility(View.INVISIBLE);
			this.addView(btn, new AbsoluteLayout.LayoutParams(Setting.IconHeight, Setting.IconHeight, rcImgPreview.left, rcLabelPreview.top));
		}else if (Setting.IsQVGA)
		{
			this.addView(btn, new AbsoluteLayout.LayoutParams(Setting.IconHeight, Setting.IconHeight, rcImgPreview.left, rcImgPreview.top - Setting.int40));
		}
		else
		{
			this.addView(btn, new AbsoluteLayout.LayoutParams(Setting.IconHeight, Setting.IconHeight, rcImgPreview.left + Setting.int20, rcImgPreview.top + Setting.int20));
		}
		
		// RefreshButton runs first so the sample shows the field defaults; InitPara then loads
		// stored values, and any check box or spinner change it causes restyles the sample again
		// through the listeners.
		RefreshButton();
		InitPara();
	}

	/**
	 * Repeats the constructor's layout chain for a new window size by moving the existing views,
	 * so a layout change must be made in both places.
	 */
	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);

		labelFontStyle.setLayoutParams(Setting.CreateLayoutParams( Setting.int10, Setting.int20, lp.width, Setting.int30));
		Rect rcLabelFontStyle = Setting.GetRect(labelFontStyle);

		labelFont.setLayoutParams(Setting.CreateLayoutParams(0, rcLabelFontStyle.bottom, Setting.int80, 0));

		Rect rcLabelFont = Setting.GetRect(labelFont);

		labelColor.setLayoutParams(Setting.CreateLayoutParams(left, rcLabelFont.bottom, Setting.int80, rcLabelFontStyle.height));

		Rect rcLabelColor = Setting.GetRect(labelColor);
		Rect rcBtnColor = Setting.GetRect(btnFontColor);
		labelSize.setLayoutParams(Setting.CreateLayoutParams(left, rcBtnColor.bottom, rcLabelColor.width, Setting.int56));
		Rect rcLabelSize = Setting.GetRect(labelSize);
		spinnerSize.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width - rcLabelSize.right - Setting.int100, Setting.int60, rcLabelSize.right, rcLabelSize.top));
		Rect rcSpinSize = Setting.GetRect(spinnerSize);
		labelStyle.setLayoutParams(Setting.CreateLayoutParams(rcLabelColor.left, rcSpinSize.bottom + Setting.int10, rcLabelColor.width, rcLabelColor.height));
		Rect rcLabelStyle = Setting.GetRect(labelStyle);
		ckBold.setLayoutParams(Setting.CreateLayoutParams( rcLabelStyle.right, rcLabelStyle.top, Setting.Ratio(90), Setting.int45));
		Rect rcCkBold = Setting.GetRect(ckBold);
		ckShadow.setLayoutParams(Setting.CreateLayoutParams( rcCkBold.right, rcCkBold.top, rcCkBold.width, rcCkBold.height));
		Rect rcCkShadow = Setting.GetRect(ckShadow);
		ckUnderLine.setLayoutParams(Setting.CreateLayoutParams( rcCkShadow.right, rcCkBold.top, rcCkBold.width + Setting.int16, rcCkBold.height));
		Rect rcCkUnderLine = Setting.GetRect(ckUnderLine);
		labelPreview.setLayoutParams(Setting.CreateLayoutParams( Setting.int10, rcCkUnderLine.bottom,lp.width, rcLabelFontStyle.height));
		Rect rcLabelPreview = Setting.GetRect(labelPreview);
		imgPreview.setLayoutParams(Setting.CreateLayoutParams( rcLabelPreview.right, rcLabelPreview.bottom, lp.width - rcLabelPreview.right, Setting.int30));
		Rect rcView = Setting.GetRect(buttonSave);
		Rect rcCancel = Setting.GetRect(buttonCancel);
		this.buttonSave
				.setLayoutParams(new AbsoluteLayout.LayoutParams(rcView.width,
						rcView.height, (lp.width - rcView.width - rcCancel.width - Setting.int30) / 2, lp.height - rcView.height));
		rcView = Setting.GetRect(buttonSave);
		this.buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcCancel.width, rcView.height, rcView.right + Setting.int10,
				rcView.top));
		rcView = Setting.GetRect(buttonCancel);
		previewHeight = rcView.top - rcLabelPreview.bottom- Setting.int30;
		previewWidth = previewHeight * Setting.ScreenWidth / Setting.ScreenHeight;
		imgPreview.setLayoutParams(new AbsoluteLayout.LayoutParams(
				previewWidth, previewHeight, (lp.width - previewWidth) / 2, rcLabelPreview.bottom ));
		Rect rcImgPreview = Setting.GetRect(imgPreview);
		this.imgPreview.setVisibility(View.VISIBLE);
		this.btn.setVisibility(View.VISIBLE);
		this.labelPreview.setVisibility(View.VISIBLE);
		if (previewHeight < Setting.int50 )
		{
			this.imgPreview.setVisibility(View.INVISIBLE);
			this.btn.setVisibility(View.INVISIBLE);
			this.labelPreview.setVisibility(View.INVISIBLE);
			btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.IconHeight, Setting.IconHeight, rcImgPreview.left, rcLabelPreview.top));
		}else if (Setting.IsQVGA)
		{
			btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.IconHeight, Setting.IconHeight, rcImgPreview.left, rcImgPreview.top - Setting.int40));
		}
		else
		{
			btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.IconHeight, Setting.IconHeight, rcImgPreview.left + Setting.int20, rcImgPreview.top + Setting.int20));
		}
		// Resizes each SelectDir child, found by a tag beginning with SelectDir, to cover the
		// whole window at 0,0; untagged children are skipped before toString is called.
		for (int ii = 0; ii < this.getChildCount() ; ii++){
			if (this.getChildAt(ii).getTag() == null) continue;
			if (this.getChildAt(ii).getTag().toString().startsWith("SelectDir"))
				((SelectDir)this.getChildAt(ii)).AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));

		}
	}

	/**
	 * The picker opens on the current colour and reports the choice through colorChangedListener.
	 */
	private void ShowColorPicker() {
		new ColorPickerDialog(context, colorChangedListener, textColor).show();
	}

	/**
	 * Stores the picked colour and restyles the sample button; nothing is persisted until Save
	 * runs.
	 */
	private ColorPickerDialog.OnColorChangedListener colorChangedListener = new ColorPickerDialog.OnColorChangedListener() {
		public void colorChanged(int color) {

			SettingDesktopBg.this.textColor = color;
			RefreshButton();
		}
	};

	/**
	 * The font name and italic flag have no control here, so the font is re-read from config and
	 * the current italic value is written back unchanged; colour and size are stored as strings.
	 */
	private void Save() {
		Setting.DeskTextColor = textColor;
		Setting.DeskTextFont = Setting.GetConfig(context, "DesktopFontName", "");
		Setting.DeskTextBold = ckBold.isChecked();
		Setting.DeskTextUnderLine = ckUnderLine.isChecked();
		Setting.DeskTextShadow = ckShadow.isChecked();
		Setting.DeskTextSize = textSize;

		Setting.SetConfig(context, "DesktopFontColor", "" + Setting.DeskTextColor); //字体颜色
		Setting.SetConfig(context, "DesktopFontBold", Setting.DeskTextBold);//字体加粗
		Setting.SetConfig(context, "DesktopFontUnderLine", Setting.DeskTextUnderLine);//字体下划线
		Setting.SetConfig(context, "DesktopFontItalic", Setting.DeskTextItalic);//字体斜体
		Setting.SetConfig(context, "DesktopFontShadow", Setting.DeskTextShadow);//字体阴影
		Setting.SetConfig(context, "DesktopFontSize", "" + Setting.DeskTextSize);//字体大小

		// Any exception while building or showing the dialog is swallowed, after the settings are
		// already written.
		try {
			new CommonDialog(this.context)
					.setTitle(Setting.GetText(context, "Alarm"))
					.setMessage(Setting.GetText(context, "ChangeBgSuccess")).setIconId(R.drawable.icon_question)
					.setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Confirming closes this window before redrawing the desktop icons
							// with the new style; failures here are ignored.
							try {
								Close();
								Launcher.getInstance(context)
										.RefreshDeskIcons();
							} catch (Exception e) {
							}
						}
					}).show();

		} catch (Exception e) {
		}
	}

	/**
	 * Loads the preview background and the stored text settings; it needs previewWidth and
	 * previewHeight, so it runs at the end of the constructor.
	 */
	private void InitPara() {

		// Uses the image file when it exists, decoded at preview size; a missing file or a decode
		// exception falls back to Setting.getDeskBgDrawable.
		File fileBgImg = new File(Setting.DesktopVerticalBgImg);
		if (!fileBgImg.exists()) {
			img = Setting.getDeskBgDrawable(context);
		} else
			try {
				img = new BitmapDrawable(Setting.getBmpFromFile(
						Setting.DesktopVerticalBgImg
								,
						previewWidth, previewHeight));
			} catch (Exception e) {
				img = Setting.getDeskBgDrawable(context);
			}

		// The default "-1" parses to -1, which as an ARGB int is 0xFFFFFFFF, opaque white; shadow
		// defaults on, bold and underline off, size 14.
		textColor = Setting.parseInt(Setting.GetConfig(context, "DesktopFontColor", "-1")); //字体颜色
		ckBold.setChecked(Setting.GetConfig(context, "DesktopFontBold", "false").equals("true")); //字体加粗
		ckUnderLine.setChecked(Setting.GetConfig(context, "DesktopFontUnderLine", "false").equals("true"));//字体下划线
		ckShadow.setChecked(Setting.GetConfig(context, "DesktopFontShadow", "true").equals("true"));//字体阴影
		textSize = Setting.parseInt(Setting.GetConfig(context, "DesktopFontSize", "14"));//字体大小
		

		// Matches by prefix without stopping at the first hit, so the last match wins: 14 matches
		// only index 7, while a stored 2 would match 20 through 24 and select 24; with no match
		// setSelection is not called.
		for (int i = 0; i < countriesStr.length; i++) {
			if (countriesStr[i].startsWith(textSize + "")) {
				spinnerSize.setSelection(i);
			}
		}

		// With a null image the preview keeps the clearbg drawable set at creation.
		if (img != null)
			imgPreview.setImageDrawable(img);
	}

	/**
	 * Rebuilds the sample button's style from the current colour, textSize and the three check
	 * boxes.
	 */
	private void RefreshButton() {
		btn.SetButtonStyle(Setting.GetText(context, "BtnTest"),
					new ButtonStyle("",
							textColor, textSize,
							ckBold.isChecked(), false, ckShadow.isChecked(), ckUnderLine.isChecked()));
	}

	/**
	 * Detaches the preview drawable's callback when the window closes, so the drawable no longer
	 * refers back to a view.
	 */
	@Override
	public void FireCloseWindows() {
		if (this.img!= null){
			img.setCallback(null);
		}
	}
}
