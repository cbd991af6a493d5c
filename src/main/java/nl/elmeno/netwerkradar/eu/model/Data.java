package nl.elmeno.netwerkradar.eu.model;

import java.util.Arrays;

/**
 * Payload for the upload test.
 */
public class Data {

	/**
	 * @return a String of exactly size characters
	 */
	public static String createData(int size) {
		char[] data = new char[size];
		Arrays.fill(data, 'x');
		return new String(data);
	}
}
