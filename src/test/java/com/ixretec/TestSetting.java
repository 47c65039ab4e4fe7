package com.ixretec;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric makes this Application in place of Setting for every test: each test starts as a
 * new process would, with no settings left in memory by the test before, WebRoot pointing at
 * the stand-in server on this machine, and a mounted storage card in the test's own folder.
 */
public class TestSetting extends Setting {
	@Override
	public void onCreate() {
		try {
			WebRoot = Desk.server();
			Desk.newProcess();
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		super.onCreate();
	}
}
