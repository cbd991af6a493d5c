package nl.elmeno.tools;

import java.security.MessageDigest;

public class StringTools {

	/**
	 * Hexadecimal text of the bytes, two upper-case digits a byte.
	 */
	public static String bin2hex(byte[] data) {
		StringBuilder hex = new StringBuilder(data.length * 2);
		for (byte b : data) {
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * Lower-case hexadecimal MD5 of the text's UTF-8 bytes.
	 */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return bin2hex(digest.digest(text.getBytes("UTF-8"))).toLowerCase();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
