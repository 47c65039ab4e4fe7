package com.ixretec.launcher;

import com.ixretec.Setting;

/**
 * Rows and columns of the desktop grid, worked out from the screen size for each orientation
 */
public class AlmostNexusSettingsHelper {
	public static int getDesktopRows(boolean portrait) {
		int side = portrait ? Math.max(Setting.ScreenWidth, Setting.ScreenHeight) : Math.min(Setting.ScreenWidth, Setting.ScreenHeight);
		int cell = Setting.Ratio(96);
		if (side <= 0 || cell <= 0)
			return portrait ? 5 : 4;
		return Math.max(1, (side - Setting.AppBarHeight - Setting.StatusBarHeight - Setting.StatusBarPad) / cell);
	}

	public static int getDesktopColumns(boolean portrait) {
		int side = portrait ? Math.min(Setting.ScreenWidth, Setting.ScreenHeight) : Math.max(Setting.ScreenWidth, Setting.ScreenHeight);
		int cell = Setting.Ratio(96);
		if (side <= 0 || cell <= 0)
			return portrait ? 4 : 6;
		return Math.max(1, side / cell);
	}
}
