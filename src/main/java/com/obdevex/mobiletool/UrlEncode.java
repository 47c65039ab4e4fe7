package com.obdevex.mobiletool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes query values for the server URLs (UTF-8).
 */
public class UrlEncode {
	public static String encode(String s) {
		if (s == null)
			return "";
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
