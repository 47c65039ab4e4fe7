package com.obdevex.data;

import java.security.MessageDigest;

/**
 * The signed-in user as the recommendation centre uses it: the name sent with a task and the
 * current Modou balance the server reports.
 */
public class UserInfo {
	public String mUserName = "";
	public int mCurrentModou = 0;

	// MD5 (lower-case hex) of the text, as the task request carries it and the reply echoes it
	public static String getFingerPrint(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((text == null ? "" : text).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
