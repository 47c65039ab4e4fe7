package com.obdevex.data;

import com.obdevex.mobiletool.Setting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * A small file cache of server replies, one file a key (the key is already a file-safe name,
 * e.g. UrlEncode.encode("fosWeatherSave.txt")), under the app's files folder in "urlcache/".
 */
public class ConfigCache {

	private static File GetFile(String key) {
		return new File(Setting.CurrentAppPath + "urlcache", key);
	}

	/** The text cached under key, or null when there is none. */
	public static String getUrlCache(String key) {
		File file = GetFile(key);
		if (!file.isFile())
			return null;
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] data = new byte[(int) file.length()];
				int n = 0;
				while (n < data.length) {
					int r = in.read(data, n, data.length - n);
					if (r < 0)
						break;
					n += r;
				}
				return new String(data, 0, n, "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** Keeps data under key (for GetWeatherTask); null removes the entry. */
	public static void setUrlCache(String data, String key) {
		File file = GetFile(key);
		if (data == null) {
			file.delete();
			return;
		}
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
		}
	}
}
