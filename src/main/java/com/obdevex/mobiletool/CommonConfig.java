/*
 * Holds static flags, server endpoints, a broadcast action with its extra key, and key strings
 * used elsewhere in the app.
 */
package com.obdevex.mobiletool;

/*
 * Common static configuration settings.
 */
public class CommonConfig {
	/* 基本 */
	public static final boolean DEBUG = false;
	public static final boolean LOGF = false;
	public static final boolean DEBUG_FAKE_PAY = false;

	/* 服务器地址 */
	public static String sWebRoot;
	/**
	 * Neither root is assigned here, so both stay null until set at run time.
	 */
	public static String sMobanRoot;

	/**
	 * The value is fixed once from Setting.WebRoot plus the page name and does not follow later
	 * changes to Setting.WebRoot.
	 */
	public static final String sUrlAddTask = Setting.WebRoot + "tools/AddTask.aspx";

	/* 广播 */
	public final static String ACTION_UPDATE_DATA = "com.ixretec.ACTION.FAVOR_ACTION_UPDATE_DATA";
	public final static String FLAG_UPDATE_DATA = "FAVOR_FLAG_UPDATE_DATA";

	/* DES key */
	public static final String sDesKEY = "YOUR_DES_KEY";
	public static final String sMd5KEY = "YOUR_MD5_KEY";
	public static final String sURLGetUserCount = Setting.WebRoot + "tools/GetUserCount.aspx";
}
