// Stand-in for AndBase's com.ab.util.AbMd5 (not served by any registry): MD5 as 32 upper-case hex digits.
package com.ab.util;

import java.security.MessageDigest;

public class AbMd5 {

	/** Returns the MD5 of the string's default-charset bytes as upper-case hex, or null if MD5 is unavailable. */
	public static final String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes());
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
