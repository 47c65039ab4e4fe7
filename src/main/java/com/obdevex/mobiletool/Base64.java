package com.obdevex.mobiletool;

/**
 * Standard Base64 (RFC 4648, with padding) of a byte array.
 */
public class Base64 {
	private static final char[] TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	public static String encode(byte[] data) {
		if (data == null)
			return "";
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int b0 = data[i] & 0xff;
			int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
			int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
			int n = (b0 << 16) | (b1 << 8) | b2;
			sb.append(TABLE[(n >> 18) & 63]);
			sb.append(TABLE[(n >> 12) & 63]);
			sb.append(i + 1 < data.length ? TABLE[(n >> 6) & 63] : '=');
			sb.append(i + 2 < data.length ? TABLE[n & 63] : '=');
		}
		return sb.toString();
	}
}
