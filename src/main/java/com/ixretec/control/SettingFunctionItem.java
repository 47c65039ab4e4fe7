package com.ixretec.control;

/**
 * One tile of the Control Panel grid: its tag (wifi, gprs, voice...), its caption, its state and
 * the base drawable id; the tile shows the drawable resId + status.
 */
public class SettingFunctionItem {
	private String tag = "";
	private String name = "";
	private int status = 0;
	private int resId = 0;

	public SettingFunctionItem() {
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}
}
