package com.obdevex.mobiletool;

/**
 * Small system helpers.
 */
public class BaseHelper {
	// Changes a file's permissions (e.g. "644" so the package installer can read a downloaded APK)
	public static void chmod(String permission, String path) {
		try {
			Process p = Runtime.getRuntime().exec(new String[] { "chmod", permission, path });
			p.waitFor();
		} catch (Exception e) {
			// Fall back to the Java API for world-readable files
			java.io.File f = new java.io.File(path);
			f.setReadable(true, false);
		}
	}
}
