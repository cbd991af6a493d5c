package nl.elmeno.netwerkradar.eu.model.entity;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Dates of the entities: "yyyy-MM-dd HH:mm:ss" in the server's JSON, epoch milliseconds in a row.
 */
final class Dates {

	private Dates() {
	}

	/**
	 * @return the date under key, or null when it is missing or does not parse
	 */
	static Date fromJson(JSONObject json, String key) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(json.getString(key));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return the date in column, or null when the column is NULL
	 */
	static Date fromRow(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
	}
}
