package com.ixretec;

/**
 * Robolectric makes this Application in place of Setting for every test: each test starts as a
 * new process would, with no settings left in memory by the test before, and WebRoot pointing at
 * the stand-in server on this machine.
 */
public class TestSetting extends Setting {
	@Override
	public void onCreate() {
		try {
			WebRoot = Desk.server();
			Desk.newProcess();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		super.onCreate();
	}
}
