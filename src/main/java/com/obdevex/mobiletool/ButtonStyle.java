/*
 * Holds the text style for a button as public fields, defaulting to an empty font name, opaque
 * white in ARGB, size 14 and a shadow with no bold, italic or underline.
 */
package com.obdevex.mobiletool;

public class ButtonStyle {
	public String fontName = "";
	public int fontColor = 0xFFFFFFFF;
	public int fontSize = 14;
	public boolean isBold = false;
	public boolean isItalic = false;
	public boolean isShadow = true;
	public boolean isUnderline = false;

	public ButtonStyle() {

	}

	public ButtonStyle(String fontName, int fontColor, int fontSize,
					   boolean isBold, boolean isItalic, boolean isShadow,
					   boolean isUnderline) {
		super();
		this.fontName = fontName;
		this.fontColor = fontColor;
		this.fontSize = fontSize;
		this.isBold = isBold;
		this.isItalic = isItalic;
		this.isShadow = isShadow;
		this.isUnderline = isUnderline;
	}

}
