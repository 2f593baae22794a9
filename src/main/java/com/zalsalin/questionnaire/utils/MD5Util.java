/*
 * Hashes a file's bytes with MD5 through an 8 KB buffer, so a large file is never held in memory,
 * and hex-encodes the 16-byte digest.
 */
package com.zalsalin.questionnaire.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件的MD5值
 */
public class MD5Util {

	/**
	 * 文件内容的MD5，32位小写十六进制
	 */
	public static String getFileMD5String(File file) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Wrapped so callers handle only IOException.
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		StringBuilder builder = new StringBuilder();
		for (byte b : digest.digest()) {
			// %02x keeps the leading zero and prints a negative byte as its unsigned value, e.g.
			// -1 as ff, so the result is always 32 characters.
			builder.append(String.format("%02x", b));
		}
		return builder.toString();
	}
}
