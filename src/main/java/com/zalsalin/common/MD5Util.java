/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex, or an empty
 * result when hashing fails, including for null input.
 */
package com.zalsalin.common;

import java.security.MessageDigest;

public class MD5Util {
	
	/**
	 * 字符串的MD5值，32位小写十六进制（UTF-8编码）
	 */
	public static String getMD5String(String s) {
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte such as -1 into 255, so each byte prints
				// as exactly two digits, here "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
		return sb.toString();
	}
	
}
